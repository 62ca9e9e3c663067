/*
 * Builds and drives a dialog offering two ways to remove ads: watching a rewarded video ad or
 * buying the ad_free in-app product. The constructor inflates the layout and wires the close,
 * cancel and dismiss listeners. show2 resets per-show state, starts loading the reward ad and
 * wires the two buttons. Shared fields (loading, watchingVideo, pendingAd, dismissTime) link
 * button taps with the asynchronous ad callbacks. A tap made before the ad arrives sets
 * watchingVideo so the load callback plays it, while an ad that arrives first is kept in pendingAd
 * for the next tap.
 */
package app.adfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.R;

import java.util.List;

import winter.whatsapp.statussaver.utils.RemoteConfig;

/**
 * 去除广告时显示的对话框，有两个按钮可供选择：
 * 观看激励视频，在一段时间内免广告；
 * 付费免广告
 */
public class NoAdRewardDialog {

    public Activity activity;
    public Dialog dialog;
    public View contentView;
    public ViewGroup videoButton;
    public ViewGroup purchaseButton;
    public ProgressBar progressBar;
    public TextView messageView;
    /**
     * Loaded ad waiting for a video tap; null when none is cached or once it has been shown.
     */
    public AdInstance pendingAd;
    public DialogInterface.OnClickListener callback;
    /**
     * True while a load request is outstanding, so a video tap does not start a second one.
     */
    public boolean loading = false;
    /**
     * Set by a video tap when no ad is ready; tells onAdLoaded to play the ad immediately.
     */
    public boolean watchingVideo = false;
    /**
     * Set once an ad has been shown from this dialog; keeps the close and cancel handlers from
     * recording a choice.
     */
    public boolean rewarded = false;
    public String timeText = "";
    /**
     * Milliseconds of the last dismissal; 0 means the dialog is currently showing.
     */
    public long dismissTime = 0;


    /**
     * Requests a rewarded ad for slot_no_ad_reward; results arrive through the listener, which
     * clears loading on both success and error.
     */
    public final void loadRewardAd() {
        loading = true;

        try {
            AdManager.forSlot("slot_no_ad_reward", activity).load(activity, 2, 300, new AdListener() {
                @Override
                public void onAdLoaded(AdInstance ad) {
                    new StringBuilder().append("ad loaded selectWatchVideo ").append(watchingVideo);
                    loading = false;
                    // 用户已点击观看，且对话框未关闭或刚关闭不久时直接播放，否则先缓存
                    if (watchingVideo && (dismissTime == 0 || (System.currentTimeMillis() - dismissTime) <= 3500)) {
                        // Example: dismissed at 10000 ms and loaded at 13000 ms gives 3000 <=
                        // 3500, so the ad plays; loaded at 14000 ms, it is cached in pendingAd
                        // instead.
                        pendingAd = null;
                        ad.show(activity);
                        rewarded = true;
                        watchingVideo = false;
                    } else {
                        pendingAd = ad;
                    }
                    // Both outcomes hide the spinner and restore the reward-duration text that was
                    // replaced while waiting.
                    progressBar.setVisibility(View.GONE);
                    messageView.setText(timeText);
                }


                @Override
                public void onAdShown(AdInstance ad) {

                }

                @Override
                public void onAdClosed(AdInstance ad) {

                }

                @Override
                public void onAdError(String error) {
                    // Nothing is cached on failure, so a later video tap starts a fresh load; the
                    // toast appears only when a user tap is waiting.
                    Analytics.logEvent("adfree_reward_nofill", null);
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    messageView.setText(timeText);
                    if (watchingVideo) {
                        Toast.makeText(activity, 2131755289, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAdsLoaded(List rewardAds) {

                }

                @Override
                public void onRewarded(AdInstance ad) {
                    Analytics.logEvent("adfree_reward_success", null);
                    AppPrefs.setRewardedCount(AppPrefs.getRewardedCount() + 1);

                    // Sets the ad-free expiry to now plus the configured hours; for example, 24
                    // hours gives now + 86,400,000 ms and shows as "1 day", while 36 shows as "36
                    // hour".
                    long hours = RemoteConfig.getLong("no_ad_reward_hour");
                    AppPrefs.setNoAdExpireAt(System.currentTimeMillis() + 3600 * 1000 * hours);
                    String days = (hours % 24 == 0) ? (hours / 24) + " day" : hours + " hour";
                    Toast.makeText(activity, activity.getString(2131755288, days), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception ex) {
            // Exceptions raised while starting the request are logged, not rethrown.
            Logger.getInstance().log(android.util.Log.getStackTraceString(ex));
        }
    }

    /**
     * Inflates the layout and wires the listeners once, while the button click handlers are
     * attached in show2. The video button starts non-clickable, but setting its click listener in
     * show2 makes it clickable again.
     */
    public NoAdRewardDialog(Activity activity, DialogInterface.OnClickListener callback) {
        this.activity = activity;
        this.callback = callback;
        contentView = LayoutInflater.from(activity).inflate(2131492965, null);
        dialog = new Dialog(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        videoButton = contentView.findViewById(2131296665);
        purchaseButton = contentView.findViewById(2131296543);
        videoButton.setClickable(false);
        progressBar = contentView.findViewById(2131296654);
        progressBar.setVisibility(View.GONE);
        messageView = contentView.findViewById(2131296664);
        // Close button: records choice 2 and logs the close event unless an ad was already shown,
        // then dismisses.
        contentView.findViewById(2131296379).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rewarded) {
                    AppPrefs.setLastAdFreeDialogChoose(2);
                    Analytics.logEvent("adfree_dialog_close");

                }
                dialog.dismiss();
            }
        });
        // A cancel records choice 3 unless rewarded, and the cancel event is logged either way;
        // touches outside do not cancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!rewarded) {
                    AppPrefs.setLastAdFreeDialogChoose(3);
                }
                Analytics.logEvent("adfree_dialog_cancel");
            }
        });
        // Every dismissal, whatever its cause, stamps dismissTime so a late ad load can apply the
        // 3500 ms grace window.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissTime = System.currentTimeMillis();
            }
        });

        // Same day/hour formatting as the reward toast: a multiple of 24 becomes days, so 48 shows
        // as "2 day".
        long hours = RemoteConfig.getLong("no_ad_reward_hour");
        timeText = activity.getString(2131755303, (hours % 24 == 0) ? (hours / 24) + " day" : hours + " hour");
        messageView.setText(timeText);
    }

    /**
     * Logs the scene and time of showing, starts an ad load at once, installs the button handlers
     * and then shows the dialog, which it returns.
     */
    public Dialog show2(String scene) {
        Analytics.logEvent("adfree_dialog_show_" + scene);
        AppPrefs.setLastAdFreeDialog(System.currentTimeMillis());
        // A zero dismissTime marks the dialog as open, so a late load can still auto-play; a tap
        // left from an earlier show no longer counts.
        dismissTime = 0;
        watchingVideo = false;
        loadRewardAd();
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("adfree_dialog_video", null);
                AppPrefs.setLastAdFreeDialogChoose(0);
                // A cached ad is played now and choice 1 is reported to the caller; otherwise the
                // tap waits for a pending load or starts one.
                if (pendingAd != null) {
                    pendingAd.show(activity);
                    rewarded = true;
                    pendingAd = null;
                    if (callback != null) {
                        callback.onClick(dialog, 1);
                    }
                } else {
                    watchingVideo = true;
                    progressBar.setVisibility(View.VISIBLE);
                    messageView.setText(2131755296);
                    // Skips a duplicate request while show2's load is still pending; onAdLoaded
                    // will play that ad because watchingVideo is now set.
                    if (!loading) {
                        loadRewardAd();
                    }
                }
            }
        });
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("adfree_dialog_purchase", null);
                AppPrefs.setLastAdFreeDialogChoose(1);
                // Launches the ad_free in-app purchase flow, dismisses the dialog, then reports 2
                // to the callback.
                String productId = "ad_free";
                BillingManager.getInstance().getPurchaseHelper().launchPurchase(activity, productId, "inapp");
                dialog.dismiss();
                if (callback != null) {
                    callback.onClick(dialog, 2);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
