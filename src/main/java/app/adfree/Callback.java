package app.adfree;

/**
 * Callback type DefaultCallback implements; declares no members.
 */
public interface Callback {
}
