/*
 * Watches one status directory with a FileObserver and reports each new image or video file to a
 * single optional listener. The constructor builds the observer for the given path and event mask;
 * start and stop begin and end watching on that same observer. FileObserver delivers events on its
 * own background thread, so listener callbacks do not run on the main thread.
 */
package winter.whatsapp.statussaver.status;

import android.os.FileObserver;

import app.adfree.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public final class StatusWatcher {
    /**
     * Holds at most one listener; setListener replaces any earlier one.
     */
    public StatusListener listener;
    public FileObserver observer;
    public String path;
    public String packageName;
    public ArrayList<String> events;
    public final int eventMask;

    public final void setListener(StatusListener statusListener) {
        Intrinsics.checkNotNullParameter(statusListener, "listener");
        this.listener = statusListener;
    }

    public final void clearListener(StatusListener statusListener) {
        Intrinsics.checkNotNullParameter(statusListener, "listener");
        // Clears only if the same listener is still registered, so an older caller cannot remove a
        // newer listener.
        if (Intrinsics.areEqual(this.listener, statusListener)) {
            this.listener = null;
        }
    }

    public final void start() {
        FileObserver fileObserver = this.observer;
        String watchPath = path;
        new StringBuilder().append("startWatching ").append(watchPath);
        fileObserver.startWatching();
    }

    public final void stop() {
        this.observer.stopWatching();
    }

    /**
     * Static accessor the anonymous observer uses to read the current listener.
     */
    public static final StatusListener getListener(StatusWatcher statusWatcher) {
        return statusWatcher.listener;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public StatusWatcher(String mPath, String pkg) {
        Intrinsics.checkNotNullParameter(mPath, "mPath");
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        this.path = mPath;
        this.packageName = pkg;
        this.events = new ArrayList<>();
        // A file written in place can raise CREATE and then CLOSE_WRITE, so the listener may be
        // told about the same file more than once.
        this.eventMask = FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.CREATE;
        String watchPath = path;
        this.observer = new FileObserver(watchPath, this.eventMask) {
            @Override
            public void onEvent(int event, String eventPath) {
                StringBuilder stringBuilder = new StringBuilder().append("Status ").append(event).append(" ").append(eventPath);
               // FileObserver passes a null path for events on the watched directory itself; those
               // are ignored.
               if (eventPath == null) return;

               File file = new File(eventPath);
               // eventPath is relative to the watched directory, so it is joined to path, which
               // needs a trailing separator. Example: ".../.Statuses/" + "a.jpg".
               if (!file.exists()) file = new File(StatusWatcher.this.getPath() + eventPath);
               // Video is checked before image; a file that is neither is ignored.
               if (AppUtils.INSTANCE.isVideoFile(file)) {
                   // The listener is read when each event arrives, so setListener and
                   // clearListener affect the next event.
                   StatusListener statusListener = StatusWatcher.getListener(StatusWatcher.this);
                   if (statusListener != null)
                       statusListener.onVideoFound(file.getAbsolutePath(), file.getName());
               }
               else if (AppUtils.INSTANCE.isImageFile(file)) {
                   StatusListener statusListener = StatusWatcher.getListener(StatusWatcher.this);
                   if (statusListener != null)
                       statusListener.onImageFound(file.getAbsolutePath(), file.getName());
               }
                return;
            }
        };
    }

    public interface StatusListener {
        public void onImageFound(String path, String name);

        public void onVideoFound(String path, String name);
    }
}
