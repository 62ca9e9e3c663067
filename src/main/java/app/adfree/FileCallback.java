/*
 * Predicate over an object, a file and Glide load options that returns accept or reject.
 */
package app.adfree;

import com.bumptech.glide.load.Options;

import java.io.File;

public interface FileCallback {
    boolean accept(Object param1, File param2, Options param3);
}
