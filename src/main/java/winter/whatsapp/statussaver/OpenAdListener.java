/*
 * Acts only when an open-app ad closes: if remote config sets conf_preload_open_ad, it preloads
 * the next open ad so a later foreground start can find one ready.
 */
package winter.whatsapp.statussaver;

import app.adfree.AdInstance;
import app.adfree.AdListener;
import app.adfree.AdManager;

import java.util.List;

import winter.whatsapp.statussaver.utils.RemoteConfig;

public final class OpenAdListener implements AdListener {
    @Override
    public void onAdShown(AdInstance ad) {
    }

    @Override
    public void onAdClosed(AdInstance ad) {
        if (RemoteConfig.Companion.getBoolean("conf_preload_open_ad")) {
            WinterApp.AppState state = WinterApp.appState;
            // Uses the application context that WinterApp.onCreate stores before ads are set up.
            AdManager.forSlot("slot_open_ad", state.getAppContext()).preload(state.getAppContext());
        }

    }

    @Override
    public void onAdsLoaded(List ads) {
    }

    @Override
    public void onAdLoaded(AdInstance ad) {
    }

    @Override
    public void onAdError(String slot) {
    }

    @Override
    public void onAdClicked(AdInstance ad) {
    }
}
