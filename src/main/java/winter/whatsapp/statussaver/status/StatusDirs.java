/*
 * Finds where status files can be read and where saved copies go. StatusDirFinder.init must run
 * before finder.getInstance(); it creates the singleton, fills its source list with fixed
 * filesystem paths, adds the w4b paths only when a remote flag is set, and may replace the save
 * path from remote config. findWaStatusDir and findW4bStatusDir turn a Storage Access Framework
 * tree grant into a document URI for the status folder. They try, in turn, a cached static URI,
 * the URI stored in AppPrefs, a document id built under the granted tree, and a walk by name with
 * findFile. A hit is cached statically and in AppPrefs, and all of this state is static, so it is
 * shared across the process.
 */
package winter.whatsapp.statussaver.status;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.adfree.Analytics;
import app.adfree.AppPrefs;
import app.adfree.Logger;
import app.adfree.StatusSource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import winter.whatsapp.statussaver.WinterApp;
import winter.whatsapp.statussaver.utils.RemoteConfig;

public final class StatusDirs {
    /**
     * Assigned once in the static block below, under the external storage root.
     */
    public static final String gbWhatsAppStatusPath;
    /**
     * Null until init runs; finder.getInstance() throws while it is null.
     */
    public static StatusDirs instance;
    public static final StatusDirFinder finder = new StatusDirFinder(null);
    public static final String waSdcardPath = "/sdcard/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/";
    public static final String w4bSdcardPath = "/sdcard/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/";
    /**
     * Computed at class load from the external storage root, unlike the two literal /sdcard paths
     * above.
     */
    public static final String waStatusPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/";
    public static final String w4bStatusPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp Business/Media/.Statuses/";

    /**
     * Read from AppPrefs at class load; init() may later replace it with a remotely configured
     * path.
     */
    public static String savePath = AppPrefs.getStorePath() + "/WhatsAppStatus/";
    public static final String statusSaverPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StatusSaver/WhatsAppStatus/";

    /**
     * Cached document URI strings, null until a lookup succeeds; once set, the finder returns them
     * without checking the folder again.
     */
    public static String waUri;
    public static String w4bUri;

    /**
     * Filled by init: for each enabled package, the /sdcard media path is added first and then the
     * external storage path.
     */
    public ArrayList<StatusSource> sources = new ArrayList<StatusSource>();


    public static final class StatusDirFinder {
        public StatusDirFinder() {
        }

        /**
         * Used by the static finder field; it only delegates to the no-argument constructor.
         */
        public StatusDirFinder(DefaultConstructorMarker marker) {
            this();
        }

        public final void init() {
            // Replaces any earlier instance, so a second init call starts a fresh list instead of
            // appending duplicates.
            StatusDirs.setInstance(new StatusDirs());
            getInstance().getSources().add(new StatusSource(StatusDirs.getWaSdcardPath(), "com.whatsapp"));
            getInstance().getSources().add(new StatusSource(StatusDirs.getWaStatusPath(), "com.whatsapp"));
            // When this remote flag is false, only the two com.whatsapp sources are registered.
            boolean conf_support_w4b = RemoteConfig.INSTANCE.getBoolean("conf_support_w4b");
            if (conf_support_w4b) {
                getInstance().getSources().add(new StatusSource(StatusDirs.getW4bSdcardPath(), "com.whatsapp.w4b"));
                getInstance().getSources().add(new StatusSource(StatusDirs.getW4bStatusPath(), "com.whatsapp.w4b"));
            }
            String configuredPath = RemoteConfig.getString("conf_save_path");
            // An empty value or the literal text "null" keeps the current save path; any other
            // string replaces it as given.
            if (!TextUtils.isEmpty(configuredPath) && !Intrinsics.areEqual(configuredPath, "null")) {
                setSavePath(configuredPath);
            }
        }

        public final StatusDirs getInstance() {
            StatusDirs instance = StatusDirs.getInstance();
            if (instance != null) {
                return instance;
            }
            // This throws, so the following return is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            return null;
        }

        public final String findWaStatusDir(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Boolean isDir = null;
            // The cached URI wins over everything else, with no readability check.
            if (StatusDirs.getWaUri() != null) {
                return StatusDirs.getWaUri();
            }
            String whatsappStatusUri = AppPrefs.getWhatsappStatusUri();
            // A stored URI is reused only while it still resolves to a readable directory;
            // otherwise the lookup continues with the tree grant.
            if (whatsappStatusUri != null) {
                DocumentFile savedDoc = DocumentFile.fromTreeUri(context, Uri.parse(whatsappStatusUri));
                if (savedDoc != null && savedDoc.canRead() && savedDoc.isDirectory()) {
                    StatusDirs.setWaUri(whatsappStatusUri);
                    return StatusDirs.getWaUri();
                }
            }
            String grantPermissionUri = AppPrefs.getGrantPermissionUri();
            // Without a tree grant there is nothing to resolve, so an analytics event is logged
            // and null returned.
            if (grantPermissionUri == null) {
                Analytics.logEvent("permission_not_grant");
                return null;
            }
            Uri treeUri = Uri.parse(grantPermissionUri);
            String treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
            // The fixed relative path is appended to the tree's document id. Building the child
            // URI with buildDocumentUriUsingTree keeps it under the granted tree, so it can be
            // opened without listing each level.
            String statusId = treeDocumentId + "/com.whatsapp/WhatsApp/Media/.Statuses";
            Uri statusUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, statusId);
            DocumentFile statusDoc = DocumentFile.fromTreeUri(context, statusUri);
            Logger.getInstance().log("new statusUri " + statusUri + " treeId: " + treeDocumentId + " statusId: " + statusId);
            Logger.getInstance().log("tree doc: " + (statusDoc == null ? null : statusDoc.getUri()));
            Logger logger = Logger.getInstance();
            Boolean canRead = statusDoc == null ? null : Boolean.valueOf(statusDoc.canRead());
            if (statusDoc != null) {
                isDir = Boolean.valueOf(statusDoc.isDirectory());
            }
            logger.log("tree doc: canRead: " + canRead + " isDir: " + isDir);
            // Success is kept both statically and in AppPrefs, so later calls and later runs stop
            // at the earlier steps.
            if (statusDoc != null && statusDoc.canRead() && statusDoc.isDirectory()) {
                StatusDirs.setWaUri(statusDoc.getUri().toString());
                AppPrefs.setWhatsappStatusUri(StatusDirs.getWaUri());
                new StringBuilder().append("WA_STATUS_URI ").append((Object) StatusDirs.getWaUri());
                Logger.getInstance().log("WA_STATUS_URI " + StatusDirs.getWaUri());
                return StatusDirs.getWaUri();
            }
            // If the built document is absent or unreadable, the folder is searched for by name,
            // one level at a time from the tree root.
            DocumentFile treeDoc = DocumentFile.fromTreeUri(context, Uri.parse(grantPermissionUri));
            if (treeDoc != null && treeDoc.canRead() && treeDoc.isDirectory()) {
                // Walk down the granted tree to the status folder
                // found stays true when an earlier child is missing, so the statusDir null check
                // below is what actually rejects those cases.
                boolean found = true;
                DocumentFile statusDir = treeDoc.findFile("com.whatsapp");
                if (statusDir != null) {
                    statusDir = statusDir.findFile("WhatsApp");
                    if (statusDir != null) {
                        statusDir = statusDir.findFile("Media");
                        if (statusDir != null) {
                            statusDir = statusDir.findFile(".Statuses");
                            if (statusDir == null) {
                                found = false;
                            }
                        }
                    }
                }
                // statusDir is null whenever any level was not found, so this check rejects every
                // incomplete walk.
                if (found && statusDir != null) {
                    StatusDirs.setWaUri(statusDir.getUri().toString());
                    AppPrefs.setWhatsappStatusUri(StatusDirs.getWaUri());
                    new StringBuilder().append("WA_STATUS_URI 2 ").append(statusDir.getUri());
                    Logger.getInstance().log("WA_STATUS_URI 2 " + statusDir.getUri());
                    return StatusDirs.getWaUri();
                }
            }
            try {
                // Only logs whether the package is installed; the outcome does not change the
                // return value.
                WinterApp.appState.getAppContext().getPackageManager().getApplicationInfo("com.whatsapp", 0);
                Logger.getInstance().log("com.whatsapp installed");
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getInstance().log("com.whatsapp not installed");
            }
            // The exception is recorded, not thrown; the caller gets null.
            Exception exc = new Exception("status_no_uri");
            Logger.getInstance().recordException(exc);
            return null;
        }


        /**
         * Follows the same order as findWaStatusDir for the w4b folder. It does not log the built
         * URI or check whether the package is installed.
         */
        public final String findW4bStatusDir(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (StatusDirs.getW4bUri() != null) {
                return StatusDirs.getW4bUri();
            }
            String w4bStatusUri = AppPrefs.getW4bStatusUri();
            if (w4bStatusUri != null) {
                DocumentFile savedDoc = DocumentFile.fromTreeUri(context, Uri.parse(w4bStatusUri));
                if (savedDoc != null && savedDoc.canRead() && savedDoc.isDirectory()) {
                    StatusDirs.setW4bUri(w4bStatusUri);
                    return StatusDirs.getW4bUri();
                }
            }
            String grantPermissionUri = AppPrefs.getGrantPermissionUri();
            // Returns null here without logging an analytics event.
            if (grantPermissionUri == null) {
                return null;
            }
            Uri treeUri = Uri.parse(grantPermissionUri);
            String treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
            String statusId = treeDocumentId + "/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses";
            Uri statusUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, statusId);
            new StringBuilder().append("new w4buri ").append(statusUri).append(" treeId: ").append(treeDocumentId).append(" statusId: ").append(statusId);
            DocumentFile statusDoc = DocumentFile.fromTreeUri(context, statusUri);
            // Success is cached statically and persisted to AppPrefs, as in the other lookup.
            if (statusDoc != null && statusDoc.canRead() && statusDoc.isDirectory()) {
                StatusDirs.setW4bUri(statusDoc.getUri().toString());
                AppPrefs.setW4bStatusUri(StatusDirs.getW4bUri());
                new StringBuilder().append("W4B_STATUS_URI ").append((Object) StatusDirs.getW4bUri());
                return StatusDirs.getW4bUri();
            }
            DocumentFile treeDoc = DocumentFile.fromTreeUri(context, Uri.parse(grantPermissionUri));
            if (treeDoc != null && treeDoc.canRead() && treeDoc.isDirectory()) {
                // Walk down the granted tree to the status folder
                boolean found = true;
                DocumentFile statusDir = treeDoc.findFile("com.whatsapp.w4b");
                if (statusDir != null) {
                    statusDir = statusDir.findFile("WhatsApp Business");
                    if (statusDir != null) {
                        statusDir = statusDir.findFile("Media");
                        if (statusDir != null) {
                            statusDir = statusDir.findFile(".Statuses");
                            if (statusDir == null) {
                                found = false;
                            }
                        }
                    }
                }
                // The walk only succeeds when every level exists; the null check rules out an
                // earlier missing level.
                if (found && statusDir != null) {
                    StatusDirs.setW4bUri(statusDir.getUri().toString());
                    AppPrefs.setW4bStatusUri(StatusDirs.getW4bUri());
                    new StringBuilder().append("W4B_STATUS_URI 2 ").append(statusDir.getUri());
                    Logger.getInstance().log("W4B_STATUS_URI 2 " + statusDir.getUri());
                    return StatusDirs.getW4bUri();
                }
                // Reached only when the walk fails. w4bUri is still null here, because a non-null
                // value would have been returned on entry, so null is returned without the
                // analytics event.
                return StatusDirs.getW4bUri();
            }
            // Reached only when the granted tree root itself is missing, unreadable or not a
            // directory.
            Analytics.logEvent("status_no_uri_w4b");
            return null;
        }

        public final String getSavePath() {
            return StatusDirs.getSavePath();
        }

        public final String getStatusSaverPath() {
            return StatusDirs.getStatusSaverPath();
        }

        /**
         * Writes the shared static, so the new path applies to every later getSavePath call in the
         * process.
         */
        public final void setSavePath(String path) {
            Intrinsics.checkNotNullParameter(path, "<set-?>");
            StatusDirs.setSavePath(path);
        }

    }

    static {
        // Runs once at class load, so the path reflects the external storage root at that moment.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GBWhatsApp/Media/.Statuses/";
        gbWhatsAppStatusPath = path;
    }


    public static final StatusDirs getInstance() {
        return instance;
    }

    public static final void setInstance(StatusDirs statusDirs) {
        instance = statusDirs;
    }

    public static final String getWaSdcardPath() {
        return waSdcardPath;
    }

    public static final String getW4bSdcardPath() {
        return w4bSdcardPath;
    }

    public static final String getWaStatusPath() {
        return waStatusPath;
    }

    public static final String getW4bStatusPath() {
        return w4bStatusPath;
    }

    public final ArrayList<StatusSource> getSources() {
        return this.sources;
    }

    public static final String getSavePath() {
        return savePath;
    }

    public static final String getStatusSaverPath() {
        return statusSaverPath;
    }

    public static final String getWaUri() {
        return waUri;
    }

    public static final void setWaUri(String uri) {
        waUri = uri;
    }

    public static final String getW4bUri() {
        return w4bUri;
    }

    public static final void setW4bUri(String uri) {
        w4bUri = uri;
    }

    public static final void setSavePath(String path) {
        savePath = path;
    }
}
