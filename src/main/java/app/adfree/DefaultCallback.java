/*
 * Implements Callback without declaring any members of its own.
 */
package app.adfree;

public final class DefaultCallback implements Callback {
}
