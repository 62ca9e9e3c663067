package app.adfree;

/**
 * Common supertype of Traceable and TypedListener; declares no members.
 */
public interface Keyed {
}
