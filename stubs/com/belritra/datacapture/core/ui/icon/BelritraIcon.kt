// Stand-in for the barcode SDK's core: an icon.
package com.belritra.datacapture.core.ui.icon

class BelritraIcon
