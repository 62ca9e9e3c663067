/*
 * Maps file names to a lowercased dot-suffix, a MIME type and a coarse category ("pic", "video" or
 * "other") by a linear search of extensionTable, and copies an input stream into a file through a
 * temporary sibling file. Every lookup takes the text from the last dot of the final path element,
 * so "/a/b.tar.gz" gives ".gz", and a name with no dot gets its method's default. getCategory,
 * getMimeType and isCategory scan rows in order and stop at the first match, and isImage and
 * isVideo are thin tests on getCategory. All state is static and is filled once in the static
 * initializer.
 */
package app.adfree;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public abstract class StreamCopier {
    /**
     * Each row is {suffix with its leading dot, MIME type, category}. The suffixes are lowercase
     * so they can equal the lowercased lookup keys. Row order matters: ".xml" appears twice, and
     * every scan stops at the first of those rows, "text/xml".
     */
    public static final String[][] extensionTable;
    /**
     * Date-time pattern of two CRLF line breaks, then year-month-day hours:minutes:seconds, a
     * literal dot and the RFC 822 zone (Z), then " : "; SimpleDateFormat copies the non-letter
     * characters literally.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("\r\n\r\nyyyy-MM-dd HH:mm:ss.Z : ");
    /**
     * Suffix-to-MIME map filled in the static block and kept apart from extensionTable. For some
     * suffixes, such as ".rar", ".wmv" and ".xml", it holds a different type than the table's
     * first matching row, so the two sources are not interchangeable.
     */
    public static final HashMap mimeByExtension;

    static {
        // Lookups compare with String.equals against a lowercased suffix, so a new row must use a
        // lowercase suffix with its leading dot, or it will never match.
        extensionTable = new String[][] { new String[] { ".3gp", "video/3gpp", "video" }, new String[] {
                ".3gpp", "video/3gpp", "video" }, new String[] { ".aiff", "audio/x-aiff", "other" }, new String[] {
                ".apk", "application/vnd.android.package-archive", "other" }, new String[] { ".apk.1",
                "application/vnd.android.package-archive", "other" }, new String[] { ".asf", "video/x-ms-asf", "video" }, new String[] {
                ".au", "audio/basic", "other" }, new String[] { ".avi", "video/x-msvideo", "video" }, new String[] {
                ".bin", "application/octet-stream", "other" }, new String[] { ".bmp", "image/bmp", "pic" }, new String[] {
                ".c", "text/plain", "other" }, new String[] { ".class", "application/octet-stream", "other" }, new String[] {
                ".conf", "text/plain", "other" }, new String[] { ".cpp", "text/plain", "other" }, new String[] {
                ".doc", "application/msword", "other" }, new String[] { ".docx",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "other" }, new String[] {
                ".dot", "application/msword", "other" }, new String[] { ".dotx",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.template", "other" }, new String[] {
                ".exe", "application/octet-stream", "other" }, new String[] { ".flv", "video/x-flv", "video" }, new String[] {
                ".gif", "image/gif", "pic" }, new String[] { ".psd", "image/psd", "pic" }, new String[] { ".raf",
                "image/x-fuji-raf", "pic" }, new String[] { ".nef", "image/x-nikon-nef", "pic" }, new String[] { ".kdc",
                "image/kdc", "pic" }, new String[] { ".orf", "image/x-olympus-orf", "pic" }, new String[] { ".dng", "image/dng",
                "pic" }, new String[] { ".arw", "image/arw", "pic" }, new String[] { ".webp", "image/webp", "pic" }, new String[] {
                ".gtar", "application/x-gtar", "other" }, new String[] { ".gz", "application/x-gzip", "other" }, new String[] {
                ".h", "text/plain", "other" }, new String[] { ".htm", "text/html", "other" }, new String[] { ".html",
                "text/html", "other" }, new String[] { ".mht", "text/html", "other" }, new String[] { ".jar",
                "application/java-archive", "other" }, new String[] { ".java", "text/plain", "other" }, new String[] {
                ".jpeg", "image/jpeg", "pic" }, new String[] { ".jpg", "image/jpeg", "pic" }, new String[] { ".js",
                "application/x-javascript", "other" }, new String[] { ".log", "text/plain", "other" }, new String[] {
                ".m3u", "audio/x-mpegurl", "other" }, new String[] { ".m4a", "audio/mp4a-latm", "other" }, new String[] {
                ".m4b", "audio/mp4a-latm", "other" }, new String[] { ".m4p", "audio/mp4a-latm", "other" }, new String[] {
                ".m4u", "video/vnd.mpegurl", "video" }, new String[] { ".m4v", "video/x-m4v", "video" }, new String[] {
                ".mid", "audio/midi", "other" }, new String[] { ".midi", "audio/midi", "other" }, new String[] { ".mp1",
                "audio/mp1", "other" }, new String[] { ".ra", "audio/x-realaudio", "other" }, new String[] { ".ram",
                "audio/x-pn-realaudio", "other" }, new String[] { ".ape", "audio/ape", "other" }, new String[] { ".aac",
                "audio/aac", "other" }, new String[] { ".aif", "audio/aiff", "other" }, new String[] { ".cda", "audio/cda",
                "other" }, new String[] { ".flac", "audio/flac", "other" }, new String[] { ".mov", "video/quicktime", "video" }, new String[] {
                ".mp2", "audio/x-mpeg", "other" }, new String[] { ".mp3", "audio/x-mpeg", "other" }, new String[] { ".mp4",
                "video/mp4", "video" }, new String[] { ".webm", "video/webm", "video" }, new String[] { ".ts", "video/MP2T",
                "video" }, new String[] { ".rm", "video/rm", "video" }, new String[] { ".f4v", "video/f4v", "video" }, new String[] {
                ".3g2", "video/3gpp2", "video" }, new String[] { ".navi", "video/navi", "video" }, new String[] { ".mkv",
                "video/mkv", "video" }, new String[] { ".mpc", "application/vnd.mpohun.certificate", "other" }, new String[] {
                ".mpe", "video/mpeg", "video" }, new String[] { ".mpeg", "video/mpeg", "video" }, new String[] { ".mpg",
                "video/mpeg", "video" }, new String[] { ".mpg4", "video/mp4", "video" }, new String[] { ".mpga", "audio/mpeg",
                "other" }, new String[] { ".msg", "application/vnd.ms-outlook", "other" }, new String[] { ".ogg", "audio/ogg",
                "other" }, new String[] { ".pdf", "application/pdf", "other" }, new String[] { ".png", "image/png", "pic" }, new String[] {
                ".pps", "application/vnd.ms-powerpoint", "other" }, new String[] { ".ppt", "application/vnd.ms-powerpoint",
                "other" }, new String[] { ".pptx",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", "other" }, new String[] { ".prop",
                "text/plain", "other" }, new String[] { ".rar", "application/rar", "other" }, new String[] { ".rc", "text/plain",
                "other" }, new String[] { ".rmvb", "application/vnd.rn-realmedia-vbr", "video" }, new String[] { ".rtf",
                "application/rtf", "other" }, new String[] { ".sh", "text/plain", "other" }, new String[] { ".tar",
                "application/x-tar", "other" }, new String[] { ".tif", "image/tiff", "pic" }, new String[] { ".tiff",
                "image/tiff", "pic" }, new String[] { ".tgz", "application/x-compressed", "other" }, new String[] { ".txt",
                "text/plain", "other" }, new String[] { ".v", "video/*", "video" }, new String[] { ".wmv", "video/x-ms-wmv",
                "video" }, new String[] { ".wav", "audio/x-wav", "other" }, new String[] { ".wma", "audio/x-ms-wma", "other" }, new String[] {
                ".wps", "application/vnd.ms-works", "other" }, new String[] { ".xls", "application/vnd.ms-excel", "other" }, new String[] {
                ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "other" }, new String[] {
                ".xml", "text/xml", "other" }, new String[] { ".xml", "text/plain", "other" }, new String[] { ".z",
                "application/x-compress", "other" }, new String[] { ".zip", "application/zip", "other" }, new String[] {
                ".7z", "application/x-7z-compressed", "other" }, new String[] { ".cab",
                "application/vnd.ms-cab-compressed", "other" }, new String[] { ".vob", "video/x-ms-vob", "video" }, new String[] {
                "", "*/*", "other" } };

        // HashMap.put replaces any earlier value for the same key, so a later put for a suffix
        // would win here, unlike the first-match rule used for extensionTable.
        mimeByExtension = new HashMap();
        StreamCopier.mimeByExtension.put(".3gp", "video/3gpp");
        StreamCopier.mimeByExtension.put(".apk", "application/vnd.android.package-archive");
        StreamCopier.mimeByExtension.put(".asf", "video/x-ms-asf");
        StreamCopier.mimeByExtension.put(".avi", "video/x-msvideo");
        StreamCopier.mimeByExtension.put(".bin", "application/octet-stream");
        StreamCopier.mimeByExtension.put(".bmp", "image/bmp");
        StreamCopier.mimeByExtension.put(".c", "text/plain");
        StreamCopier.mimeByExtension.put(".class", "application/octet-stream");
        StreamCopier.mimeByExtension.put(".conf", "text/plain");
        StreamCopier.mimeByExtension.put(".cpp", "text/plain");
        StreamCopier.mimeByExtension.put(".doc", "application/msword");
        StreamCopier.mimeByExtension.put(".exe", "application/octet-stream");
        StreamCopier.mimeByExtension.put(".gif", "image/gif");
        StreamCopier.mimeByExtension.put(".gtar", "application/x-gtar");
        StreamCopier.mimeByExtension.put(".gz", "application/x-gzip");
        StreamCopier.mimeByExtension.put(".h", "text/plain");
        StreamCopier.mimeByExtension.put(".htm", "text/html");
        StreamCopier.mimeByExtension.put(".html", "text/html");
        StreamCopier.mimeByExtension.put(".jar", "application/java-archive");
        StreamCopier.mimeByExtension.put(".java", "text/plain");
        StreamCopier.mimeByExtension.put(".jpeg", "image/jpeg");
        StreamCopier.mimeByExtension.put(".jpg", "image/jpeg");
        StreamCopier.mimeByExtension.put(".js", "application/x-javascript");
        StreamCopier.mimeByExtension.put(".log", "text/plain");
        StreamCopier.mimeByExtension.put(".m3u", "audio/x-mpegurl");
        StreamCopier.mimeByExtension.put(".m4a", "audio/mp4a-latm");
        StreamCopier.mimeByExtension.put(".m4b", "audio/mp4a-latm");
        StreamCopier.mimeByExtension.put(".m4p", "audio/mp4a-latm");
        StreamCopier.mimeByExtension.put(".m4u", "video/vnd.mpegurl");
        StreamCopier.mimeByExtension.put(".m4v", "video/x-m4v");
        StreamCopier.mimeByExtension.put(".mov", "video/quicktime");
        StreamCopier.mimeByExtension.put(".mp2", "audio/x-mpeg");
        StreamCopier.mimeByExtension.put(".mp3", "audio/x-mpeg");
        StreamCopier.mimeByExtension.put(".mp4", "video/mp4");
        StreamCopier.mimeByExtension.put(".mpc", "application/vnd.mpohun.certificate");
        StreamCopier.mimeByExtension.put(".mpe", "video/mpeg");
        StreamCopier.mimeByExtension.put(".mpeg", "video/mpeg");
        StreamCopier.mimeByExtension.put(".mpg", "video/mpeg");
        StreamCopier.mimeByExtension.put(".mpg4", "video/mp4");
        StreamCopier.mimeByExtension.put(".mpga", "audio/mpeg");
        StreamCopier.mimeByExtension.put(".msg", "application/vnd.ms-outlook");
        StreamCopier.mimeByExtension.put(".ogg", "audio/ogg");
        StreamCopier.mimeByExtension.put(".pdf", "application/pdf");
        StreamCopier.mimeByExtension.put(".png", "image/png");
        StreamCopier.mimeByExtension.put(".pps", "application/vnd.ms-powerpoint");
        StreamCopier.mimeByExtension.put(".ppt", "application/vnd.ms-powerpoint");
        StreamCopier.mimeByExtension.put(".prop", "text/plain");
        StreamCopier.mimeByExtension.put(".rar", "application/x-rar-compressed");
        StreamCopier.mimeByExtension.put(".rc", "text/plain");
        StreamCopier.mimeByExtension.put(".rmvb", "video/x-pn-realaudio");
        StreamCopier.mimeByExtension.put(".rtf", "application/rtf");
        StreamCopier.mimeByExtension.put(".sh", "text/plain");
        StreamCopier.mimeByExtension.put(".tar", "application/x-tar");
        StreamCopier.mimeByExtension.put(".tgz", "application/x-compressed");
        StreamCopier.mimeByExtension.put(".txt", "text/plain");
        StreamCopier.mimeByExtension.put(".wav", "audio/x-wav");
        StreamCopier.mimeByExtension.put(".wma", "audio/x-ms-wma");
        StreamCopier.mimeByExtension.put(".wmv", "audio/x-ms-wmv");
        StreamCopier.mimeByExtension.put(".wps", "application/vnd.ms-works");
        StreamCopier.mimeByExtension.put(".xml", "text/plain");
        StreamCopier.mimeByExtension.put(".z", "application/x-compress");
        StreamCopier.mimeByExtension.put(".zip", "application/zip");
        StreamCopier.mimeByExtension.put("", "*/*");
        StreamCopier.mimeByExtension.put(".amr", "audio/amr");
    }

    /**
     * Returns the lowercased suffix of the last path element including its dot, or "" for a null,
     * empty or dotless name. Example: "/sdcard/DCIM/IMG.JPG" gives the name "IMG.JPG", whose last
     * dot is at index 3, so the result is ".jpg". "notes." gives "." because the dot itself is
     * kept.
     */
    public static String getExtension(String s) {
        if(TextUtils.isEmpty(s)) {
            return "";
        }
        // getName drops the directories first, so a dot in a folder name, as in "/my.dir/readme",
        // is not taken for a suffix and the result is "".
        s = new File(s).getName();
        int v1 = s.lastIndexOf(".");
        if(v1 < 0) {
            return "";
        }
        // Lowercasing lets ".PNG" and ".png" resolve to the same lowercase table row.
        s = s.substring(v1, s.length()).toLowerCase();
        if(TextUtils.isEmpty(s)) {
            return "";
        }
        return s;
    }

    /**
     * Returns the category column of the first row whose suffix matches, or "other" for a null,
     * dotless or unknown name. Unlike getExtension, this method does not special-case an empty
     * string: new File("").getName() is "", which has no dot, so it also gives "other". Example:
     * "clip.MP4" gives ".mp4", whose row yields "video".
     */
    public static String getCategory(String s) {
        String s2 = "other";
        if(s == null) {
            return "other";
        }
        s = new File(s).getName();
        int v1 = s.lastIndexOf(".");
        if(v1 < 0) {
            return "other";
        }
        s = s.substring(v1, s.length()).toLowerCase();
        if(s.equals("")) {
            return "other";
        }
        int v0;
        // Scans every row in order; the break keeps the first match, which matters only for a
        // suffix listed twice.
        for(v0 = 0; v0 < StreamCopier.extensionTable.length; ++v0) {
            if(s.equals(StreamCopier.extensionTable[v0][0])) {
                s2 = StreamCopier.extensionTable[v0][2];
                break;
            }
        }

        return s2;
    }

    public static String getMimeType(File file) {
        String s = "*/*";
        String v0 = file.getName();
        int v1 = v0.lastIndexOf(".");
        if(v1 < 0) {
            return "*/*";
        }

        v0 = v0.substring(v1, v0.length()).toLowerCase();
        if(v0.equals("")) {
            return "*/*";
        }

        for(v1 = 0; v1 < StreamCopier.extensionTable.length; ++v1) {
            if(v0.equals(StreamCopier.extensionTable[v1][0])) {
                s = StreamCopier.extensionTable[v1][1];
                break;
            }
        }

        return s;
    }

    /**
     * Tests whether the file name s falls in category s2, using the same table as getCategory but
     * going through getExtension. With no suffix, only an s2 of "other" matches. An unknown suffix
     * also defaults to "other", so isCategory("a.xyz", "other") is true. TextUtils.equals accepts
     * null, so a null s2 gives false instead of throwing.
     */
    public static boolean isCategory(String s, String s2) {
        String s3 = "other";
        String v1 = StreamCopier.getExtension(s);
        if(TextUtils.isEmpty(v1)) {
            if(TextUtils.equals(s2, "other")) {
                return true;
            }

            return false;
        }

        int v0;
        for(v0 = 0; v0 < StreamCopier.extensionTable.length; ++v0) {
            if(v1.equals(StreamCopier.extensionTable[v0][0])) {
                s3 = StreamCopier.extensionTable[v0][2];
                break;
            }
        }

        return TextUtils.equals(s3, s2);
    }

    /**
     * True when the matched row's category is "pic". Null and dotless names give false, because
     * getCategory returns "other" for them.
     */
    public static boolean isImage(String s) {
        return StreamCopier.getCategory(s).equals("pic");
    }

    /**
     * True when the matched row's category is "video"; for example, "movie.MKV" gives ".mkv" and
     * returns true.
     */
    public static boolean isVideo(String s) {
        return StreamCopier.getCategory(s).equals("video");
    }

    /**
     * Copies is into a temp file beside file until read returns -1, then renames it to file, and
     * returns true only if the whole copy succeeded; a failed copy leaves file as it was.
     * Failures are logged to Logger with the file path and give false instead of throwing. is is
     * closed on every path, so the caller must not reuse it. file must be non-null.
     */
    public static boolean copyStreamToFile(InputStream is, File file) {
        // Starts true, so only a failed rename or a caught exception turns it false.
        boolean success = true;
        // The temp file sits in the target's directory with ".tmp" appended. If file has no
        // parent, File(null, name) resolves it like a plain relative name. An existing file with
        // the temp name is truncated when it is opened.
        File tempFile = new File(file.getParentFile(), file.getName() + ".tmp");
        FileOutputStream os = null;
        try {
            try {
                os = new FileOutputStream(tempFile);
                // Copies in 8192-byte chunks. A read that returns 0 writes nothing and loops
                // again; only -1 ends the loop.
                byte[] buffer = new byte[8192];
                int readBytes = is.read(buffer);
                while (readBytes >= 0) {
                    os.write(buffer, 0, readBytes);
                    readBytes = is.read(buffer);
                }
                // The rename is tried only after every byte has been written. Its boolean result
                // becomes the return value, and a false result leads to the temp file being
                // deleted below.
                success = tempFile.renameTo(file);
            } catch (FileNotFoundException e) {
                // Reached when the temp file cannot be opened for writing, for example when the
                // parent directory is missing; os is still null at that point.
                Logger.getInstance().log(file.getPath());
                Logger.getInstance().recordException(e);
                success = false;
                // The streams are closed here and again in the finally block; any IOException from
                // a repeated close is swallowed by the empty catches.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) { }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) { }
                }
            } catch (IOException e2) {
                // Any read or write error lands here, and the partial temp file is removed after
                // the finally block.
                Logger.getInstance().log(file.getPath());
                Logger.getInstance().recordException(e2);
                success = false;
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) { }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) { }
                }
            } catch (Exception e3) {
                // Also catches unchecked exceptions, such as the NullPointerException from reading
                // a null is, so the method returns false instead of propagating them.
                Logger.getInstance().log(file.getPath());
                Logger.getInstance().recordException(e3);
                success = false;
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) { }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) { }
                }
            }
        } finally {
            // Runs on success as well, and is the only place the streams are closed when the copy
            // completes.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) { }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) { }
            }
        }
        // Tries to remove the temp file when the copy or the rename failed, so no ".tmp" sibling
        // stays behind; on success the file has already been renamed away.
        if (!success) {
            tempFile.delete();
        }
        return success;
    }
}
