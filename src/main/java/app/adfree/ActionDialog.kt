package app.adfree

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.WinterApp

/**
 * The dialog shown after a save in place of the toast: the message, a confirm button and the
 * ready ad of slot_saved_dialog. The ad is destroyed when the dialog is dismissed.
 */
class ActionDialog(activity: Activity, message: String?) : AppCompatDialog(activity) {
    private var onConfirm: (() -> Unit)? = null
    /**
     * Taken once, at construction. With no ready ad the dialog shows without one and the container
     * keeps its layout visibility.
     */
    private val nativeAd: AdInstance? = AdManager.forSlot(SLOT, activity).getReadyAd()

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_action)
        findViewById<TextView>(R.id.action_message)?.text = message
        // onConfirm is read at click time, so setOnConfirm may come after construction. With none
        // set the click does nothing, and it never dismisses the dialog by itself.
        findViewById<Button>(R.id.action_confirm)?.setOnClickListener { onConfirm?.invoke() }

        val style = NativeAdStyle.Builder(R.layout.gnt_medium_template_view)
            .setHeadlineId(R.id.gnt_headline)
            .setBodyId(R.id.gnt_body)
            .setCallToActionId(R.id.gnt_cta)
            .setIconId(R.id.gnt_app_icon)
            .setMediaId(R.id.gnt_media)
            .setAdvertiserId(R.id.gnt_advertiser)
            .setPriceId(R.id.gnt_price)
            .setStarRatingId(R.id.gnt_rating)
            .setStoreId(R.id.gnt_store)
            .build()
        // createView may return null; the container is touched only when a view comes back.
        val adView = nativeAd?.createView(activity, style)
        if (adView != null) {
            val adContainer = findViewById<LinearLayout>(R.id.native_ad_container)
            // Cleared first so the container never holds more than this one ad view.
            adContainer?.removeAllViews()
            adContainer?.addView(adView)
            adContainer?.visibility = View.VISIBLE
        }
        // The dialog owns the ad from here. Every dismissal, confirmed or not, destroys it.
        setOnDismissListener { nativeAd?.destroy() }
    }

    fun setOnConfirm(action: () -> Unit) {
        onConfirm = action
    }

    companion object {
        private const val SLOT = "slot_saved_dialog"

        /**
         * Loads the slot's ad ahead of the next save unless one is already ready.
         */
        @JvmStatic
        fun preloadAd() {
            val context = WinterApp.getAppContext()
            val loader = AdManager.forSlot(SLOT, context)
            // A ready ad is kept for the next dialog rather than replaced.
            if (!loader.isReady()) {
                loader.preload(context)
            }
        }
    }
}
