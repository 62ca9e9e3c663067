/*
 * Follows one cold start from the launcher intent through the splash to the main screen, answers
 * the storage dialog and the folder picker, and checks that the three statuses written to the
 * mounted storage appear with the video first.
 */
package winter.whatsapp.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import winter.whatsapp.statussaver.ui.MainActivity;
import winter.whatsapp.statussaver.ui.SplashActivity;

/** The app's start: launcher intent, splash, main screen with the storage dialog, grant, status grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class StartTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void startAsksForTheFolderThenShowsTheStatusesNewestFirst() throws Exception {
        // Times of 1,000,000, 2,000,000 and 3,000,000 ms make c.mp4 the newest, so it takes
        // position 0 and b.png position 1.
        Device.writeFile(storage.getRoot(), Device.STATUSES + "a.jpg", 10, 1_000_000L);
        Device.writeFile(storage.getRoot(), Device.STATUSES + "b.png", 10, 2_000_000L);
        Device.writeFile(storage.getRoot(), Device.STATUSES + "c.mp4", 10, 3_000_000L);
        Device.mountStorage(storage.getRoot());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Device.settle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the intent the splash started, as the system would build
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.settle();
        assertNotNull("storage dialog", Device.dialog());
        // button1 is the dialog's positive button, which leads on to the folder picker.
        Device.dialog().findViewById(android.R.id.button1).performClick();
        Device.settle();
        assertTrue("folder picker", Device.answerFolderPicker(main));

        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // A fixed 1080×1920 layout makes the grid create its child views, which getChildAt needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Only the video shows the play badge: c.mp4 at position 0 has it, b.png at position 1
        // does not.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.album_play).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.album_play).getVisibility());
    }
}
