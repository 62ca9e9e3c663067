/*
 * Contract for an object that exposes a string key and accepts an ImageResult listener.
 */
package app.adfree;

public interface ListenerHolder {
    String getKey();

    void setListener(ImageResult imageResult);
}
