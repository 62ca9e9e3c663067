/*
 * Interface extending Keyed that declares no members of its own.
 */
package app.adfree;

public interface Traceable extends Keyed {
}
