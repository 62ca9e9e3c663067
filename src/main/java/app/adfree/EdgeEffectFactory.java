/*
 * Static factory that builds a platform EdgeEffect from a context and XML attributes.
 */
package app.adfree;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public abstract class EdgeEffectFactory {

    public static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
        return new EdgeEffect(context, attrs);
    }
}
