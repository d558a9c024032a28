/*
 * Builds the info annotation as a FrameLayout. It holds a tip and a clipped RelativeLayout that
 * stacks the header, body and footer containers from top to bottom. Content comes from factories.
 * The constructor builds and binds all three parts once. After that, update rereads the shared
 * data holder and refreshes only the parts whose flags are set. Each refresh creates its child
 * view on first use and only rebinds it afterwards. The referenceQuad, anchor and size fields are
 * mutable state. The ViewPositioner reads them through the getter objects at the moment it needs
 * them, so setting these fields is how callers move or size the annotation.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.ar.ui.BarcodeArViewDefaults
import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArBodyElementDataHolder
import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArHeaderFooterElementDataHolder
import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArInfoAnnotationDataHolder
import com.belritra.datacapture.barcode.ar.ui.annotations.CommonDataFactory
import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationAnchor
import com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.tip.TipView
import com.belritra.datacapture.barcode.internal.module.ui.viewpositioner.ViewPositioner
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.common.geometry.Size2
import com.belritra.datacapture.core.extensions.addRippleForeground

@SuppressLint("ViewConstructor") // This View is not part of a public API
internal class InfoAnnotationView(
    context: Context,
    private val commonDataFactory: CommonDataFactory,
    private val bodyElementFactory: BodyElementFactory,
    private val headerElementFactory: HeaderFooterElementFactory,
    private val footerElementFactory: HeaderFooterElementFactory,
) : FrameLayout(context) {

    /**
     * The three child views stay null until their first refresh, which creates them and adds them
     * to their container.
     */
    private var bodyView: BodyElementsLayout? = null

    private var headerView: HeaderFooterView? = null

    private var footerView: HeaderFooterView? = null

    /**
     * Clipping to the outline trims the children to the shape set by the outline provider in
     * update.
     */
    private val annotationContainer: RelativeLayout = RelativeLayout(context).apply {
        id = R.id.sc_ar_info_annotation_view_container
        clipChildren = true
        clipToOutline = true
    }

    private val tipView = TipView(context)

    /**
     * The body and header ids are required by the BELOW rules in the constructor; without them the
     * RelativeLayout could not stack the containers.
     */
    private val bodyContainer: FrameLayout = FrameLayout(context).apply {
        id = R.id.sc_ar_info_annotation_body_container
    }

    private val headerContainer: FrameLayout = FrameLayout(context).apply {
        id = R.id.sc_ar_info_annotation_header_container
    }

    private val footerContainer: FrameLayout = FrameLayout(context).apply {
        id = R.id.sc_ar_info_annotation_footer_container
    }

    /**
     * Read through ReferenceQuadGetter; anchor and size are read likewise through AnchorSizeGetter
     * and SizeGetter.
     */
    internal var referenceQuad: Quadrilateral? = null
    internal var anchor: BarcodeArInfoAnnotationAnchor =
        BarcodeArViewDefaults.getDefaultInfoAnnotationAnchor()
    internal var size: Size2? = null

    /**
     * The getters read the fields each time they are invoked, so later assignments to
     * referenceQuad, anchor or size reach the positioner without further wiring.
     */
    private val viewPositioner: ViewPositioner =
        ViewPositioner(
            ReferenceQuadGetter(this),
            AnchorSizeGetter(this),
            SizeGetter(this),
        )

    init {
        // Left out of accessibility until update receives data marking the whole annotation as
        // tappable.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        addView(
            annotationContainer,
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // The margins leave a band of tipWidthOffset on the left and right and
                // tipHeightOffset on the top and bottom, where the tip can sit outside the
                // container.
                val horizontal = tipWidthOffset
                val vertical = tipHeightOffset
                setMargins(horizontal, vertical, horizontal, vertical)
            },
        )
        annotationContainer.addView(
            headerContainer,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
        )
        annotationContainer.addView(
            bodyContainer,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.BELOW, headerContainer.id)
            },
        )
        annotationContainer.addView(
            footerContainer,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.BELOW, bodyContainer.id)
            },
        )

        // The tip is added after the container, so the FrameLayout draws it on top.
        addView(tipView, LayoutParams(tipWidth, tipHeight))
        // These run during construction, so all three factories must already give valid data at
        // that point.
        refreshBody()
        refreshHeader()
        refreshFooter()
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    /**
     * Each flag refreshes its own part; data reapplies the shared holder's settings. requestLayout
     * runs on every call, even when all flags are false.
     */
    fun update(body: Boolean, header: Boolean, footer: Boolean, data: Boolean) {
        if (data) {
            // A holder of any other type makes this cast throw.
            val holder = commonDataFactory() as BarcodeArInfoAnnotationDataHolder
            contentDescription = resources.getString(
                R.string.sc_barcode_ar_annotation_info_content_description,
                holder.barcodeData,
            )
            // Nothing in update turns accessibility, the ripple or the listener off again once
            // they are set here.
            if (holder.isEntireAnnotationTappable) {
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
                annotationContainer.addRippleForeground()
                annotationContainer.setOnClickListener { holder.annotationTapped() }
            }
            // The width covers the preset width plus both side margins; for example, a preset of
            // 300 px with an offset of 28 gives 300 + 56 = 356.
            layoutParams.width =
                holder.width.toPixels() + tipWidthOffset * 2 // Make space for tip
            annotationContainer.outlineProvider = AnnotationOutlineProvider(holder)
            val tipColor = holder.tipColor
            val hasTip = holder.hasTip
            tipView.visibility = if (!hasTip) {
                GONE
            } else {
                VISIBLE
            }
            // SRC_IN repaints the tip in tipColor and keeps the drawable's alpha, so its shape is
            // preserved.
            tipView.setColorFilter(tipColor, PorterDuff.Mode.SRC_IN)
            // This is set after setOnClickListener, which makes a view clickable, so a holder that
            // is not entirely tappable ends up not clickable.
            annotationContainer.isClickable = holder.isEntireAnnotationTappable
        }
        if (body) {
            refreshBody()
        }
        if (header) {
            refreshHeader()
        }
        if (footer) {
            refreshFooter()
        }
        requestLayout()
    }

    private fun refreshFooter() {
        // The factory's context is used, not this view's context; the new view is stored so that
        // later calls only rebind it.
        val view = footerView ?: HeaderFooterView(footerElementFactory.context).apply {
            id = R.id.sc_ar_info_annotation_footer
            this@InfoAnnotationView.footerView = this
            footerContainer.addView(this)
        }
        // A nullable cast, so a null holder reaches bind and hides the footer.
        view.bind(footerElementFactory.dataProvider() as BarcodeArHeaderFooterElementDataHolder?)
    }

    private fun refreshHeader() {
        val view = headerView ?: HeaderFooterView(headerElementFactory.context).apply {
            id = R.id.sc_ar_info_annotation_header
            this@InfoAnnotationView.headerView = this
            headerContainer.addView(this)
        }
        view.bind(headerElementFactory.dataProvider() as BarcodeArHeaderFooterElementDataHolder?)
    }

    private fun refreshBody() {
        val view = bodyView
            ?: BodyElementsLayout(bodyElementFactory.context).apply {
                this@InfoAnnotationView.bodyView = this
                bodyContainer.addView(this)
            }
        // The body cast is non-null, so a null from the body provider throws instead of hiding the
        // body.
        view.updateData(bodyElementFactory.dataProvider() as BarcodeArBodyElementDataHolder)
    }

    internal companion object {
        /**
         * Each provider object serves as the lazy initializer, so each value is computed once, on
         * first access.
         */
        val tipWidth by lazy(FifteenDpProvider)
        val tipHeight by lazy(NineDpProvider)
        /**
         * Both offsets read tipHeight or tipWidth, so reading an offset first also initializes
         * that tip dimension.
         */
        val tipHeightOffset by lazy(TipHeightOffsetProvider)
        val tipWidthOffset by lazy(TipWidthOffsetProvider)
    }
}
