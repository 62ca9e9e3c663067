package app.adfree;

import winter.whatsapp.statussaver.model.FilesInfo;

/**
 * A grid or pager item: type 0 holds a file, type 1 an ad.
 */
public final class GalleryItem {
    private final int type;
    private final FilesInfo media;
    private final AdInstance ad;

    /**
     * The type is stored as given and not checked; file items are built with 0.
     */
    public GalleryItem(int type, FilesInfo media) {
        this.type = type;
        this.media = media;
        this.ad = null;
    }

    /**
     * Ad items are built with 1, which AlbumAdapter maps to its ad holder.
     */
    public GalleryItem(int type, AdInstance ad) {
        this.type = type;
        this.media = null;
        this.ad = ad;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Null for ad items.
     */
    public FilesInfo getMedia() {
        return this.media;
    }

    /**
     * Null for file items.
     */
    public AdInstance getAd() {
        return this.ad;
    }
}
