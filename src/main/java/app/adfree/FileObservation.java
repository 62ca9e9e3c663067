/*
 * Immutable pair of a path to observe and a name; the constructor throws if either argument is
 * null.
 */
package app.adfree;

import kotlin.jvm.internal.Intrinsics;

public final class FileObservation {
    public final String observePath;
    public final String name;

    public FileObservation(String path, String name) {
        Intrinsics.checkNotNullParameter(path, "observePath");
        Intrinsics.checkNotNullParameter(name, "name");
        this.observePath = path;
        this.name = name;
    }

    public final String getObservePath() {
        return this.observePath;
    }

    public final String getName() {
        return this.name;
    }
}
