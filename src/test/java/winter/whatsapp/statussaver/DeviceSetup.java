package winter.whatsapp.statussaver;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs before the app starts in every test: gives the device a shared-storage volume (the app's media folder lives on
 * it), and runs the app's background work in order, so that idling the main looper finishes it.
 */
public class DeviceSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // The app's media folder lives on this volume, so statuses can only be mounted once it
        // exists.
        ShadowEnvironment.addExternalDir("sdcard");
        // Trampoline runs io and computation work on the calling thread, so settling the main
        // looper finishes it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
    }
}
