/*
 * Exercises the gallery screen the way the main screen's grids open it. Helpers build the main
 * screen over status files in mounted storage or over files in the save folder, tap a grid cell,
 * and replay the activity intent that tap queued into a real GalleryActivity. Tests then drive the
 * gallery's pager, toolbar menu and video player, and check titles, save icons, files on disk,
 * toasts, dialogs and the send or view intents wrapped in a chooser. Video playback is faked
 * through the shadow VideoView: the tests set its duration and fire its prepared and error
 * callbacks. Touch gestures are built as event sequences.
 */
package winter.whatsapp.statussaver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TimeZone;

import app.adfree.AppPrefs;
import winter.whatsapp.statussaver.Device;
import winter.whatsapp.statussaver.R;
import winter.whatsapp.statussaver.ShadowDocumentsProvider;
import winter.whatsapp.statussaver.model.FilesInfo;
import winter.whatsapp.statussaver.status.StatusDirs;
import winter.whatsapp.statussaver.videoplayer.MediaVideoPlayer;

/** The gallery and its video player, opened as the Status and Saved grids open them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class GalleryActivityTest {
    /**
     * The main screen of the current test; tap and opened read the activity it started.
     */
    private MainActivity main;

    @Before
    public void emptySaveFolder() {
        // The save folder is a path fixed once per run: clear what earlier tests saved there.
        File[] left = new File(StatusDirs.getSavePath()).listFiles();
        for (File f : left == null ? new File[0] : left) {
            f.delete();
        }
    }

    /** Main screen on the Status tab, folder access granted, over statuses named newest first. */
    private void statusTab(String... names) throws Exception {
        File root = Files.createTempDirectory("storage").toFile();
        Device.mountStorage(root);
        for (int i = 0; i < names.length; i++) {
            // Sizes run 100, 101, ... and times 1,000,000, 999,000, ..., so the first name is the
            // newest; with ("a.jpg", "b.mp4"), a.jpg has 100 bytes and b.mp4 has 101.
            Device.writeFile(root, Device.STATUSES + names[i], 100 + i, 1_000_000L - i * 1000L);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        // Accepts the dialog the main screen shows on launch, then answers the folder picker.
        Device.dialog().findViewById(android.R.id.button1).performClick();
        Device.settle();
        Device.answerFolderPicker(main);
    }

    /** Files in the save folder, newest first, as the Saved grid lists them. */
    private static ArrayList<FilesInfo> saved(String... names) throws Exception {
        ArrayList<FilesInfo> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Sizes 300, 301, ... with the same descending times as statusTab, so the returned
            // list is in the Saved grid's order.
            File f = Device.writeFile(new File(StatusDirs.getSavePath()), names[i], 300 + i, 1_000_000L - i * 1000L);
            list.add(new FilesInfo(f.getName(), f.getPath(), f.length(), f.lastModified(), f.getName(), 0));
        }
        return list;
    }

    /** Main screen on the Saved tab over the given saved files. */
    private void savedTab(String... names) throws Exception {
        saved(names);
        // Unlike statusTab, no storage is mounted and no folder picker is answered before
        // switching to the Saved tab.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_saved).performClick();
        Device.settle();
    }

    /** Taps grid item {@code pos} and opens the gallery the tap starts. */
    private GalleryActivity tap(int pos) {
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Up to 50 settle rounds until the cell at pos is laid out; a cell still missing after
        // that fails the click with a NullPointerException.
        for (int i = 0; i < 50 && grid.findViewHolderForAdapterPosition(pos) == null; i++) {
            Device.settle(); // the grid loads in the background
        }
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return opened();
    }

    private GalleryActivity opened() {
        // Consumes the next activity intent the main screen queued; setup runs the gallery through
        // resume.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        return gallery;
    }

    private static Toolbar toolbar(GalleryActivity g) {
        return g.findViewById(R.id.toolbar);
    }

    private static int saveIcon(GalleryActivity g) {
        // The icon's source resource id tells action_save from action_saved.
        return shadowOf(toolbar(g).getMenu().findItem(R.id.action_save).getIcon()).getCreatedFromResId();
    }

    private static ViewPager pager(GalleryActivity g) {
        return g.findViewById(R.id.pager);
    }

    private static View page(GalleryActivity g) {
        ViewPager pager = pager(g);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen;
            // neighbours the pager keeps off screen have other offsets.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static String currentPath(GalleryActivity g) {
        // Reads the path straight from the adapter's item list at the current index: a content URI
        // for statuses, a file path for saved files.
        return ((StatusPagerAdapter) pager(g).getAdapter()).items.get(pager(g).getCurrentItem()).getMedia().path;
    }

    /** Taps the video page's play button; the player gets the duration and reports it prepared. */
    private static MediaVideoPlayer play(GalleryActivity g, int duration) {
        page(g).findViewById(R.id.playImageView).performClick();
        MediaVideoPlayer player = page(g).findViewById(R.id.videoplayer);
        // The shadow video view plays no real media, so the test supplies the duration and fires
        // the prepared callback itself, with a null player.
        shadowOf(player.videoView).setDuration(duration);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        Device.settle();
        return player;
    }

    private static void swipe(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Five MOVE events 20 ms apart step evenly to the end point; for example, 100 to 200
        // passes 120, 140, 160, 180 and 200, and UP lands there at 120 ms.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static Intent chosen(GalleryActivity g) {
        // Asserts that the gallery wrapped its intent in a chooser, and returns the inner intent.
        Intent chooser = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void tapOpensGalleryAtFileAndSwipeUpdatesTitleAndSaveIcon() throws Exception {
        statusTab("a.jpg", "b.mp4");
        // A saved a.jpg with the status's name and 100-byte length makes page 0 show the saved
        // icon, while b.mp4 still shows the save icon.
        Device.writeFile(new File(StatusDirs.getSavePath()), "a.jpg", 100, 0);
        // Position 1 is b.mp4, the older status, so the gallery opens on the second of two pages.
        GalleryActivity g = tap(1);

        assertEquals(g.getString(R.string.new_str) + "(2/2)", toolbar(g).getTitle().toString());
        assertTrue(currentPath(g).endsWith("b.mp4"));
        assertEquals(View.VISIBLE, page(g).findViewById(R.id.playImageView).getVisibility());
        assertEquals(R.drawable.action_save, saveIcon(g));

        // Jumps to page 0 without animation; on this image page the play button is gone and the
        // image shows.
        pager(g).setCurrentItem(0, false);
        Device.settle();
        assertEquals(g.getString(R.string.new_str) + "(1/2)", toolbar(g).getTitle().toString());
        assertEquals(View.GONE, page(g).findViewById(R.id.playImageView).getVisibility());
        assertEquals(View.VISIBLE, page(g).findViewById(R.id.image).getVisibility());
        assertEquals(R.drawable.action_saved, saveIcon(g));
    }

    @Test
    public void saveCopiesStatusCountsAndPromptsInTheCodesOrder() throws Exception {
        statusTab("a.jpg", "b.mp4");
        AppPrefs.setSavedTimes(3);
        GalleryActivity g = tap(0);

        // A save that cannot write (a file stands where the save folder goes) reports no success.
        File folder = new File(StatusDirs.getSavePath());
        folder.delete();
        // createNewFile must succeed, so the save path now holds a plain file instead of a folder.
        assertTrue(folder.createNewFile());
        try {
            shadowOf(g).clickMenuItem(R.id.action_save);
            Device.settle();
            // A failed save shows no toast, keeps the counter at 3 and leaves the icon unsaved.
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(3, AppPrefs.getSavedTimes());
            assertEquals(R.drawable.action_save, saveIcon(g));
        } finally {
            // Removing the blocking file in finally lets the next save create the folder even if
            // an assertion above failed.
            folder.delete();
        }

        shadowOf(g).clickMenuItem(R.id.action_save);
        Device.settle();
        // The copy has the status's 100 bytes, and the counter goes from 3 to 4.
        assertEquals(100, new File(StatusDirs.getSavePath(), "a.jpg").length());
        assertEquals(R.drawable.action_saved, saveIcon(g));
        assertEquals(g.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(4, AppPrefs.getSavedTimes());
        // Past the auto-save gate the auto-save prompt comes first ...
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView())
                .contains(g.getString(R.string.pop_auto_save_content_v2)));
        // Dismissed so that the next dialog read is the one the following save opens.
        Device.dialog().dismiss();

        // ... once it was offered, the rate prompt follows the next save.
        pager(g).setCurrentItem(1, false);
        Device.settle();
        shadowOf(g).clickMenuItem(R.id.action_save);
        Device.settle();
        // b.mp4's 101 bytes are copied, and the counter reaches 5.
        assertEquals(101, new File(StatusDirs.getSavePath(), "b.mp4").length());
        assertEquals(5, AppPrefs.getSavedTimes());
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains(g.getString(R.string.rate_title)));
    }

    @Test
    public void deleteRemovesFileAndShowsTheNext() throws Exception {
        // x.jpg is the newer file, so tapping cell 0 opens page 1 of 2.
        savedTab("x.jpg", "y.jpg");
        GalleryActivity g = tap(0);
        assertEquals(g.getString(R.string.saved) + "(1/2)", toolbar(g).getTitle().toString());

        shadowOf(g).clickMenuItem(R.id.action_delete);
        Device.settle();
        assertFalse(new File(StatusDirs.getSavePath(), "x.jpg").exists());
        // The toast reports one deleted file through fmt_deleted.
        assertEquals(g.getString(R.string.fmt_deleted, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager(g).getAdapter().getCount());
        // The pager stays at index 0, which now holds y.jpg.
        assertTrue(currentPath(g).endsWith("y.jpg"));
        assertEquals(g.getString(R.string.saved) + "(1/1)", toolbar(g).getTitle().toString());
        assertFalse(g.isFinishing());
    }

    @Test
    public void repostGoesToWhatsAppOrChooserWithTheFilesUri() throws Exception {
        statusTab("b.mp4");
        GalleryActivity g = tap(0);
        shadowOf(g).clickMenuItem(R.id.action_repost_wa);
        Intent send = chosen(g);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());
        // The status path is a document URI from the external-storage provider and is passed
        // unchanged as the stream; the send is aimed at the WhatsApp package.
        assertEquals(Uri.parse(currentPath(g)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(currentPath(g).startsWith("content://com.android.externalstorage.documents/"));

        // The saved file is written before switching tabs so the Saved grid lists it; main is
        // still the Status-tab screen built above.
        saved("c.jpg");
        main.findViewById(R.id.navigation_saved).performClick();
        Device.settle();
        g = tap(0);
        shadowOf(g).clickMenuItem(R.id.action_repost);
        send = chosen(g);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertEquals("image/*", send.getType());
        // Saved files are sent through the app's FileProvider URI under
        // media/StatusSaver/WhatsAppStatus with read permission granted, and the send names no
        // package.
        assertEquals("content://winter.whatsapp.status.save.statussaver.fileprovider/media/StatusSaver/WhatsAppStatus/c.jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void videoPlaysWithControllerBarLockAndErrorDialog() throws Exception {
        savedTab("v.mp4");
        GalleryActivity g = tap(0);
        // A duration of 90,000 ms shows as 01:30, and position 0 as 00:00.
        MediaVideoPlayer player = play(g, 90_000);
        assertEquals(new File(StatusDirs.getSavePath(), "v.mp4").getPath(), shadowOf(player.videoView).getVideoPath());
        assertTrue(player.videoView.isPlaying());
        assertEquals("00:00", ((TextView) player.findViewById(R.id.current)).getText().toString());
        assertEquals("01:30", ((TextView) player.findViewById(R.id.duration)).getText().toString());

        player.findViewById(R.id.play_pause).performClick();
        assertFalse(player.videoView.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(player.videoView.isPlaying());

        SeekBar bar = player.findViewById(R.id.seekbar);
        float y = bar.getHeight() / 2f;
        // Dragging from just inside the left padding to half the width lands near 50 percent; the
        // 40 to 60 bounds allow for the padding.
        swipe(bar, bar.getPaddingLeft() + 1, y, bar.getWidth() / 2f, y); // drag the thumb to the middle
        int progress = bar.getProgress();
        assertTrue(progress > 40 && progress < 60);
        // Seek position follows the bar: progress 50 gives 90,000 × 50 / 100 = 45,000 ms and the
        // text 00:45; across 41 to 59 the seconds run 36 to 53, two digits under a minute, as the
        // "00:" prefix needs.
        assertEquals(90_000 * progress / 100, player.videoView.getCurrentPosition());
        assertEquals("00:" + 90 * progress / 100, ((TextView) player.findViewById(R.id.current)).getText().toString());

        // The same button toggles the lock, and each press shows its new state in the info
        // overlay.
        player.findViewById(R.id.image_mediavideo_play).performClick();
        assertTrue(Device.texts(player.infoDialog).contains(g.getString(R.string.locked)));
        player.findViewById(R.id.image_mediavideo_play).performClick();
        assertTrue(Device.texts(player.infoDialog).contains(g.getString(R.string.unlocked)));

        // An error stops playback and opens the error dialog; its positive button hands the file
        // to an outside viewer through a chooser.
        shadowOf(player.videoView).getOnErrorListener().onError(null, 1, 0);
        Device.settle();
        assertFalse(player.videoView.isPlaying());
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains(g.getString(R.string.video_error)));
        Device.dialog().findViewById(android.R.id.button1).performClick();
        Device.settle();
        Intent view = chosen(g);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://winter.whatsapp.status.save.statussaver.fileprovider/media/StatusSaver/WhatsAppStatus/v.mp4",
                view.getData().toString());
    }

    @Test
    public void openWithAfterAPlaybackErrorHandsOnTheStatusUri() throws Exception {
        statusTab("b.mp4");
        GalleryActivity g = tap(0);
        // A 1,000 ms clip is enough, since only the error path matters here.
        MediaVideoPlayer player = play(g, 1000);
        shadowOf(player.videoView).getOnErrorListener().onError(null, 1, 0);
        Device.settle();
        Device.dialog().findViewById(android.R.id.button1).performClick();
        Device.settle();
        Intent view = chosen(g);
        // For a status, the view intent carries the same document URI the pager holds, typed
        // video/mp4.
        assertEquals(Uri.parse(currentPath(g)), view.getData());
        assertEquals("video/mp4", view.getType());
    }

    @Test
    public void titleFollowsTheFilterMode() throws Exception {
        // No storage or folder picker is set up; the gallery is started directly over two saved
        // files.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<FilesInfo> files = saved("p.jpg", "q.mp4");
        // Position 0 of 2 with last argument 1 titles the page status_image; position 1 with 2
        // titles it video.
        GalleryActivity.Companion.start(main, "status_frag", files, 0, 1);
        GalleryActivity g = opened();
        assertEquals(g.getString(R.string.status_image) + "(1/2)", toolbar(g).getTitle().toString());
        GalleryActivity.Companion.start(main, "saved_frag", files, 1, 2);
        g = opened();
        assertEquals(g.getString(R.string.video) + "(2/2)", toolbar(g).getTitle().toString());
    }

    @Test
    public void deletingTheLastPageStepsBackAndDeletingTheLastFileCloses() throws Exception {
        savedTab("x.jpg", "y.jpg");
        // Opens on y.jpg, the last page.
        GalleryActivity g = tap(1);
        shadowOf(g).clickMenuItem(R.id.action_delete);
        Device.settle();
        // Deleting the last page steps back to x.jpg, now numbered (1/1).
        assertTrue(currentPath(g).endsWith("x.jpg"));
        assertEquals(g.getString(R.string.saved) + "(1/1)", toolbar(g).getTitle().toString());

        shadowOf(g).clickMenuItem(R.id.action_delete);
        Device.settle();
        assertFalse(new File(StatusDirs.getSavePath(), "x.jpg").exists());
        // With no file left, the gallery finishes.
        assertTrue(g.isFinishing());
    }

    @Test
    public void swipesSeekFromTheTouchDownPositionAndSetVolumeAndBrightnessUnlessLocked() throws Exception {
        savedTab("v.mp4");
        GalleryActivity g = tap(0);
        MediaVideoPlayer player = play(g, 60_000);
        View surface = player.findViewById(R.id.framelayout_mediaplayer_container);
        // Two thirds of the 320 px screen span the whole video.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a zone half an hour off the hour
        // In a zone five and a half hours off UTC, 28,125 ms shown as a local clock time would
        // carry 30 extra minutes, so the 00:28 below holds only if the time text ignores the
        // default zone; finally resets the zone.
        try {
            swipe(surface, 100, 300, 200, 300);
        } finally {
            TimeZone.setDefault(null);
        }
        // 213.3 px span 60,000 ms, which is 281.25 ms per px, so the 100 px drag from 0 seeks to
        // 28,125.
        assertEquals(28_125, player.videoView.getCurrentPosition());
        assertEquals(View.VISIBLE, player.infoDialog.getVisibility());
        assertTrue(Device.texts(player.infoDialog).contains("00:28"));
        // Seeking starts from the position at touch-down: 60 px left is 16,875 ms back, so 28,125
        // becomes 11,250.
        swipe(surface, 200, 300, 140, 300);
        assertEquals(11_250, player.videoView.getCurrentPosition());
        // 310 px would add 87,187.5 ms to 11,250, past the end, so the position stops at 60,000.
        swipe(surface, 0, 300, 310, 300);
        assertEquals(60_000, player.videoView.getCurrentPosition());

        AudioManager audio = (AudioManager) g.getSystemService(AudioManager.class);
        // Half the 470 px screen spans the whole range: right side volume, left side brightness.
        swipe(surface, 300, 300, 300, 100);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(Device.texts(player.infoDialog).contains("80%"));
        // A 100 px downward swipe on the left lowers brightness from full by 100/235, to about
        // 0.574.
        swipe(surface, 10, 100, 10, 200);
        assertEquals(1f - 100f / 235, g.getWindow().getAttributes().screenBrightness, 0.001f);

        // Once locked, the same vertical and horizontal swipes leave the volume at 12 and the
        // position at 60,000.
        player.findViewById(R.id.image_mediavideo_play).performClick();
        swipe(surface, 300, 300, 300, 400);
        swipe(surface, 100, 300, 0, 300);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(60_000, player.videoView.getCurrentPosition());
    }
}
