/*
 * Covers MainActivity's Status tab from a fresh start: asking for folder access through the system
 * tree picker, listing statuses from both status folders, filtering by kind, saving and deleting a
 * selection, and the lower-level StatusDirs finder and UriDataSource. setUp mounts a new temp
 * folder as storage and clears the StatusDirs URI cache. start builds the activity and keeps its
 * controller, which pick needs to walk the lifecycle the way the system does around a picker
 * result. Loading runs in the background, so tests poll with await before asserting, and cell lays
 * the grid out so that view holders exist.
 */
package winter.whatsapp.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.adfree.AppPrefs;
import winter.whatsapp.statussaver.model.FilesInfo;
import winter.whatsapp.statussaver.model.UriDataSource;
import winter.whatsapp.statussaver.status.StatusDirs;
import winter.whatsapp.statussaver.ui.FeedbackActivity;
import winter.whatsapp.statussaver.ui.MainActivity;

/** The Status tab from the app's start: folder access, listing, filter, save and delete of statuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class StatusTabTest {
    /**
     * A second status folder beside Device.STATUSES; files in both are listed together.
     */
    private static final String W4B = "Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/";
    /**
     * The tree a user grants by picking Android/media on primary storage; the manual grants below
     * use the same tree.
     */
    private static final Uri TREE =
            DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:Android/media");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    /**
     * Kept so tests can pause, stop and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity act;

    @Before
    public void setUp() throws IOException {
        root = tmp.newFolder("storage");
        Device.mountStorage(root);
        StatusDirs.setWaUri(null); // a static cache: would outlive the test's storage
        StatusDirs.setW4bUri(null);
    }

    @Test
    public void storageAccessIsAskedUntilAFolderIsGranted() throws IOException {
        Device.writeFile(root, Device.STATUSES + "a.jpg", 10, 1000);
        start();
        // On a fresh start exactly one permission dialog shows; allowing it opens the tree picker
        // at Android/media.
        assertEquals(1, permissionDialogs());
        allow();
        Intent picker = shadowOf(act).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        assertEquals(DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:Android/media"),
                picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));

        // Cancelling the picker brings the dialog back, with still just one showing.
        pick(Activity.RESULT_CANCELED, null);
        assertEquals(1, permissionDialogs());

        allow();
        // A granted tree with the persistable flag is stored in prefs and kept as a persisted read
        // and write permission.
        pick(Activity.RESULT_OK, new Intent().setData(TREE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        await(() -> grid().getAdapter().getItemCount() == 1);
        assertEquals(0, permissionDialogs());
        assertEquals(TREE.toString(), AppPrefs.getGrantPermissionUri());
        assertTrue(act.getContentResolver().getPersistedUriPermissions().stream()
                .anyMatch(p -> p.getUri().equals(TREE) && p.isReadPermission() && p.isWritePermission()));
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    @Test
    public void statusTabListsBothFoldersNewestFirstOrShowsTheEmptyView() throws IOException {
        File old = Device.writeFile(root, Device.STATUSES + "old.jpg", 10, 1000_000);
        File video = Device.writeFile(root, Device.STATUSES + "new.mp4", 20, 3000_000);
        // .nomedia and note.txt are not media and stay out of the grid.
        Device.writeFile(root, Device.STATUSES + ".nomedia", 0, 4000_000);
        Device.writeFile(root, Device.STATUSES + "note.txt", 5, 4000_000);
        // By time the order is new.mp4 (3,000,000), biz.jpg (2,000,000), old.jpg (1,000,000), so
        // only position 0 is a video.
        File biz = Device.writeFile(root, W4B + "biz.jpg", 30, 2000_000);
        RecyclerView grid = startGranted(3);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.album_play).getVisibility());
        assertEquals(View.GONE, cell(1).findViewById(R.id.album_play).getVisibility());
        assertEquals(View.GONE, cell(2).findViewById(R.id.album_play).getVisibility());
        ImageView thumb = cell(1).findViewById(R.id.album_thumb);
        // Thumbnails load asynchronously, so the test waits for the drawable.
        await(() -> thumb.getDrawable() != null);
        assertNotNull(thumb.getDrawable());
        assertEquals(View.GONE, act.findViewById(R.id.empty_view).getVisibility());

        assertTrue(old.delete() && video.delete() && biz.delete());
        // Pause and resume reload the folders, now empty, so the empty view appears with the
        // reload text.
        controller.pause().resume();
        await(() -> act.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, act.findViewById(R.id.empty_view).getVisibility());
        assertEquals(act.getString(R.string.reload_status),
                ((TextView) act.findViewById(R.id.empty_view_text)).getText().toString());
        // The tips link under the empty view opens the feedback screen.
        act.findViewById(R.id.empty_view_tips).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterReloadsOnlyTheChosenKind() throws IOException {
        Device.writeFile(root, Device.STATUSES + "a.jpg", 10, 1000_000);
        Device.writeFile(root, Device.STATUSES + "b.mp4", 20, 2000_000);
        RecyclerView grid = startGranted(2);
        assertEquals(R.drawable.ic_filter_all, filterIcon());

        shadowOf(act).clickMenuItem(R.id.action_filter_type);
        ListView choices = ((AlertDialog) Device.dialog()).getListView();
        String videos = act.getString(R.string.filter_videos);
        // Picks the videos entry by its text rather than its index, so the order of the choices
        // does not matter.
        for (int i = 0; i < choices.getCount(); i++) {
            if (videos.equals(choices.getItemAtPosition(i).toString())) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        // Only b.mp4 remains, and the toolbar's filter icon switches to the videos one.
        await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.album_play).getVisibility());
        assertEquals(R.drawable.ic_filter_videos, filterIcon());
    }

    @Test
    public void saveCopiesTheSelectionCountsItAndOffersAutoSaveOnly() throws IOException {
        Device.writeFile(root, Device.STATUSES + "a.jpg", 10, 1000_000);
        Device.writeFile(root, Device.STATUSES + "b.mp4", 20, 2000_000);
        startGranted(2);
        AppPrefs.setSavedTimes(10); // past the auto-save and the share gates

        // A long press enters selection with nothing selected yet; the title reads select until
        // cells are tapped.
        cell(0).performLongClick();
        assertEquals(act.getString(R.string.select), title());
        cell(0).performClick();
        cell(1).performClick();
        assertEquals(act.getString(R.string.selected, 2), title());
        // With everything selected, the all button clears the selection; pressed again, it selects
        // both.
        shadowOf(act).clickMenuItem(R.id.alb_all_but);
        assertEquals(act.getString(R.string.select), title());
        shadowOf(act).clickMenuItem(R.id.alb_all_but);
        assertEquals(act.getString(R.string.selected, 2), title());

        // A snapshot of the shown-dialog count, so exactly one new dialog can be asserted after
        // saving.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(act).clickMenuItem(R.id.alb_save_but);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The copies keep their byte sizes, 10 and 20, under the save path.
        assertEquals(10, new File(StatusDirs.getSavePath() + "a.jpg").length());
        assertEquals(20, new File(StatusDirs.getSavePath() + "b.mp4").length());
        assertEquals(act.getString(R.string.save_success, 2), ShadowToast.getTextOfLatestToast());
        // The count rises by one per save action, not per file: two files take it from 10 to 11.
        assertEquals(11, AppPrefs.getSavedTimes());
        // Saving marks the Saved tab with a new badge.
        assertNotNull(act.findViewById(R.id.navigation_saved).findViewById(R.id.iv_new));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView())
                .contains(act.getString(R.string.pop_auto_save_content_v2)));

        // A status gone before it is copied is not counted as saved.
        Device.dialog().dismiss();
        // a.jpg is deleted from the source after it was listed, so only b.mp4 is copied and the
        // toast reports 1.
        assertTrue(new File(root, Device.STATUSES + "a.jpg").delete());
        cell(0).performLongClick();
        shadowOf(act).clickMenuItem(R.id.alb_all_but);
        // Clears the last toast so that await waits for the one from this save.
        ShadowToast.reset();
        shadowOf(act).clickMenuItem(R.id.alb_save_but);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(act.getString(R.string.save_success, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(12, AppPrefs.getSavedTimes());
    }

    @Test
    public void deleteRemovesTheSelectionFromStorageGridAndList() throws IOException {
        File older = Device.writeFile(root, Device.STATUSES + "a.jpg", 10, 1000_000);
        File newer = Device.writeFile(root, Device.STATUSES + "b.mp4", 20, 2000_000);
        RecyclerView grid = startGranted(2);

        cell(0).performLongClick();
        cell(0).performClick();
        // Position 0 is b.mp4, the newer file, so it is the one removed from storage.
        shadowOf(act).clickMenuItem(R.id.alb_del_but);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(act.getString(R.string.delete_success, 1), ShadowToast.getTextOfLatestToast());

        // "all" toggles against the list: it must have shrunk with the grid.
        cell(0).performLongClick();
        shadowOf(act).clickMenuItem(R.id.alb_all_but);
        assertEquals(act.getString(R.string.selected, 1), title());
        shadowOf(act).clickMenuItem(R.id.alb_all_but);
        assertEquals(act.getString(R.string.select), title());
    }

    @Test
    public void findWaStatusDirTakesStoredThenBuiltUriAndNothingWithoutAGrant() throws IOException {
        Device.writeFile(root, Device.STATUSES + "a.jpg", 10, 1000);
        Device.writeFile(root, "Android/media/elsewhere/a.jpg", 10, 1000);
        start();
        StatusDirs.StatusDirFinder finder = StatusDirs.finder;
        // Without a persisted grant the finder returns null, even though the folder exists.
        assertNull(finder.findWaStatusDir(act));

        act.getContentResolver().takePersistableUriPermission(TREE, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppPrefs.setGrantPermissionUri(TREE.toString());
        String built = DocumentsContract.buildDocumentUriUsingTree(TREE,
                "primary:Android/media/com.whatsapp/WhatsApp/Media/.Statuses").toString();
        // A stored URI that points to a missing document is dropped: the finder builds the
        // statuses URI from the granted tree and stores that instead.
        AppPrefs.setWhatsappStatusUri(built.replace("com.whatsapp%2FWhatsApp%2FMedia%2F.Statuses", "gone"));
        assertEquals(built, finder.findWaStatusDir(act));
        assertEquals(built, AppPrefs.getWhatsappStatusUri());

        // Clears the static cache so that the next call consults prefs again.
        StatusDirs.setWaUri(null);
        String stored = built.replace("com.whatsapp%2FWhatsApp%2FMedia%2F.Statuses", "elsewhere");
        AppPrefs.setWhatsappStatusUri(stored);
        // A stored URI whose document exists, here the elsewhere folder, is returned as it is.
        assertEquals(stored, finder.findWaStatusDir(act));
    }

    @Test
    public void uriDataSourceFiltersMarksSavedAndSortsNewestFirst() throws IOException {
        Device.writeFile(root, Device.STATUSES + "old.jpg", 10, 1000_000);
        Device.writeFile(root, Device.STATUSES + "mid.mp4", 20, 2000_000);
        Device.writeFile(root, Device.STATUSES + "new.jpg", 30, 3000_000);
        start();
        Device.writeFile(new File(StatusDirs.getSavePath()), "old.jpg", 10, 1);
        Device.writeFile(new File(StatusDirs.getSavePath()), "new.jpg", 29, 1);
        String dir = DocumentsContract.buildDocumentUriUsingTree(TREE,
                "primary:Android/media/com.whatsapp/WhatsApp/Media/.Statuses").toString();
        act.getContentResolver().takePersistableUriPermission(TREE, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The same folder passed twice yields three items, not six.
        List<FilesInfo> all = UriDataSource.create(List.of(dir, dir)).load(0).blockingGet();
        assertEquals(List.of("new.jpg", "mid.mp4", "old.jpg"), all.stream().map(f -> f.fileName).toList());
        // Only old.jpg counts as saved: its copy matches at 10 bytes, while new.jpg's copy is 29
        // bytes against 30.
        assertEquals(List.of(0, 0, 1), all.stream().map(f -> f.savedFlag).toList());
        // load(1) keeps only images and load(2) only videos; load(0) kept both.
        assertEquals(List.of("new.jpg", "old.jpg"),
                UriDataSource.create(List.of(dir)).load(1).blockingGet().stream().map(f -> f.displayName).toList());
        assertEquals(List.of("mid.mp4"),
                UriDataSource.create(List.of(dir)).load(2).blockingGet().stream().map(f -> f.displayName).toList());
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        Device.settle();
    }

    /** Starts the app's main screen and grants the folder through its dialog and the picker. */
    private RecyclerView startGranted(int statuses) {
        start();
        allow();
        assertTrue(Device.answerFolderPicker(act));
        await(() -> grid().getAdapter().getItemCount() == statuses);
        return grid();
    }

    /** Answers the open picker as the system does: the caller is stopped, gets the result, then resumes. */
    private void pick(int resultCode, Intent data) {
        // The picker intent is taken off the queue, so a second pick needs a new picker start.
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        // The system stops the caller while the picker is in front; restart, then the result, then
        // resume is the order in which the answer arrives.
        controller.pause().stop().restart();
        shadowOf(act).receiveResult(picker, resultCode, data);
        controller.resume();
        Device.settle();
    }

    /** Lets the app run until {@code done} holds (its background work takes real time), at most ~20 s. */
    private static void await(java.util.function.BooleanSupplier done) {
        // Each round settles once and checks again; a condition still false after 100 rounds just
        // falls through to the caller's assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Device.settle();
        }
    }

    private void allow() {
        Device.dialog().findViewById(android.R.id.button1).performClick();
        Device.settle();
    }

    private long permissionDialogs() {
        String title = act.getString(R.string.permission_dialog_title);
        // Only showing dialogs whose texts include the permission title are counted, so dismissed
        // ones from earlier rounds do not add up.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .filter(d -> Device.texts(d.getWindow().getDecorView()).contains(title)).count();
    }

    private RecyclerView grid() {
        return act.findViewById(R.id.recycler_view);
    }

    private View cell(int pos) {
        // Lays the grid out at 480×800 so that view holders exist for the first positions;
        // findViewHolderForAdapterPosition has none for a position that was not laid out.
        grid().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid().layout(0, 0, 480, 800);
        return grid().findViewHolderForAdapterPosition(pos).itemView;
    }

    private String title() {
        return act.getBinding().toolbarLayout.toolbar.getTitle().toString();
    }

    private int filterIcon() {
        // Robolectric's drawable shadow records the resource id the icon was created from, which
        // is then compared with the filter drawables.
        return shadowOf(act.getBinding().toolbarLayout.toolbar.getMenu().findItem(R.id.action_filter_type).getIcon())
                .getCreatedFromResId();
    }
}
