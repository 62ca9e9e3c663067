package winter.whatsapp.statussaver.ui

import android.util.Log

private const val TAG = "AppLog"

/**
 * Writes the string to the debug log.
 */
fun String.log() {
    // Debug level, under the shared AppLog tag.
    Log.d(TAG, this)
}
