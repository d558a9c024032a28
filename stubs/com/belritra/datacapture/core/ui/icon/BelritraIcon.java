// Stand-in for the barcode SDK's public API: one of its icons; its artwork is the SDK's and is not here.
package com.belritra.datacapture.core.ui.icon;

public final class BelritraIcon {
}
