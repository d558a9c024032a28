/*
 * Keeps the indicator views for barcode clusters on a frame layout and refreshes them from the
 * statuses that CountStatusProvider reports. updateIndicators turns each provider entry into a
 * cluster key and, through collectStatuses, adds it to a per-cluster set of BarcodeCountStatus
 * values, filtered by displayMode. It then walks those sets and, for each cluster registered in
 * clusterViews, trims surplus views, creates or reuses one view per status and sets its style,
 * status and visibility. clusterViews and clusterStatuses are filled by callers before an update,
 * and the animated flag and displayMode are shared with the clusters and the view factories.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.view.ViewGroup
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountStatus
import com.belritra.datacapture.barcode.internal.module.count.ui.status.BarcodeCountStatusMode
import com.belritra.datacapture.barcode.internal.module.count.ui.status.HiddenStatusState
import com.belritra.datacapture.barcode.internal.module.count.ui.status.NotAvailableState
import com.belritra.datacapture.barcode.internal.module.count.ui.status.StatusCountState
import com.belritra.datacapture.barcode.internal.module.count.ui.status.StatusIconUpdater
import com.belritra.datacapture.barcode.internal.module.count.ui.status.StatusState
import com.belritra.datacapture.barcode.internal.module.count.ui.status.StatusView
import com.belritra.datacapture.core.common.geometry.Point
import java.util.EnumSet

internal class IndicatorLayerController(indicatorLayer: FrameLayout) {
    val container: ViewGroup = indicatorLayer

    /**
     * Keyed by cluster id; statuses gathered for an id that has no entry here produce no views.
     */
    val clusterViews = mutableMapOf<Int, ClusterIndicator>()
    var lastClusterCount = -1
    var lastVisibleCount = -1

    var animated = false

    /**
     * Maps a provider entry id to the cluster key used when the entry has no count of its own or
     * is NotAvailableState; an entry with no mapping is dropped.
     */
    val clusterStatuses = mutableMapOf<Int, Int>()
    var displayMode = BarcodeCountStatusMode.OnDemand
    /**
     * Reset to both-false at the start of every enabled update.
     */
    var overlayState = ClusterLoadingStatus(false, false)

    fun updateIndicators() {
        // When disabled, the existing views are left untouched.
        if (!CountStatusProvider.isEnabled()) {
            return
        }

        overlayState = ClusterLoadingStatus(false, false)

        // Insertion order is kept, so clusters are updated in the order their first status
        // arrived.
        val statusState = LinkedHashMap<Int, MutableSet<BarcodeCountStatus>>()
        for ((clusterID, status) in CountStatusProvider.statusMap()) {
            when (status) {
                is StatusCountState -> {
                    when {
                        status.count == null -> {
                            // no own value: fall back to the mapped cluster
                            clusterStatuses[clusterID]
                                ?.let { collectStatuses(statusState, it, status) }
                        }
                        else -> {
                            // A non-null count is itself used as the cluster key.
                            collectStatuses(statusState, status.count, status)
                        }
                    }
                }
                // A not-available entry has no count, so it can only reach a cluster through
                // clusterStatuses.
                NotAvailableState -> {
                    clusterStatuses[clusterID]
                        ?.let { collectStatuses(statusState, it, status) }
                }
                HiddenStatusState -> {
                    // no status is collected for hidden entries
                    Unit
                }
            }
        }

        // Only clusters that received at least one collectStatuses call are visited; a cluster
        // whose entries were all hidden keeps its views as they are.
        statusState.forEach { (clusterID, clusterStatuses) ->
            val cluster = clusterViews[clusterID] ?: return@forEach

            // Example: a cluster with three views and one status loses its last two views, each
            // also detached from its parent.
            while (cluster.views.size > clusterStatuses.size) {
                // cluster size is bigger - remove unnecessary
                cluster.views.removeLastOrNull()?.also {
                    (it.parent as? ViewGroup)?.removeView(it)
                }
            }
            // Taken after trimming and covers the views added below, so it matches the final view
            // count when there are statuses.
            val affectedCount = maxOf(cluster.views.size, clusterStatuses.size)
            val clusterScale = cluster.spacing.toFloat()
            // The same value is used both as the spacing in calculatePosition and as the view's
            // scale.
            val spacing = ClusterIndicator.calculateScale(clusterScale, affectedCount)
            if (clusterStatuses.isNotEmpty()) {
                // The statuses come from an EnumSet and are sorted by enum order, so a given
                // status set always maps to the same view offsets.
                clusterStatuses.sorted().forEachIndexed { clusterIndexOffset, it ->
                    val indicatorItem = cluster.getOrCreateView(clusterIndexOffset) {
                        val indicatorSize = BarcodeIndicatorDefaults.diameter.toInt()
                        IndicatorItem(cluster.controller.container.context, cluster.controller.displayMode).also {
                            it.layoutParams = ViewGroup.LayoutParams(
                                indicatorSize,
                                indicatorSize
                            )
                            val position = ClusterIndicator.calculatePosition(
                                clusterIndexOffset,
                                cluster.center,
                                spacing,
                                affectedCount,
                                cluster.normalizedVector
                            )

                            it.setClusterInfo(cluster.clusterIndicatorInfo)
                            cluster.controller.positionIndicator(
                                indicatorView = it,
                                position = position,
                                scale = spacing
                            )
                        }
                    }

                    indicatorItem.style = IndicatorStyle.Default
                    // The cluster's status is stored on the view with a null count.
                    val statusInternal = StatusCountState(it, null)
                    indicatorItem.status = statusInternal
                    StatusView.mainThreadHelper.runOnMainThread(
                        StatusIconUpdater(
                            indicatorItem.statusView,
                            statusInternal
                        )
                    )

                    // This runs after getOrCreateView's own visibility setup, so for new views it
                    // overrides that setup.
                    if (cluster.controller.animated) {
                        IndicatorItem.setArrowVisible(indicatorItem, visible = false)
                        indicatorItem.setCountVisible(visible = true)
                        indicatorItem.setIndicatorVisible(visible = true)
                    } else {
                        IndicatorItem.setAnimationEnabled(indicatorItem, enabled = false)
                    }
                }
            } else if (cluster.controller.displayMode == BarcodeCountStatusMode.Always) {
                val indicatorItem = cluster.getOrCreateView(0) {
                    BarcodeIndicatorDefaults.diameter.toInt().let { indicatorSize ->
                        IndicatorItem(cluster.controller.container.context, cluster.controller.displayMode).also {
                            it.layoutParams = ViewGroup.LayoutParams(
                                indicatorSize,
                                indicatorSize
                            )
                            val position = ClusterIndicator.calculatePosition(
                                0,
                                cluster.center,
                                spacing,
                                affectedCount,
                                cluster.normalizedVector
                            )

                            it.setClusterInfo(cluster.clusterIndicatorInfo)
                            cluster.controller.positionIndicator(
                                indicatorView = it,
                                position = position,
                                scale = spacing
                            )
                        }
                    }
                }

                indicatorItem.style = IndicatorStyle.Default
                IndicatorItem.setArrowVisible(indicatorItem.arrowView, visible = true)
                indicatorItem.statusView.hideStatus(animated = true)
            }
        }
    }

    /**
     * Adds one entry's status to the set for clusterID, according to displayMode. In Always mode a
     * set is created only when something is added, and NONE counts as a status. In OnDemand mode
     * the set is created first and NONE or hidden add nothing, so a cluster whose only entry is
     * NONE ends with an empty set; its views are then trimmed to zero and none are created.
     */
    fun collectStatuses(
        clusterMap: LinkedHashMap<Int, MutableSet<BarcodeCountStatus>>,
        clusterID: Int,
        statusInternal: StatusState
    ) {
        when (displayMode) {
            BarcodeCountStatusMode.Always -> {
                when (statusInternal) {
                    HiddenStatusState -> Unit // no status to add to cluster
                    NotAvailableState -> {
                        // add not available status
                        clusterMap.getOrPut(clusterID) { EnumSet.noneOf(BarcodeCountStatus::class.java) }
                            .add(BarcodeCountStatus.NOT_AVAILABLE)
                    }
                    is StatusCountState -> {
                        clusterMap.getOrPut(clusterID) { EnumSet.noneOf(BarcodeCountStatus::class.java) }
                            .add(statusInternal.status)
                    }
                }
            }
            BarcodeCountStatusMode.OnDemand -> {
                val statuses = clusterMap.getOrPut(clusterID) { EnumSet.noneOf(BarcodeCountStatus::class.java) }
                when (statusInternal) {
                    HiddenStatusState -> Unit
                    NotAvailableState -> {
                        statuses.add(BarcodeCountStatus.NOT_AVAILABLE)
                    }
                    is StatusCountState -> {
                        if (statusInternal.status != BarcodeCountStatus.NONE) {
                            statuses.add(statusInternal.status)
                        }
                    }
                }
            }
        }
    }

    fun positionIndicator(
        indicatorView: IndicatorItem,
        position: Point,
        scale: Float
    ) {
        // Shifts by half the diameter so the view's center lands on position; example: diameter 40
        // at (100, 50) gives x 80 and y 30, and scaling keeps that center because the default
        // pivot is the view's center.
        indicatorView.x = position.x.toFloat() - BarcodeIndicatorDefaults.diameter / 2
        indicatorView.y = position.y.toFloat() - BarcodeIndicatorDefaults.diameter / 2
        indicatorView.scaleX = scale
        indicatorView.scaleY = scale
    }
}
