/*
 * Applies a choice from the filter dialog. Picking an index that differs from the value at open
 * time saves it to WinterApp.fileFilter, logs it, rebuilds the menu and reloads the fragment.
 * Picking the current index leaves the dialog open.
 */
package winter.whatsapp.statussaver.ui

import android.app.Dialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.adfree.Analytics
import kotlin.jvm.internal.Ref
import winter.whatsapp.statussaver.WinterApp

internal class FilterClickListener(
    private val counter: Ref.IntRef,
    private val activity: FragmentActivity,
    private val fragment: BaseFragment,
    private val dialog: Ref.ObjectRef<Dialog?>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which != counter.element) {
            WinterApp.fileFilter = which
            Analytics.logEvent("filter_type_$which")
            // Rebuilding the menu refreshes the filter icon from the new fileFilter.
            activity.invalidateOptionsMenu()
            fragment.onFilterChanged()
            // The dialog closes only after a change, through the Ref filled in after construction.
            this.dialog.element?.dismiss()
        }
    }

}
