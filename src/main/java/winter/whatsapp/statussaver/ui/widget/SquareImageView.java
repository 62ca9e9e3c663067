/*
 * Measures an image view as a square: in portrait the width spec is passed as both dimensions, and
 * in landscape the height spec is, so the side always follows the axis that has the constraint.
 */
package winter.whatsapp.statussaver.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    /**
     * The Configuration is fetched once, when the view is created, and its orientation is read on
     * every measure.
     */
    public Configuration configuration = getResources().getConfiguration();

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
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
            default:
                // Any orientation other than portrait or landscape, such as an undefined one,
                // throws during measurement.
                throw new AssertionError("This should not be the case.");
        }
    }
}
