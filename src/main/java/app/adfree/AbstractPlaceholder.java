/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.adfree;

public abstract class AbstractPlaceholder {
}
