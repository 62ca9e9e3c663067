/*
 * Empty abstract base type with no state or behaviour.
 */
package app.adfree;

public abstract class LifecycleBase {
}
