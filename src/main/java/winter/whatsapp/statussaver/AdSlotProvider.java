package winter.whatsapp.statussaver;

import app.adfree.AdManager;

import java.util.List;

import winter.whatsapp.statussaver.utils.RemoteConfig;

/**
 * Custom implementation of the ad slot configuration interface.
 * This class is responsible for determining if an ad slot is blocked
 * and provides the slot's sources from remote config.
 */
public final class AdSlotProvider implements AdManager.SlotConfig {

    /**
     * Determines if a specific ad slot should be blocked from showing.
     * 
     * @param slot The name of the advertisement slot to check
     * @return true if the slot is blocked and should not show ads, false otherwise
     */
    @Override
    public boolean isBlocked(String slot) {
        // Reward slots skip the ad-free-until check and are blocked only by the ad-free flag.
        return WinterApp.appState.isAdBlocked(slot);
    }

    /**
     * Gets the sources configured for a specific ad slot.
     * 
     * @param slot The name of the advertisement slot
     * @return The list of sources from remote config
     */
    @Override
    public List getSources(String slot) {
        // The order and contents are exactly what remote config returns for this slot name.
        return RemoteConfig.Companion.getSlotSources(slot);
    }
}
