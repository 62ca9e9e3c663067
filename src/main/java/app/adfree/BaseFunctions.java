package app.adfree;

/**
 * Base of ChannelSegmentBase; declares no members.
 */
public abstract class BaseFunctions {
}
