/*
 * Loads status media files from one or two source folders into a two-column grid, where the user
 * can open, select, save or delete them, and inserts native ads between the file rows. reload
 * resets the ad state and starts a scan, choosing document URIs from SDK 30 on and plain paths
 * before that. The scan result reaches the main thread through onFilesLoaded or
 * onFilesLoadedLegacy, which rebuild items (type 0 rows hold files, type 1 rows hold ads) and
 * allFiles (files only). Scrolling drives ad loading, while peekNextAdPos and takeNextAdPos share
 * adPositions, lastAdPos and lastVisiblePos to pick each insert index. Save and delete work on an
 * IO thread and return to the main thread to update the grid, the counters and the prompts shown
 * after a save.
 */
package winter.whatsapp.statussaver.ui

import android.net.Uri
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
import app.adfree.ActionDialog
import app.adfree.AdInstance
import app.adfree.AdListener
import app.adfree.AdManager
import app.adfree.AdRequestConfig
import app.adfree.AdSlotTracker
import app.adfree.AlbumAdapter
import app.adfree.AlbumListener
import app.adfree.Analytics
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.adfree.AppUtils
import io.reactivex.rxjava3.core.Completable
import androidx.documentfile.provider.DocumentFile
import app.adfree.GalleryItem
import app.adfree.Logger
import app.adfree.AppPrefs
import app.adfree.ScanTask
import io.reactivex.rxjava3.schedulers.Schedulers
import app.adfree.SpacingDecoration
import app.adfree.StreamCopier
import com.google.android.gms.ads.AdSize
import java.io.File
import java.io.InputStream
import java.util.ArrayList
import java.util.HashSet
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.WinterApp
import winter.whatsapp.statussaver.model.FilesInfo
import winter.whatsapp.statussaver.model.UriDataSource
import winter.whatsapp.statussaver.status.StatusDirs
import winter.whatsapp.statussaver.utils.RemoteConfig

class StatusAlbumFragment : BaseFragment(), AlbumListener {
    /**
     * Switches the adapter into selection mode and resubmits the rows so they redraw. It also
     * refreshes the toolbar and rebuilds the options menu, since onCreateOptionsMenu reads
     * selectionMode. Entering selection also preloads the ad shown after saving, so it can be
     * ready when the save completes.
     */
    fun enterSelectionMode()
    {
        selectionMode = true
        albumAdapter.setSelectionMode(selectionMode)
        albumAdapter.submit(items)
        updateMainActivityState()
        maybeShowSavedAd()
        activity?.invalidateOptionsMenu()
    }

    /**
     * Mirrors enterSelectionMode without the ad preload, so callers can use it after any save or
     * delete to get back to browsing.
     */
    fun exitSelectionMode()
    {
        selectionMode = false
        albumAdapter.setSelectionMode(selectionMode)
        albumAdapter.submit(items)
        updateMainActivityState()
        activity?.invalidateOptionsMenu()
    }
    private lateinit var contentView: View


    private lateinit var recycleView: RecyclerView

    private lateinit var layoutManager: GridLayoutManager
    private lateinit var albumAdapter: AlbumAdapter
    /**
     * Holds only media files, never ads, in grid order. It is the list handed to GalleryActivity,
     * and countFilesBefore converts a grid position into an index in it.
     */
    private var allFiles: ArrayList<FilesInfo>? = null
    private var selectionMode: Boolean = false
    /**
     * The highest scroll position reported so far. peekNextAdPos measures how far ahead an ad slot
     * lies from this value.
     */
    private var lastVisiblePos: Int = 0

    /**
     * Holds the grid rows in display order. Type 0 rows carry a FilesInfo and type 1 rows carry an
     * AdInstance, so positions here differ from positions in allFiles once ads have been inserted.
     */
    private var items = ArrayList<GalleryItem>()

    private val adSlotKey = "slot_status_ad"
    private val savedAdSlotKey = "slot_status_saved_interstitial"
    /**
     * Holds the configured insert indices still waiting to be used, consumed from the front by
     * takeNextAdPos. When it is empty, the default frequency applies instead.
     */
    private var adPositions = ArrayList<Int>()
    /**
     * The index where the most recent ad was inserted, or -1 when none has been inserted since the
     * last reload. The default-frequency rule counts forward from this index.
     */
    private var lastAdPos = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The update dialog is checked once per fragment creation, not on each view rebuild.
        if (isUpdateAvailable()) {
            showUpdateDialog("status_home", RemoteConfig.getLong("current_version"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        contentView = inflater.inflate(R.layout.status_fragment_layout, null)

        recycleView = contentView.findViewById(R.id.recycler_view)

        layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        recycleView.layoutManager = layoutManager
        var space = resources.getDimensionPixelSize(R.dimen.recycleview_spacing)
        // The decoration adds no spacing here, because every value passed to it is zero.
        recycleView.addItemDecoration(SpacingDecoration(0, 0, 0))
        albumAdapter = AlbumAdapter(activity, this)
        recycleView.adapter = albumAdapter
        selectionMode = false

        contentView.findViewById<TextView>(R.id.empty_view_tips).setCompoundDrawablesWithIntrinsicBounds(WinterApp.getAppContext().getDrawable(R.drawable.feedback),
            null, null, null)
        contentView.findViewById<TextView>(R.id.empty_view_tips).setOnClickListener(
            { l -> onRetryClick(l) })

        return contentView
    }

    private fun onRetryClick(l: View?) {
        openFeedback()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clear existing menu items
        menu.clear()

        if (selectionMode) {
            // Use selection menu
            inflater.inflate(R.menu.gallery_selection_menu, menu)
        } else {
            // Use main album menu
            inflater.inflate(R.menu.status_album_menu, menu)
            // Show/hide Rate Us option based on remote config
            var rateusPosStr = RemoteConfig.getString("conf_rateus_pos")

            // The Rate Us item is shown only when the remote string contains "menu". For example,
            // "menu;saved" shows it, while "saved" hides it.
            if (!rateusPosStr.contains("menu")) {
                var alb_rateus_but = menu.findItem(R.id.rate_us)
                alb_rateus_but?.isVisible = false
            } else {
                var alb_rateus_but = menu.findItem(R.id.rate_us)
                alb_rateus_but?.isVisible = true
            }
        }

        // On an AppCompat MenuBuilder, this makes icons appear in the overflow menu as well.
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The save button has two roles. Outside selection mode it only enters selection mode,
            // and does so only when there are files. Inside selection mode it saves the checked
            // files and leaves selection mode.
            R.id.alb_save_but -> {
                if (selectionMode) {
                    saveSelected()
                    exitSelectionMode()

                } else {
                    // Enter selection mode if not already in it
                    if (allFiles?.let { !it.isEmpty() } == true) {
                        enterSelectionMode()
                    }
                }
                Analytics.logEvent("menu_save")
            }
            R.id.alb_del_but -> {
                // Any deletion already under way on the IO thread is not affected by
                // exitSelectionMode. deleteSelected has copied the selection before it returns.
                deleteSelected()
                // Exit selection mode after operation
                if (selectionMode) {
                    exitSelectionMode()
                }
                Analytics.logEvent("menu_status_delete")
            }
            R.id.alb_all_but -> {
                allFiles?.let {
                    val totalItems = it.size
                    // Select all works as a toggle. It passes true while fewer than all files are
                    // selected, and false once every file is selected, so a second press reverses
                    // the first. For example, with 3 of 5 files selected it passes true.
                    albumAdapter.selectAll(albumAdapter.selectedCount < totalItems)
                    updateMainActivityState()
                }
                Analytics.logEvent("menu_save_all")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true when the back press has been used to leave selection mode, and false so the
     * host can handle the press normally.
     */
    override fun onBackPressed(): Boolean {
        if (selectionMode) {
            exitSelectionMode()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ad rows hold native ad objects that are released here along with the view. File rows
        // need no cleanup.
        for (q in items) {
            if (q.type != 1) {
                continue
            }
            q.ad?.destroy()
        }
    }

    fun deleteSelected() {
        // The selection is copied because the IO work runs after this method returns, and the
        // adapter's selection can change in the meantime.
        var fileList = ArrayList(albumAdapter.selectedItems)
        if (fileList.size == 0) {
            return
        }
        val removeItems = ArrayList<GalleryItem>()
        // The grid items are matched on a copy, since ads may be inserted into items meanwhile.
        val currentItems = ArrayList(items)
        // Deletion runs on the IO scheduler, and onDeleteFinished runs on the main thread once
        // every file has been tried.
        Completable.fromAction {
            deleteFiles(fileList, currentItems, removeItems)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
             .subscribe({onDeleteFinished(fileList, removeItems)})
    }

    /**
     * removeItems is filled on the background thread but only read in onDeleteFinished after
     * completion; currentItems is a copy of items, which is neither read nor changed here.
     */
    private fun deleteFiles(fileList: ArrayList<FilesInfo>, currentItems: ArrayList<GalleryItem>, removeItems: ArrayList<GalleryItem>) {
        for(info in fileList)
        {
            // From SDK 30 on, info.path holds a content URI string, so deletion goes through
            // DocumentFile. Earlier versions use a file path. A failed delete is not detected, and
            // the matching row is still queued for removal.
            if(android.os.Build.VERSION.SDK_INT >= 30)
            {
                DocumentFile.fromSingleUri(WinterApp.getAppContext(), Uri.parse(info.path))?.delete()

            }
            else
            {
                File(info.path).delete()

            }

            for (q in currentItems)
            {
                // Only file rows are compared, and the comparison uses the path string, so every
                // row with that path is queued for removal.
                if (q.type == 0) {
                    if (q.media!!.path == info.path)
                    {
                        removeItems.add(q)
                    }
                }
            }
        }
    }

    /**
     * The toast reports the number of files requested for deletion, not the number actually
     * removed. The try block swallows the failure when the fragment is no longer attached.
     */
    private fun onDeleteFinished(fileList: ArrayList<FilesInfo>, removeItems: ArrayList<GalleryItem>) {
        try {
            Toast.makeText(activity!!, activity!!.getString(R.string.delete_success, fileList.size), Toast.LENGTH_SHORT).show()

        }catch (e: java.lang.Exception)
        {}
        // The files are removed from both lists, so that allFiles and the file rows in items stay
        // aligned with each other and with countFilesBefore.
        allFiles?.removeAll(fileList)
        items.removeAll(removeItems)
        albumAdapter.submit(items)
    }

    fun saveSelected() {
        var fileList = ArrayList(albumAdapter.selectedItems)
        // The IO lambda writes savedCount, and the completion callback reads it only after the
        // Completable finishes. No feedback appears when no file was copied.
        var savedCount = 0
        if (fileList.size == 0) {
            return
        }
        Completable.fromAction {
            savedCount = copyFilesToSaveDir(fileList)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (savedCount > 0) showSavedFeedback(savedCount) })
    }

    /**
     * Copies each selected file into the save folder and returns how many copies succeeded. A
     * failure to create the folder is reported, but the loop still runs and the individual copies
     * may then fail.
     */
    private fun copyFilesToSaveDir(fileList: ArrayList<FilesInfo>): Int {
        var savedCount = 0
        val finder = StatusDirs.finder
        var saveDir = File(finder.getSavePath())
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            Logger.getInstance().report(Exception("Save dir create error"))
        }
        for (info in fileList)
        {
            // Before SDK 30 the source is read as a plain file. From SDK 30 on, it is opened
            // through the content resolver from the document URI held in info.path.
            val inputStream: InputStream? =
                if(android.os.Build.VERSION.SDK_INT < 30) {
                   var sourceFile = File(info.path)
                   if(sourceFile.exists() && sourceFile.canRead()) sourceFile.inputStream() else null
                }
                else
                {
                    val sourceFile = DocumentFile.fromSingleUri(
                        WinterApp.getAppContext(), Uri.parse(info.path)
                    )
                    if (sourceFile != null && sourceFile.exists() && sourceFile.canRead()) WinterApp.getAppContext().contentResolver.openInputStream(
                        sourceFile.uri
                    ) else null
                }
            // The destination name is built from info.fileName appended directly to the save path, so
            // getSavePath is expected to end with a separator.
            val destFile = File("${finder.getSavePath()}${info.fileName}")
            // Unreadable or missing sources are skipped silently; only the files copied count as
            // saved.
            if (inputStream != null && StreamCopier.copyStreamToFile(inputStream, destFile)) savedCount++
        }
        return savedCount
    }

    /**
     * Records the save in the preferences, badges the navigation item and triggers a media scan of
     * the save folder. At most one follow-up is then shown, taken as the first match in this
     * order: the auto-save offer, a first rate prompt, a share prompt, a repeat rate prompt, and
     * finally an ad.
     */
    private fun showSavedFeedback(selectedCount: Int) {
        AppPrefs.setFirstStatusSaved(true)
        AppPrefs.setSavedTimes(AppPrefs.getSavedTimes() + 1)
        AppPrefs.getSavedTimes()

        activity?.let {
            (it as MainActivity).addNavBadge()
        }

        AppUtils.scanFile(WinterApp.getAppContext(), StatusDirs.finder.getSavePath())

        var rateUsPos = RemoteConfig.getString("conf_rateus_pos")
        var toast = true

        // The auto-save dialog is offered once the save count passes its gate, provided it has
        // never been shown and auto-save is not already on.
        if (AppPrefs.getSavedTimes().toLong() > RemoteConfig.getLong("conf_auto_save_gate") && AppPrefs.instance.popAutoSave == 0 && !AppPrefs.instance.isAutoSave)
        {
            showAutoSaveDialog()
        }
        else if (AppPrefs.getSavedTimes() > RemoteConfig.getLong("conf_rate_saved_times") &&
            System.currentTimeMillis() - AppPrefs.getFirstAppStart() > RemoteConfig.getLong("conf_rate_ramp_sec") * 1000 &&
            !AppPrefs.hasRateDialogTimes() && rateUsPos.contains("saved")) {

                rateApp("saved")
        }
        else if (AppPrefs.getSavedTimes() > RemoteConfig.getLong("conf_share_save_gate")
            && AppPrefs.instance.shareDialogCount == 0
        ) {
            shareApp("pop")
        }
        else if (AppPrefs.getRateDialogTimes() < RemoteConfig.getLong("conf_max_rate_cnt") && AppPrefs.getRateScore() == -1 && System.currentTimeMillis() - AppPrefs.getLastCancelRate() > RemoteConfig.getLong("conf_later_rate_interval_s")*1000 && rateUsPos.contains("saved")
            && AppPrefs.getSavedTimes() > RemoteConfig.getLong("conf_later_rate_saved_cnt")) {
            rateApp("2saved")
        }
        else if (activity != null) {

            // Despite its name, installTime is the time elapsed since install. An ad is considered
            // only after the ramp has passed and at least adFreqTime since lastAdShownTime. For
            // example, with a frequency of 60 s, a save 30 s after the last ad shows none.
            val adRampTime = RemoteConfig.getLong("conf_album_saved_ad_ramp_sec") * 1000
            val adFreqTime = RemoteConfig.getLong("conf_album_saved_ad_freq_sec") * 1000
            val installTime = System.currentTimeMillis() - AppUtils.getInstallTime(WinterApp.getAppContext(), "winter.whatsapp.status.save.statussaver")
            val curTime = System.currentTimeMillis()
            if (installTime >= adRampTime && curTime - lastAdShownTime >= adFreqTime) {
                if (RemoteConfig.getBoolean("conf_status_saved_native")) {
                    AdSlotTracker.track("slot_saved_dialog")
                    val adLoader = AdManager.forSlot("slot_saved_dialog", activity!!)

                    // The native ad dialog is shown only if its ad is already loaded, and it
                    // replaces the toast. If the ad is not ready, nothing extra happens and the
                    // toast still appears.
                    if (adLoader.isReady()) {
                        val toastMsg = WinterApp.getAppContext()?.getString(R.string.save_success, selectedCount)
                        val dialog = ActionDialog(activity!!, toastMsg)
                        dialog.setOnConfirm { dialog.dismiss() }

                        dialog.show()
                        AppPrefs.instance.lastSaveAd = AppPrefs.getSavedTimes()
                        lastAdShownTime = System.currentTimeMillis()
                        toast = false
                    }
                } else if (RemoteConfig.getBoolean("conf_status_saved_full_ad") && WinterApp.canShowFullAd()) {
                    AdSlotTracker.track(savedAdSlotKey)
                    // The full-screen ad falls back to the slot's fallback ad when no ready ad
                    // exists. The toast is still shown alongside it, because toast stays true on
                    // this path.
                    var fullAd = AdManager.forSlot(savedAdSlotKey, activity!!).getReadyAd()
                    if (fullAd == null) {
                        fullAd = AdManager.forSlot(savedAdSlotKey, activity!!).getFallbackAd()
                    }
                    if (fullAd != null) {
                        fullAd.slotName = savedAdSlotKey
                        AppPrefs.instance.lastSaveAd = AppPrefs.getSavedTimes()
                        fullAd.show(activity!!)
                        lastAdShownTime = System.currentTimeMillis()
                    }
                }
            }
        }


        // The application context is used here so that the toast can still show when the fragment
        // has already detached.
        if (toast) {
            try {
                val toastMsg = WinterApp.getAppContext()?.getString(R.string.save_success, selectedCount)
                Toast.makeText(WinterApp.getAppContext(), toastMsg, Toast.LENGTH_SHORT).show()
            } catch (e: java.lang.Exception) {}
        }
    }

    /**
     * Rebuilds the grid from a fresh scan. Any existing rows, ads included, are dropped, and each
     * file becomes a type 0 row in scan order. An empty result shows the reload hint and logs the
     * scanned paths and permission state for diagnosis.
     */
    private fun onFilesLoaded(pathList: String, list: List<FilesInfo>) {
        // Ad items dropped by the reload release their native ads, as in onDestroyView.
        for (q in items) if (q.type == 1) q.ad?.destroy()
        items.clear()


        if (list.isEmpty()) {
            view?.findViewById<LinearLayout>(R.id.empty_view)?.findViewById<TextView>(R.id.empty_view_text)?.setText(R.string.reload_status)
            view?.findViewById<LinearLayout>(R.id.empty_view)?.setVisibility(View.VISIBLE)
            Logger.getInstance().log("path ${pathList}")
            Logger.getInstance().log("permissionUri ${AppPrefs.getGrantPermissionUri()}")
            var res = isActivityReady()
            Logger.getInstance().log("permission status ${res}")
            Logger.getInstance().report(Exception("empty_status"))
        } else {
            view?.findViewById<LinearLayout>(R.id.empty_view)?.setVisibility(View.GONE)

            allFiles = ArrayList(list)
            for (q in list) {
                items.add(GalleryItem(0, q))
            }
        }

        albumAdapter.submit(items)
    }

    /**
     * Serves the same purpose as onFilesLoaded for the path-based scan used before SDK 30. It
     * reports "empty_status_old" and does not log the granted permission URI.
     */
    private fun onFilesLoadedLegacy(pathList: String, list: List<FilesInfo>) {
        for (q in items) if (q.type == 1) q.ad?.destroy()
        items.clear()
        if (list.isEmpty()) {
            view?.findViewById<LinearLayout>(R.id.empty_view)?.findViewById<TextView>(R.id.empty_view_text)?.setText(R.string.reload_status)
            view?.findViewById<LinearLayout>(R.id.empty_view)?.setVisibility(View.VISIBLE)
            Logger.getInstance().log("path ${pathList}")
            var res = isActivityReady()
            Logger.getInstance().log("permission status ${res}")
            Logger.getInstance().report(Exception("empty_status_old"))
        } else {
            view?.findViewById<LinearLayout>(R.id.empty_view)?.setVisibility(View.GONE)

            allFiles = ArrayList(list)
            for (q in list) {
                items.add(GalleryItem(0, q))
            }
        }

        albumAdapter.submit(items)
    }

    /**
     * Resets the ad insertion state, because the grid is rebuilt from scratch. It also warms the
     * ad slot, unless the cache-first setting is on and a ready ad already exists.
     */
    override fun reload() {
        super.reload()

        lastVisiblePos = 0
        adPositions = parseAdPositions()
        lastAdPos = -1
        if (context != null) {
            var adLoader = AdManager.forSlot(adSlotKey, activity).withSize(
                getAdSize())
            if (!RemoteConfig.getBoolean("conf_album_cache_first") || adLoader.getReadyAd() == null)
            {
                val requestConfig = AdRequestConfig()
                requestConfig.burstNum = RemoteConfig.getLong("conf_album_burst_num")
                requestConfig.protectTime = RemoteConfig.getLong("conf_album_protect_time")
                requestConfig.sources = HashSet()
                requestConfig.sources?.add("adm")
                requestConfig.sources?.add("fbnative_banner")
                requestConfig.sources?.add("mp_native")
                requestConfig.backfillTime = RemoteConfig.getLong("conf_album_backfill_time")
                adLoader.load(activity, requestConfig, null)
            }
        }
        var pathList = ArrayList<String>()
        // On SDK 30 and above, the scan runs only when isActivityReady is true. Otherwise no load
        // starts and the grid keeps its current rows. The w4b folder is added only when its remote
        // flag is on.
        if(android.os.Build.VERSION.SDK_INT >= 30) {
            if(isActivityReady()) {
                if (context != null) {
                    val finder = StatusDirs.finder
                    val waStatusPath = finder.findWaStatusDir(requireContext())
                    waStatusPath?.let {
                        pathList.add(it)
                    }
                    if (RemoteConfig.getBoolean("conf_support_w4b")) {
                        val w4bStatusPath = finder.findW4bStatusDir(requireContext())
                        w4bStatusPath?.let {
                            pathList.add(it)
                        }
                    }
                }
                UriDataSource.create(pathList)
                    .load(WinterApp.appState.fileFilter)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onFilesLoaded(pathList.toString(), it) })
            }
        }
        else
        {
            // Before SDK 30, the paths come from the finder's source list, and the source with
            // package "com.whatsapp.w4b" is included only when its flag is on.
            val sources = StatusDirs.finder.getInstance().getSources()
            for (e in sources) {
                if (e.packageName == "com.whatsapp.w4b")
                {
                    if (RemoteConfig.getBoolean("conf_support_w4b")) {
                        pathList.add(e.path)
                    } }
                else {
                    pathList.add(e.path)
                }
            }
            ScanTask.create(pathList)
                .load(WinterApp.appState.fileFilter)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onFilesLoadedLegacy(pathList.toString(), it) })
        }

    }

    // Square ad whose side is half of the available width
    fun getAdSize(): AdSize {
        // The screen width in dp, minus 8, is halved for each side. For example, a 360 dp screen
        // gives 352, so the ad is 176 by 176.
        var adWidth = AppUtils.toDp(WinterApp.getAppContext(), AppUtils.getScreenWidth(WinterApp.getAppContext())) - 8
        var adSide = adWidth/2
        return AdSize(adSide, adSide)
    }

    /**
     * Each new scroll maximum may request one ad. Scrolling back up never triggers a load, because
     * pos must exceed lastVisiblePos.
     */
    override fun onScrolled(pos: Int) {

        if (pos > lastVisiblePos) {
            lastVisiblePos = pos

            val nextAdPos = peekNextAdPos()
            // An index equal to items.size is allowed, because an ad may be appended at the end of
            // the grid.
            if (nextAdPos != -1 && nextAdPos <= items.size) {
                mainHandler.post { -> loadAdAfterPeek(nextAdPos) }

            }
        }
    }

    private fun loadAdAfterPeek(i: Int) {
        loadAd()
    }

    private fun prefetchAd(i: Int) {
        loadAd()
    }

    /**
     * Posting delays the next ad load until after the current main-thread work, which includes the
     * submit that has just inserted an ad.
     */
    fun schedulePrefetch(i: Int) {
        mainHandler.post { -> prefetchAd(i) }
    }

    /**
     * The insert index is checked again at run time, because items may have changed since the
     * post. The method returns early when no slot is due or an ad row already sits there, so two
     * loads cannot fill the same slot.
     */
    private fun injectCachedAd(adInstance: AdInstance?) {
        val pos = peekNextAdPos()
        if (adInstance == null || pos == -1) {
            return
        }
        if (pos < items.size && items[pos].type == 1) {
            return
        }

        val insertPos = takeNextAdPos()
        items.add(insertPos, GalleryItem(1, adInstance))
        albumAdapter.submit(items)

        val nextPos = peekNextAdPos()
        if (nextPos != -1) {
            // A further load is chained only while another slot is due.
            schedulePrefetch(insertPos + 1)
        }
    }

    /**
     * Loads at most one ad for the next due slot. With cache-first on, a ready ad is marked used
     * and inserted on the recycler view's queue, and no network request is made. Otherwise a new
     * load is requested, and onAdLoaded performs the insertion.
     */
    fun loadAd() {
        if (WinterApp.appState.isFullAdBlocked) {
            return
        }
        AdSlotTracker.track(adSlotKey)
        if (context != null) {
            var adLoader = AdManager.forSlot(adSlotKey, context)
                .withSize(getAdSize())

            if (RemoteConfig.getBoolean("conf_album_cache_first")) {
                val cachedAd = adLoader.getReadyAd()
                if (cachedAd != null) {
                    cachedAd.markUsed()
                    recycleView.post { -> injectCachedAd(cachedAd) }
                    return
                }
            }

            val requestConfig = AdRequestConfig()
            requestConfig.burstNum = RemoteConfig.getLong("conf_album_burst_num")
            requestConfig.protectTime = RemoteConfig.getLong("conf_album_protect_time")
            requestConfig.sources = HashSet()
            requestConfig.sources?.add("adm")
            requestConfig.backfillTime = RemoteConfig.getLong("conf_album_backfill_time")

            adLoader.load(context, requestConfig, object : AdListener {
                override fun onAdLoaded(adInstance: AdInstance?) {
                    // This applies the same guards as injectCachedAd. The callback may arrive
                    // after other ads have shifted the rows, so the slot is recomputed rather than
                    // captured at request time.
                    val pos = peekNextAdPos()
                    if (adInstance == null || pos == -1) {
                        return
                    }
                    if (pos < items.size && items[pos].type == 1) {
                        return
                    }

                    val insertPos = takeNextAdPos()
                    items.add(insertPos, GalleryItem(1, adInstance))
                    adInstance.markUsed()
                    albumAdapter.submit(items)

                    val nextPos = peekNextAdPos()
                    if (nextPos != -1) {
                        schedulePrefetch(insertPos + 1)
                    }
                }

                override fun onAdsLoaded(adInstances: List<AdInstance>?) {}

                override fun onAdShown(adInstance: AdInstance?) {}

                override fun onAdClosed(adInstance: AdInstance?) {}

                override fun onAdImpression(adInstance: AdInstance?) {}

                override fun onAdError(adSource: String?) {}
            })
        }
    }


    override fun onItemClick(view: View, pos: Int) {
        if (!selectionMode) {
            // The grid position includes ad rows, so it is converted to an index in allFiles
            // before the gallery opens. In selection mode, a tap only refreshes the toolbar count.
            GalleryActivity.start(activity as FragmentActivity, "status_frag", allFiles, countFilesBefore(pos), WinterApp.appState.fileFilter)
        } else {
            updateMainActivityState()
        }
    }

    /**
     * Counts the file rows strictly before pos. For example, with items [file, ad, file, file] and
     * pos 3, indices 0 to 2 give 2, which is the index of that file in allFiles.
     */
    fun countFilesBefore(pos: Int): Int {
        var num = 0;
        var curPos = 0;
        for (q in items) {
            if (curPos++ >= pos) {
                break
            }
            if (q.type == 0)
            {
                num++
            }
        }
        return num;
    }

    /**
     * Returns true only when the long press enters selection mode. A long press during selection
     * mode is not consumed.
     */
    override fun onItemLongClick(view: View, pos: Int): Boolean {
        if (!selectionMode) {
            enterSelectionMode()
            return true
        }

        return false
    }

    fun updateMainActivityState() {
        activity?.let {
            (it as MainActivity).updateToolbar(albumAdapter.selectedCount, selectionMode)
        }
    }

    /**
     * Blank entries are skipped, so an empty config gives no positions and the default frequency
     * applies; any other entry that is not an integer throws NumberFormatException.
     */
    fun parseAdPositions(): ArrayList<Int> {
        // Entries are separated by semicolons and trimmed. For example, "3; 10;" gives [3, 10].
        val positions = RemoteConfig.getString("conf_status_album_ad_pos").split(";")
        val list = ArrayList<Int>()
        for (q in positions) {
            if (q.isNotBlank()) list.add(Integer.parseInt(q.trim()))
        }

        return list
    }

    // Returns the next ad insert position, or -1 when no ad is due
    fun peekNextAdPos(): Int {
        // With no configured positions, the next slot comes from lastAdPos plus the default
        // frequency. For example, with lastAdPos -1 and a frequency of 4, the slot is 3, and after
        // that ad it is 7. A slot past the end of items gives -1.
        var nextPos: Int = -1
        if (adPositions.size == 0) {
            nextPos = lastAdPos + RemoteConfig.getLong("conf_album_default_ad_freq").toInt()
            if (nextPos > items.size) {
                nextPos = -1
            }
        } else {
            nextPos = adPositions[0]
            // When the configured index is past the end, the first ad of a reload is placed at the
            // end of the list. Later ads wait until enough rows exist. For example, with [2, 5]
            // and a single row, the first slot is 1.
            if (items.size < nextPos)
            {
                if (lastAdPos == -1 && nextPos >= items.size)
                {
                    nextPos = items.size
                }
                else
                {
                    nextPos = -1
                }
            }
        }

        // Slots further ahead of the scroll maximum than the prefetch gate are deferred. For
        // example, with a gate of 6 and lastVisiblePos 0, slot 7 gives -1 until the user scrolls.
        if (nextPos != -1 && nextPos - lastVisiblePos > RemoteConfig.getLong("conf_prefetch_ads_gate"))
        {
            nextPos = -1
        }

        return nextPos
    }

    /**
     * Commits the peeked slot as lastAdPos and consumes the configured entry. Callers use it only
     * after a peek has returned a valid slot; otherwise lastAdPos would become -1.
     */
    fun takeNextAdPos(): Int {
        lastAdPos = peekNextAdPos()
        if (adPositions.size > 0) {
            adPositions.removeAt(0)
        }
        return lastAdPos
    }

    /**
     * Applies the same ramp and frequency gates as showSavedFeedback, but only preloads the ad so
     * that it can be ready when a save finishes. The native dialog path takes precedence over the
     * full-screen path.
     */
    fun maybeShowSavedAd() {
        val adRampTime = RemoteConfig.getLong("conf_album_saved_ad_ramp_sec") * 1000
        val installTime = System.currentTimeMillis() - AppUtils.getInstallTime(WinterApp.getAppContext(), "winter.whatsapp.status.save.statussaver")
        if (installTime < adRampTime) {
            return
        }

        val adFreqTime = RemoteConfig.getLong("conf_album_saved_ad_freq_sec") * 1000
        val curTime = System.currentTimeMillis()
        if (curTime - lastAdShownTime < adFreqTime) {
            return
        }


        if (RemoteConfig.getBoolean("conf_status_saved_native")) {

            ActionDialog.preloadAd()
        } else if (RemoteConfig.getBoolean("conf_status_saved_full_ad") && WinterApp.canShowFullAd())
        {
            if (activity != null) {
                AdManager.forSlot(savedAdSlotKey, activity!!).load(activity!!, 2, 500L, null)
            }
        }
    }




    companion object {
        /**
         * Lives in the companion object, so the ad frequency is shared by every instance in the
         * process. Its starting value of 0 makes the first frequency check pass.
         */
        var lastAdShownTime = 0L

    }
}
