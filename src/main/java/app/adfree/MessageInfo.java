package app.adfree;

/**
 * Message info type MessageInfoSource returns; declares no members.
 */
public interface MessageInfo {
}
