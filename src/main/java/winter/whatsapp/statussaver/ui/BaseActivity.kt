package winter.whatsapp.statussaver.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.DocumentsContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.adfree.Analytics
import app.adfree.AppPrefs
import app.adfree.DialogButton
import app.adfree.DialogHelper
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.status.StatusService

/**
 * Storage access for every screen: the runtime permissions before API 30, a persisted grant on
 * the media folder tree from API 30.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Same result as isStoragePermissionGranted; re-evaluated on every read.
     */
    val isReady: Boolean
        get() = isStoragePermissionGranted()

    fun isStoragePermissionGranted(): Boolean {
        // Below API 23 storage permissions are granted at install.
        if (Build.VERSION.SDK_INT < 23) {
            return true
        }
        // API 23 to 29 need both read and write; either one missing counts as not granted.
        if (Build.VERSION.SDK_INT < 30) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
        // From API 30 only a persisted read grant on exactly the stored tree URI counts; a grant
        // revoked in settings makes this false again.
        val grantUri = AppPrefs.getGrantPermissionUri() ?: return false
        return contentResolver.persistedUriPermissions.any { it.uri.toString() == grantUri && it.isReadPermission }
    }

    /**
     * permissions is used only below API 30; from API 30 the folder picker opens instead.
     */
    fun requestStoragePermissions(permissions: Array<String>) {
        if (Build.VERSION.SDK_INT < 30) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE_PERMISSION)
        } else {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            // The tree has to be the parent of the package folders (StatusDirs builds the status
            // document ids below it).
            intent.putExtra(
                DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Android/media")
            )
            // The picked tree arrives in onActivityResult under REQUEST_OPEN_TREE.
            startActivityForResult(intent, REQUEST_OPEN_TREE)
        }
    }

    /**
     * The runtime storage request was denied (API 23-29).
     */
    open fun onPermissionDenied() {
    }

    /**
     * Storage access is granted: after a granted request, and on each resume while granted.
     */
    open fun showPromptIfDue() {
    }

    override fun onResume() {
        super.onResume()
        if (isStoragePermissionGranted()) {
            showPromptIfDue()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            return
        }
        // Re-checks the real state instead of grantResults, so granting only one of the two
        // permissions counts as denied.
        if (isStoragePermissionGranted()) {
            showPromptIfDue()
        } else {
            onPermissionDenied()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_OPEN_TREE) {
            return
        }
        val treeUri = data?.data
        if (resultCode == RESULT_OK && treeUri != null) {
            // Write as well as read: statuses are deleted through the tree.
            contentResolver.takePersistableUriPermission(
                treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            // Stored after the grant is taken, so isStoragePermissionGranted finds the same URI
            // among the persisted permissions.
            AppPrefs.setGrantPermissionUri(treeUri.toString())
            showPromptIfDue()
        }
        // A cancelled pick is not reported as a denial: onResume follows this result, and
        // MainActivity asks again there on API 30+ (a second dialog would stay stacked).
    }

    fun showAutoSaveDialog() {
        Analytics.logEvent("auto_save_dialog")
        val appPrefs = AppPrefs.instance
        // Counts how often this prompt was shown, whether or not the user accepts.
        appPrefs.popAutoSave = appPrefs.popAutoSave + 1
        // Only OK enables auto-save; cancel does nothing, but the prompt count above has already
        // gone up.
        DialogHelper.showMessageDialog(this, R.string.help, R.string.pop_auto_save_content_v2, null, DialogButton(null, 0, R.string.ok, false) {
            // Must equal StatusService's private ACTION_START_OBSERVE.
            val intent = Intent("winter.whatsapp.status.save.statussaver.act_start_observe")
            intent.setClass(this, StatusService::class.java)
            startService(intent)
            // Set after the start request; a sticky restart of the service reads this flag.
            AppPrefs.instance.isAutoSave = true
            Analytics.logEvent("auto_save_dialog_enable")
        }, DialogButton(null, 0, R.string.cancel, false) {
        }) {
        }
    }

    companion object {
        // Apart from MainActivity's 9998 (notifications) and 9999 (settings).
        private const val REQUEST_STORAGE_PERMISSION = 9996
        private const val REQUEST_OPEN_TREE = 9997

        @JvmStatic
        fun storagePermissions(): Array<String> {
            // The same pair is checked in isStoragePermissionGranted below API 30.
            return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}
