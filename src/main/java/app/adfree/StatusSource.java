package app.adfree;

/**
 * One status folder to read: its path (ending in a separator) and the package that owns it.
 */
public final class StatusSource {
    public final String path;
    public final String packageName;

    public StatusSource(String path, String packageName) {
        // Stored as given; no separator is added here.
        this.path = path;
        this.packageName = packageName;
    }
}
