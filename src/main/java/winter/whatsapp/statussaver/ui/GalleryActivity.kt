/*
 * Shows the status files handed over by start() as swipeable pages, and lets the user save, delete
 * or repost the current one while the activity runs a bottom native ad, page-change interstitials
 * and a no-ad reward dialog. start() fills the shared companion list files before launching.
 * setupPager then reads the intent extras and builds items in the same order as files. currentPos
 * follows the selected page, and every menu action indexes files by it after a bounds check. Save
 * and delete do their file work on the io scheduler and update the pager, menu and prefs back on
 * the main thread.
 */
package winter.whatsapp.statussaver.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdSize
import app.adfree.ActionDialog
import app.adfree.ActivityGalleryBinding
import app.adfree.AdInstance
import app.adfree.AdListener
import app.adfree.AdManager
import app.adfree.AdRequestConfig
import app.adfree.AdSlotTracker
import app.adfree.Analytics
import app.adfree.AppUtils
import io.reactivex.rxjava3.core.Completable
import androidx.core.content.ContextCompat
import app.adfree.GalleryItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.adfree.NativeAdStyle
import app.adfree.NoAdRewardDialog
import app.adfree.AppPrefs
import app.adfree.Reposter
import androidx.documentfile.provider.DocumentFile
import app.adfree.StreamCopier
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.WinterApp
import winter.whatsapp.statussaver.model.FilesInfo
import winter.whatsapp.statussaver.status.StatusDirs
import winter.whatsapp.statussaver.utils.RemoteConfig

class GalleryActivity : BaseActivity() {

    /**
     * Adapter data with one GalleryItem per entry of files, in the same order; deleteCurrent
     * removes the same index from both lists so they stay aligned.
     */
    private val items: MutableList<GalleryItem> = mutableListOf()
    private var pagerAdapter: StatusPagerAdapter? = null
    private var startPos = 0
    private var totalCount = 0
    /**
     * Selects the toolbar title prefix in updateTitle: 0, 1 and 2 are handled and any other value
     * throws AssertionError.
     */
    private var fileMode = 0
    /**
     * Index into files of the page on screen; set from the start extra in setupPager and from
     * onPageSelected, and bounds-checked before every use.
     */
    private var currentPos = 0
    /**
     * Decides which menu actions are visible and act: save only for "status_frag", delete only for
     * "saved_frag".
     */
    private var from: String? = null
    /**
     * Count of interstitials shown from this screen, used as the index into adFreq to pick the
     * next threshold.
     */
    private var adTimes = 0
    /**
     * Page changes since the last interstitial was shown; reset to 0 only when one is actually
     * shown.
     */
    private var adShownCount = 0
    /**
     * Bottom ad currently displayed; destroyed when a different ad replaces it and in onDestroy.
     */
    private var bannerAd: AdInstance? = null
    private var menu: Menu? = null
    private var lastBottomAdLoad = 0L

    /**
     * Read from RemoteConfig once, when the activity object is constructed.
     */
    private val adFreq: MutableList<Int> = parseAdFrequencies()
    /**
     * Bound to the main looper, so the banner refresh runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val bannerAdRefresh = Runnable { loadBottomAd() }

    private lateinit var binding: ActivityGalleryBinding

    companion object {
        /**
         * Held in the companion object, so every GalleryActivity instance reads the same list and
         * each start() call replaces its contents.
         */
        private var files: ArrayList<FilesInfo> = ArrayList()

        private fun parseAdFrequencies(): MutableList<Int> {
            val freqStr = RemoteConfig.getString("conf_gallery_ad_freq")
            val result = mutableListOf<Int>()
            // Each non-blank ';'-separated entry must be an integer, or toInt() throws while the
            // activity is being built. For example, "2;4;6" shows the first interstitial after 2
            // page changes, the next after 4, then after every 6.
            for (s in freqStr.split(";")) {
                if (s.isNotBlank()) result.add(s.trim().toInt())
            }
            // An empty config, or one of blank entries only, falls back to 3.
            if (result.size == 0) {
                result.add(3)
            }
            return result
        }

        /**
         * Converts the screen width from pixels to dp and asks for an anchored adaptive banner of
         * that width, using the application context.
         */
        private fun bannerAdSize(): AdSize {
            val ctx = WinterApp.appState.appContext
            val dp = AppUtils.toDp(ctx, AppUtils.getScreenWidth(ctx))
            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(ctx, dp)
        }

        /**
         * Loads the same bottom slot and size that loadBottomAd uses, before the activity opens.
         * The interstitial is preloaded only when the config does not hold full ads back until
         * rating, or when a rate dialog has already been shown.
         */
        fun preloadAds(context: Context) {
            AdManager.forSlot("slot_gallery_bottom_new", context)
                .withSize(bannerAdSize())
                .load(context, 2, 500L, null)

            if (!RemoteConfig.getBoolean("conf_no_full_before_rate") || AppPrefs.hasRateDialogTimes()) {
                AdManager.forSlot("slot_gallery_interstitial_ad", context).preload(context)
            }
        }

        /**
         * Does nothing for a null or empty list. The list is copied into files before the activity
         * starts, because setupPager reads files rather than any intent extra.
         */
        fun start(activity: Activity, from: String, pics: ArrayList<FilesInfo>?, pos: Int, fileMode: Int) {
            if (pics == null || pics.isEmpty()) return
            val i = Intent()
            i.setClass(activity, GalleryActivity::class.java)
            i.putExtra("winter.whatsapp.status.save.statussaver.extra_from", from)
            i.putExtra("winter.whatsapp.status.save.statussaver.extra_pos", pos)
            i.putExtra("winter.whatsapp.status.save.statussaver.extra_file_mode", fileMode)
            files.clear()
            files.addAll(pics)
            activity.startActivity(i)
        }
    }

    /**
     * A file counts as saved only if a copy with the same name exists under savePath, can be read
     * and has the same byte length. For example, a 2048-byte status whose copy is 1024 bytes reads
     * as not saved.
     */
    private val isCurrentFileSaved: Boolean
        get() {
            val pos = currentPos
            if (pos < 0 || pos >= files.size) return false
            val f = File(StatusDirs.finder.savePath + files[pos].fileName)
            return f.exists() && f.canRead() && files[pos].size == f.length()
        }

    /**
     * Starts one load for the bottom slot. Refreshes come only from showBottomAd, so a failed load
     * schedules no further attempt until the next onResume.
     */
    private fun loadBottomAd() {
        AdSlotTracker.track("slot_gallery_bottom_new")
        lastBottomAdLoad = 0L

        val config = AdRequestConfig().apply {
            retryCount = 2
            timeoutMs = 500
            sources = hashSetOf("adm", "fbnative_banner", "mp_native")
            waitMs = 750
        }

        AdManager.forSlot("slot_gallery_bottom_new", this)
            .withSize(bannerAdSize())
            .load(this, config, object : AdListener {
                override fun onAdLoaded(ad: AdInstance?) {
                    showBottomAd(ad)
                }
                override fun onAdsFailed(attempted: MutableList<String>?) {}
                override fun onAdError(error: String?) {}
                override fun onAdClicked(ad: AdInstance?) {}
                override fun onAdImpression(ad: AdInstance?) {}
                override fun onAdClosed(ad: AdInstance?) {}
            })
    }

    /**
     * All three gates must pass: full ads not blocked, the install ramp elapsed, and the dialog
     * interval elapsed. The interval doubles when the stored last choice is anything but -1 or 0.
     * For example, with a freq of 24 hours and a last choice of 1, the dialog waits 48 hours.
     */
    private fun shouldShowNoAdDialog(): Boolean {
        if (WinterApp.appState.isFullAdBlocked) return false

        val sinceInstall = System.currentTimeMillis() -
            AppUtils.getInstallTime(this, packageName)
        val rampHours = RemoteConfig.getLong("no_ad_dialog_ramp_hour")
        // The config value is in hours and is converted to milliseconds to compare with the time
        // since install.
        if (sinceInstall < rampHours * 3600L * 1000) return false

        val freqHours = when (AppPrefs.getLastAdFreeDialogChoose()) {
            -1, 0 -> RemoteConfig.getLong("no_ad_dialog_freq_hour")
            else -> 2 * RemoteConfig.getLong("no_ad_dialog_freq_hour")
        }

        return System.currentTimeMillis() - AppPrefs.getLastAdFreeDialog() >=
            freqHours * 3600 * 1000
    }

    private fun shouldShowBackAd(): Boolean {
        return RemoteConfig.getBoolean("conf_gallery_back_ad") &&
            WinterApp.appState.canShowFullAd()
    }

    /**
     * Does nothing in the saved view. It preloads the saved-dialog ad when freq is 0, or when the
     * next save would reach the threshold that saveCurrent checks. For example, with lastSaveAd 3,
     * freq 5 and 7 saves: 3 + 5 - 7 = 1 < 2, so it preloads, and the 8th save meets 8 - 3 >= 5.
     */
    private fun maybeShowSavedAd() {
        if ("saved_frag" == from) return

        val freq = RemoteConfig.getLong("conf_gallery_saved_ad_freq")
        if (freq == 0L || AppPrefs.instance.lastSaveAd + freq - AppPrefs.getSavedTimes() < 2) {
            if (RemoteConfig.getBoolean("conf_status_saved_gallery_native")) {
                ActionDialog.preloadAd()
            }
        }
    }

    /**
     * The source string is passed to the dialog as the place it was opened from. On dismiss, the
     * bottom ad container is hidden if full ads have become blocked.
     */
    private fun showExitDialog(source: String) {
        val dialog = NoAdRewardDialog(this, NoopClickListener())
        dialog.show2(source).setOnDismissListener { onDialogDismissed(it) }
    }

    private fun onDialogDismissed(dialog: DialogInterface?) {
        if (WinterApp.appState.isFullAdBlocked) {
            binding.adContainer.visibility = View.GONE
        }
    }

    /**
     * The position is shown 1-based over the current size of files, so pos 0 of 5 files gives
     * "(1/5)".
     */
    private fun updateTitle(pos: Int) {
        when (fileMode) {
            0 -> {
                if ("saved_frag" == from) {
                    binding.toolbar.title = getString(R.string.saved) + "(${pos + 1}/${files.size})"
                } else {
                    binding.toolbar.title = getString(R.string.new_str) + "(${pos + 1}/${files.size})"
                }
            }
            1 -> binding.toolbar.title = getString(R.string.status_image) + "(${pos + 1}/${files.size})"
            2 -> binding.toolbar.title = getString(R.string.video) + "(${pos + 1}/${files.size})"
            else -> throw AssertionError("file mode error")
        }
    }

    /**
     * Prefers a ready ad of the back slot. Otherwise it shows the fallback ad, relabelled with
     * this slot name. If neither exists, nothing is shown.
     */
    private fun showBackInterstitial() {
        AdSlotTracker.track("slot_gallery_back_interstitial")
        val readyAd = AdManager.forSlot("slot_gallery_back_interstitial", this).getReadyAd()
        if (readyAd != null) {
            readyAd.show(this)
        } else {
            val fallback = AdManager.forSlot("slot_gallery_back_interstitial", this).getFallbackAd()
            if (fallback != null) {
                fallback.slotName = "slot_gallery_back_interstitial"
                fallback.show(this)
            }
        }
    }

    /**
     * The reward dialog replaces the normal back only when there are files, the dialog gates pass
     * and its ad is ready. Otherwise the activity closes first and the back interstitial is shown
     * afterwards.
     */
    override fun onBackPressed() {
        if (files.size > 0 && shouldShowNoAdDialog() &&
            AdManager.forSlot("slot_no_ad_reward", this).isReady()) {
            showExitDialog("gallery_pop")
        } else {
            super.onBackPressed()
            if (shouldShowBackAd()) {
                showBackInterstitial()
            }
        }
    }

    /**
     * The binding must exist before setupToolbar, which sets the content view, and setupPager,
     * which uses binding.pager. Each ad slot is preloaded only if it has no ready ad.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGalleryBinding.inflate(LayoutInflater.from(this))
        setupToolbar()
        setupPager()

        if (shouldShowBackAd() && !AdManager.forSlot("slot_gallery_back_interstitial", this).isReady()) {
            AdManager.forSlot("slot_gallery_back_interstitial", this).preload(this)
        }
        if (shouldShowNoAdDialog() && !AdManager.forSlot("slot_no_ad_reward", this).isReady()) {
            AdManager.forSlot("slot_no_ad_reward", this).preload(this)
        }
    }

    /**
     * Keeps the menu so that later save-icon updates can reach it; until this runs, menu is null
     * and those updates are skipped.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.gallery, menu)

        if ("status_frag" != from) {
            menu.findItem(R.id.action_save).isVisible = false
        } else {
            menu.findItem(R.id.action_delete)?.isVisible = false
        }

        if (WinterApp.appState.isFullAdBlocked) {
            menu.findItem(R.id.action_free_ad)?.isVisible = false
        }

        this.menu = menu

        // The save icon reflects whether the current page already has a saved copy.
        if (from == "status_frag") {
            if (isCurrentFileSaved) {
                menu.findItem(R.id.action_save)?.setIcon(ContextCompat.getDrawable(this, R.drawable.action_saved))
            } else {
                menu.findItem(R.id.action_save)?.setIcon(ContextCompat.getDrawable(this, R.drawable.action_save))
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        bannerAd?.destroy()
        super.onDestroy()
    }

    /**
     * Home mirrors back: it uses the same reward-dialog gate, but without the file-count check,
     * and calls finish() itself after any interstitial. The save icon is switched to saved at once
     * and switched back in saveCurrent's error branch.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (shouldShowNoAdDialog() && AdManager.forSlot("slot_no_ad_reward", this).isReady()) {
                    showExitDialog("gallery_pop")
                } else {
                    if (shouldShowBackAd()) showBackInterstitial()
                    finish()
                }
            }
            R.id.action_delete -> {
                if ("saved_frag" == from) {
                    deleteCurrent()
                    Analytics.logEvent("menu_gallery_delete")
                }
            }
            R.id.action_save -> {
                if ("status_frag" == from) {
                    saveCurrent()
                    menu?.findItem(R.id.action_save)?.setIcon(ContextCompat.getDrawable(this, R.drawable.action_saved))
                    Analytics.logEvent("menu_gallery_save")
                }
            }
            R.id.action_repost_wa -> {
                val pos = currentPos
                if (pos in 0 until files.size) {
                    val path = files[pos].path
                    // Shares the current file's path to the WhatsApp package only, while
                    // action_repost below leaves the target app to the system.
                    Reposter.shareFileToPackage(this, path, files[pos].isImage, "com.whatsapp")
                    Analytics.logEvent("menu_gallery_repost_wa")
                }
            }
            R.id.action_repost -> {
                val pos = currentPos
                if (pos in 0 until files.size) {
                    val path = files[pos].path
                    Reposter.shareFile(this, path, files[pos].isImage)
                    Analytics.logEvent("menu_gallery_repost")
                }
            }
            R.id.action_free_ad -> {
                showExitDialog("gallery")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Cancels the pending banner refresh so nothing reloads while paused, and stops any playing
     * video.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(bannerAdRefresh)
        pagerAdapter?.pauseVideo()
    }

    /**
     * Every resume refreshes the title and starts a new bottom ad load, which restarts the refresh
     * cycle that onPause stopped.
     */
    override fun onResume() {
        super.onResume()
        updateTitle(currentPos)
        loadBottomAd()
        maybeShowSavedAd()
    }

    /**
     * The position is captured before the background delete, and that same index is removed on
     * success. For example, deleting index 2 of 3 files leaves 2 files, and currentPos becomes
     * min(2, 1) = 1.
     */
    private fun deleteCurrent() {
        val pos = currentPos
        if (pos < 0 || pos >= files.size) return

        val filePath = files[pos].path
        val activity = this

        Completable.fromAction {
            val file = File(filePath)
            // A file that is already missing counts as deleted; only a failed delete of an
            // existing file raises the error.
            if (file.exists() && !file.delete()) {
                throw IOException("delete failed")
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // A failed delete leaves the page in place and shows no toast.
            .subscribe({
                try {
                    val msg = activity.getString(R.string.fmt_deleted, 1)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                } catch (ignored: Exception) {}

                if (pos in files.indices) files.removeAt(pos)
                if (pos in items.indices) items.removeAt(pos)

                pagerAdapter?.destroyItem(
                    binding.pager,
                    currentPos,
                    binding.pager.getChildAt(binding.pager.currentItem)
                )
                pagerAdapter?.notifyDataSetChanged()

                // After deleting the last file, onBackPressed runs, which with no files left skips
                // the reward dialog and closes.
                if (files.size == 0) {
                    onBackPressed()
                } else {
                    currentPos = minOf(currentPos, files.size - 1)
                    updateTitle(currentPos)
                }
            }, {})
    }

    /**
     * The destination is savePath joined directly with the file name. Below API 30, srcPath is
     * read as a filesystem path. From API 30 it is parsed as a content Uri and opened through
     * DocumentFile and the content resolver.
     */
    private fun saveCurrent() {
        val pos = currentPos
        if (pos < 0 || pos >= files.size) return

        val srcPath = files[pos].path
        val destPath = StatusDirs.finder.savePath + files[pos].fileName
        val destFile = File(destPath)
        val activity = this

        Completable.fromAction {
            val finder = StatusDirs.finder
            val saveDir = File(finder.savePath)
            // If the save directory cannot be created, or the copy fails, the error branch runs
            // instead of the success toast and counters.
            if (!saveDir.exists() && !saveDir.mkdirs()) {
                throw IOException("save dir")
            }

            // If the source is missing or unreadable, src stays null, and copyStreamToFile's
            // result decides whether the error branch runs.
            var src: InputStream? = null
            if (Build.VERSION.SDK_INT < 30) {
                val f = File(srcPath)
                if (f.exists() && f.canRead()) {
                    src = FileInputStream(srcPath)
                }
            } else {
                val appState = winter.whatsapp.statussaver.WinterApp.appState
                val df = DocumentFile.fromSingleUri(appState.appContext, Uri.parse(srcPath))
                if (df != null && df.exists() && df.canRead()) {
                    src = appState.appContext.contentResolver.openInputStream(df.uri)
                }
            }

            if (!StreamCopier.copyStreamToFile(src, destFile)) {
                throw IOException("copy failed")
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // After the media scan and the saved counter increment, at most one follow-up
                // runs, in priority order: the auto-save prompt, the rate prompt, or the saved-ad
                // dialog.
                AppUtils.scanFile(activity, destFile.path)

                var needToast = true
                AppPrefs.setFirstStatusSaved(true)
                AppPrefs.setSavedTimes(AppPrefs.getSavedTimes() + 1)

                // The auto-save prompt appears once the save count passes its gate, only if it was
                // never popped and auto-save is off.
                if (AppPrefs.getSavedTimes().toLong() > RemoteConfig.getLong("conf_auto_save_gate") &&
                    AppPrefs.instance.popAutoSave == 0 && !AppPrefs.instance.isAutoSave) {
                    activity.showAutoSaveDialog()
                } else if (AppPrefs.getSavedTimes().toLong() > RemoteConfig.getLong("conf_rate_saved_times") &&
                    System.currentTimeMillis() - AppPrefs.getFirstAppStart() > 1000 * RemoteConfig.getLong("conf_rate_ramp_sec") &&
                    !AppPrefs.hasRateDialogTimes() &&
                    RemoteConfig.getString("conf_rateus_pos").contains("gallery")) {
                    AppUtils.rateUs(activity, "gallery", RemoteConfig.getBoolean("conf_direct_rateus"))
                } else {
                    val gallerySavedFreq = RemoteConfig.getLong("conf_gallery_saved_ad_freq")
                    // For example, with freq 5, lastSaveAd 3 and 8 saves, 8 - 3 = 5 >= 5, so the
                    // ad dialog is due; a freq of 0 makes it due on every save.
                    val showAd = gallerySavedFreq == 0L || AppPrefs.getSavedTimes() - AppPrefs.instance.lastSaveAd >= gallerySavedFreq

                    if (showAd && RemoteConfig.getBoolean("conf_status_saved_gallery_native")) {
                        AdSlotTracker.track("slot_saved_dialog")
                        if (AdManager.forSlot("slot_saved_dialog", activity).isReady()) {
                            val dialog = ActionDialog(activity, getString(R.string.saved_successfully))
                            dialog.setOnConfirm { dialog.dismiss() }
                            // lastSaveAd moves only when the dialog is actually shown, so an
                            // unready ad leaves the next save still due.
                            AppPrefs.instance.lastSaveAd = AppPrefs.getSavedTimes()
                            dialog.show()
                            needToast = false
                        }
                    }
                }

                // The toast is skipped only when the ad dialog already reported success.
                if (needToast) {
                    try {
                        Toast.makeText(activity, getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show()
                    } catch (ignored: Exception) {}
                }
                activity.maybeShowSavedAd()
            }, {
                // Restores the unsaved icon that onOptionsItemSelected set before the copy
                // finished.
                menu?.findItem(R.id.action_save)?.setIcon(ContextCompat.getDrawable(activity, R.drawable.action_save))
            })
    }

    /**
     * Style 0 uses the layout with icon and media views; any other value uses the v2 layout
     * without them.
     */
    private fun showBottomAd(ad: AdInstance?) {
        if (ad == null) return

        val style = RemoteConfig.getLong("conf_bottom_ad_style")
        val nativeStyle = if (style == 0L) {
            NativeAdStyle.Builder(R.layout.gal_native_ad)
                .setHeadlineId(R.id.ad_headline)
                .setBodyId(R.id.ad_content)
                .setIconId(R.id.ad_app_icon)
                .setMediaId(R.id.ad_media)
                .setCallToActionId(R.id.ad_call_to_action)
                .setAdChoicesId(R.id.ad_choice)
                .setAdvertiserId(R.id.ad_advertiser)
                .setStarRatingId(R.id.ad_stars)
                .setPriceId(R.id.ad_price)
                .build()
        } else {
            NativeAdStyle.Builder(R.layout.gal_native_ad_v2)
                .setHeadlineId(R.id.ad_headline)
                .setBodyId(R.id.ad_content)
                .setCallToActionId(R.id.ad_call_to_action)
                .setAdChoicesId(R.id.ad_choice)
                .setAdvertiserId(R.id.ad_advertiser)
                .setStarRatingId(R.id.ad_stars)
                .setPriceId(R.id.ad_price)
                .build()
        }

        // Clears the previous ad view before adding the new one, so the container holds one ad.
        binding.adContainer.removeAllViews()
        val adView = ad.createView(this, nativeStyle)

        if (style != 0L) {
            val ctx = WinterApp.appState.appContext
            val heightDp = AppUtils.toDp(ctx, AppUtils.screenHeight(ctx))
            val sb = StringBuilder().append("Gallery dp height ").append(heightDp)
            // Short screens get a single-line body text
            if (heightDp < 600) {
                val content = adView?.findViewById<TextView>(R.id.ad_content)
                content?.maxLines = 1
            }
        }

        binding.adContainer.addView(adView)
        binding.adContainer.visibility = View.VISIBLE

        // The old instance is destroyed only when a different ad arrives, so re-showing the same
        // ad keeps it alive.
        if (bannerAd != null && bannerAd != ad) {
            bannerAd?.destroy()
        }
        bannerAd = ad

        // Each successful show while resumed schedules the next load. onPause removes the pending
        // refresh, a load that ends after it schedules none, and onResume starts a fresh load, so
        // the ad never refreshes in the background.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            handler.postDelayed(bannerAdRefresh, RemoteConfig.getLong("conf_gallery_ad_refresh"))
        }
    }

    /**
     * Missing extras default to position 0 and mode 0.
     */
    private fun setupPager() {
        from = intent.getStringExtra("winter.whatsapp.status.save.statussaver.extra_from")
        startPos = intent.getIntExtra("winter.whatsapp.status.save.statussaver.extra_pos", 0)
        currentPos = startPos
        fileMode = intent.getIntExtra("winter.whatsapp.status.save.statussaver.extra_file_mode", 0)
        totalCount = files.size

        var videoCount = 0
        var savedCount = 0
        for (fi in files) {
            items.add(GalleryItem(0, fi))
            if (fi.isSaved) savedCount++
            if (fi.isVideo) videoCount++
        }

        val statsBundle = Bundle()
        statsBundle.putString("from", from.toString())
        // Analytics keys are prefixed with from: "status_frag" gives "status_fragcount", and a
        // null from gives "nullcount".
        statsBundle.putString(from + "count", totalCount.toString())
        statsBundle.putString(from + "vcnt", videoCount.toString())
        Analytics.logEvent("gallery_enter", statsBundle)

        if (savedCount > 0) {
            val savedBundle = Bundle()
            savedBundle.putString("count", savedCount.toString())
            Analytics.logEvent("gallery_enter_has_w4b", savedBundle)
        }

        val adapter = StatusPagerAdapter(this, items, StatusPagerAdapter.OnTapListener { })
        pagerAdapter = adapter
        binding.pager.adapter = adapter

        binding.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Any scroll movement pauses the playing video, even a drag that settles back on the
            // same page.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                pagerAdapter?.pauseVideo()
            }

            override fun onPageSelected(position: Int) {
                currentPos = position
                updateTitle(currentPos)

                // Interstitial is shown after a configured number of page changes
                adShownCount++
                val adLimit = if (adTimes >= adFreq.size) {
                    adFreq.last()
                } else {
                    adFreq[adTimes]
                }

                if (adShownCount >= adLimit) {
                    // This event counts every time the threshold is reached, whether or not an ad
                    // can be shown.
                    Analytics.logEvent("slot_gallery_interstitial_ad_all")
                    if (WinterApp.appState.canShowFullAd()) {
                        AdSlotTracker.track("slot_gallery_interstitial_ad")
                        val ad = AdManager.forSlot("slot_gallery_interstitial_ad", this@GalleryActivity).getReadyAd()
                        if (ad != null) {
                            ad.show(this@GalleryActivity)
                            adShownCount = 0
                            adTimes++
                            AdManager.forSlot("slot_gallery_interstitial_ad", this@GalleryActivity).preload(this@GalleryActivity)
                        }
                    }
                }

                // The save icon is refreshed on each page change because saved state differs per
                // file.
                if ("status_frag" == from) {
                    if (isCurrentFileSaved) {
                        menu?.findItem(R.id.action_save)?.setIcon(
                            ContextCompat.getDrawable(this@GalleryActivity, R.drawable.action_saved)
                        )
                    } else {
                        menu?.findItem(R.id.action_save)?.setIcon(
                            ContextCompat.getDrawable(this@GalleryActivity, R.drawable.action_save)
                        )
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // currentPos already equals startPos, so the title and actions are correct even before any
        // page-selected callback arrives.
        binding.pager.currentItem = startPos
    }

    /**
     * Sets the content view here, which is why onCreate calls this first. supportActionBar is
     * non-null right after setSupportActionBar.
     */
    private fun setupToolbar() {
        setContentView(binding.root)
        binding.toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    /**
     * Passed to NoAdRewardDialog, which needs a click listener; clicks do nothing here, and
     * dismiss handling goes through onDialogDismissed.
     */
    class NoopClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }
}
