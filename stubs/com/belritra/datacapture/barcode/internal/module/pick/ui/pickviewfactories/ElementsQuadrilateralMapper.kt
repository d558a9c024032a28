// Stand-in for the barcode SDK's internals: the mapper of a status icon placed from its elements (the same mapping as for a dot status icon).
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

typealias ElementsQuadrilateralMapper = DataCaptureViewQuadrilateralMapper
