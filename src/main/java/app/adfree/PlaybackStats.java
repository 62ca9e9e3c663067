/*
 * Immutable record of a timestamp, a width and height pair, three boolean flags, and count, limit,
 * ratio, scale and priority values. The constructor stores the references it is given, so the
 * nested Dimensions and Flags objects may be shared with the caller. isOlderThan is a strict
 * comparison: with timestamp 100, a cutoff of 100 gives false and a cutoff of 101 gives true.
 */
package app.adfree;

public class PlaybackStats {
	public final long timestamp;
	public final Dimensions dimensions;
	public final Flags flags;
	public final int count;
	public final int limit;
	public final double ratio;
	public final double scale;
	public final int priority;

	public PlaybackStats(long timestamp, Dimensions dimensions, Flags flags, int count, int limit, double ratio, double scale, int priority) {
		this.timestamp = timestamp;
		this.dimensions = dimensions;
		this.flags = flags;
		this.count = count;
		this.limit = limit;
		this.ratio = ratio;
		this.scale = scale;
		this.priority = priority;
	}

	public boolean isOlderThan(long cutoffTimestamp) {
		return this.timestamp < cutoffTimestamp;
	}

	public static class Dimensions {
		public final int width;
		public final int height;

		public Dimensions(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static class Flags {
		public final boolean enabled;
		public final boolean pinned;
		public final boolean hidden;

		public Flags(boolean enabled, boolean pinned, boolean hidden) {
			this.enabled = enabled;
			this.pinned = pinned;
			this.hidden = hidden;
		}
	}
}
