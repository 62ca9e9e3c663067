/*
 * Interface for a float source that can be read, range-checked and reset.
 */
package app.adfree;

public interface ValueSource {
    boolean isInRange(float value);

    float getValue();

    void reset();
}
