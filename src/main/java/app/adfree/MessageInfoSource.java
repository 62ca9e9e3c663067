package app.adfree;

/**
 * Source of message info for message classes it supports.
 */
public interface MessageInfoSource {
    boolean isSupported(Class type);

    /**
     * Meant for the same class isSupported was asked about.
     */
    MessageInfo messageInfoFor(Class type);
}
