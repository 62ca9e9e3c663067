/*
 * Static helper that stores a display-cutout mode on the given window layout parameters.
 */
package app.adfree;

import android.view.WindowManager;

public abstract class CutoutModeHelper {

    public static void setCutoutMode(WindowManager.LayoutParams attr, int cutoutMode) {
        attr.layoutInDisplayCutoutMode = cutoutMode;
    }
}
