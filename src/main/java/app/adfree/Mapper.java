/*
 * Single-method contract that turns one untyped object into another and re-declares Object.equals.
 */
package app.adfree;

public interface Mapper {
	Object apply(Object input);

	@Override
	boolean equals(Object other);
}
