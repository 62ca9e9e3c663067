/*
 * Empty abstract type that extends BaseFunctions and adds nothing.
 */
package app.adfree;

public abstract class ChannelSegmentBase extends BaseFunctions {
}
