/*
 * Single-method contract that produces an untyped Object each time get is called.
 */
package app.adfree;

public interface Supplier {
	Object get();
}
