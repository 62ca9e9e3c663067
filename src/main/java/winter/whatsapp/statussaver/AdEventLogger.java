/*
 * Forwards ad callbacks to analytics, naming each event from the slot plus a suffix, with
 * "interstitial" shortened to "full" and "banner" to "bnr". Impressions from full-screen sources
 * also record the current time in the shared app state, which canShowFullAd compares with the
 * minimum interval between full ads.
 */
package winter.whatsapp.statussaver;

import android.os.Bundle;

import app.adfree.AdEventListener;
import app.adfree.AdManager;
import app.adfree.Analytics;

public final class AdEventLogger implements AdEventListener {
    @Override
    public void onEvent(String slot, String event) {
        Bundle strExtras = new Bundle();
        strExtras.putString("event", event);
        // For example, slot "slot_interstitial" with any event gives the name "slot_full_event".
        String eventName = (slot + "_event").replace("interstitial", "full").replace("banner", "bnr");
        Analytics.logEvent(eventName, strExtras);
    }

    @Override
    public void onChance(String slot) {
        String eventName = (slot + "_chance").replace("interstitial", "full").replace("banner", "bnr");
        Analytics.logEvent(eventName, null);
    }

    @Override
    public void onClick(String slot, String source, String id) {
        Bundle strExtras = new Bundle();
        strExtras.putString("slot", slot);
        strExtras.putString("detail", slot + "@" + source + "@" + id);
        Analytics.logEvent("app_ad_click", strExtras);
    }

    @Override
    public void onImpression(String slot, String source, String id) {
        if (AdManager.fullAdSources.contains(source)) {
            WinterApp.appState.setLastAdShownTime(System.currentTimeMillis());
        }

        Bundle extras = new Bundle();
        extras.putString("detail", id);
        // The source is part of the name, so each source gets its own impression event.
        String eventName = (slot + "_imp_" + source).replace("interstitial", "full").replace("banner", "bnr");
        Analytics.logEvent(eventName, extras);
    }
}
