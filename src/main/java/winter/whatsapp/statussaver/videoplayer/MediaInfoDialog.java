/*
 * Builds an info overlay that shows a line of text beside one of three icon views. setInfoType
 * chooses which icon shows: the volume drawable reveals the left icon, the brightness drawable the
 * right icon, and any other resource is drawn in the central icon.
 */
package winter.whatsapp.statussaver.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import winter.whatsapp.statussaver.R;

public class MediaInfoDialog extends RelativeLayout {
	public ImageView iconView;
	public TextView infoText;
	public ImageView leftIcon;
	public ImageView rightIcon;

	public MediaInfoDialog(Context context) {
		super(context);
		initViews(context);
	}

	public MediaInfoDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public MediaInfoDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public final void initViews(Context context) {
		View.inflate(context, R.layout.view_dialog_info_media, this);

		iconView = (ImageView) this
				.findViewById(R.id.view_dialog_info_media_icon);
		infoText = (TextView) this
				.findViewById(R.id.view_dialog_info_media_text);
		leftIcon = (ImageView) this
				.findViewById(R.id.view_dialog_info_media_left_icon);
		rightIcon = (ImageView) this
				.findViewById(R.id.view_dialog_info_media_right_icon);
	}

	public void setInfoText(String text) {
		infoText.setText(text);
	}

	/**
	 * The side icons are hidden with INVISIBLE, so they keep their space, while the central icon
	 * is set to GONE and takes none.
	 */
	public void setInfoType(int resId) {
		if (resId == R.drawable.ic_info_volume) {
			iconView.setVisibility(View.GONE);
			leftIcon.setVisibility(View.VISIBLE);
			rightIcon.setVisibility(View.INVISIBLE);
		} else if (resId == R.drawable.ic_info_brightness) {
			iconView.setVisibility(View.GONE);
			leftIcon.setVisibility(View.INVISIBLE);
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			// Any resource other than volume or brightness is drawn here, so a caller can show a
			// custom icon without either side icon.
			iconView.setImageResource(resId);
			iconView.setVisibility(View.VISIBLE);
			leftIcon.setVisibility(View.INVISIBLE);
			rightIcon.setVisibility(View.INVISIBLE);
		}
	}
}
