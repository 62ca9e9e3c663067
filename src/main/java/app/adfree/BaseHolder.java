/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package app.adfree;

public abstract class BaseHolder {
}
