/*
 * Provides shared options-menu handling and dialogs for the app's screens. It sets the auto-save
 * and file-filter icons from stored preferences, hides menu entries based on ad-free state or an
 * empty remote URL, and routes menu picks to dialogs, activities or StatusService. Auto-save state
 * lives in AppPrefs and is mirrored by sending StatusService a start or stop intent, both when
 * toggled and on every resume while enabled. reload is called from onResume, from filter changes
 * and after the ad-reward dialog closes, so subclasses that override it are refreshed at those
 * points. The filter dialog passes its state to FilterClickListener through Ref holders.
 */
package winter.whatsapp.statussaver.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.adfree.Analytics
import app.adfree.AppPrefs
import app.adfree.AppUtils
import app.adfree.DialogButton
import app.adfree.DialogHelper
import app.adfree.NoAdRewardDialog
import app.adfree.Reposter
import androidx.core.content.ContextCompat
import androidx.core.app.ActivityCompat
import kotlin.jvm.internal.Ref
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.WinterApp
import winter.whatsapp.statussaver.status.StatusService
import winter.whatsapp.statussaver.utils.RemoteConfig

/**
 * Menu items and the loaded flag live here; subclasses handle back through onBackPressed.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Captured in onCreateOptionsMenu so that onResume and the auto-save dialog can change its
     * icon later. It stays null until the menu exists, or if the menu has no auto-save item, so
     * every use checks for null.
     */
    var autoSaveMenuItem: MenuItem? = null
        private set
    /**
     * Set to true the first time reload runs while the host activity reports ready; nothing here
     * sets it back to false.
     */
    var loaded = false
        private set
    /**
     * Bound to the main looper, so any runnable posted here runs on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    abstract fun onBackPressed(): Boolean

    open fun consumeBackPress(): Boolean {
        // Because of short-circuit evaluation, onBackPressed is not called at all for a fragment
        // that is hidden or not user-visible. A false result leaves the back press to the caller.
        return isVisible && userVisibleHint && onBackPressed()
    }

    open fun onFilterChanged() {
        reload()
    }

    /**
     * The base version only records readiness; an override that skips super leaves loaded
     * unchanged.
     */
    open fun reload() {
        if (isActivityReady()) {
            loaded = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Each lookup in this method is null-checked, so a menu that lacks any of these items is
        // left alone.
        autoSaveMenuItem = menu.findItem(R.id.action_auto_save)
        if (autoSaveMenuItem != null) {
            autoSaveMenuItem!!.icon = if (AppPrefs.instance.isAutoSave) resources.getDrawable(R.drawable.ic_save) else resources.getDrawable(R.drawable.ic_not_save)
        }
        if (AppPrefs.clearAdFree()) {
            val menuItem = menu.findItem(R.id.remove_ad)
            if (menuItem != null) {
                menuItem.isVisible = false
            }
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either remote value hides the
        // family-apps entry.
        if (TextUtils.isEmpty(multiAccountUrl)) {
            var item = menu.findItem(R.id.action_family_apps)
            if (item != null)
                item.isVisible = false
        }
        val item = menu.findItem(R.id.action_filter_type)
        if (item != null) {
            val appState = WinterApp.appState
            // fileFilter 0 shows the "all" icon, 1 the images icon, and any other value the
            // videos icon.
            item.icon = if (appState.fileFilter == 0) resources.getDrawable(R.drawable.ic_filter_all) else if (appState.fileFilter == 1) resources.getDrawable(R.drawable.ic_filter_images) else resources.getDrawable(R.drawable.ic_filter_videos)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // Up navigation reuses the subclass back handling; its Boolean result is ignored here.
            onBackPressed()
        } else if (id == R.id.action_filter_type) {
            Analytics.logEvent("menu_filter")
            showFilterDialog()
        } else if (id == R.id.action_help) {
            showHelpDialog()
            Analytics.logEvent("menu_help")
        } else if (id == R.id.action_rate) {
            shareApp("menu")
            Analytics.logEvent("menu_share")
        } else if (id == R.id.rate_us) {
            rateApp("menu")
        } else if (id == R.id.action_feedback) {
            openFeedback()
            Analytics.logEvent("menu_feedback")
        } else if (id == R.id.action_about) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClass(activity!!, AboutActivity::class.java)
            activity!!.startActivity(intent)
            Analytics.logEvent("menu_about")
        } else if (id == R.id.action_auto_save) {
            // Toggles auto-save: the preference is flipped first, and then StatusService gets an
            // explicit start or stop intent.
            val appPrefs = AppPrefs.instance
            if (!appPrefs.isAutoSave) {
                appPrefs.isAutoSave = true
                val intent = Intent("winter.whatsapp.status.save.statussaver.act_start_observe")
                intent.setClass(context!!, StatusService::class.java)
                context?.startService(intent)
                autoSaveMenuItem?.icon = resources.getDrawable(R.drawable.ic_save)
                Analytics.logEvent("menu_auto_save_enable")
                // After enabling, notification permission is requested with code 9998 if it is not
                // held, and the request time is saved. The result is delivered to the host
                // activity's onRequestPermissionsResult.
                if (activity!!.checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 9998)
                    appPrefs.lastNotificationRemind = System.currentTimeMillis()
                }
            } else {
                appPrefs.isAutoSave = false
                val intent = Intent("winter.whatsapp.status.save.statussaver.act_stop_observe")
                intent.setClass(context!!, StatusService::class.java)
                context?.startService(intent)
                // Disabling sets the icon on the selected item, while enabling goes through
                // autoSaveMenuItem; both are the same item when the menu has one.
                item.icon = resources.getDrawable(R.drawable.ic_not_save)
                Analytics.logEvent("menu_auto_save_disable")
            }
        } else if (id == R.id.remove_ad) {
            showAlbumDialog()
        } else if (id == R.id.action_family_apps) {
            Analytics.logEvent("menu_go_family_apps")
            var s = "Url is $multiAccountUrl"
            AppUtils.openUrl(context!!, multiAccountUrl)
        }
        // Every branch falls through to here, so the return value is always super's, whether or
        // not the item was handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Re-syncs the icon with the stored preference, since auto-save can also be turned on from
        // showAutoSaveDialog.
        if (autoSaveMenuItem != null) {
            autoSaveMenuItem!!.icon = if (AppPrefs.instance.isAutoSave) resources.getDrawable(R.drawable.ic_save) else resources.getDrawable(R.drawable.ic_not_save)
        }
        if (AppPrefs.instance.isAutoSave) {
            val intent = Intent("winter.whatsapp.status.save.statussaver.act_start_observe")
            intent.setClass(context!!, StatusService::class.java)
            // Any exception from startService is swallowed, so resume still reaches reload and
            // super.onResume.
            try {
                context?.startService(intent)
            } catch (e: Exception) {
            }
        }
        reload()
        super.onResume()
    }

    /**
     * Read once when the fragment is constructed.
     */
    private val multiAccountEnabled = WinterApp.appState.isFullAdBlocked

    /**
     * Fetched once per fragment instance; a later remote-config change is not seen until a new
     * instance is created.
     */
    private val multiAccountUrl = RemoteConfig.getString("menu_multi_account_url")

    private fun onSaveDialogDismissed(dialogInterface: DialogInterface) {
        // Reloads only if the app state reports full ad blocking once the reward dialog has
        // closed.
        if (WinterApp.appState.isFullAdBlocked) {
            reload()
        }
    }

    /**
     * Returns true when the installed versionCode is at most push_update_version and the stored
     * ignoreVersion is below current_version. Example: local 50, push 52, latest 55, ignore 53
     * gives true. After showUpdateDialog stores 55 it gives false until current_version rises. Any
     * exception, such as a null context or a failed package lookup, yields false.
     */
    fun isUpdateAvailable(): Boolean {
        var isUpdateAvailable = false
        try {
            var context = this.context as Context
            val packageName = context.packageName;
            val pInfo = context.packageManager.getPackageInfo(packageName, 0)
            val localVersion = pInfo.versionCode
            val pushUpdateVersion = RemoteConfig.getLong("push_update_version")
            val updateVersion = RemoteConfig.getLong("current_version")
            val ignoreVersion = AppPrefs.instance.ignoreVersion
            var s = "local: $localVersion push: $pushUpdateVersion latest: $updateVersion ignore: $ignoreVersion"

            // Offered only while the installed build is not newer than the pushed one and the latest version was not ignored
            if (localVersion <= pushUpdateVersion && ignoreVersion < updateVersion) {
                isUpdateAvailable = true
            }
        } catch (e: Exception) {
        }
        return isUpdateAvailable
    }

    fun openFeedback() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.setClass(activity!!, FeedbackActivity::class.java)
        startActivity(intent)
    }

    fun rateApp(from: String) {
        activity?.run { AppUtils.rateUs(this, from, RemoteConfig.getBoolean("conf_direct_rateus")) }
    }

    fun showAlbumDialog() {
        activity?.let {
            // The dismiss listener reloads when ad blocking has become active.
            var dialog = NoAdRewardDialog(it, NoOpClickListener()).show2("album")
            dialog.setOnDismissListener {
                onSaveDialogDismissed(dialog)
            }
        }
    }

    fun isActivityReady(): Boolean {
        // The cast requires the host to be a BaseActivity.
        return (activity as BaseActivity).isReady
    }

    fun shareApp(from: String) {
        // Returns silently when detached. The counter and the show event are recorded before the
        // dialog appears, so cancelled dialogs are counted too.
        val context: FragmentActivity = activity ?: return
        val appPrefs = AppPrefs.instance
        appPrefs.shareDialogCount = appPrefs.shareDialogCount + 1
        Analytics.logEvent("share_dialog_show_$from")
        DialogHelper.showMessageDialog(context, R.string.app_name, R.string.rate_message_to_share, null, DialogButton(null, ContextCompat.getColor(context, R.color.text_color_send), R.string.share, false) {
            Reposter.INSTANCE.shareApp(context)
            Analytics.logEvent("share_dialog_go_$from")
        }, DialogButton(null, ContextCompat.getColor(context, R.color.text_color_cancel), R.string.cancel, false) {
        }
        ) {
        }
    }

    fun showFilterDialog() {
        val context: FragmentActivity = activity ?: return
        // Order matters: index 0 is all, 1 images, 2 videos, matching the stored fileFilter.
        val items = arrayOf<CharSequence>(getString(R.string.filter_all), getString(R.string.filter_images), getString(R.string.filter_videos))
        // Ref holders let the listener read the filter value from when the dialog opened, and the
        // dialog itself. The dialog is assigned after the listener is built, which works because
        // the listener reads it only at click time.
        val which = Ref.IntRef()
        which.element = WinterApp.fileFilter
        val dialog = Ref.ObjectRef<Dialog?>()
        dialog.element = AlertDialog.Builder(context)
            .setTitle(R.string.filter_type)
            .setSingleChoiceItems(items, which.element, FilterClickListener(which, context, this, dialog))
            .create()
        dialog.element!!.show()
    }

    fun showHelpDialog() {
        // The shown flag is set even if there is no activity to show the dialog on.
        AppPrefs.setShownHelpDialog(true)
        activity?.run {
            DialogHelper.INSTANCE.showViewDialog(this) {}
        }
    }

    fun showAutoSaveDialog() {
        Analytics.logEvent("auto_save_dialog")
        val appPrefs = AppPrefs.instance
        // Counts every request to show this dialog, including when the fragment is detached and
        // nothing appears.
        appPrefs.popAutoSave = appPrefs.popAutoSave + 1
        activity?.let {
            DialogHelper.showMessageDialog(it, R.string.help, R.string.pop_auto_save_content_v2, null, DialogButton(null, 0, R.string.ok, false) {
                // The OK button does what enabling from the menu does (start the service, set the
                // icon, save the preference), but it does not request notification permission.
                val intent = Intent("winter.whatsapp.status.save.statussaver.act_start_observe")
                intent.setClass(it, StatusService::class.java)
                it.startService(intent)
                autoSaveMenuItem?.icon = resources.getDrawable(R.drawable.ic_save)
                AppPrefs.instance.isAutoSave = true
                Analytics.logEvent("auto_save_dialog_enable")
            }, DialogButton(null, 0, R.string.cancel, false) {
            }) {
            }
        }
    }

    fun showUpdateDialog(from: String, version: Long) {
        val context = activity as Activity
        Analytics.logEvent("update_dialog")
        // The offered version is stored as ignored as soon as the dialog shows, so
        // isUpdateAvailable returns false for it whether the user taps go or cancel.
        AppPrefs.instance.ignoreVersion = version
        DialogHelper.showMessageDialog(context,
            R.string.share_update_title,
            R.string.share_update_message,
            null,
            DialogButton(null, 0, R.string.go, false) {
                var url = RemoteConfig.getString("force_update_to")
                // A non-empty force_update_to URL takes priority; otherwise the store page for
                // this app's own package opens.
                if (!TextUtils.isEmpty(url)) {
                    AppUtils.openUrl(context, url)
                } else {
                    AppUtils.openStore(context, context.packageName)
                }
                Analytics.logEvent("update_dialog_go")
            },
            DialogButton(null, 0, R.string.cancel, false) {},
            {

            })
    }
}
