/*
 * Runs as a sticky foreground service that starts one StatusWatcher for each existing status
 * source folder. When a watcher reports an image or video, the service copies that file into the
 * save folder and requests a media scan. onStartCommand picks starting or stopping from the intent
 * action. The watchers list is the shared state: startObserve fills it, and stopWatchers empties
 * it on a stop command or in onDestroy.
 */
package winter.whatsapp.statussaver.status

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.adfree.AppPrefs
import app.adfree.AppUtils
import app.adfree.StreamCopier
import java.io.File
import java.io.FileInputStream
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.ui.MainActivity

/**
 * Auto-save: watches the status folders and copies each new image or video into the save folder.
 */
class StatusService : Service() {
    /**
     * startObserve checks paths against this list, so repeated start commands never watch one
     * folder twice.
     */
    private val watchers = ArrayList<StatusWatcher>()

    // Called on the watchers' own threads.
    private val listener = object : StatusWatcher.StatusListener {
        override fun onImageFound(path: String, name: String) {
            saveStatus(path, name)
        }

        override fun onVideoFound(path: String, name: String) {
            saveStatus(path, name)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        // A null intent is a sticky restart.
        if (action == ACTION_START_OBSERVE || (intent == null && AppPrefs.instance.isAutoSave)) {
            startObserve()
        } else if (action == ACTION_STOP_OBSERVE) {
            stopObserve()
        }
        // After killing the service, the system restarts it with a null intent; the branch above
        // resumes observing only if auto-save is still enabled.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onDestroy() {
        stopWatchers()
        super.onDestroy()
    }

    private fun startObserve() {
        // The service goes into the foreground before any watcher starts; the fixed id means a
        // repeated start command reuses one notification.
        startForeground(NOTIFICATION_ID, buildNotification())
        for (source in StatusDirs.finder.getInstance().getSources()) {
            // A folder that does not exist yet is skipped here, and a later start command adds a
            // watcher once it appears.
            if (!File(source.path).exists() || watchers.any { it.getPath() == source.path }) {
                continue
            }
            val watcher = StatusWatcher(source.path, source.packageName)
            watcher.setListener(listener)
            watcher.start()
            watchers.add(watcher)
        }
    }

    private fun stopObserve() {
        stopWatchers()
        // Passing true removes the ongoing notification before stopSelf ends the service.
        stopForeground(true)
        stopSelf()
    }

    private fun stopWatchers() {
        for (watcher in watchers) {
            watcher.stop()
            // The listener is detached from each stopped watcher, and clearing the list lets a
            // later startObserve build fresh watchers.
            watcher.clearListener(listener)
        }
        watchers.clear()
    }

    private fun saveStatus(path: String, name: String) {
        val dest = File(StatusDirs.getSavePath() + name)
        // Creates the save folder on first use.
        dest.parentFile?.mkdirs()
        // This matches the saved flag used in listings: an existing file of equal length counts as
        // already saved, so repeated events for one status copy it once. A file with a different
        // length is overwritten.
        if (dest.exists() && dest.length() == File(path).length()) {
            return
        }
        // copyStreamToFile closes the input stream itself and reports failure through its return
        // value rather than by throwing.
        StreamCopier.copyStreamToFile(FileInputStream(path), dest)
        // Scanning registers the new file with the media store so that gallery apps can see it.
        AppUtils.scanFile(this, dest.path)
    }

    private fun buildNotification(): Notification {
        // Notification channels exist only from API 26, and creating one with an existing id keeps
        // that channel.
        if (Build.VERSION.SDK_INT >= 26) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.auto_save_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Opens the Saved tab.
        val open = Intent(this, MainActivity::class.java)
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        open.putExtra("winter.whatsapp.status.save.statussaver.extra_frag", "save_frag")
        // API 31 and later require FLAG_IMMUTABLE; FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing PendingIntent with request code 0.
        val contentIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.auto_save_running_title))
            .setContentText(getString(R.string.auto_save_running_text))
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .build()
    }

    companion object {
        /**
         * The start string must match the literal that showAutoSaveDialog sends when the user
         * enables auto-save.
         */
        private const val ACTION_START_OBSERVE = "winter.whatsapp.status.save.statussaver.act_start_observe"
        private const val ACTION_STOP_OBSERVE = "winter.whatsapp.status.save.statussaver.act_stop_observe"
        private const val CHANNEL_ID = "auto_save"
        private const val NOTIFICATION_ID = 1001
    }
}
