/*
 * Drives the auto-save feature through Robolectric. The main screen's menu or stored preference
 * makes the app queue a service start, and startService replays that queued intent into a real
 * StatusService, which watches the status folder and copies arriving media into the save folder,
 * media-scanning each copy. Status files are dropped in with an atomic move. The tests poll the
 * media scanner's recorded paths because copying happens on the service's own thread. Each later
 * start intent the app queues goes to the same controller with a rising start id, and the service
 * is destroyed after each test.
 */
package winter.whatsapp.statussaver.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ConcurrentModificationException;

import app.adfree.AppPrefs;
import winter.whatsapp.statussaver.Device;
import winter.whatsapp.statussaver.R;
import winter.whatsapp.statussaver.ShadowDocumentsProvider;
import winter.whatsapp.statussaver.ui.MainActivity;

/** Auto-save: the menu, the resume restart, the offer after saves and the service copying new statuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class StatusServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startService; it stays null in the test that never runs the service, hence the
     * null check on teardown.
     */
    private ServiceController<StatusService> service;

    @After
    public void destroyService() {
        // Its watchers would outlive the test otherwise.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void menuSwitchesAutoSaveOnAndOff() throws Exception {
        File statuses = new File(StatusDirs.getWaStatusPath());
        statuses.mkdirs();
        ActivityController<MainActivity> main = startMain();

        shadowOf(main.get()).clickMenuItem(R.id.action_auto_save);
        // Switching auto-save on asks for the notification permission and queues the service start
        // that startService then picks up.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions);
        startService();

        File saved = arrive(statuses, "a.jpg", 300);
        assertEquals(300, saved.length());
        assertTrue(scanned(saved.getPath()));

        // The notification's tap selects the Saved tab.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(opened.getBinding().navigationLayout.bottomNavigation.getMenu()
                .findItem(R.id.navigation_saved).isChecked());
        // Its resume restarts the running service.
        service.withIntent(nextStart()).startCommand(0, 2);

        shadowOf(main.get()).clickMenuItem(R.id.action_auto_save);
        // Switching off queues one more start for the service, delivered as start id 3; the
        // service answers it by stopping itself and leaving the foreground.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        moveIn(statuses, "b.jpg", 300);
        // Gives a still-watching service a second in which it could have copied b.jpg before
        // checking that no copy appeared.
        Thread.sleep(1000);
        assertFalse(new File(StatusDirs.getSavePath(), "b.jpg").exists());
        main.pause().resume();
        // With auto-save off, resuming the main screen queues no service start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void resumeRestartsAutoSaveWhichCopiesOnlyNewMedia() throws Exception {
        File statuses = new File(StatusDirs.getWaStatusPath());
        statuses.mkdirs();
        File savedFolder = new File(StatusDirs.getSavePath());
        savedFolder.mkdirs();
        // Saved before: same name and length, other bytes.
        Files.write(new File(savedFolder, "kept.jpg").toPath(), new byte[] {1, 1, 1});
        // Auto-save is stored as on, so the main screen queues the service start on its own,
        // without the menu.
        AppPrefs.instance.setAutoSave(true);
        startMain();
        startService();

        // kept.jpg arrives with the same name and 3-byte length as the earlier save, and note.txt
        // is neither image nor video; neither may change or add anything in the save folder.
        moveIn(statuses, "kept.jpg", 3);
        moveIn(statuses, "note.txt", 5);
        // Only c.mp4 is waited on; kept.jpg and note.txt, moved in before it, are checked once its
        // copy has been scanned.
        File video = arrive(statuses, "c.mp4", 700);
        assertEquals(700, video.length());
        assertArrayEquals(new byte[] {1, 1, 1}, Files.readAllBytes(new File(savedFolder, "kept.jpg").toPath()));
        assertFalse(new File(savedFolder, "note.txt").exists());
    }

    @Test
    public void dialogAfterSavesSwitchesAutoSaveOn() throws Exception {
        File root = Files.createTempDirectory("storage").toFile();
        Device.writeFile(root, Device.STATUSES + "s.jpg", 10, System.currentTimeMillis());
        // Three earlier saves, so the coming save is the fourth, after which the auto-save offer
        // is expected.
        AppPrefs.setSavedTimes(3);
        MainActivity main = startMain(root).get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // The grid fills in the background; up to 30 settle rounds wait for the one status to show
        // before it is selected.
        for (int i = 0; i < 30 && grid.getAdapter().getItemCount() == 0; i++) {
            Device.settle();
        }

        // Save all statuses; the offer comes with the save's feedback.
        shadowOf(main).clickMenuItem(R.id.alb_save_but);
        shadowOf(main).clickMenuItem(R.id.alb_all_but);
        shadowOf(main).clickMenuItem(R.id.alb_save_but);
        // The dialog follows the save's work, so this polls up to 30 settle rounds for it; its
        // positive button then accepts auto-save.
        for (int i = 0; i < 30 && Device.dialog() == null; i++) {
            Device.settle();
        }
        Device.dialog().findViewById(android.R.id.button1).performClick();
        Device.settle();
        assertTrue(AppPrefs.instance.isAutoSave());
        // Accepting also queues the service start, and nextStart fails unless its action is the
        // observe action.
        nextStart();
    }

    /**
     * Each call mounts a fresh, empty temp directory as storage.
     */
    private ActivityController<MainActivity> startMain() throws IOException {
        return startMain(Files.createTempDirectory("storage").toFile());
    }

    /**
     * Mounts root as device storage, starts the main screen, accepts the dialog it shows on launch
     * and answers the folder picker; Device.dialog() must not be null after the first settle.
     */
    private ActivityController<MainActivity> startMain(File root) {
        Device.mountStorage(root);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Device.settle();
        Device.dialog().findViewById(android.R.id.button1).performClick();
        Device.settle();
        Device.answerFolderPicker(main.get());
        return main;
    }

    /** Runs the service as the system would for the intent the app started it with. */
    private void startService() {
        // Flags 0 and start id 1; later start intents reuse this controller with ids 2 and 3.
        service = Robolectric.buildService(StatusService.class, nextStart()).create().startCommand(0, 1);
    }

    private Intent nextStart() {
        // Consumes the next queued start intent; with none queued, the action check fails on null.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("winter.whatsapp.status.save.statussaver.act_start_observe", intent.getAction());
        return intent;
    }

    /** A status file finished elsewhere and moved into the status folder, as a whole. */
    private static void moveIn(File statuses, String name, int size) throws IOException {
        // The file is written beside the status folder, on the same file system, so ATOMIC_MOVE
        // can rename it in whole and the watcher never sees a partly written file.
        File temp = Device.writeFile(statuses.getParentFile(), name, size, System.currentTimeMillis());
        Files.move(temp.toPath(), new File(statuses, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    /** Moves a status in and waits for its copy in the save folder to be media-scanned. */
    private static File arrive(File statuses, String name, int size) throws Exception {
        moveIn(statuses, name, size);
        File saved = new File(StatusDirs.getSavePath(), name);
        // Polls at most 100 times at 50 ms, about five seconds; the file is returned either way
        // and callers assert on it.
        for (int i = 0; i < 100 && !scanned(saved.getPath()); i++) {
            Thread.sleep(50);
        }
        return saved;
    }

    /**
     * A read that fails counts as not scanned, so arrive simply polls again.
     */
    private static boolean scanned(String path) {
        try {
            return ShadowMediaScannerConnection.getSavedPaths().contains(path);
        } catch (ConcurrentModificationException e) {
            // Copied while the service's thread adds to it.
            return false;
        }
    }
}
