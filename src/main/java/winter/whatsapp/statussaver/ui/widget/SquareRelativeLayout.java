/*
 * Measures a relative layout as a square, passing the width spec as both dimensions in portrait
 * and the height spec in landscape, so its children are laid out inside that square.
 */
package winter.whatsapp.statussaver.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    /**
     * Fetched once, when the view is created; its orientation decides which spec is reused in
     * onMeasure.
     */
    public Configuration configuration = getResources().getConfiguration();

    public SquareRelativeLayout(Context context) {
        this(context, null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
                break;
            // Any other orientation value, such as an undefined one, throws during measurement.
            default:
                throw new AssertionError("This should not be the case.");
        }
    }
}
