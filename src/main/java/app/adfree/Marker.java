/*
 * Declares an empty interface with no methods.
 */
package app.adfree;

public interface Marker {
}
