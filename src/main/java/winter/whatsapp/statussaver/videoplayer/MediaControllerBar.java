/*
 * Runs a video control bar that inflates its layout, sends play/pause and fullscreen taps to a
 * MediaControlInterface, and turns seek-bar drags into seek calls. While the user drags, each
 * change sends a non-final seekTo and stores the position in pendingSeek; lifting the finger sends
 * it once more with isSeekEnd true and clears it. The player side pushes state back through
 * setProgressBar, setPlayProgressTime and setPlayState, and isSeeking reports whether a drag is
 * under way. Until an interface is set, taps and drags change nothing but the seek bar itself.
 */
package winter.whatsapp.statussaver.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import winter.whatsapp.statussaver.R;

public class MediaControllerBar extends LinearLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	public interface MediaControlInterface {
		public boolean isPlaying();

		public void pause();

		public void seekTo(int progress, boolean isSeekEnd);

		public void start();

		public void onFullscreen();
	}

	public ImageView playPauseButton;
	public SeekBar seekBar;
	public TextView currentTimeView;
	public TextView durationView;
	public ImageView fullscreenButton;
	public View playArea;
	public View fullscreenArea;

	public MediaControlInterface controlInterface;

	/**
	 * -1 means no user seek is pending; any other value is the progress from the user's most
	 * recent drag.
	 */
	public int pendingSeek = -1;

	public boolean seeking = false;

	public MediaControllerBar(Context context) {
		super(context);
		initViews(context);
	}

	public MediaControllerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public MediaControllerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Every constructor calls this, so the bar starts with empty progress, both times at 00:00 and
	 * the play icon.
	 */
	public final void initViews(Context context) {
		View.inflate(context, R.layout.view_video_controller_bar, this);

		playPauseButton = (ImageView) findViewById(R.id.play_pause);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		currentTimeView = (TextView) findViewById(R.id.current);
		durationView = (TextView) findViewById(R.id.duration);
		fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
		playArea = findViewById(R.id.play_pause_area);
		fullscreenArea = findViewById(R.id.fullscreen_area);

		playPauseButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		playArea.setOnClickListener(this);
		fullscreenArea.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

		setProgressBar(0, 0);
		setPlayProgressTime(0, 0);
		setPlayState(false);
	}

	/**
	 * Shows the given duration while progress and current time return to zero.
	 */
	public void reset(int duration) {
		setProgressBar(0, 0);
		setPlayProgressTime(0, duration);
		setPlayState(false);
	}
	
	public boolean isSeeking() {
		return seeking;
	}

	@Override
	public void onClick(View v) {
		// Each button and its surrounding area share one case; the icon is set to the opposite of
		// the state isPlaying reported before the call.
		switch (v.getId()) {
		case R.id.play_pause:
		case R.id.play_pause_area:
			if (controlInterface != null) {
				if (controlInterface.isPlaying()) {
					controlInterface.pause();
					playPauseButton
							.setImageResource(R.drawable.media_play_button_normal);
				} else {
					controlInterface.start();
					playPauseButton
							.setImageResource(R.drawable.media_pause_button_normal);
				}
			}
			break;
		case R.id.fullscreen:
		case R.id.fullscreen_area:
			if (controlInterface != null) {
				controlInterface.onFullscreen();
			}
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Changes made through setProgressBar arrive with fromUser false and are ignored, so
		// pushing progress never loops back into seekTo.
		if (fromUser && controlInterface != null) {
			pendingSeek = progress;
			controlInterface.seekTo(progress, false);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// A touch that changed nothing leaves pendingSeek at -1, so no final seek is sent.
		if (pendingSeek != -1 && controlInterface != null) {
			controlInterface.seekTo(pendingSeek, true);
			pendingSeek = -1;
		}
		seeking = false;
	}

	public void setPlayProgressTime(int current, int duration) {
		currentTimeView.setText(formatTime(current));
		durationView.setText(formatTime(duration));
	}

	/**
	 * Time is in milliseconds and is formatted as minutes and seconds; e.g. 75000 gives "01:15",
	 * and zero or negative values give "00:00".
	 */
	public final String formatTime(long time) {
		String timeText = "00:00";
		DateFormat formater = new SimpleDateFormat("mm:ss");
		// durations are not wall-clock times, so format them without a zone offset
		formater.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (time > 0) {
			timeText = formater.format(new Date(time));
		}
		return timeText;
	}

	/**
	 * set progress bar info
	 * 
	 * @param percent
	 *            play progress
	 * @param secondPercent
	 *            buffer progress
	 */
	public void setProgressBar(int percent, int secondPercent) {
		// Both values are clamped to 0..100; e.g. 120 is shown as 100 and -5 as 0.
		percent = percent < 0 ? 0 : percent;
		percent = percent > 100 ? 100 : percent;

		secondPercent = secondPercent < 0 ? 0 : secondPercent;
		secondPercent = secondPercent > 100 ? 100 : secondPercent;

		seekBar.setProgress(percent);
		seekBar.setSecondaryProgress(secondPercent);
	}

	/**
	 * Only the icon changes; the control interface is not called.
	 */
	public void setPlayState(boolean playing) {
		if (playing) {
			playPauseButton.setImageResource(R.drawable.media_pause_button_normal);
		} else {
			playPauseButton.setImageResource(R.drawable.media_play_button_normal);
		}
	}

	public void setMediaControlInterface(MediaControlInterface mediaControlInfo) {
		this.controlInterface = mediaControlInfo;
	}
}
