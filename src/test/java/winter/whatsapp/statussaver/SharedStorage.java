package winter.whatsapp.statussaver;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/** Gives the device a shared-storage volume before the app starts (the app's media folder lives on it). */
public class SharedStorage implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.addExternalDir("sdcard");
    }
}
