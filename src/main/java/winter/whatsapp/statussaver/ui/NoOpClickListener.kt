/*
 * A dialog click listener that ignores every click.
 */
package winter.whatsapp.statussaver.ui

import android.content.DialogInterface

class NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
