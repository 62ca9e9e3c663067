/*
 * Exercises MainActivity's Saved tab, toolbar menu and prompts, plus the feedback, about, webview
 * and gallery screens, through Robolectric. Each test gets freshly mounted storage and emptied
 * save folders from setUp, and most begin with main(), which takes the app past its first-run
 * storage dialog and folder picker. The private helpers act for the user (tab, click, press) and
 * read results back: started and chosen take the next launched intent, while find and shown search
 * the showing dialogs by text. config fakes a remote config fetch by loading the XML defaults and
 * laying overrides on top, and tearDown calls it with no pairs so overrides never reach the next
 * test.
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
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adfree.AppPrefs;
import app.adfree.NoAdRewardDialog;
import winter.whatsapp.statussaver.status.StatusDirs;
import winter.whatsapp.statussaver.ui.AboutActivity;
import winter.whatsapp.statussaver.ui.FeedbackActivity;
import winter.whatsapp.statussaver.ui.GalleryActivity;
import winter.whatsapp.statussaver.ui.MainActivity;
import winter.whatsapp.statussaver.ui.WebviewActivity;

/** The Saved tab, the menus, their dialogs and screens, the update and rate prompts, back and the remove-ads dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class SavedAndMenusTest {
    /**
     * Read once, so every file time from put and the faked install time share one reference point.
     */
    private static final long NOW = System.currentTimeMillis();
    /**
     * The application id, which differs from the Java package; the file provider authority and the
     * store link are built from it.
     */
    private static final String PKG = "winter.whatsapp.status.save.statussaver";
    private static final String STORE = "market://details?id=" + PKG;
    /**
     * The two folders the Saved tab lists; setUp empties both before each test.
     */
    private final String save = StatusDirs.getSavePath();
    private final String old = StatusDirs.getStatusSaverPath();

    @Before
    public void setUp() throws Exception {
        Device.mountStorage(Files.createTempDirectory("storage").toFile());
        for (String dir : new String[] {save, old}) {
            // mkdirs returning true means the folder was just made and holds nothing, so the
            // listing is skipped; otherwise files left by an earlier test are deleted.
            for (File file : new File(dir).mkdirs() ? new File[0] : new File(dir).listFiles()) {
                file.delete();
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // With no pairs this restores the bare XML defaults, undoing any override a test set.
        config();
    }

    @Test
    public void savedTabListsBothFoldersNewestFirstAndEmptyViewOpensHelp() throws Exception {
        MainActivity act = main();
        tab(act, R.id.navigation_saved);
        // With nothing saved the empty view shows, and its how-it-works link opens the same help
        // dialog that closeHelp dismisses.
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_empty).getVisibility());
        act.findViewById(R.id.tv_how_work).performClick();
        closeHelp();

        // Ages 3, 2 and 1 put a.jpg 3,000,000 ms before NOW and c.mp4 only 1,000,000 ms before it,
        // so c.mp4 is newest and lands at position 0.
        put(save, "a.jpg", 3);
        put(save, "b.jpg", 2);
        put(old, "c.mp4", 1);
        // Leaving the tab and coming back makes it reload, picking up the files written after it
        // was first shown.
        tab(act, R.id.navigation_status);
        tab(act, R.id.navigation_saved);
        assertEquals(View.GONE, act.findViewById(R.id.ll_empty).getVisibility());
        RecyclerView grid = act.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Position 0 is c.mp4 from the old folder, so its play badge proves both that the two
        // folders are merged and that they are sorted newest first.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.album_play).getVisibility());
    }

    @Test
    public void selectionSelectsAllAndDeletes() throws Exception {
        put(save, "a.jpg", 2);
        put(save, "b.mp4", 1);
        MainActivity act = main();
        tab(act, R.id.navigation_saved);
        // Nothing is selected yet, so this first delete only puts the tab into selection mode;
        // select-all then toggles between both items and none.
        click(act, R.id.action_delete);
        click(act, R.id.action_select_all);
        assertEquals(act.getString(R.string.selected, 2), title(act));
        click(act, R.id.action_select_all);
        assertEquals(act.getString(R.string.select), title(act));

        RecyclerView grid = act.findViewById(R.id.recycler_view);
        // Position 0 is b.mp4 (age 1, the newer file), so it alone is deleted and a.jpg stays.
        grid.getChildAt(0).performClick();
        click(act, R.id.action_delete);
        assertEquals(act.getString(R.string.deleted_files, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(save, "b.mp4").exists());
        assertTrue(new File(save, "a.jpg").exists());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void blankAdPositionsAndFrequenciesStillListAndOpenTheGallery() throws Exception {
        // Empty ad positions and a frequency string with spaces and a trailing separator must
        // still let the grid list and the gallery open.
        config("conf_status_album_ad_pos", "", "conf_save_album_ad_pos", "", "conf_gallery_ad_freq", "2; 4;");
        put(save, "a.jpg", 1);
        MainActivity act = main();
        tab(act, R.id.navigation_saved);
        RecyclerView grid = act.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started(act)).setup().get();
        // The gallery's title carries the position and the count, here the only item as 1/1.
        assertEquals(act.getString(R.string.saved) + "(1/1)", title(gallery));
    }

    @Test
    public void shareSendsOneUriOrSeveral() throws Exception {
        put(save, "a.jpg", 2);
        put(save, "b.mp4", 1);
        MainActivity act = main();
        tab(act, R.id.navigation_saved);
        RecyclerView grid = act.findViewById(R.id.recycler_view);
        // Position 1 is a.jpg, the older file; after the long press and the tap it is the only
        // selection, so one ACTION_SEND with a single stream goes out through a chooser.
        assertTrue(grid.getChildAt(1).performLongClick());
        Device.settle();
        grid.getChildAt(1).performClick();
        click(act, R.id.action_share_all);
        Intent one = chosen(act);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        Uri uri = one.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's file provider, not a file path.
        assertEquals(PKG + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.jpg"));

        // Adding b.mp4 makes two selected files, which switches the share to ACTION_SEND_MULTIPLE.
        grid.getChildAt(0).performClick();
        click(act, R.id.action_share_all);
        Intent several = chosen(act);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void menuItemsOpenHelpShareRateFeedbackAbout() throws Exception {
        MainActivity act = main();
        // Both items stay hidden under the default remote config.
        assertFalse(item(act, R.id.remove_ad).isVisible());
        assertFalse(item(act, R.id.action_family_apps).isVisible());

        click(act, R.id.action_help);
        closeHelp();

        click(act, R.id.action_rate);
        // The share prompt's positive button sends the invite text, built from the app name and a
        // store link carrying a referrer.
        press(shown(act.getString(R.string.rate_message_to_share)), true);
        Intent text = chosen(act);
        assertEquals(act.getString(R.string.invite_share_tips, act.getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + PKG + "&referrer=utm_source%3Duser_share"),
                text.getStringExtra(Intent.EXTRA_TEXT));

        click(act, R.id.rate_us);
        // Declining the rate dialog counts one showing and stamps the cancel time with the current
        // clock, hence the 60-second window.
        press(shown(act.getString(R.string.rate_title)), false);
        assertEquals(1, AppPrefs.getRateDialogTimes());
        assertTrue(Math.abs(System.currentTimeMillis() - AppPrefs.getLastCancelRate()) < 60_000);

        click(act, R.id.action_feedback);
        assertEquals(FeedbackActivity.class.getName(), started(act).getComponent().getClassName());
        click(act, R.id.action_about);
        assertEquals(AboutActivity.class.getName(), started(act).getComponent().getClassName());

        // With direct rating switched on, the rate item skips the dialog and opens the store link,
        // yet it still counts a second showing.
        config("menu_multi_account_url", "https://example.com/apps", "conf_direct_rateus", "true");
        click(act, R.id.rate_us);
        assertEquals(STORE, started(act).getDataString());
        assertEquals(2, AppPrefs.getRateDialogTimes());
        // The family-apps item is checked on an activity built after the override.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(item(second, R.id.action_family_apps).isVisible());
        click(second, R.id.action_family_apps);
        assertEquals("https://example.com/apps", started(second).getDataString());
    }

    @Test
    public void helpShowsAtStartOnlyOnTheFirstDayWhileNothingSaved() throws Exception {
        main();
        // With the install time left as Robolectric sets it, main() ends with no help dialog.
        assertNull(Device.dialog());

        // Marks the app as installed at NOW; with one save recorded the help still stays closed,
        // and only with zero saves does it open, which closeHelp asserts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PKG)
                .firstInstallTime = NOW;
        AppPrefs.setSavedTimes(1);
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.settle();
        assertNull(Device.dialog());

        AppPrefs.setSavedTimes(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.settle();
        closeHelp();
    }

    @Test
    public void feedbackSendsMailOnlyWithTextAndToastsWithoutMailApp() {
        FeedbackActivity act = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Button send = act.findViewById(R.id.send_button);
        // Send stays disabled until the message field has text.
        assertFalse(send.isEnabled());
        ((EditText) act.findViewById(R.id.message_input)).setText("hello");
        assertTrue(send.isEnabled());
        send.performClick();
        Intent mail = started(act);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body is the typed text, then a newline, then details that include the version
        // name.
        assertTrue(body.startsWith("hello\n") && body.contains("App version: 3.0.05.1116"));

        // Makes Robolectric fail any activity start that nothing resolves, as on a device without
        // a mail app, so the app answers with its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        send.performClick();
        assertEquals(act.getString(R.string.no_email_client_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacyPolicyInWebview() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<String> texts = Device.texts(about.getWindow().getDecorView());
        assertTrue(texts.contains(about.getString(R.string.app_name)));
        assertTrue(texts.contains(about.getString(R.string.version_fmt, "3.0.05.1116")));
        about.findViewById(R.id.about_privacy).performClick();
        Intent intent = started(about);

        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(about.getString(R.string.privacy_policy_url), shadowOf(view).getLastLoadedUrl());
        ProgressBar bar = web.findViewById(R.id.progress_bar);
        // Progress below 100 shows the bar at that value; 100 hides it as INVISIBLE, which keeps
        // its layout space.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // The toolbar's home item finishes the webview screen.
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }

    @Test
    public void updateDialogOpensTheGivenUrlAndRemembersTheVersion() throws Exception {
        // A pushed version of 30005 with a current version of 30006 triggers the prompt, and
        // force_update_to replaces the store link as its target.
        config("current_version", "30006", "push_update_version", "30005",
                "force_update_to", "https://example.com/update");
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(shown(act.getString(R.string.share_update_title)), true);
        assertEquals("https://example.com/update", started(act).getDataString());
        // Taking the update stores current_version as the ignored version.
        assertEquals(30006, AppPrefs.instance.getIgnoreVersion());
    }

    @Test
    public void updateIsOfferedOnlyForANewVersionNotIgnored() throws Exception {
        String update = RuntimeEnvironment.getApplication().getString(R.string.share_update_title);
        // Cases in order: a pushed 30004 offers nothing; 30005 is silenced while 30006 is ignored;
        // with 30005 ignored the prompt shows and, without force_update_to, opens the store link.
        config("current_version", "30006", "push_update_version", "30004");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(find(update));

        config("current_version", "30006", "push_update_version", "30005");
        AppPrefs.instance.setIgnoreVersion(30006);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(find(update));

        AppPrefs.instance.setIgnoreVersion(30005);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(shown(update), true);
        assertEquals(STORE, started(act).getDataString());
    }

    @Test
    public void ratePromptFollowsSavesLaterIntervalCapAndScore() throws Exception {
        // With 2 saves no rate prompt appears; at 3 it does, and declining it stamps the cancel
        // time.
        put(save, "a.jpg", 0);
        AppPrefs.setSavedTimes(2);
        MainActivity act = main();
        tab(act, R.id.navigation_saved);
        assertNull(find(act.getString(R.string.rate_title)));
        AppPrefs.setSavedTimes(3);
        press(rateOnSavedTab(act), false);
        long later = AppPrefs.getLastCancelRate();
        assertTrue(Math.abs(System.currentTimeMillis() - later) < 60_000);

        // Right after a cancel even 11 saves get no prompt; moving the cancel 259,201 seconds
        // (three days and one second) earlier brings it back.
        AppPrefs.setSavedTimes(11);
        assertNull(rateOnSavedTab(act));
        AppPrefs.setLastCancelRate(later - 259_201_000L);
        Dialog second = rateOnSavedTab(act);
        // Four stars and the positive button store a score of 4, open the store and raise the
        // showing count to 2.
        stars(second.getWindow().getDecorView()).setRating(4);
        press(second, true);
        assertEquals(4, AppPrefs.getRateScore());
        assertEquals(STORE, started(act).getDataString());
        assertEquals(2, AppPrefs.getRateDialogTimes());

        // With a score of 4 recorded, one showing is enough to stop the prompt; with the score
        // cleared to -1, two showings stop it and one does not.
        AppPrefs.setRateDialogTimes(1);
        assertNull(rateOnSavedTab(act));
        AppPrefs.setRateScore(-1);
        AppPrefs.setRateDialogTimes(2);
        assertNull(rateOnSavedTab(act));
        AppPrefs.setRateDialogTimes(1);
        assertNotNull(rateOnSavedTab(act));
    }

    @Test
    public void backOnStatusTabLeavesTheApp() throws Exception {
        MainActivity act = main();
        tab(act, R.id.navigation_saved);
        // The first back from the Saved tab keeps the activity; only the second back finishes it.
        act.onBackPressed();
        Device.settle();
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void noAdRewardDialogToastsWithoutVideoAndGrantsNothingOnPurchase() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shown directly; with no rewarded video available, watching fails with a toast.
        Dialog dialog = new NoAdRewardDialog(act, null).show2("album");
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_watch_video).performClick();
        Device.settle();
        assertEquals(act.getString(R.string.no_ad_reward_fail), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ll_purchase).performClick();
        assertFalse(dialog.isShowing());
        // Purchase only closes the dialog: no ad-free expiry is written (it stays 0) and no
        // activity starts.
        assertEquals(0, AppPrefs.getNoAdExpireAt());
        assertNull(started(act));
    }

    // The device and the user's part.

    private static void put(String dir, String name, int age) throws Exception {
        // Writes a 10-byte file whose time is age × 1,000,000 ms before NOW; e.g. age 2 gives NOW
        // − 2,000,000.
        Device.writeFile(new File(dir), name, 10, NOW - age * 1000_000L);
    }

    private static MainActivity main() {
        // Builds the main screen and takes it past the first run: the storage dialog's positive
        // button, then the folder picker, which must be answered.
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        press(Device.dialog(), true);
        Device.settle();
        assertTrue(Device.answerFolderPicker(act));
        // Drops the picker and other starts made during setup, so a test's started() sees only
        // intents caused by its own actions.
        shadowOf(act).clearNextStartedActivities();
        return act;
    }

    private static void press(Dialog dialog, boolean positive) {
        // button1 and button2 are the platform's positive and negative dialog buttons.
        dialog.findViewById(positive ? android.R.id.button1 : android.R.id.button2).performClick();
        Device.settle();
    }

    private static void tab(Activity act, int id) {
        act.findViewById(id).performClick();
        Device.settle();
    }

    private static MenuItem item(Activity act, int id) {
        Device.settle();
        return ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void click(Activity act, int id) {
        ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        Device.settle();
    }

    private static String title(Activity act) {
        return ((Toolbar) act.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static Intent started(Activity act) {
        // Takes the next recorded start off the queue, so each call sees a later one; it returns
        // null when none is left.
        return shadowOf(act).getNextStartedActivity();
    }

    private static Intent chosen(Activity act) {
        Intent chooser = started(act);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Unwraps the chooser to the intent the user would pick a target for.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Dialog rateOnSavedTab(MainActivity act) {
        // Switching away and back re-runs the Saved tab's entry logic, where the rate check
        // happens.
        tab(act, R.id.navigation_status);
        tab(act, R.id.navigation_saved);
        return find(act.getString(R.string.rate_title));
    }

    private static RatingBar stars(View view) {
        // Depth-first: children are searched before the view itself, and the first RatingBar found
        // is returned, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RatingBar bar = stars(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return view instanceof RatingBar ? (RatingBar) view : null;
    }

    private static void closeHelp() {
        Dialog help = Device.dialog();
        assertNotNull(help);
        // The dialog must be gone once its got-it control is tapped.
        help.findViewById(R.id.tv_got_it).performClick();
        assertFalse(help.isShowing());
    }

    private static Dialog shown(String text) {
        // The text doubles as the assertion message, naming the missing dialog.
        assertNotNull(text, find(text));
        return find(text);
    }

    private static Dialog find(String text) {
        // Robolectric keeps every dialog shown during the test, so dismissed ones are skipped and
        // the first showing match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Device.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Serves the defaults with the given key/value pairs over them, as a fetched remote config would. */
    private static void config(String... pairs) throws Exception {
        Map<String, Object> values = new HashMap<>();
        XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.remote_config_defaults);
        String key = null;
        // Walks the defaults XML: each key element's text is held until the next value element,
        // whose text is stored under that key.
        for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlPullParser.START_TAG && xml.getName().equals("key")) {
                key = xml.nextText();
            } else if (e == XmlPullParser.START_TAG && xml.getName().equals("value")) {
                values.put(key, xml.nextText());
            }
        }
        // Pairs are read as key, value, key, value; an odd count would fail on the last index.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }
}
