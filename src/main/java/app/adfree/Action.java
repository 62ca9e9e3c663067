/*
 * Single-method callback type that takes no arguments and returns nothing.
 */
package app.adfree;

public interface Action {
    void onAction();
}
