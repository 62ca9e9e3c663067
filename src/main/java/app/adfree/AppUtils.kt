package app.adfree

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import java.io.File
import winter.whatsapp.statussaver.R

/**
 * Screen, package, media, volume and brightness helpers, and the rate dialog.
 */
object AppUtils {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Pixels to dp, e.g. 1080 px at density 2.75 gives 392 dp.
     */
    @JvmStatic
    fun toDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density).toInt()

    /**
     * First install time of the package in ms, or 0 when the package is not found.
     */
    @JvmStatic
    fun getInstallTime(context: Context, pkg: String): Long {
        return try {
            // Flags 0 request no extra package details.
            context.packageManager.getPackageInfo(pkg, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    @JvmStatic
    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    /**
     * Counts every call as one rate dialog. direct opens the store page; otherwise the dialog asks
     * for stars: rating stores the score and opens the store, later or cancel stores the time.
     */
    @JvmStatic
    fun rateUs(activity: Activity, from: String, direct: Boolean) {
        // Counted before anything shows, so direct opens and dismissed dialogs both add one.
        AppPrefs.setRateDialogTimes(AppPrefs.getRateDialogTimes() + 1)
        if (direct) {
            openStore(activity, activity.packageName)
            return
        }
        val ratingBar = RatingBar(activity)
        ratingBar.numStars = 5
        // Whole stars only, so toInt on the rating loses nothing; 0 when no star is picked.
        ratingBar.stepSize = 1f
        // Wrapped so the bar keeps its wrap_content width and shows exactly five stars.
        val frame = FrameLayout(activity)
        frame.addView(
            ratingBar,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setView(frame)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                AppPrefs.setRateScore(ratingBar.rating.toInt())
                openStore(activity, activity.packageName)
            }
            .setNegativeButton(R.string.rate_later) { _, _ ->
                AppPrefs.setLastCancelRate(System.currentTimeMillis())
            }
            .setOnCancelListener {
                // Back or an outside tap counts the same as later.
                AppPrefs.setLastCancelRate(System.currentTimeMillis())
            }
            .show()
    }

    @JvmStatic
    fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a non-Activity context needs a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            // With no app for the url, nothing happens.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * The store app's page, or the web page when no store app handles it.
     */
    @JvmStatic
    fun openStore(context: Context, pkg: String) {
        // The market: scheme is handled by store apps. With none installed the start throws
        // ActivityNotFoundException and the web page is used.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            openUrl(context, "https://play.google.com/store/apps/details?id=$pkg")
        }
    }

    @JvmStatic
    fun isVideoFile(file: File): Boolean = StreamCopier.isVideo(file.path)

    @JvmStatic
    fun isImageFile(file: File): Boolean = StreamCopier.isImage(file.path)

    @JvmStatic
    fun getVolume(context: Context): Int = audioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC)

    @JvmStatic
    fun getMaxVolume(context: Context): Int = audioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    @JvmStatic
    fun setVolume(context: Context, volume: Int) {
        // Flags 0: no volume UI and no sound. Valid values run from 0 to getMaxVolume.
        audioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    /**
     * Window brightness 0..1: the Activity window's own value when set, else the system setting
     * scaled from 0..255.
     */
    @JvmStatic
    fun getBrightness(context: Context): Float {
        if (context is Activity) {
            val brightness = context.window.attributes.screenBrightness
            // screenBrightness is negative while the window follows the system setting.
            if (brightness >= 0) {
                return brightness
            }
        }
        // 255 when the setting is unreadable. For example, 128 gives about 0.5.
        return Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255) / 255f
    }

    @JvmStatic
    fun setBrightness(context: Context, brightness: Float) {
        // Only an Activity has a window. For other contexts this does nothing, and the value holds
        // for this window only.
        if (context is Activity) {
            val attributes = context.window.attributes
            attributes.screenBrightness = brightness
            // The attributes must be set back for the window to apply the change.
            context.window.attributes = attributes
        }
    }

    @JvmStatic
    private fun audioManager(context: Context): AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
