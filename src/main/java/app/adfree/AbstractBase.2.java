package app.adfree;

/**
 * Empty abstract base type; it declares no members or behaviour.
 */
public abstract class AbstractBase {
}
