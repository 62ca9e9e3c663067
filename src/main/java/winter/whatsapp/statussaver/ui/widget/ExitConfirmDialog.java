/*
 * Shows a bottom-sheet dialog that asks the user to confirm leaving and fills a container in it
 * with a native ad. The constructor inflates the layout, routes the yes button and the back key to
 * the exit listener, and starts an ad request for the "slot_exit_dialog" slot. When an ad arrives,
 * bindAd places it in the container and loadAd starts another load for the same slot, but only
 * after the remote ramp since install has passed. The dismissed flag and nativeAd field are shared
 * by the dismiss listener and bindAd, so an ad is destroyed whether it arrives before or after the
 * dialog closes.
 */
package winter.whatsapp.statussaver.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.adfree.AdInstance;
import app.adfree.AdListener;
import app.adfree.AdManager;
import app.adfree.AdRequestConfig;
import app.adfree.AppUtils;
import app.adfree.NativeAdStyle;
import app.adfree.PoleAd;

import java.util.List;

import winter.whatsapp.statussaver.R;
import winter.whatsapp.statussaver.WinterApp;
import winter.whatsapp.statussaver.utils.RemoteConfig;

public class ExitConfirmDialog extends BottomSheetDialog {
    public OnExitListener exitListener;
    public AdInstance nativeAd = null;
    public boolean dismissed = false;
    @Override
    public void show() {
        super.show();
    }
    /**
     * Width is the screen width as converted by AppUtils.toDp, less 10, and height keeps a 300:250
     * ratio; e.g. if toDp gives 360, width is 350 and height is 350 * 250 / 300 = 291 after
     * integer division.
     */
    public static AdSize getAdSize() {
        int screenWidth = AppUtils.getScreenWidth(WinterApp.getAppContext());
        int adWidth = AppUtils.toDp(WinterApp.getAppContext(), screenWidth);
        int width = adWidth - 10;
        int height = width * 250 / 300;
        return new AdSize(width, height);
    }

    /**
     * The ramp comes from remote config in seconds and is scaled to milliseconds; e.g. 3600 means
     * true only once more than 3,600,000 ms have passed since install. Because the comparison is
     * strict, a ramp of 0 is passed by any time after install.
     */
    public static boolean shouldShowExitAd() {
        long rampSecs = RemoteConfig.getLong("conf_exit_dialog_ramp_sec");
        long ramp = rampSecs * 1000L;
        long installTime = AppUtils.getInstallTime(WinterApp.getAppContext(), WinterApp.getAppContext().getPackageName());
        return System.currentTimeMillis() - installTime > ramp;
    }
    /**
     * Before the ramp has passed this does nothing; afterwards it starts a load sized by getAdSize
     * for the same slot that the dialog binds from.
     */
    public static void loadAd() {
        if(shouldShowExitAd()){
            AdManager.forSlot("slot_exit_dialog", WinterApp.getAppContext())
                    .withSize(getAdSize())
                    .load(WinterApp.getAppContext(), 2, 1000L, null);
        }

    }
    public ExitConfirmDialog(Context ctx) {
        super(ctx);
        setContentView(R.layout.dialog_exit_confirm);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The yes button only notifies the listener through onExitClick; the dialog does not
        // dismiss itself here, and without a listener the tap does nothing.
        findViewById(R.id.btn_yes).setOnClickListener(v -> onExitClick(v));
        // Back is consumed only when a listener is set, which is told once, on the key's release;
        // otherwise false lets the dialog cancel normally.
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                if (exitListener != null) {
                    if (event.getAction() == android.view.KeyEvent.ACTION_UP) exitListener.onExit();
                    return true;
                }
            }
            return false;
        });
        // Releases the bound ad whenever the dialog closes, whether by exit, back or an outside
        // tap; an ad that loads after that is released at once.
        setOnDismissListener(dialog -> {
            dismissed = true;
            if (nativeAd != null) nativeAd.destroy();
        });
        // The request starts at construction, so the ad can arrive before show() or after
        // dismissal; bindAd handles both cases.
        loadNativeAd(ctx,this);
    }

    public void setExitListener(OnExitListener listener) {
        this.exitListener = listener;
    }

    public interface OnExitListener {
        void onExit();
    }

    public void onExitClick(View v) {
        if (exitListener != null) exitListener.onExit();
    }


    /**
     * Static with the dialog passed in; the request uses two retries, no delay and a 50 ms
     * timeout. Only onAdLoaded acts, so on an error the container stays as the layout defines it.
     */
    private static void loadNativeAd(Context ctx,ExitConfirmDialog dialog) {
        AdRequestConfig config = new AdRequestConfig();
        config.retryCount = 2;
        config.delay = 0;
        config.timeoutMs = 50;
        config.adType = AdManager.DEFAULT_TYPE;
        AdManager.forSlot("slot_exit_dialog", ctx).load(ctx, config, new AdListener() {
            @Override
            public void onAdLoaded(AdInstance ad) {
                dialog.bindAd(ad);
                // After binding, a further load for the slot is chained, subject to the same ramp
                // check.
                ExitConfirmDialog.loadAd();
            }

            @Override
            public void onAdError(String error) {}
            @Override
            public void onRewarded(AdInstance ad) {}
            @Override
            public void onAdClosed(AdInstance ad) {}
            @Override
            public void onAdsLoaded(List<AdInstance> ads) {}
            @Override
            public void onAdClicked(AdInstance ad) {}
        });
    }
    /**
     * A null ad is ignored, and an ad that arrives after dismissal is destroyed instead of shown.
     */
    public final void bindAd(AdInstance ad) {
        if (ad == null) return;
        if (dismissed) {
            ad.destroy();
            return;
        }

        LinearLayout adContainer = findViewById(R.id.native_ad_container);

        NativeAdStyle style = new NativeAdStyle.Builder(R.layout.gnt_medium_template_view)
                .setHeadlineId(R.id.gnt_headline)
                .setBodyId(R.id.gnt_body)
                .setCallToActionId(R.id.gnt_cta)
                .setIconId(R.id.gnt_app_icon)
                .setMediaId(R.id.gnt_media)
                .setAdvertiserId(R.id.gnt_advertiser)
                .setPriceId(R.id.gnt_price)
                .setStarRatingId(R.id.gnt_rating)
                .setStoreId(R.id.gnt_store)
                .build();

        // If no view is created, the container is left as it was, but the ad is still stored below
        // so that dismissal destroys it.
        View adView = ad.createView(getContext(), style);
        if (adView != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        }
        nativeAd = ad;
        // For the "pl" provider the underlying PoleAd is scheduled with showAfterDelay, using the
        // remote seconds value times 1000 as the delay.
        if(nativeAd.getProvider().equals("pl"))
        {
            PoleAd poleAd = (PoleAd) nativeAd.getAdObject();
            if (poleAd != null) {
                poleAd.showAfterDelay(getContext(),"slot_exit_dialog",(RemoteConfig.getLong("conf_pole_ignore_sec")*1000L));
            }
        }
    }

}
