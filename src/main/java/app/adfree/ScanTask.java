/*
 * Holds a list of folder paths and, once load is subscribed, reads each folder, keeping visible
 * image and video files that match the filter. Each entry records whether a same-named file of
 * equal length already sits in the save folder. The combined list of all folders is then sorted by
 * FilesInfo's natural order.
 */
package app.adfree;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import winter.whatsapp.statussaver.model.FilesInfo;
import winter.whatsapp.statussaver.status.StatusDirs;

/**
 * Lists the images and videos of plain folders (before API 30, and the save folder).
 */
public final class ScanTask {
    private final List<String> dirs;

    private ScanTask(List<String> dirs) {
        this.dirs = dirs;
    }

    public static ScanTask create(List<String> dirs) {
        return new ScanTask(dirs);
    }

    /**
     * filter: 0 all, 1 images, 2 videos. The list is newest first, one entry per path.
     */
    public Single<List<FilesInfo>> load(int filter) {
        // Nothing is read until subscription, the scan runs on whatever scheduler the caller
        // subscribes on, and a thrown exception reaches onError.
        return Single.fromCallable(() -> scan(filter));
    }

    private List<FilesInfo> scan(int filter) {
        List<FilesInfo> list = new ArrayList<>();
        for (String dir : dirs) {
            // Null for a missing or unreadable folder.
            File[] files = new File(dir).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName();
                // Skips subfolders and dot-prefixed hidden files.
                if (!file.isFile() || name.startsWith(".")) {
                    continue;
                }
                String path = file.getAbsolutePath();
                boolean image = StreamCopier.isImage(path);
                boolean video = StreamCopier.isVideo(path);
                // Filter values other than 1 or 2 behave like 0 and keep both kinds; files that
                // are neither image nor video are always dropped.
                if ((!image && !video) || (filter == 1 && !image) || (filter == 2 && !video)) {
                    continue;
                }
                long size = file.length();
                // getSavePath is joined to the name directly, so it is expected to end with a
                // separator.
                File saved = new File(StatusDirs.getSavePath() + name);
                // A 2048-byte status with a 2048-byte saved copy gets 1; a 1000-byte copy of the
                // same name gets 0.
                int savedFlag = saved.exists() && saved.length() == size ? 1 : 0;
                FilesInfo info = new FilesInfo(name, path, size, file.lastModified(), name, savedFlag);
                // contains relies on FilesInfo.equals and scans the list each time, so the cost
                // grows quadratically with the number of files.
                if (!list.contains(info)) {
                    list.add(info);
                }
            }
        }
        Collections.sort(list);
        return list;
    }
}
