package winter.whatsapp.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.android.externalstorage.ExternalStorageProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The host's part in tests and in the start: shared storage, the folder picker, the clock and the screen. */
public final class Device {
    /**
     * Relative to the mounted root, below the primary:Android/media tree the picker answer grants.
     */
    public static final String STATUSES = "Android/media/com.whatsapp/WhatsApp/Media/.Statuses/";

    private Device() {
    }

    /** Serves {@code root} as the shared storage through the external-storage documents provider stand-in. */
    public static void mountStorage(File root) {
        Context ctx = RuntimeEnvironment.getApplication();
        // rootDir is static: one root for the whole test process, replaced by each mount.
        ExternalStorageProvider.rootDir = root;
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.packageName = ctx.getPackageName();
        info.name = ExternalStorageProvider.class.getName();
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        shadowOf(ctx.getPackageManager()).addOrUpdateProvider(info);
        // The PROVIDER_INTERFACE filter lets DocumentsContract and DocumentFile treat this
        // authority as a documents provider.
        shadowOf(ctx.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    /** Writes a file of {@code size} bytes at {@code path} below {@code root}, modified at {@code time}. */
    public static File writeFile(File root, String path, int size, long time) throws IOException {
        File file = new File(root, path);
        // Contents are zeros; only the size and the time matter to the app.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Set after the stream is closed, because writing moves the modified time.
        file.setLastModified(time);
        return file;
    }

    /** Answers an open folder picker as a user picking {@code primary:Android/media}; true if one was open. */
    public static boolean answerFolderPicker(Activity activity) {
        // Peeking leaves the request queued; it is consumed only once known to be the folder
        // picker.
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).peekNextStartedActivityForResult().intent;
        if (picker == null || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(picker.getAction())) {
            return false;
        }
        shadowOf(activity).getNextStartedActivityForResult();
        // Same document as BaseActivity's EXTRA_INITIAL_URI, so status document ids built below it
        // resolve.
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:Android/media");
        // The persistable flag is needed for takePersistableUriPermission in BaseActivity to
        // succeed.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        settle();
        return true;
    }

    /** Lets the main looper and the background work run for a while. */
    public static void settle() {
        // 20 rounds of 100 ms looper time plus 10 ms real sleep: 2 s on the looper clock and about
        // 200 ms of wall time for background threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever the background work posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, if it is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the shown TextViews below {@code view}, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view hides its whole subtree; empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
