/*
 * Stand-in for the ad-mediation SDK's loaded-ad object (the SDK is not served). The stand-ins
 * never create one, since no ad ever loads.
 */
package app.adfree;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AdInstance {
    /** The slot that shows this ad. */
    public String slotName;

    public void show(Activity activity) {
    }

    public void setListener(AdListener listener) {
    }

    public void destroy() {
    }

    public void markUsed() {
    }

    public View createView(Context context, NativeAdStyle style) {
        return null;
    }

    public String getProvider() {
        return "";
    }

    public Object getAdObject() {
        return null;
    }
}
