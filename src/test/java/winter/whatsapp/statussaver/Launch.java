/*
 * Drives the real app from its launcher intent the way a person at the device would, printing and
 * photographing each screen instead of asserting on it. start mounts the storage folder, then
 * loops: after each settle it shows the current activity and any dialog, follows an explicit
 * activity the app started, taps the positive button of an open dialog, and answers the folder
 * picker. The walk stops the first time none of these moves the app on, or after ten rounds. show
 * and snap share the screens counter, which numbers the PNG files in the order they are written.
 */
package winter.whatsapp.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The start: plays the host's part and no more. Serves the folder given as -Dstatuses=DIR as shared storage (statuses
 * under DIR/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/), starts the launcher activity through its
 * MAIN/LAUNCHER intent, lets the splash time pass, follows the activities the app starts, picks the tree
 * primary:Android/media when the app opens the folder picker, and prints each screen reached (activity, title, texts)
 * with a PNG of it in target/screens/.
 * Run: mvn -q test -Dtest=Launch -Dstatuses=DIR
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Counts screenshots written during the run; its pre-incremented value prefixes each file
     * name, e.g. 1-SplashActivity.png, then 2-MainActivity.png and 3-MainActivity-dialog.png.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        String given = System.getProperty("statuses", "");
        // An unset or empty property falls back to a fresh empty temp folder, so the run still
        // works without any statuses.
        File storage = given.isEmpty() ? Files.createTempDirectory("storage").toFile() : new File(given);
        Device.mountStorage(storage);

        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(intent);
        // Ten rounds bound the walk, so an app that keeps opening screens cannot loop forever.
        for (int step = 0; step < 10; step++) {
            Device.settle();
            show(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only explicit intents are followed; one without a component, such as the folder
            // picker's, is left to answerFolderPicker below.
            if (next != null && next.getComponent() != null) {
                activity = start(next);
                continue;
            }
            Dialog dialog = Device.dialog();
            if (dialog != null) {
                View allow = dialog.findViewById(android.R.id.button1);
                // A dialog without a visible positive button would need a choice the walk cannot
                // make, so the walk ends there.
                if (allow == null || !allow.isShown()) {
                    break;
                }
                allow.performClick();
                Device.settle();
            }
            if (!Device.answerFolderPicker(activity)) {
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the activity class the intent names, so any activity the app starts can be built
        // and taken through setup with that same intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(Activity activity) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        System.out.println("   " + Device.texts(activity.getWindow().getDecorView()));
        Dialog dialog = Device.dialog();
        if (dialog != null) {
            System.out.println("   dialog: " + Device.texts(dialog.getWindow().getDecorView()));
        }
        snap(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        if (dialog != null) {
            snap(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private void snap(View view, String name) throws IOException {
        File dir = new File("target/screens");
        dir.mkdirs();
        // Bitmap.createBitmap rejects a zero width or height, which a view that was never laid out
        // has; 1 keeps the call valid.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, (++screens) + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
