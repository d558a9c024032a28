/*
 * Holds the display settings for an info annotation's footer: text, icon, text size, typeface,
 * text color and background color, each starting from the view defaults. Each property is an
 * observable delegate whose afterChange hook calls one private notifier when the new value differs
 * from the old one. That notifier invokes a single callback registered through
 * setPropertyChangedListener. The callback is held only weakly, so notifications arrive only while
 * something else keeps it strongly reachable.
 */
package com.belritra.datacapture.barcode.ar.ui.annotations.info

import android.graphics.Typeface
import com.belritra.datacapture.barcode.ar.ui.BarcodeArViewDefaults
import com.belritra.datacapture.core.ui.icon.BelritraIcon
import java.lang.ref.WeakReference
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * This class used to configure the [BarcodeArInfoAnnotation]'s footer.
 */
public class BarcodeArInfoAnnotationFooter {
    /**
     * Starts as a no-op lambda, so changes made before setPropertyChangedListener is called notify
     * nothing.
     */
    private var listener: WeakReference<() -> Unit> = WeakReference {}

    public var text: String? by object :
        ObservableProperty<String?>(BarcodeArViewDefaults.defaultInfoAnnotationFooterText) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: String?,
            newValue: String?
        ) {
            // Assigning an equal value returns here without notifying, so repeated assignments
            // cause no refresh; an equal but distinct string counts as unchanged.
            if (oldValue == newValue) return

            propertyChanged(newValue)
        }
    }

    public var icon: BelritraIcon? by object :
        ObservableProperty<BelritraIcon?>(BarcodeArViewDefaults.defaultInfoAnnotationFooterIcon) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: BelritraIcon?,
            newValue: BelritraIcon?
        ) {
            if (oldValue == newValue) return

            propertyChanged(newValue)
        }
    }

    public var textSize: Float by object :
        ObservableProperty<Float>(BarcodeArViewDefaults.defaultInfoAnnotationFooterTextSize) {
        override fun afterChange(property: KProperty<*>, oldValue: Float, newValue: Float) {
            // Float comparison here follows IEEE rules, so assigning NaN notifies every time
            // because NaN never equals itself.
            if (oldValue == newValue) return

            propertyChanged(newValue)
        }
    }

    public var typeface: Typeface by object :
        ObservableProperty<Typeface>(BarcodeArViewDefaults.defaultInfoAnnotationFooterTypeface) {
        override fun afterChange(property: KProperty<*>, oldValue: Typeface, newValue: Typeface) {
            if (oldValue == newValue) return

            propertyChanged(newValue)
        }
    }

    public var textColor: Int by object :
        ObservableProperty<Int>(BarcodeArViewDefaults.defaultInfoAnnotationFooterTextColor) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            if (oldValue == newValue) return

            propertyChanged(newValue)
        }
    }

    public var backgroundColor: Int by object :
        ObservableProperty<Int>(BarcodeArViewDefaults.defaultInfoAnnotationFooterBackgroundColor) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            if (oldValue == newValue) return

            propertyChanged(newValue)
        }
    }

    // Notifies the weakly held listener; the new value itself is not forwarded.
    @Suppress("UNUSED_PARAMETER")
    private fun propertyChanged(value: Any?) {
        // If the weak reference was cleared, get() returns null and the change is dropped.
        listener.get()?.invoke()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeArInfoAnnotationFooter) return false
        if (text != other.text) return false
        if (icon != other.icon) return false
        if (textSize != other.textSize) return false
        if (typeface != other.typeface) return false
        if (textColor != other.textColor) return false
        return backgroundColor == other.backgroundColor
    }

    /**
     * Hashes the same six fields that equals compares, each step multiplying the running result by
     * 31, so equal footers hash alike; a null text or icon contributes 0.
     */
    override fun hashCode(): Int {
        var result = text?.hashCode() ?: 0
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + textSize.hashCode()
        result = 31 * result + typeface.hashCode()
        result = 31 * result + textColor
        result = 31 * result + backgroundColor
        return result
    }

    internal fun setPropertyChangedListener(listener: () -> Unit) {
        // Replaces any earlier listener, so only the most recently registered callback is
        // notified.
        this.listener = WeakReference(listener)
    }
}
