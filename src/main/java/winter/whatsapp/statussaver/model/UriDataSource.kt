/*
 * Walks the direct children of each document tree URI and keeps the image and video files that
 * match the filter. Each kept file is marked as saved when the save folder already holds a file
 * with the same name and the same byte length. The result comes back as one sorted list. The work
 * sits in a Single callable, so it runs on whichever scheduler the subscriber picks.
 */
package winter.whatsapp.statussaver.model

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.adfree.StreamCopier
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.util.Collections
import winter.whatsapp.statussaver.WinterApp
import winter.whatsapp.statussaver.status.StatusDirs

/**
 * Lists the images and videos of status folders given as document URIs (API 30 and later).
 */
class UriDataSource(private val uris: List<String>) {

    /**
     * filter: 0 all, 1 images, 2 videos. The list is newest first, one entry per document URI.
     */
    fun load(filter: Int): Single<List<FilesInfo>> = Single.fromCallable<List<FilesInfo>> {
        val context = WinterApp.getAppContext()
        val list = ArrayList<FilesInfo>()
        for (uri in uris) {
            // A URI that is not a readable tree, or whose listing comes back null, is skipped so
            // the other URIs still load.
            val children = DocumentFile.fromTreeUri(context, Uri.parse(uri))?.listFiles() ?: continue
            for (child in children) {
                val name = child.name ?: continue
                // Only the top level of each tree is read: subfolders and dot-prefixed names such
                // as ".nomedia" are dropped.
                if (child.isDirectory || name.startsWith(".")) continue
                val image = StreamCopier.isImage(name)
                val video = StreamCopier.isVideo(name)
                // Example: with filter 1, "a.mp4" has image false and is skipped; any filter other
                // than 1 or 2 keeps both kinds.
                if ((!image && !video) || (filter == 1 && !image) || (filter == 2 && !video)) continue
                val size = child.length()
                val saved = File(StatusDirs.getSavePath() + name)
                // A same-named file in the save folder with a different length gives 0, so an
                // incomplete earlier copy does not count as saved.
                val savedFlag = if (saved.exists() && saved.length() == size) 1 else 0
                val info = FilesInfo(name, child.uri.toString(), size, child.lastModified(), name, savedFlag)
                // Duplicates are detected through FilesInfo equality, using a linear scan of the
                // list for each entry.
                if (!list.contains(info)) list.add(info)
            }
        }
        // The final order comes from FilesInfo's own compareTo.
        Collections.sort(list)
        list
    }

    companion object {
        @JvmStatic
        fun create(uris: List<String>): UriDataSource = UriDataSource(uris)
    }
}
