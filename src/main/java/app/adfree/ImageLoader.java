package app.adfree;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the set of urls image views mark as tracked.
 */
public class ImageLoader {
    /**
     * Created eagerly; getInstance always returns this same object.
     */
    public static final ImageLoader instance = new ImageLoader();

    /**
     * Single calls are synchronized. Iterating needs a lock on the set itself.
     */
    public final Set<String> trackedUrls = Collections.synchronizedSet(new HashSet<>());

    public static ImageLoader getInstance() {
        return instance;
    }

    public Set<String> getTrackedUrls() {
        return trackedUrls;
    }
}
