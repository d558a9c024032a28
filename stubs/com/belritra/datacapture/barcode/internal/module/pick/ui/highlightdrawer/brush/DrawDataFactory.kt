// Stand-in for the barcode SDK's internals: the type of the brush drawer's draw data factories.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

interface DrawDataFactory
