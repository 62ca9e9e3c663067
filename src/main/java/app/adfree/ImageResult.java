package app.adfree;

/**
 * Listener type ListenerHolder hands a key to; declares no members.
 */
public interface ImageResult {
}
