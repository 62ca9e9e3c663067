package app.adfree;

/**
 * Marker interface adding nothing beyond Keyed.
 */
public interface TypedListener extends Keyed {
}
