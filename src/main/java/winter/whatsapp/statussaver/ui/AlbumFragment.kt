/*
 * Shows saved status files in a two-column grid and inserts native ads into it at positions taken
 * from remote config, with a selection mode for deleting and sharing files. reload resets the ad
 * position state, preloads ads and scans the save folders on an io thread, then rebuilds
 * albumItemList with one type 0 item per file. Scrolling forward calls onScrolled, which asks
 * peekNextAdPos whether an ad is due; loadAlbumAd then inserts an ad, consumes its position
 * through takeNextAdPos and may schedule the next one. sourceList holds only files, so grid
 * indexes are converted through countFilesBefore before they are used to index it.
 */
package winter.whatsapp.statussaver.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdSize
import app.adfree.AdInstance
import app.adfree.AdListener
import app.adfree.AdManager
import app.adfree.AdRequestConfig
import app.adfree.AdSlotTracker
import app.adfree.Analytics
import app.adfree.AppUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.adfree.NativeAdStyle
import app.adfree.AppPrefs
import app.adfree.Reposter
import io.reactivex.rxjava3.schedulers.Schedulers
import app.adfree.GalleryItem
import app.adfree.AlbumAdapter
import app.adfree.AlbumListener
import app.adfree.SpacingDecoration
import app.adfree.ScanTask
import java.io.File
import java.util.HashSet
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.WinterApp
import winter.whatsapp.statussaver.model.FilesInfo
import winter.whatsapp.statussaver.status.StatusDirs
import winter.whatsapp.statussaver.utils.RemoteConfig

class AlbumFragment : BaseFragment(), AlbumListener {
    private lateinit var recycleView: RecyclerView
    private lateinit var contentView: View
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var albumAdapter: AlbumAdapter
    /**
     * Only the scanned files, with no ads; it is null until the first reload finishes and is what
     * the gallery screen and select-all work on.
     */
    private var sourceList: ArrayList<FilesInfo>? = null
    private var selectionMode: Boolean = false
    private var hostActivity: Activity? = null
    // Item type 0 holds a saved file, item type 1 holds an ad
    private var albumItemList: ArrayList<GalleryItem> = ArrayList()
    private val adSlot = "slot_save_ad"
    private val topAdSlot = "slot_save_top_ad"
    /**
     * Configured ad positions still to be used, as boxed numbers; takeNextAdPos removes the front
     * entry, and when the list is empty the default frequency is used instead.
     */
    private var adPosArray: ArrayList<Any> = ArrayList()
    /**
     * Grid index of the last inserted ad, -1 before any; the default frequency counts from here.
     */
    private var lastAdPos: Int = -1
    /**
     * Furthest position reported by onScrolled; it only grows until reload sets it back to 0.
     */
    private var currentPos: Int = 0
    private var topAdOnly: Boolean = false
    private var topAdEnabled: Boolean = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        contentView = inflater.inflate(R.layout.fragment_layout, null)
        recycleView = contentView.findViewById<View>(R.id.recycler_view) as RecyclerView
        layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        recycleView.layoutManager = layoutManager
        // The result is discarded; the decoration below uses zero spacing.
        resources.getDimensionPixelSize(R.dimen.recycleview_item_margin)

        recycleView.addItemDecoration(SpacingDecoration(0, 0, 0))
        albumAdapter = AlbumAdapter(activity, this)
        // Kept so showNativeAd can build the top ad view from a listener callback.
        hostActivity = activity
        recycleView.adapter = albumAdapter
        selectionMode = false
        contentView.findViewById<TextView>(R.id.tv_how_work).setOnClickListener {
            showHelpDialog()
        }
        return contentView
    }

    private fun deleteSelectedFiles() {
        // The selection is copied on the main thread before any background work starts.
        val selectedFileList: ArrayList<FilesInfo> = ArrayList(albumAdapter.selectedItems)
        if (selectedFileList.size == 0) return
        val deleteItems: ArrayList<GalleryItem> = ArrayList()
        // The grid items are matched on a copy, since ads may be inserted into albumItemList
        // meanwhile.
        val albumItems = ArrayList(albumItemList)
        // Deletion runs on the io scheduler. deleteItems is filled there and read only in the
        // subscribe callback on the main thread, after the action has completed.
        Completable.fromAction {
                for (selectedFile in selectedFileList) {
                    val fs = File(selectedFile.path)
                    // A failed delete is only logged, and the loop goes on to collect the grid
                    // item for that path.
                    if (!fs.delete()) {
                        "delete failed ${selectedFile.path}".log()
                    }
                    for (g in albumItems) {
                        // Type 0 items carry a media file, so media is expected to be non-null
                        // here.
                        if (g.type == 0 && g.media!!.path == selectedFile.path) {
                            deleteItems.add(g)
                        }
                    }
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The Toast is wrapped in try so a missing activity does not stop the list
                    // updates that follow.
                    try {
                        Toast.makeText(activity!!, activity!!.getString(R.string.deleted_files, selectedFileList.size), Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                    }
                    // Both lists lose the same files, so sourceList stays aligned with the file
                    // items that countFilesBefore counts.
                    sourceList?.removeAll(selectedFileList)
                    albumItemList.removeAll(deleteItems)
                    albumAdapter.submit(albumItemList)
                }
    }

    private fun enterSelectionMode() {
        // The adapter mode is set before submit so the rebound items reflect it;
        // invalidateOptionsMenu then makes onCreateOptionsMenu swap in the delete menu.
        selectionMode = true
        albumAdapter.setSelectionMode(selectionMode)
        albumAdapter.submit(albumItemList)
        notifyMainActivity()
        activity?.invalidateOptionsMenu()

    }

    private fun exitSelectionMode() {
        selectionMode = false
        albumAdapter.setSelectionMode(selectionMode)
        albumAdapter.submit(albumItemList)
        notifyMainActivity()
        activity?.invalidateOptionsMenu()
    }

    private fun loadAlbumAd() {
        // No grid ad is loaded when ads are fully blocked or only the top ad is configured.
        if (WinterApp.appState.isFullAdBlocked() || topAdOnly) return
        AdSlotTracker.track(adSlot)
        val adLoader = AdManager.forSlot(adSlot, activity)
            .withSize(halfWidthAdSize)
        // Cache-first path: a ready ad is used without a new request. Insertion is posted to the
        // RecyclerView so it runs after the current layout or scroll callback.
        if (RemoteConfig.instance.getBoolean("conf_album_cache_first")) {
            val cachedAd = adLoader.getReadyAd()
            if (cachedAd != null) {
                val ad: AdInstance? = cachedAd
                cachedAd.markUsed()
                recycleView.post {
                    val nextAdPos = peekNextAdPos()
                    if (ad != null && nextAdPos != -1) {
                        // If the due position already holds an ad, this ad is not inserted, which
                        // stops two loads from filling the same slot.
                        if (nextAdPos < albumItemList.size && albumItemList[nextAdPos].type == 1) return@post
                        // takeNextAdPos consumes the position; the insert shifts every later item
                        // down by one, and another load is scheduled only while a further position
                        // is due.
                        val p = takeNextAdPos()
                        albumItemList.add(p, GalleryItem(1, ad))
                        albumAdapter.submit(albumItemList)
                        if (peekNextAdPos() != -1) scheduleAdAt(p + 1)
                    }
                }
                return
            }
        }
        // This request lists only the "adm" source, unlike the preload in reload.
        val adRequestConfig = AdRequestConfig().apply {
            this.burstNum = RemoteConfig.getLong("conf_album_burst_num")
            this.protectTime = RemoteConfig.getLong("conf_album_protect_time")
            this.sources = HashSet()
            this.sources!!.add("adm")

            this.backfillTime = RemoteConfig.getLong("conf_album_backfill_time")
        }
        // When the fragment is detached, context is null and no request is made.
        if (context != null) {
            adLoader.load(context, adRequestConfig, object : AdListener {
                override fun onAdLoaded(ad: AdInstance?) {
                    val nextAdPos = peekNextAdPos()
                    if (ad != null && nextAdPos != -1) {
                        // Same guard as the cached path: an ad already at the due position means
                        // this one is not inserted.
                        if (nextAdPos < albumItemList.size && albumItemList[nextAdPos].type == 1) return
                        val p = takeNextAdPos()
                        albumItemList.add(p, GalleryItem(1, ad))
                        ad.markUsed()
                        albumAdapter.submit(albumItemList)
                        if (peekNextAdPos() != -1) scheduleAdAt(p + 1)
                    }
                }

                override fun onAdClicked(ad: AdInstance?) {
                }
                override fun onAdImpression(ad: AdInstance?) {
                }
                override fun onAdClosed(ad: AdInstance?) {
                }
                override fun onAdsLoaded(ads: List<AdInstance>?) {}
                override fun onAdError(msg: String?) {}
            })
        }
    }

    // Returns the list position for the next ad, or -1 when none is due near the current scroll position
    private fun peekNextAdPos(): Int {
        val nextAdPos: Int = if (adPosArray.size == 0) {
            // Default frequency example: lastAdPos -1 and a frequency of 6 give 5, which becomes
            // -1 if the list holds only 4 items; a position equal to the size is kept and means
            // appending.
            val pos = lastAdPos + RemoteConfig.getLong("conf_album_default_ad_freq").toInt()
            if (pos > albumItemList.size) -1 else pos
        } else {
            val pos = (adPosArray[0] as Number).toInt()
            if (albumItemList.size < pos) {
                // A configured position beyond the list is used only for the first ad, and then as
                // the list end; for example, with positions [3, 9], 2 items and no ad yet, the
                // result is 2.
                if (lastAdPos == -1 && pos >= albumItemList.size) albumItemList.size else -1
            } else {
                pos
            }
        }
        // Prefetch gate: with currentPos 0 and a gate of 10, a due position of 15 is reported as
        // -1 until the user scrolls to at least 5.
        val p = if (nextAdPos == -1 || nextAdPos - currentPos <= RemoteConfig.getLong("conf_prefetch_ads_gate")) {
            nextAdPos
        } else {
            "peekNextAdPos $nextAdPos too far from current pos $currentPos".log()
            -1
        }
        "peekNextAdPos $p".log()
        return p
    }

    override fun onItemClick(v: View, pos: Int) {
        if (!selectionMode) {
            // The gallery receives the file list, so the grid index is turned into a file index;
            // for grid [file, file, ad, file], a click on 3 opens file 2.
            GalleryActivity.start(activity as FragmentActivity, "saved_frag", sourceList, countFilesBefore(pos), WinterApp.appState.fileFilter)
        } else {
            // In selection mode only the toolbar count is refreshed here.
            notifyMainActivity()
        }

    }

    override fun onScrolled(position: Int) {
        // Only scrolling past the furthest position seen so far can start a load; the load is
        // posted so it runs outside the scroll callback.
        if (position > currentPos) {
            currentPos = position
            val peekNextAdPos = peekNextAdPos()
            if (peekNextAdPos != -1 && peekNextAdPos <= albumItemList.size) {
                mainHandler.post {
                    "load for $peekNextAdPos".log()
                    loadAlbumAd()
                }
            }
        }
    }

    private fun countFilesBefore(position: Int): Int {
        // Counts the type 0 items at indexes below position, skipping ads.
        val itemBefore = albumItemList.filterIndexed { index, _ ->
            index < position
        }
        return itemBefore.count { it.type == 0 }
    }

    override fun onItemLongClick(v: View, pos: Int): Boolean {
        "onItemLongClick $pos".log()
        // A long click enters selection mode and is consumed; once in the mode it returns false.
        if (!selectionMode) {
            enterSelectionMode()
            return true
        }
        return false
    }

    private val halfWidthAdSize: AdSize
        get() {
            val appState = WinterApp.appState
            // Example: if toDp returns 360, width is 352 and the ad is 176 by 176; widthdp is used
            // only for the log line.
            val width = AppUtils.toDp(appState.getAppContext(), AppUtils.getScreenWidth(appState.getAppContext())) - 8
            val widthdp = AppUtils.toDp(appState.getAppContext(), width)
            "width is $width px: $widthdp".log()
            return AdSize(width / 2, width / 2)
        }

    private val fullWidthAdSize: AdSize
        get() {
            val appState = WinterApp.appState
            // Example: if toDp returns 360, width is 358 and the height is 358 * 100 / 320, which
            // is 111 after integer division.
            val width = AppUtils.toDp(appState.getAppContext(), AppUtils.getScreenWidth(appState.getAppContext())) - 2
            val widthdp = AppUtils.toDp(appState.getAppContext(), width)
            "width is $width px: $widthdp".log()
            return AdSize(width, width * 100 / 320)
        }

    private fun takeNextAdPos(): Int {
        // Reuses peekNextAdPos, so the same gate applies; callers invoke it only after a peek
        // returned a position other than -1.
        lastAdPos = peekNextAdPos()
        if (adPosArray.size > 0) adPosArray.removeAt(0)
        "takeNextAdPos $lastAdPos".log()
        return lastAdPos
    }

    override fun reload() {
        super.reload()
        // Scroll and ad position state is reset before the scan, so ad placement starts over for
        // the new list.
        currentPos = 0

        adPosArray = parseAdPositions()
        lastAdPos = -1

        // A config value of 2 means top ad only, and any other nonzero value also enables the top
        // ad once a first status has been saved; with 2 and no saved status, neither kind of ad
        // loads.
        topAdOnly = RemoteConfig.getLong("conf_save_top_ad") == 2L
        topAdEnabled = (RemoteConfig.getLong("conf_save_top_ad") != 0L) && AppPrefs.isFirstStatusSaved()
        if (context != null) {
            if (!topAdOnly) {
                val adLoader = AdManager.forSlot(adSlot, context)
                    .withSize(halfWidthAdSize)
                // The grid ad is preloaded unless cache-first is on and a ready ad already exists;
                // no listener is passed, so nothing is inserted from this request here.
                if (!RemoteConfig.instance.getBoolean("conf_album_cache_first") || adLoader.getReadyAd() == null) {
                    val adRequestConfig = AdRequestConfig().apply {
                        this.burstNum = RemoteConfig.getLong("conf_album_burst_num")
                        this.protectTime = RemoteConfig.getLong("conf_album_protect_time")
                        this.sources = HashSet()
                        this.sources!!.add("adm")
                        this.sources!!.add("fbnative_banner")
                        this.sources!!.add("mp_native")
                        this.backfillTime = RemoteConfig.getLong("conf_album_backfill_time")
                    }
                    adLoader.load(context, adRequestConfig, null)
                }
            }
            if (topAdEnabled) {
                AdSlotTracker.track(topAdSlot)
                val adLoader = AdManager.forSlot(topAdSlot, context)
                    .withSize(fullWidthAdSize)
                val adRequestConfig = AdRequestConfig().apply {
                    this.burstNum = RemoteConfig.getLong("conf_album_burst_num")
                    this.protectTime = RemoteConfig.getLong("conf_album_protect_time")
                    this.sources = HashSet()
                    this.sources!!.add("adm")
                    this.sources!!.add("fbnative_banner")
                    this.sources!!.add("mp_native")
                    this.backfillTime = RemoteConfig.getLong("conf_album_backfill_time")
                }
                // The top ad goes into its own container above the grid rather than into
                // albumItemList.
                adLoader.load(context, adRequestConfig, object : AdListener {
                    override fun onAdLoaded(ad: AdInstance?) {
                        showNativeAd(ad)
                    }

                    override fun onAdClicked(ad: AdInstance?) {
                    }
                    override fun onAdImpression(ad: AdInstance?) {
                    }
                    override fun onAdClosed(ad: AdInstance?) {
                    }
                    override fun onAdsLoaded(ads: List<AdInstance>?) {}
                    override fun onAdError(adPlace: String?) {}
                })
            }
        }
        val savePath = ArrayList<String>()
        val finder = StatusDirs.finder
        // The status saver folder is added only when it differs from the save path and is
        // readable, so the same folder is never scanned twice.
        savePath.add(finder.getSavePath())

        ("saved path " + finder.getSavePath()).log()
        if (finder.getStatusSaverPath() != finder.getSavePath()) {
            val f = File(finder.getStatusSaverPath())
            if (f.exists() && f.canRead()) {
                savePath.add(finder.getStatusSaverPath())
                ("saved path " + finder.getStatusSaverPath()).log()
            }
        }
        // The scan runs on the io scheduler and its result is handled on the main thread.
        ScanTask.create(savePath)
            .load(WinterApp.appState.fileFilter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { fileList: List<FilesInfo>? ->
                // Ad items dropped by the reload release their native ads, as in onDestroyView.
                for (g in albumItemList) if (g.type == 1) g.ad?.destroy()
                // After the old ads are destroyed, the grid is rebuilt from files alone; ads come
                // back as the user scrolls.
                albumItemList.clear()
                if (!fileList.isNullOrEmpty()) {
                    // view is null if the view was destroyed before the scan finished; the lists
                    // are still updated.
                    view?.findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.GONE
                    sourceList = ArrayList(fileList)
                    val rateDialogTimes = AppPrefs.getRateDialogTimes()

                    val rateScore = AppPrefs.getRateScore()
                    val lastCancelRate = AppPrefs.getLastCancelRate()
                    "rate pop: $rateDialogTimes $rateScore $lastCancelRate".log()
                    val position = RemoteConfig.getString("conf_rateus_pos")
                    // First prompt: more saves than the threshold, the app older than the ramp in
                    // seconds (multiplied by 1000 to compare with milliseconds), no prompt
                    // recorded yet, and "pop" present in conf_rateus_pos.
                    if (AppPrefs.getSavedTimes() > RemoteConfig.getLong("conf_rate_saved_times")
                        && System.currentTimeMillis() - AppPrefs.getFirstAppStart() > RemoteConfig.getLong("conf_rate_ramp_sec") * 1000
                        && !AppPrefs.hasRateDialogTimes() && position.contains("pop")
                    ) {
                        rateApp("pop")
                    } else if (AppPrefs.getRateDialogTimes() < RemoteConfig.getLong("conf_max_rate_cnt")
                        && AppPrefs.getRateScore() == -1
                        && System.currentTimeMillis() - AppPrefs.getLastCancelRate() > RemoteConfig.getLong("conf_later_rate_interval_s") * 1000
                        && position.contains("pop")
                        && AppPrefs.getSavedTimes() > RemoteConfig.getLong("conf_later_rate_saved_cnt")
                    ) {
                        // Repeat prompt: fewer prompts than the maximum, no score yet (-1), enough
                        // seconds since the last cancel, "pop" configured and more saves than the
                        // later threshold.
                        rateApp("2pop")
                    }
                    for (item in fileList) {
                        albumItemList.add(GalleryItem(0, item))
                    }
                } else {
                    view?.findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
                    sourceList = ArrayList()
                }
                // The list is submitted even when it is empty, so the grid is cleared.
                albumAdapter.submit(albumItemList)
            }
    }

    /**
     * The config is a semicolon-separated list of integer positions, for example "3;9;15". Blank
     * entries are skipped, so an empty config falls back to the default frequency; any other entry
     * that is not a number throws NumberFormatException.
     */
    private fun parseAdPositions(): ArrayList<Any> {
        val ad = ArrayList<Any>()
        val strConfig = RemoteConfig.getString("conf_save_album_ad_pos")
        val strPos = strConfig.split(";")
        for (s in strPos) {
            // Entries are trimmed before parsing and not sorted, so positions are used in the
            // order the config lists them.
            if (s.isNotBlank()) ad.add(s.trim().toInt())
        }
        return ad
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is rebuilt on each invalidate: the status menu outside selection mode, with
        // rate_us shown only when the config contains "menu", and the delete menu inside it.
        menu.clear()
        if (!selectionMode) {
            inflater.inflate(R.menu.menu_status_fragment, menu)
            if (!RemoteConfig.getString("conf_rateus_pos").contains("menu")) {
                menu.findItem(R.id.rate_us)?.apply { isVisible = false }
            } else {
                menu.findItem(R.id.rate_us)?.apply { isVisible = true }
            }
        } else {
            inflater.inflate(R.menu.menu_album_delete, menu)
        }
        if (menu is MenuBuilder) {
            // MenuBuilder lets the optional icons show in the overflow menu.
            menu.setOptionalIconsVisible(true)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            // The first press enters selection mode, but only when there are files; the second
            // press deletes and leaves the mode.
            if (!selectionMode) {
                if (!sourceList.isNullOrEmpty()) {
                    enterSelectionMode()
                }
            } else {
                // deleteSelectedFiles copies the selection synchronously, so the background delete
                // works from that copy whatever exitSelectionMode then does to the adapter.
                deleteSelectedFiles()
                exitSelectionMode()
            }
            Analytics.logEvent("menu_delete")
        } else if (item.itemId == R.id.action_share_all) {
            if (albumAdapter.selectedItems.size > 0) {
                activity?.let { activity ->
                    val selectedPath = ArrayList<String>()
                    // Several files are shared as a list of paths; a single file goes through
                    // shareFile with its image flag.
                    if (albumAdapter.selectedItems.size > 1) {
                        for (f in albumAdapter.selectedItems) {
                            selectedPath.add(f.path)
                        }
                        Reposter.shareFiles(activity, selectedPath)
                    } else {
                        Reposter.shareFile(activity, albumAdapter.selectedItems[0].path, albumAdapter.selectedItems[0].isImage())
                    }
                    Analytics.logEvent("menu_saved_share_media")
                }
            }
        } else if (item.itemId == R.id.action_select_all) {
            sourceList?.let { files ->
                albumAdapter.selectAll(albumAdapter.selectedCount < files.size)
                notifyMainActivity()
            }
            Analytics.logEvent("menu_delete_all")
        }
        return super.onOptionsItemSelected(item)
    }

    private fun notifyMainActivity() {
        if (activity != null) {
            (activity as MainActivity).updateToolbar(albumAdapter.selectedCount, selectionMode)
        }
    }

    private fun showNativeAd(ad: AdInstance?) {
        if (ad == null) return
        // Maps the ids in the cover layout to the native ad's fields.
        val nativeAdView = NativeAdStyle.Builder(R.layout.layout_native_cover)
            .setHeadlineId(R.id.ad_headline)
            .setCallToActionId(R.id.ad_action)
            .setAdvertiserId(R.id.ad_advertiser)
            .setMediaId(R.id.ad_media)
            .setIconId(R.id.ad_icon)
            .setBodyId(R.id.ad_body)
            .setPriceId(R.id.ad_price)
            .build()
        hostActivity?.let { activity ->
            val adContainer = contentView.findViewById<LinearLayout>(R.id.top_ad_container)
            // Any previous top ad view is removed first, so the container holds one ad at most.
            adContainer.removeAllViews()
            val adView = ad.createView(activity, nativeAdView)
            adContainer.addView(adView)
            adContainer.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed only to leave selection mode.
        if (selectionMode) {
            exitSelectionMode()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Native ads held by grid items are destroyed with the view; the list itself is kept.
        for (g in albumItemList) {
            if (g.type == 1) {
                g.ad?.destroy()
            }
        }

    }

    private fun scheduleAdAt(position: Int) {
        mainHandler.post {
            "prefetchAd for $position".log()
            loadAlbumAd()
        }
    }

}
