/*
 * Holds the metadata of one listed status file (name, path, size, modification time, display name,
 * saved flag) and carries it between Android components through a Parcel. Identity is the path:
 * equals and hashCode both use it, so a set or map keeps one entry per path. Natural order puts
 * the newest lastModified first through compareLongs. The image and video checks classify by path
 * through StreamCopier.
 */
package winter.whatsapp.statussaver.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.adfree.StreamCopier;

public class FilesInfo implements Parcelable, Comparable<FilesInfo> {
    public String displayName;
    public long lastModified;
    public int savedFlag;
    public long size;
    public String fileName;
    public String path;
    public static final Parcelable.Creator<FilesInfo> CREATOR = new Parcelable.Creator<FilesInfo>() {
        @Override
        public FilesInfo createFromParcel(Parcel parcel) {
            return new FilesInfo(parcel);
        }

        @Override
        public FilesInfo[] newArray(int size) {
            return new FilesInfo[size];
        }
    };

    public FilesInfo(String fileName, String path, long size, long lastModified, String displayName, int savedFlag) {
        this.fileName = fileName;
        this.path = path;
        this.size = size;
        this.lastModified = lastModified;
        this.displayName = displayName;
        this.savedFlag = savedFlag;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilesInfo) {
            // Throws NullPointerException when this object's path is null; a null path on the
            // other object just yields false.
            return this.path.equals(((FilesInfo) obj).path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashed by path, as equals compares it.
        return this.path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.fileName);
        parcel.writeString(this.path);
        parcel.writeLong(this.size);
        parcel.writeLong(this.lastModified);
        parcel.writeString(this.displayName);
        parcel.writeInt(this.savedFlag);
    }

    public FilesInfo(Parcel parcel) {
        this.fileName = parcel.readString();
        this.path = parcel.readString();
        this.size = parcel.readLong();
        this.lastModified = parcel.readLong();
        this.displayName = parcel.readString();
        this.savedFlag = parcel.readInt();
    }


    // Descending order: larger values sort first
    public int compareLongs(long first, long second) {
        // Example: (5, 3) gives -1, so 5 sorts before 3; equal values give 0.
        return first > second ? -1 : first == second ? 0 : 1;
    }


    @Override
    public int compareTo(FilesInfo file) {
        // A null argument counts as equal instead of throwing.
        if (file == null) {
            return 0;
        }
        // Sorting a list of these therefore puts the most recently modified file first.
        return compareLongs(this.lastModified, file.lastModified);
    }

    public boolean isSaved() {
        // Only the value 1 counts as saved; 0 or any other value does not.
        return this.savedFlag == 1;
    }


    public boolean isImage() {
        return StreamCopier.isImage(this.path);
    }


    public boolean isVideo() {
        return StreamCopier.isVideo(this.path);
    }
}
