// Stand-in for the barcode SDK's count view internals: the kinds and states the barcode indicators are told apart by.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

enum class BarcodeIndicatorState {
    FilteredOut,
    Accepted,
    Rejected,
    NotInList,
    UnScanned,
    Recognized,
    Highlighted;

    val priority: Int
        get() = ordinal
}

typealias BarcodeIndicatorStatus = BarcodeIndicatorState

enum class BarcodeScanState {
    UNSCANNED,
    SCANNED,
    FILTERED_OUT
}

enum class ListMode {
    NOT_USING_LIST,
    IN_LIST,
    NOT_IN_LIST
}

typealias ListUsage = ListMode

enum class BarcodeIndicatorType {
    DOT,
    BACKGROUND,
    BACKGROUND_WITH_ICON
}

enum class IndicatorStyle {
    Default,
    IndicatorOnly
}

enum class IndicatorAppearance {
    DOT,
    BRUSH,
    ICON
}

enum class StatusViewMode {
    ShowIndicator,
    ShowStatusView,
    Hidden
}

typealias IndicatorStatus = StatusViewMode
