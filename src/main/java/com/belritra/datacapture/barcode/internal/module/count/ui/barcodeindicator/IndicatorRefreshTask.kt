/*
 * Applies one frame's indicator data to the shared BarcodeIndicatorManager. invoke resets the
 * manager's indicators when the frame id is new, hands it the tracked barcodes, and pushes the
 * shapes to the touch capture view. It then lays out and shows, or hides, the not-in-list popover
 * held by popupPresenter. Finally it syncs statusHolder's cluster views with clusterDataList: it
 * rebuilds the barcode-to-cluster map, places each cluster's views, drops clusters no longer
 * present, and creates or shows views according to overlay state.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountNotInListStatus
import com.belritra.datacapture.barcode.internal.module.count.ui.popover.NotInListPopoverView
import com.belritra.datacapture.barcode.internal.module.ui.popover.ButtonPopoverView
import com.belritra.datacapture.barcode.internal.module.ui.popover.PopoverBounds
import com.belritra.datacapture.barcode.internal.module.ui.popover.PopoverOrientation
import com.belritra.datacapture.barcode.internal.module.ui.popover.PopoverSelection
import com.belritra.datacapture.core.internal.sdk.common.geometry.Vector
import com.belritra.datacapture.core.internal.sdk.common.geometry.getBottomCenter
import com.belritra.datacapture.core.internal.sdk.common.geometry.getCenter
import com.belritra.datacapture.core.internal.sdk.common.geometry.getTopCenter

internal class IndicatorRefreshTask(
    private val manager: BarcodeIndicatorManager,
    private val frameId: Long,
    private val trackedBarcodes: List<BarcodeInfo>,
    private val clusterDataList: List<ClusterIndicatorInfo>,
    private val barcodeInfos: List<IndicatorShape>,
) : () -> Unit {

    override fun invoke() {

        // Several tasks can carry the same frameId. Only the first one for a new frame clears
        // indicators, so later ones for that frame add to what is shown.
        if (manager.lastUpdateTimestamp != frameId) {
            manager.lastUpdateTimestamp = frameId
            manager.clearIndicators()
        }
        manager.applyTrackedBarcodes(trackedBarcodes, clusterDataList)
        manager.touchCaptureViewLazy.value?.apply {
            infos = barcodeInfos
            invalidate()
        }
        val popupPresenter = manager.popupPresenter
        // The let block yields true once the popover is placed and shown. With no barcode it
        // yields false and the else branch hides everything. The if body itself is empty.
        if (popupPresenter.barcode?.let {
                val info = popupPresenter.barcodeInfoProvider.infoFor(it)
                val popover = popupPresenter.popover
                val status = popupPresenter.status
                val popoverView = popover.popover
                // Button 0 is disabled when the status is REJECTED and button 1 when it is
                // ACCEPTED.
                val firstEnabled = status != NativeBarcodeCountNotInListStatus.REJECTED
                val firstChanged = popoverView!!.updateButton(0, firstEnabled)
                val secondEnabled = status != NativeBarcodeCountNotInListStatus.ACCEPTED
                val secondChanged = popoverView.updateButton(1, secondEnabled)
                // A change in enabled state clears the cached selection, so both orientations are
                // measured again below.
                if (firstChanged || secondChanged) popover.selection = null
                val popoverSize = NotInListPopoverView.popoverSizeLazy.value
                // The popover size scales with the barcode: popoverSize 100 and info.scale 1.5
                // give 150, and then sizePadding is added to both width and height.
                val scaledSize = (popoverSize.toFloat() * info.scale).toInt()
                val bounds = PopoverBounds(
                    info.point.x.toInt(),
                    info.point.y.toInt(),
                    scaledSize + PopoverBounds.sizePadding.value.toInt(),
                    scaledSize + PopoverBounds.sizePadding.value.toInt()
                )
                val popoverPlacer = popover.popoverPositioner
                // Measurements are cached in popover.selection, so measure runs only on first show
                // or after a reset.
                val popoverSelection = popover.selection ?: PopoverSelection(
                    popoverView.measure(PopoverOrientation.HORIZONTAL),
                    popoverView.measure(PopoverOrientation.VERTICAL)
                ).apply { popover.selection = this }
                val layout = popoverPlacer.place(bounds, popoverSelection)
                popoverView.setOrientation(layout.orientation)
                val params = (popoverView as View).layoutParams as? FrameLayout.LayoutParams?
                params?.apply {
                    // The placer's x and y become the left and top margins, while the right and
                    // bottom take the fixed edgeMargin.
                    leftMargin = layout.x
                    topMargin = layout.y
                    rightMargin = ButtonPopoverView.edgeMargin.value.toInt()
                    bottomMargin = ButtonPopoverView.edgeMargin.value.toInt()
                }
                popoverView.layoutParams = params
                // When the placer reports cancelled, the owning presenter is reached through the
                // weak reference. controller must be an OwnerWeakReference or the cast throws, and
                // a collected owner or a null barcode skips the callback. The popover is still
                // shown afterwards.
                if (layout.cancelled) {
                    (popover.controller as OwnerWeakReference).ownerRef.get()?.let { owner ->
                        owner.barcode?.let { barcode -> owner.listener.didCancelNotInListBarcode(barcode) }
                    }
                }
                popover.popover!!.apply {
                    visibility = View.VISIBLE
                }
                popupPresenter.indicatorHolder.firstView().visibility = View.VISIBLE
                popupPresenter.indicatorHolder.secondView().visibility = View.VISIBLE
                true
            } ?: false) {
        } else if (popupPresenter.indicatorHolder.firstView().visibility != View.GONE) {
            popupPresenter.indicatorHolder.firstView().visibility = View.GONE
            popupPresenter.indicatorHolder.secondView().visibility = View.GONE
            popupPresenter.popover.popover!!.apply {
                visibility = View.INVISIBLE
            }
        }
        val controller = manager.statusHolder
        // The barcode-to-cluster map is rebuilt from scratch on each call, so a barcode id listed
        // in two clusters maps to the later one.
        controller.clusterStatuses.clear()
        val activeClusterIds = HashSet<Int>()
        clusterDataList.forEach { clusterInfo ->
            clusterInfo.barcodeIds.forEach { barcodeId ->
                controller.clusterStatuses[barcodeId] = clusterInfo.id
            }
            activeClusterIds.add(clusterInfo.id)
            val quadrilateral = clusterInfo.quadrilateral
            val topCenter = quadrilateral.getTopCenter()
            val bottomCenter = quadrilateral.getBottomCenter()
            // Spacing is the distance from the top centre to the bottom centre of the cluster
            // outline; for example, (10,0) to (10,40) gives a spacing of 40 and a direction of
            // (0,1).
            val spacingVector = Vector(topCenter, bottomCenter)
            val spacing = spacingVector.length
            val normalizedVector = spacingVector.normalized()
            val center = quadrilateral.getCenter()
            // A cluster indicator is created only the first time its id appears. Later frames
            // reuse it, and its geometry is refreshed below after positioning.
            val cluster = controller.clusterViews.getOrPut(clusterInfo.id) {
                ClusterIndicator(controller, center, spacing, normalizedVector, clusterInfo)
            }
            val indicatorCount = cluster.views.size
            // The scale depends on spacing and on how many views the cluster already holds, and
            // each view is placed along normalizedVector around the centre by its index.
            val scale = ClusterIndicator.calculateScale(spacing, indicatorCount)
            cluster.views.forEachIndexed { index, item ->
                position(
                    controller,
                    item,
                    ClusterIndicator.calculatePosition(
                        index,
                        center,
                        scale,
                        indicatorCount,
                        normalizedVector
                    ),
                    scale,
                )
            }
            cluster.center = center
            cluster.spacing = spacing
            cluster.normalizedVector = normalizedVector
        }
        // An explicit iterator allows removing entries while walking the map. Clusters absent from
        // this frame have their views detached from their parents and are dropped.
        val iterator = controller.clusterViews.entries.iterator()
        while (iterator.hasNext()) {
            val (clusterId, clusterIndicator) = iterator.next()
            if (!activeClusterIds.contains(clusterId)) {
                clusterIndicator.views.forEach { item ->
                    (item.parent as? ViewGroup?)?.apply { removeView(item) }
                }
                clusterIndicator.views.clear()
                iterator.remove()
            }
        }
        controller.apply {
            // updateIndicators runs only when the cluster count or the number of kept clusters
            // differs from the previous call.
            val hasDifferentSize = !(clusterDataList.size == lastClusterCount && clusterViews.size == lastVisibleCount)
            if (hasDifferentSize) {
                lastClusterCount = clusterDataList.size
                lastVisibleCount = clusterViews.size
                updateIndicators()
            }
            // Nothing is created or shown while overlayState has indicators disabled.
            if (clusterViews.isNotEmpty() && overlayState.indicatorsEnabled) clusterViews.values.forEach { clusterIndicator ->
                val loadingStatus = overlayState.indicatorsVisible
                // A cluster without views gets one view per barcode id, and each is made visible
                // regardless of state. Clusters that already have views follow indicatorsVisible
                // for both view visibility and loading status.
                if (clusterIndicator.views.isEmpty()) {
                    val indicatorCount = clusterIndicator.clusterInfo.barcodeIds.size
                    val scale = ClusterIndicator.calculateScale(clusterIndicator.spacing, indicatorCount)
                    clusterIndicator.clusterInfo.barcodeIds.forEachIndexed { index, _ ->
                        clusterIndicator.getOrCreateView(
                            index,
                            IndicatorOnlyViewFactory(
                                this,
                                clusterIndicator,
                                index,
                                scale,
                                indicatorCount
                            )
                        ).let { item ->
                            setVisible(item.view, true)
                            if (item.status() == IndicatorStatus.ShowStatusView) item.presenter.setLoadingStatus(
                                false,
                                true
                            )
                        }
                    }
                } else clusterIndicator.views.forEach {
                    setVisible(it.view, loadingStatus)
                    if (it.status() == IndicatorStatus.ShowStatusView) it.presenter.setLoadingStatus(
                        false,
                        loadingStatus
                    )
                }
            }
        }
    }
}
