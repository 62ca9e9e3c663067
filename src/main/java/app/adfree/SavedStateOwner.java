package app.adfree;

import androidx.savedstate.SavedStateRegistry;

/**
 * Adds a saved-state registry to whatever lifecycle access LifecycleProvider gives.
 */
public interface SavedStateOwner extends LifecycleProvider {
    SavedStateRegistry getSavedStateRegistry();
}
