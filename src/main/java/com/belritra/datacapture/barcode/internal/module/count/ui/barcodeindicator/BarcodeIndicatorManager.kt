/*
 * Keeps one small indicator view per tracked barcode on a count-scanning overlay. Each indicator
 * gets a status, icon, tint, warning background and accessibility text, and the manager also feeds
 * items to the cluster overlay. updateClusters takes in each frame's recognized, unrecognized and
 * filtered barcodes and clusters, stores lookup state, builds per-barcode and per-cluster info,
 * and posts the view work to the main thread. applyTrackedBarcodes then positions the views,
 * reusing those from the previous pass by swapping two maps. The list-session ids and the list
 * flag decide each scanned barcode's status in getIndicatorStatus, and most view changes are
 * posted as tasks through mainThreadHelper.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListSession
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountNotInListStatus
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountStatusItem
import com.belritra.datacapture.barcode.internal.module.count.capture.BarcodeCluster
import com.belritra.datacapture.barcode.internal.module.count.ui.BarcodeCountViewLayerManager
import com.belritra.datacapture.barcode.internal.module.count.ui.BarcodeCountViewSettings
import com.belritra.datacapture.barcode.internal.module.count.ui.BarcodeOnClickFunction
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeoverlay.BarcodeOverlayView
import com.belritra.datacapture.barcode.internal.module.count.ui.cluster.ClusterController
import com.belritra.datacapture.barcode.internal.module.count.ui.cluster.ClusterItem
import com.belritra.datacapture.barcode.internal.module.count.ui.cluster.ClusterItemsClearer
import com.belritra.datacapture.barcode.internal.module.count.ui.cluster.ClusterItemsUpdater
import com.belritra.datacapture.barcode.internal.module.count.ui.handlers.BarcodeCountBrushHandler
import com.belritra.datacapture.barcode.internal.module.count.ui.popover.PopoverButtonFactory
import com.belritra.datacapture.barcode.internal.module.count.ui.status.BarcodeCountStatusMode
import com.belritra.datacapture.barcode.internal.module.count.ui.status.StatusCountState
import com.belritra.datacapture.barcode.internal.module.count.ui.status.UnknownStatus
import com.belritra.datacapture.barcode.internal.module.extensions.withAlpha
import com.belritra.datacapture.barcode.internal.module.ui.TouchEventDispatcher
import com.belritra.datacapture.core.data.ClusteringMode
import com.belritra.datacapture.core.internal.sdk.common.async.MainThreadHelper
import com.belritra.datacapture.core.internal.sdk.common.geometry.getCenter
import com.belritra.datacapture.core.internal.sdk.extensions.runOnMainThread
import com.belritra.datacapture.core.ui.style.Brush

/**
 * Presenter for count-mode indicators. Its state is fed by the setter overrides and
 * updateClusters, and views are created lazily inside the layer manager's containers.
 */
internal class BarcodeIndicatorManager(
    internal val layerManager: BarcodeCountViewLayerManager,
    private val trackedBarcodeHelper: BarcodeInfoProvider,
    internal val popupPresenter: NotInListPresenter,
    internal val overlayStyle: NativeBarcodeCountBasicOverlayStyle,
    internal val brushHandler: BarcodeCountBrushHandler,
    private val onBarcodeViewClickedListener: BarcodeOnClickFunction,
    private val clusterPresenter: ClusterController,
) : BarcodeIndicatorPresenter {

    /**
     * Used to post every indicator, highlight, reset and loading task to the main thread, so
     * callers may run off it.
     */
    private val mainThreadHelper = MainThreadHelper()
    internal var lastUpdateTimestamp: Long = 0

    /**
     * Created only on first access, which is the explicit .value read in reset. It then reads
     * colorScheme as it is at that moment, not the value at construction, and attaches itself to
     * the status layer.
     */
    internal val touchCaptureViewLazy = lazy {
        BarcodeOverlayView(layerManager.context, colorScheme).also { overlay ->
            layerManager.statusLayer.addView(overlay, overlay.layoutParams)
        }
    }
    /**
     * Set only by setEnabled. While false, every scanned barcode resolves to Recognized regardless
     * of the list-session ids.
     */
    private var isUsingBarcodeList = false
    internal val statusHolder = IndicatorLayerController(layerManager.statusLayer)

    /**
     * Views shown after the current pass, keyed by barcode global id or, for cluster indicators,
     * by the cluster's first barcode id.
     */
    internal var indicatorViews = mutableMapOf<Int, IndicatorItem>()
    /**
     * Holds the previous pass's views while applyTrackedBarcodes runs. It is always emptied by the
     * end of that method.
     */
    private var recycledIndicatorViews = mutableMapOf<Int, IndicatorItem>()

    /**
     * Replaced on every updateClusters call. It also limits which ids applyTrackedBarcodes draws
     * and which ids setTrackedBarcodes marks unknown.
     */
    private var trackedBarcodesById: Map<Int, TrackedBarcode> = emptyMap()
    private var scannedBarcodeIds: Map<Int, Boolean> = emptyMap()
    private var filteredBarcodes: List<TrackedBarcode> = emptyList()
    /**
     * Snapshots taken by setListSession. They are only read when a status is computed, so a new
     * session shows on the next indicator update.
     */
    private var correctBarcodeIds: List<Int> = listOf()
    private var acceptedBarcodeIds: List<Int> = listOf()
    private var rejectedBarcodeIds: List<Int> = listOf()

    internal var colorScheme = NativeBarcodeCountBasicOverlayColorScheme.DEFAULT

    /**
     * Runs after colorScheme has been initialised above, so the cluster presenter starts with the
     * DEFAULT scheme.
     */
    init {
        clusterPresenter.reset()
        clusterPresenter.applyStyle(overlayStyle, this.colorScheme)
    }

    /**
     * Stays OnDemand until applySettings sees isAlwaysShowStatus.
     */
    private var statusMode: BarcodeCountStatusMode = BarcodeCountStatusMode.OnDemand
    /**
     * Set by setMaxIndicatorCount and consumed by applyTrackedBarcodes, but only in a pass that
     * created at least one new view.
     */
    private var hasPendingIndicatorUpdate: Boolean = false

    /**
     * Mirrors the last isLoading passed to setLoadingStatus and is what isEnabled reports.
     */
    private var isPresenting: Boolean = false

    /**
     * Each phase handler receives this manager, so touch handling can read the indicator maps and
     * state defined here.
     */
    private val touchHandler = TouchEventDispatcher(
        touchDownHandler = TouchDownHandler(this),
        touchMoveHandler = TouchMoveHandler(this),
        touchUpHandler = TouchUpHandler(this)
    )


    /**
     * Scores every member as if it were scanned, so the ranking depends only on list membership,
     * e.g. Accepted versus NotInList. Returns null for an empty cluster, and on equal priorities
     * maxByOrNull keeps the first barcode.
     */
    internal fun findBestBarcodeInCluster(cluster: BarcodeCluster): TrackedBarcode? {
        return cluster.barcodes.maxByOrNull { barcode ->
            val status = getIndicatorStatus(barcode, BarcodeScanState.SCANNED)
            status.priority
        }
    }

    private val brushResolver = BrushResolver(this)

    /**
     * Returns the loading/presenting flag, not the list flag stored by setEnabled.
     */
    override fun isEnabled(): Boolean {
        return isPresenting
    }

    /**
     * Detaches every current view from whichever container holds it, then empties both maps. The
     * rest of the clearing is posted as a task, so it happens later on the main thread.
     */
    internal fun clearIndicators() {
        for (view in indicatorViews.values) {
            (view.parent as? ViewGroup)?.removeView(view)
        }
        indicatorViews.clear()
        recycledIndicatorViews.clear()
        mainThreadHelper.runOnMainThread(IndicatorClearTask(this))
    }

    /**
     * Filtering wins over scanning, e.g. id 7 present both in filteredBarcodes and
     * scannedBarcodeIds yields FILTERED_OUT. The filter check is a linear scan of the last frame's
     * filtered list.
     */
    internal fun getScanStatus(barcode: TrackedBarcode): BarcodeScanState {
        if (filteredBarcodes.any { it.globalId == barcode.globalId }) {
            return BarcodeScanState.FILTERED_OUT
        }
        // Comparing with true makes an id missing from the map count as UNSCANNED.
        return if (scannedBarcodeIds[barcode.globalId] == true) BarcodeScanState.SCANNED else BarcodeScanState.UNSCANNED
    }

    /**
     * Clears the shared status provider, the barcode lookup and filtered list, and all views. The
     * scanned-id map and list-session ids are left for the next updateClusters or setListSession
     * to replace.
     */
    override fun reset() {
        CountStatusProvider.clear()
        trackedBarcodesById = emptyMap()
        filteredBarcodes = emptyList()
        clearIndicators()
        // Reading value forces the touch overlay to be created and attached if it did not exist
        // yet.
        touchCaptureViewLazy.value?.items = emptyList()
        mainThreadHelper.runOnMainThread(ResetIndicatorsTask(this))
    }

    /**
     * Only UnScanned indicators are touched. show picks between the show and hide calls, and
     * visible is passed through to either.
     */
    override fun setStatusViewVisible(show: Boolean, visible: Boolean) {
        indicatorViews.values.forEach { container ->
            if (container.status == BarcodeIndicatorStatus.UnScanned) {
                if (show) {
                    container.showWarningBackground(visible)
                } else {
                    container.hideWarningBackground(visible)
                }
            }
        }
    }

    /**
     * Only stores the flag. Existing indicators keep their status until updateIndicatorView runs
     * for them again.
     */
    override fun setEnabled(isUsingBarcodeList: Boolean) {
        this.isUsingBarcodeList = isUsingBarcodeList
    }

    /**
     * The cluster overlay is restyled at once. Indicator views pick up the new scheme on their
     * next update, and popover buttons only on the next applySettings.
     */
    override fun setColorScheme(colorScheme: NativeBarcodeCountBasicOverlayColorScheme) {
        this.colorScheme = colorScheme
        this.clusterPresenter.applyStyle(overlayStyle, colorScheme)
    }

    /**
     * Converts the session's barcode groups to global-id lists that getIndicatorStatus checks with
     * contains.
     */
    override fun setListSession(session: BarcodeCountCaptureListSession) {
        correctBarcodeIds = session.getCorrectBarcodes().map { it.globalId }
        acceptedBarcodeIds = session.getAcceptedBarcodes().map { it.globalId }
        rejectedBarcodeIds = session.getRejectedBarcodes().map { it.globalId }
    }

    override fun setHighlighted(highlighted: Boolean) {
        mainThreadHelper.runOnMainThread(HighlightTask(this, highlighted))
    }


    /**
     * No view is removed here. The indicator for that id, if any, is repainted from the current
     * scan and list state.
     */
    override fun removeBarcode(trackedBarcode: TrackedBarcode) {
        updateIndicatorView(trackedBarcode)
    }

    /**
     * Does nothing to the view when no indicator exists for the id, but the Always-mode status
     * hiding below still runs.
     */
    private fun updateIndicatorView(trackedBarcode: TrackedBarcode) {
        indicatorViews[trackedBarcode.globalId]?.let { indicatorItem ->
            val style = overlayStyle
            // Scan state comes from the last updateClusters data, so this must run after that
            // frame's maps were stored.
            val status = getIndicatorStatus(
                trackedBarcode,
                getScanStatus(trackedBarcode)
            )
            val colorScheme = colorScheme
            // A new dot brush provider is built from brushHandler on every call. Nothing is cached
            // between updates.
            val brushProvider = DotBrushProvider(brushHandler)

            // Stored on the item so setStatusViewVisible and setLoadingStatus can filter
            // indicators by status later.
            indicatorItem.status = status
            val normalView = indicatorItem.normalView
            val isWarningVisible = BarcodeIndicatorColors.isWarningVisible(
                trackedBarcode,
                style,
                status,
                brushProvider,
            )
            // The overlay style and status together choose one of the three drawing branches
            // below.
            val type = BarcodeIndicatorColors.getBrushType(style, status)
            val brush = StatusBrushSelector(brushProvider, trackedBarcode)

            when (type) {
                BarcodeIndicatorType.DOT -> {
                    normalView.updateIconAndTint(
                        R.drawable.sc_ic_barcode_dot,
                        brush(status)?.fillColor,
                        colorScheme
                    )
                }

                // Background-only style: Accepted and Rejected get a fixed tint over the status
                // colour, while every other status keeps the icon's own tint via updateIcon.
                BarcodeIndicatorType.BACKGROUND -> {
                    val statusColor = BarcodeIndicatorColors.getColorForStatus(status, colorScheme)
                    val tintOverride = when (status) {
                        BarcodeIndicatorStatus.Accepted -> BarcodeIndicatorColors.acceptedColor
                        BarcodeIndicatorStatus.Rejected -> BarcodeIndicatorColors.rejectedColor
                        else -> null
                    }
                    if (tintOverride != null) {
                        normalView.updateIconAndTint(
                            statusColor,
                            tintOverride,
                            colorScheme
                        )
                    } else {
                        normalView.updateIcon(statusColor, colorScheme)
                    }
                }

                // Background plus icon: the status colour is combined with the dot brush's fill
                // colour, which may be null when the selector finds no brush.
                BarcodeIndicatorType.BACKGROUND_WITH_ICON -> {
                    normalView.updateIconAndTint(
                        BarcodeIndicatorColors.getColorForStatus(status, colorScheme),
                        brush(status)?.fillColor,
                        colorScheme
                    )
                }
            }
            // The warning background appears only for unscanned barcodes whose brush setup asks
            // for it, and is hidden for every other status.
            if (status == BarcodeIndicatorStatus.UnScanned && isWarningVisible) {
                normalView.warningBackground.visibility = View.VISIBLE
            } else {
                normalView.warningBackground.visibility = View.GONE
            }

            val titleId = R.string.sc_barcode_count_indicator_content_description_barcode_data
            val data = trackedBarcode.barcode.data

            // Exhaustive over the statuses. Recognized and Highlighted share the scanned string,
            // so screen readers hear the same state for both.
            val statusId = when (status) {
                BarcodeIndicatorStatus.Recognized -> R.string.sc_barcode_count_scan_status_scanned
                BarcodeIndicatorStatus.Highlighted -> R.string.sc_barcode_count_scan_status_scanned
                BarcodeIndicatorStatus.Accepted -> R.string.sc_barcode_count_not_in_list_status_accepted
                BarcodeIndicatorStatus.Rejected -> R.string.sc_barcode_count_not_in_list_status_rejected
                BarcodeIndicatorStatus.NotInList -> R.string.sc_barcode_count_list_status_not_in_list
                BarcodeIndicatorStatus.UnScanned -> R.string.sc_barcode_count_scan_status_unscanned
                BarcodeIndicatorStatus.FilteredOut -> R.string.sc_barcode_count_scan_status_filtered
            }

            normalView.setDescription(titleId, data, statusId)
        }
        // In Always mode the status part is hidden again after each repaint.
        if (statusMode == BarcodeCountStatusMode.Always) {
            indicatorViews[trackedBarcode.globalId]?.setStatusVisible(false)
        }
    }

    /**
     * The dispatcher's result is returned to Android, so a touch it does not handle counts as not
     * consumed after the click is fired. The event is assumed non-null.
     */
    override fun attachToView(captureView: FrameLayout) {
        // Touches not consumed by the dispatcher are forwarded as a click
        captureView.setOnTouchListener { view, event ->
            val handled = touchHandler.onTouchEvent(event!!)
            if (!handled) {
                view.performClick()
            }
            handled
        }
    }

    /**
     * Marks the barcode whose not-in-list popover is open. The next applyTrackedBarcodes moves
     * that barcode's indicator into the not-in-list container.
     */
    override fun setNotInListStatus(
        trackedBarcode: TrackedBarcode,
        status: NativeBarcodeCountNotInListStatus,
    ) {
        popupPresenter.status = status
        popupPresenter.barcode = trackedBarcode
    }

    /**
     * Clears the popover barcode only when it is the one being added. With no popover barcode
     * left, the next pass moves the indicator back to the normal container.
     */
    override fun addBarcode(trackedBarcode: TrackedBarcode) {
        if (popupPresenter.barcode?.globalId == trackedBarcode.globalId) {
            popupPresenter.barcode = null
        }
    }

    /**
     * Besides the status mode, this rebuilds the popover buttons using the colour scheme current
     * at this call.
     */
    override fun applySettings(viewSettings: BarcodeCountViewSettings) {
        statusMode = if (viewSettings.isAlwaysShowStatus) BarcodeCountStatusMode.Always
        else BarcodeCountStatusMode.OnDemand
        statusHolder.displayMode = statusMode
        val settings = viewSettings.getNotInListActionSettings()
        popupPresenter.popover.applyButtonSettings(
            PopoverButtonFactory.create(
                context = popupPresenter.popover.context,
                settings = settings,
                colorScheme = colorScheme,
                listener = popupPresenter.popover.listener
            )
        )
    }

    /**
     * Double-buffered view reuse. The previous pass's views move into the recycled map, and each
     * id still present takes its view back out. For example, with last views {1,2,3} and infos
     * {2,4}: view 2 is reused, 4 is created, and 1 and 3 are detached at the end.
     */
    internal fun applyTrackedBarcodes(
        infos: List<BarcodeInfo>,
        clusterDataList: List<ClusterIndicatorInfo>
    ) {
        val temp = recycledIndicatorViews
        recycledIndicatorViews = indicatorViews
        indicatorViews = temp
        indicatorViews.clear()
        var needsLayoutPass = false
        for (info in infos) {
            // Infos whose id is not in the last frame's lookup are skipped, so their old view
            // stays recycled and gets removed.
            val trackedBarcode = trackedBarcodesById[info.id] ?: continue

            val indicatorItem = recycledIndicatorViews.remove(info.id)
            val indicator = indicatorItem ?: run {
                val container = layerManager.getIndicatorContainer()
                val indicatorSize = BarcodeIndicatorDefaults.defaultIndicatorSize.toInt()
                val newIndicator = IndicatorItem(layerManager.context, statusMode).also {
                    it.layoutParams = android.widget.FrameLayout.LayoutParams(
                        indicatorSize,
                        indicatorSize,
                    )
                }
                container.addView(newIndicator)
                // Only barcode indicators created in this loop can trigger the pending layout pass
                // below. Cluster indicators created later do not.
                needsLayoutPass = true
                newIndicator
            }

            indicator.style = IndicatorStyle.Default

            indicatorViews[info.id] = indicator
            val indicatorSize = BarcodeIndicatorDefaults.defaultIndicatorSize
            // Centres the view on the barcode position. With an indicator size of 40 and a
            // position of (100, 200), the view lands at x 80, y 180 before scaling.
            indicator.x = info.position.x - indicatorSize / 2
            indicator.y = info.position.y - indicatorSize / 2
            indicator.scaleX = info.scale
            indicator.scaleY = info.scale

            // Must run after the view is stored under its id, because updateIndicatorView looks it
            // up in indicatorViews.
            updateIndicatorView(trackedBarcode)

            if (popupPresenter.barcode?.globalId == info.id) {
                // Move to not in list popover container
                val notInListContainer = popupPresenter.layerManager.getNotInListContainer()
                // Assumes the indicator is attached to some parent, since the cast would throw on
                // a null parent.
                if ((indicator.parent as ViewGroup) != notInListContainer) {
                    (indicator.parent as ViewGroup).removeView(indicator)
                    notInListContainer.addView(indicator)
                }
            } else {
                // Ensure it's in the normal indicator container if previously removed
                if (popupPresenter.barcode == null &&
                    (indicator.parent as ViewGroup) == popupPresenter.layerManager.getNotInListContainer()
                ) {
                    (indicator.parent as ViewGroup).removeView(indicator)
                    // Moves the indicator back only when no popover barcode is set at all. While
                    // another barcode's popover is open, views stay where they are.
                    popupPresenter.layerManager.getIndicatorContainer().addView(indicator)
                }
            }
        }

        // The layout task runs only when new views exist, a max-count change is pending and the
        // provider holds statuses. The pending flag is cleared even when no statuses exist.
        if (needsLayoutPass && hasPendingIndicatorUpdate) {
            hasPendingIndicatorUpdate = false
            if (CountStatusProvider.hasStatuses()) {
                mainThreadHelper.runOnMainThread(IndicatorLayoutTask(this))
            }
        }

        // Cluster indicators are drawn only in OnDemand mode. In Always mode their ids are not
        // re-added and their old views are detached below.
        if (statusMode == BarcodeCountStatusMode.OnDemand) {
            for (clusterInfo in clusterDataList) {
                val barcodeId = clusterInfo.barcodeId
                // Keyed by the cluster's first barcode id, which is -1 when the native cluster has
                // no readable first barcode.
                val indicatorItem = recycledIndicatorViews.remove(barcodeId)
                val indicator = indicatorItem ?: run {
                    val container = layerManager.getIndicatorContainer()
                    val indicatorSize = BarcodeIndicatorDefaults.defaultIndicatorSize.toInt()
                    val newIndicator = IndicatorItem(layerManager.context, statusMode).also {
                        it.layoutParams = android.widget.FrameLayout.LayoutParams(
                            indicatorSize,
                            indicatorSize,
                        )
                    }
                    container.addView(newIndicator)
                    newIndicator
                }

                indicator.style = IndicatorStyle.IndicatorOnly

                indicatorViews[barcodeId] = indicator
                val indicatorSize = BarcodeIndicatorDefaults.defaultIndicatorSize
                // Cluster indicators sit at the centre of the cluster quadrilateral instead of a
                // per-barcode position.
                val center = clusterInfo.quadrilateral.getCenter()
                indicator.x = center.x - indicatorSize / 2
                indicator.y = center.y - indicatorSize / 2
                indicator.scaleX = clusterInfo.scale
                indicator.scaleY = clusterInfo.scale
                indicator.bindClusterInfo(clusterInfo)
            }
        }

        // Whatever was not reused is detached. If the popover barcode lost its indicator this
        // pass, the popover barcode is cleared too.
        recycledIndicatorViews.forEach {
            (it.value.parent as ViewGroup).removeView(it.value)
            if (popupPresenter.barcode?.globalId == it.key) {
                popupPresenter.barcode = null
            }
        }
        recycledIndicatorViews.clear()
    }

    /**
     * isLoading also drives isEnabled. Only indicators that are not UnScanned change here: the
     * status as a whole while loading, otherwise the warning and marker separately.
     */
    override fun setLoadingStatus(isLoading: Boolean, visible: Boolean) {
        isPresenting = isLoading

        indicatorViews.values.forEach {
            if (it.status != BarcodeIndicatorStatus.UnScanned) {
                if (isLoading) {
                    it.setStatusVisible(visible)
                } else {
                    it.normalView.setWarningVisible(visible)
                    it.marker.setStatusVisible(visible)
                }
            }
        }

        // Clusters are flagged visible when the status mode is Always or loading is off. Only
        // OnDemand with loading on sets the flag to false.
        val shouldHideClusters = statusMode == BarcodeCountStatusMode.Always || !isLoading
        clusterPresenter.isClusterVisible = shouldHideClusters
        clusterPresenter.refresh()

        mainThreadHelper.runOnMainThread(LoadingStatusTask(this, isLoading, visible))
    }

    /**
     * An empty list makes every id from the last frame UnknownStatus before the layout task runs.
     */
    override fun showIndicators() {
        setTrackedBarcodes(emptyList())
    }

    /**
     * Ids in the list get their native status and cluster identifier. Known ids missing from it
     * get UnknownStatus, e.g. known {1,2,3} with a list holding only 2 gives 2 its status and 1
     * and 3 UnknownStatus. List ids outside the known set are still stored.
     */
    override fun setTrackedBarcodes(statusList: List<NativeBarcodeCountStatusItem>) {
        val trackedBarcodes = mutableMapOf<Int, StatusCountState>()
        val allIds = trackedBarcodesById.keys.toMutableList()
        statusList.forEach { item ->
            val barcode = TrackedBarcode(item.trackedBarcode)
            val globalId = barcode.barcode.globalId
            val status = item.status
            val clusterIdentifier = item.trackedBarcode.clusterIdentifier
            trackedBarcodes[globalId] = StatusCountState(status, clusterIdentifier)
            allIds.remove(globalId)
        }
        allIds.forEach { id ->
            trackedBarcodes[id] = UnknownStatus
        }

        CountStatusProvider.setStatuses(trackedBarcodes)
        mainThreadHelper.runOnMainThread(IndicatorLayoutTask(this))
    }

    /**
     * The new limit is only recorded here. The layout refresh waits for a later
     * applyTrackedBarcodes that creates new views.
     */
    override fun setMaxIndicatorCount(maxCount: Int) {
        CountStatusProvider.setMaxCount(maxCount)
        hasPendingIndicatorUpdate = true
    }

    /**
     * Mapping order: FILTERED_OUT becomes FilteredOut and UNSCANNED becomes UnScanned. Scanned
     * barcodes are Recognized unless a list is in use and the id is not correct; then the result
     * is Accepted, Rejected, or NotInList.
     */
    internal fun getIndicatorStatus(
        trackedBarcode: TrackedBarcode,
        scanStatus: BarcodeScanState
    ): BarcodeIndicatorStatus {
        // Check scan status first - if not scanned, return appropriate status
        when (scanStatus) {
            BarcodeScanState.FILTERED_OUT -> return BarcodeIndicatorStatus.FilteredOut
            BarcodeScanState.UNSCANNED -> return BarcodeIndicatorStatus.UnScanned
            else -> { /* Continue processing for SCANNED status */
            }
        }

        // For scanned barcodes, resolve the status against the barcode list
        val codeId = trackedBarcode.globalId
        // Without a list everything scanned counts as recognized, so the accepted and rejected ids
        // are never consulted.
        val listUsage = when {
            !isUsingBarcodeList -> ListUsage.NOT_USING_LIST
            correctBarcodeIds.contains(codeId) -> ListUsage.IN_LIST
            else -> ListUsage.NOT_IN_LIST
        }
        if (listUsage == ListUsage.NOT_IN_LIST) {
            val notInListStatus =
                if (isUsingBarcodeList && !correctBarcodeIds.contains(codeId)) {
                    when {
                        // Accepted is checked before rejected, so an id present in both lists
                        // reads as Accepted.
                        acceptedBarcodeIds.contains(codeId) -> NativeBarcodeCountNotInListStatus.ACCEPTED
                        rejectedBarcodeIds.contains(codeId) -> NativeBarcodeCountNotInListStatus.REJECTED
                        else -> NativeBarcodeCountNotInListStatus.NONE
                    }
                } else {
                    NativeBarcodeCountNotInListStatus.NONE
                }
            return when (notInListStatus) {
                NativeBarcodeCountNotInListStatus.ACCEPTED -> BarcodeIndicatorStatus.Accepted
                NativeBarcodeCountNotInListStatus.REJECTED -> BarcodeIndicatorStatus.Rejected
                NativeBarcodeCountNotInListStatus.NONE -> BarcodeIndicatorStatus.NotInList
            }
        }
        return BarcodeIndicatorStatus.Recognized
    }

    /**
     * Runs once per frame update and replaces the per-frame state before building any view data.
     * All view changes are handed to the main thread or the cluster overlay's thread.
     */
    override fun updateClusters(
        frameId: Long,
        recognized: ArrayList<TrackedBarcode>,
        unrecognized: ArrayList<TrackedBarcode>,
        filtered: ArrayList<TrackedBarcode>,
        clusters: ArrayList<BarcodeCluster>
    ) {
        // Map addition lets the right side win, so a global id in both lists keeps its
        // unrecognized barcode object.
        trackedBarcodesById = ((recognized.associateBy { it.globalId }) + (unrecognized.associateBy { it.globalId }))
        filteredBarcodes = filtered

        // Recognized barcodes that belong to a cluster get no individual indicator, while every
        // unrecognized barcode does.
        val expandedBarcodesInfo = recognized.filterNot { it._impl().hasCluster() }.map {
            trackedBarcodeHelper.toBarcodeInfo(it)
        } + unrecognized.map { trackedBarcodeHelper.toBarcodeInfo(it) }

        // Only recognized barcodes count as scanned. Unrecognized ones fall back to UNSCANNED in
        // getScanStatus.
        scannedBarcodeIds = recognized.associate { it.globalId to true }

        // Each filtered barcode becomes a filled outline. It uses view coordinates when a capture
        // view exists and mapping succeeds, and the raw frame quadrilateral otherwise.
        val filteredIndicatorsData = filtered.map { barcode ->
            val brush = brushHandler.getBrush(barcode, BarcodeIndicatorStatus.FilteredOut)
            val quadrilateral = trackedBarcodeHelper.getDataCaptureView()?.let { view ->
                val svgQuadrilateral = barcode.getLocationIgnoringLicense()
                val viewSpaceQuadrilateral = view.mapFrameQuadrilateralToView(svgQuadrilateral)
                viewSpaceQuadrilateral ?: svgQuadrilateral
            } ?: barcode.getLocationIgnoringLicense()
            // Corners are traced top-left, top-right, bottom-right, bottom-left and then closed
            // into one polygon.
            val path = android.graphics.Path().apply {
                moveTo(quadrilateral.topLeft.x, quadrilateral.topLeft.y)
                lineTo(quadrilateral.topRight.x, quadrilateral.topRight.y)
                lineTo(quadrilateral.bottomRight.x, quadrilateral.bottomRight.y)
                lineTo(quadrilateral.bottomLeft.x, quadrilateral.bottomLeft.y)
                close()
            }
            IndicatorShape(path, brush)
        }

        val scaledClusterInfos = clusters.map { cluster ->
            val nativeCluster = cluster.nativeCluster
            // Builds an accessibility-style description of the form "[name, name]" from the native
            // cluster's barcodes.
            val barcodeNames = nativeCluster.barcodes.joinToString(
                prefix = "[",
                postfix = "]",
                transform = BarcodeNameFormatter
            )
            val clusterIdentifier = nativeCluster.identifier
            val barcodeId = nativeCluster.barcodes.firstOrNull()?.asBarcodeRecord()?.globalId ?: -1
            val barcodeIds = cluster.barcodes.map { it.globalId }

            val bestBarcodeInCluster = findBestBarcodeInCluster(cluster)
            val indicatorStatus = if (bestBarcodeInCluster != null) {
                getIndicatorStatus(bestBarcodeInCluster, BarcodeScanState.SCANNED)
            } else {
                BarcodeIndicatorStatus.Recognized
            }

            val brush = findBestBarcodeInCluster(cluster)?.let {
                brushResolver.resolve(it)
            }

            val quadrilateral = trackedBarcodeHelper.getDataCaptureView()?.let { dcView ->
                val svgQuadrilateral = nativeCluster.locationIgnoringLicense
                val viewSpaceQuadrilateral = dcView.mapFrameQuadrilateralToView(svgQuadrilateral)
                viewSpaceQuadrilateral ?: nativeCluster.locationIgnoringLicense
            } ?: nativeCluster.locationIgnoringLicense

            // The brush is transparent when the cluster is empty or the resolver yields none.
            // Scale is computed from the frame-space location, not from the mapped quadrilateral.
            ClusterIndicatorInfo(
                clusterId = clusterIdentifier,
                barcodeId = barcodeId,
                barcodeIds = barcodeIds,
                quadrilateral = quadrilateral,
                brush = brush ?: Brush.transparent(),
                scale = trackedBarcodeHelper.calculateScale(nativeCluster.locationIgnoringLicense),
                overlayStyle = overlayStyle,
                colorScheme = colorScheme,
                description = barcodeNames,
                indicatorStatus = indicatorStatus,
            )
        }

        when(clusterPresenter.settings.clusteringMode){
            // With clustering disabled, cluster items are cleared on the cluster overlay view's
            // thread and no items are built.
            ClusteringMode.DISABLED -> {
                clusterPresenter.clusterOverlay.view.runOnMainThread(
                ClusterItemsClearer(clusterPresenter)
            )
            }
            ClusteringMode.AUTO,
            ClusteringMode.MANUAL,
            ClusteringMode.AUTO_WITH_MANUAL_CORRECTION ->{
                // Each cluster's frame quadrilateral is enlarged by a factor of 1.1 and tinted
                // from its best barcode's brush.
                val expandedClusterItems = clusters.map { cluster ->
                    val expandedQuadrilateral = clusterPresenter.expandQuadrilateral(
                        cluster.nativeCluster.locationIgnoringLicense,
                        1.1f
                    )
                    val bestBarcode = findBestBarcodeInCluster(cluster)
                    val brush = bestBarcode?.let { brushResolver.resolve(it) }
                    // Alpha 77 of 255 gives about 30 percent opacity. A missing brush or a fully
                    // transparent fill gives a transparent item instead.
                    val color = if (brush != null && Color.alpha(brush.fillColor) != 0) {
                        brush.fillColor.withAlpha(77)
                    } else {
                        Color.TRANSPARENT
                    }

                    ClusterItem(
                        cluster = cluster.nativeCluster,
                        overlayRect = expandedQuadrilateral,
                        status = color
                    )
                }

                // Unclustered recognized barcodes get larger 1.5-factor rectangles with no native
                // cluster attached, using the barcode's location.
                val expandedBarcodeItems = recognized
                    .filter { !it._impl().hasCluster() }
                    .map { barcode ->
                        val expandedQuadrilateral =
                            clusterPresenter.expandQuadrilateral(barcode.location, 1.5f)
                        val brush = brushResolver.resolve(barcode)
                        val color = if (brush != null && Color.alpha(brush.fillColor) != 0) {
                            brush.fillColor.withAlpha(77)
                        } else {
                            Color.TRANSPARENT
                        }

                        ClusterItem(
                            cluster = null,
                            overlayRect = expandedQuadrilateral,
                            status = color
                        )
                    }

                val allExpandedRects = expandedClusterItems + expandedBarcodeItems

                // The cluster overlay is updated on its own view's thread. The indicator refresh
                // with the barcode, cluster and filtered data is posted separately afterwards
                // through mainThreadHelper.
                clusterPresenter.clusterOverlay.view.runOnMainThread(
                    ClusterItemsUpdater(clusterPresenter, allExpandedRects)
                )
            }
        }



        // Update indicators with cluster information
        mainThreadHelper.runOnMainThread(
            IndicatorRefreshTask(
                this,
                frameId,
                expandedBarcodesInfo,
                scaledClusterInfos,
                filteredIndicatorsData
            )
        )
    }
}
