/*
 * Hosts two tabs, a status album and a saved album, swapping them into one container from the
 * bottom navigation and keeping the toolbar title in step with the shown tab's selection mode. On
 * creation it may show a ready splash ad when storage access is granted and the intent marks a
 * launch from the splash; otherwise it asks for storage permission. currentFragment records the
 * shown tab and drives back handling, the toolbar reset and showPromptIfDue. Back first lets
 * either fragment leave selection mode, then returns to the status tab, and only from the status
 * tab may offer an exit dialog. permissionRequestCount counts denials, so the fourth and later
 * denials on API 23–29 open the app's settings page.
 */
package winter.whatsapp.statussaver.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.adfree.AdManager
import app.adfree.AdSlotTracker
import app.adfree.Analytics
import app.adfree.AppPrefs
import app.adfree.AppUtils
import app.adfree.DialogButton
import app.adfree.DialogHelper
import app.adfree.MainBinding
import androidx.core.app.ActivityCompat
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.WinterApp
import winter.whatsapp.statussaver.ui.widget.ExitConfirmDialog
import winter.whatsapp.statussaver.utils.RemoteConfig

class MainActivity : BaseActivity() {
    lateinit var binding: MainBinding
    /**
     * Both fragments are created in onCreate before any tab is shown, and onBackPressed reads
     * both, so they must be set before the first back press.
     */
    lateinit var statusFragment: StatusAlbumFragment
    lateinit var savedFragment: AlbumFragment

    /**
     * Null until the first tab is shown; it is compared with the two fragment fields to tell
     * whether a tab switch happened.
     */
    var currentFragment: BaseFragment? = null
    /**
     * Incremented after each onPermissionDenied call and never reset here.
     */
    var permissionRequestCount = 0

    /**
     * Returning true for the two known items marks them selected; any other item returns false and
     * leaves the selection unchanged.
     */
    val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        handleNavigationItem(item)
    }

    private fun handleNavigationItem(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.navigation_status -> {
                showStatusTab()
                true
            }
            R.id.navigation_saved -> {
                removeNavBadge()
                showSavedTab()
                Analytics.logEvent("navi_save")
                true
            }
            else -> false
        }
    }

    /**
     * Used as the exit dialog's exit action. The super call runs the framework's back handling and
     * skips this class's override, so the fragment and tab checks are not repeated. If that call
     * throws, finish() still closes the activity.
     */
    private fun finishOnBackFailure() {
        try {
            super.onBackPressed()
        } catch (t: Throwable) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // Resets the file filter every time this activity is created.
        WinterApp.fileFilter = 0

        binding.toolbarLayout.toolbar.title = getString(R.string.app_name)
        binding.toolbarLayout.toolbar.setTitleTextColor(resources.getColor(R.color.white))
        setSupportActionBar(binding.toolbarLayout.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        binding.navigationLayout.bottomNavigation.setOnNavigationItemSelectedListener(navigationListener)

        if (isStoragePermissionGranted()) {
            val intent = intent
            val fromSplash = "from_splash" == intent?.getStringExtra(
                "winter.whatsapp.status.save.statussaver.extra_from"
            )
            // The splash ad shows only for a splash launch while the remote open-ad flag is off,
            // the splash ad is due and an ad is ready. The show time is stored in AppPrefs.
            if (fromSplash && !RemoteConfig.getBoolean("conf_use_open_ad")) {
                if (SplashActivity.shouldShowSplashAd()) {
                    AdSlotTracker.track("slot_splash_ad")
                    val ad = AdManager.forSlot("slot_splash_ad", this).getReadyAd()
                    if (ad != null) {
                        ad.show(this)
                        AppPrefs.setLastSplashAd(System.currentTimeMillis())
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT < 30) {
            // An explanation dialog comes first when the system says a rationale is due for either
            // storage permission; otherwise the request goes straight out.
            if (Build.VERSION.SDK_INT >= 23 &&
                (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) ||
                    shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ))
            ) {
                showStoragePermissionDialog()
            } else {
                requestStoragePermissions(BaseActivity.storagePermissions())
            }
        }

        // New fragment instances are made on every onCreate, before selectInitialFragment needs
        // them.
        statusFragment = StatusAlbumFragment()
        savedFragment = AlbumFragment()
        selectInitialFragment(intent)
    }

    /**
     * Lets a new intent that carries the fragment extra switch tabs on an already running
     * activity.
     */
    override fun onNewIntent(intent: Intent?) {
        selectInitialFragment(intent)
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        when {
            // The branches of this when are ordered, so missing storage access on API 30+ skips
            // the notification check for that resume.
            Build.VERSION.SDK_INT >= 30 && !isStoragePermissionGranted() -> {
                showStoragePermissionDialog()
            }
            AppPrefs.instance.isAutoSave &&
                checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED -> {
                // Ask for the notification permission at most once a day
                if (System.currentTimeMillis() - AppPrefs.instance.lastNotificationRemind > DateUtils.DAY_IN_MILLIS) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        REQUEST_NOTIFICATION_PERMISSION
                    )
                    AppPrefs.instance.lastNotificationRemind = System.currentTimeMillis()
                }
            }
        }
        // Ads are preloaded on every resume, whichever branch ran.
        GalleryActivity.preloadAds(this)
        ExitConfirmDialog.loadAd()
    }

    fun addNavBadge() {
        val navItem = binding.navigationLayout.bottomNavigation.findViewById<BottomNavigationItemView>(
            R.id.navigation_saved
        )
        // Checking for R.id.iv_new keeps repeated calls from adding a second bubble to the saved
        // item.
        if (navItem != null && navItem.findViewById<View>(R.id.iv_new) == null) {
            layoutInflater.inflate(R.layout.layout_saved_tips_bubble, navItem, true)
        }
    }

    fun removeNavBadge() {
        val navItem = binding.navigationLayout.bottomNavigation.findViewById<BottomNavigationItemView>(
            R.id.navigation_saved
        )
        if (navItem != null) {
            val redPoint = navItem.findViewById<ImageView>(R.id.iv_new)
            navItem.removeView(redPoint)
        }
    }

    /**
     * The replace transaction is committed on every call. The toolbar resets to the app name only
     * when the tab actually changes. Checking the menu item keeps the bar in sync when the tab is
     * switched from code rather than by a tap.
     */
    fun showSavedTab() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, savedFragment)
            .commit()

        if (currentFragment != savedFragment) {
            updateToolbar(0, false)
            currentFragment = savedFragment
        }
        binding.navigationLayout.bottomNavigation.menu.findItem(R.id.navigation_saved).isChecked = true
    }

    fun showStatusTab() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, statusFragment)
            .commit()

        if (currentFragment != statusFragment) {
            updateToolbar(0, false)
            currentFragment = statusFragment
        }
        binding.navigationLayout.bottomNavigation.menu.findItem(R.id.navigation_status).isChecked = true
    }

    fun selectInitialFragment(intent: Intent?) {
        // A null intent, a missing extra or any other value opens the status tab.
        if ("save_frag" == intent?.getStringExtra("winter.whatsapp.status.save.statussaver.extra_frag")) {
            showSavedTab()
        } else {
            showStatusTab()
        }
    }

    fun showStoragePermissionDialog() {
        val customView = LayoutInflater.from(this).inflate(
            R.layout.layout_guide_permission_dialog,
            null,
            false
        )
        // The Authorize button action and the trailing lambda given to showCustomDialog both
        // request the same storage permissions.
        DialogHelper.showCustomDialog(
            this,
            R.string.permission_dialog_title,
            customView,
            DialogButton(null, 0, R.string.authorize, false) {
                requestStoragePermissions(BaseActivity.storagePermissions())
            },
            null
        ) {
            requestStoragePermissions(BaseActivity.storagePermissions())
        }
    }

    override fun onBackPressed() {
        when {
            // While the visible fragment consumes back by leaving selection mode, back does nothing here.
            statusFragment.consumeBackPress() -> Unit
            savedFragment.consumeBackPress() -> { }
            // From the saved tab, back returns to the status tab instead of leaving the app.
            currentFragment != statusFragment -> {
                binding.navigationLayout.bottomNavigation.menu.findItem(
                    R.id.navigation_status
                ).setChecked(true)
                showStatusTab()
            }
            else -> {
                // Logged on every back press that reaches the status tab's exit path, whether or
                // not a dialog follows.
                Analytics.logEvent("slot_exit_dialog_all_chance")
                if (ExitConfirmDialog.shouldShowExitAd()) {
                    AdSlotTracker.track("slot_exit_dialog")
                    // The dialog is shown only when the exit ad is due and its slot has a ready
                    // ad; otherwise default back handling runs.
                    if (AdManager.forSlot("slot_exit_dialog", this).isReady()) {
                        val exitDialog = ExitConfirmDialog(this)
                        exitDialog.setExitListener {
                            finishOnBackFailure()
                        }
                        exitDialog.show()
                        return
                    }
                }
                super.onBackPressed()
            }
        }
    }

    /**
     * With select mode on and count 3, the title is R.string.selected formatted with 3; with count
     * 0 it is R.string.select; with select mode off it is the app name and the up arrow is hidden.
     */
    fun updateToolbar(count: Int, isSelectMode: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(isSelectMode)
        supportActionBar?.setDisplayShowHomeEnabled(isSelectMode)
        if (!isSelectMode) {
            binding.toolbarLayout.toolbar.title = getString(R.string.app_name)
        } else if (count > 0) {
            binding.toolbarLayout.toolbar.title = getString(R.string.selected, count)
        } else {
            binding.toolbarLayout.toolbar.title = getString(R.string.select)
        }
    }

    override fun onPermissionDenied() {
        Analytics.logEvent("permission_req_denied")
        // After repeated denials, send the user to the app's settings page instead
        val needShowSetting = Build.VERSION.SDK_INT in 23..29 && permissionRequestCount > 2
        if (needShowSetting) {
            startActivityForResult(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                },
                REQUEST_SETTING_PERMISSION
            )
        } else {
            showStoragePermissionDialog()
        }
        permissionRequestCount++
    }

    override fun showPromptIfDue() {
        // Loads the current fragment unless it has loaded already.
        if (currentFragment?.loaded != true) {
            currentFragment?.reload()
        }
        // The help dialog needs no saves yet, a help dialog not shown before and an install under
        // a day old. For example, an install 5 hours ago gives 18,000,000 ms, which is below
        // 86,400,000.
        if (AppPrefs.getSavedTimes() == 0 && !AppPrefs.isShownHelpDialog()) {
            val ms = System.currentTimeMillis() - AppUtils.getInstallTime(
                WinterApp.appContext, WinterApp.appContext.packageName
            )
            if (ms < 24 * 3600 * 1000) {
                currentFragment?.showHelpDialog()
            }
        }
    }

    companion object {
        /**
         * Distinct request codes let results from the settings screen and the notification request
         * be told apart.
         */
        private const val REQUEST_SETTING_PERMISSION = 9999
        private const val REQUEST_NOTIFICATION_PERMISSION = 9998
    }
}
