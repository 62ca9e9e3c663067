/*
 * Abstract class on the raw Collection interface that implements none of its methods, so any
 * concrete subclass must supply them.
 */
package app.adfree;

import java.util.Collection;

public abstract class CollectionWrapper implements Collection {
}
