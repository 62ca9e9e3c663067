package app.adfree;

/**
 * Callback a RequestRunner reports through; declares no members.
 */
public interface RequestCallback {
}
