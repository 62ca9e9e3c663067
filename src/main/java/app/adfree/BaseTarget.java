/*
 * Empty abstract class with no members, so subclasses gain nothing beyond Object.
 */
package app.adfree;

public abstract class BaseTarget {
}
