/*
 * A full-screen video player view that wraps a video view with a controller bar, lock and replay
 * buttons, an info overlay, a loading spinner and a one-time swipe tutorial. Touches on the
 * container go to a gesture detector, which picks one swipe mode per gesture (seek, volume or
 * brightness) and scales the finger's travel against values captured when the finger went down. A
 * single Handler drives every timed action: one-second progress and buffer ticks, the auto-hide of
 * controls and of the info overlay, and the end of the tutorial. The flags controlsHidden, locked
 * and playing are shared by all these paths and decide what is drawn. The preferences field is not
 * assigned here, so callers must set it (and setActivity for sharing) before playVideo or any
 * swipe.
 */
package winter.whatsapp.statussaver.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;

import app.adfree.AppPrefs;
import app.adfree.AppUtils;
import app.adfree.BaseVideoView;
import app.adfree.DialogHelper;
import app.adfree.StreamCopier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import winter.videoplayer.media.PolarisVideoView;
import winter.whatsapp.statussaver.R;

/**
 * A FrameLayout that inflates its own child views in every constructor. Playback begins through
 * playVideo, and the host is told to close through PlayerCallback.
 */
public class MediaVideoPlayer extends FrameLayout {
    /**
     * Elapsed time since the last tutorial or swipe after which checkWizardNeeded may ask for the
     * tutorial again: 259200000 ms is 72 hours.
     */
    private static final long SWIPE_LIMIT_MS = 259200000L;
    /**
     * How long the tutorial skip button stays up before MSG_SHOW_WIZZARD_RESULT ends it.
     */
    private static final int WIZZARD_DURATION_MS = 3000;
    /**
     * Delay before MSG_HIDE_INFO hides the info overlay.
     */
    private static final int TIME_CONTROLS_DELAY_SHORT_MS = 3000;
    /**
     * Delay before MSG_HIDE_CONTROLS hides the controller bar and buttons.
     */
    private static final int TIME_CONTROLS_DELAY_LONG_MS = 5000;

    /**
     * Handler message codes. The two update codes repost themselves every second while their flag
     * is set, and the other codes fire once after a delay.
     */
    private static final int MSG_UPDATE_PROGRESS = 10;
    private static final int MSG_UPDATE_BUFFER = 11;
    private static final int MSG_HIDE_CONTROLS = 12;
    private static final int MSG_HIDE_INFO = 13;
    private static final int MSG_SHOW_WIZZARD_RESULT = 14;

    /**
     * Notified when the controller bar's fullscreen action is pressed.
     */
    public interface PlayerCallback {
        void onPlayerClosed();
    }

    /**
     * Which adjustment the current swipe drives. It is chosen once per gesture in onScroll and
     * reset to None on finger up.
     */
    public enum SwipeOperation {
        None,
        ChangeVolume,
        ChangeBrightness,
        SeekProgress
    }

    public FrameLayout videoContainer;
    public PolarisVideoView videoView;
    public MediaControllerBar controllerBar;
    public ProgressBar loadingBar;
    public ImageView lockButton;
    public ImageView skipButton;
    public ImageView replayButton;
    public MediaInfoDialog infoDialog;
    public AppPrefs preferences;

    public PlayerCallback mediaPlayerListener;
    public Activity activity;
    public GestureDetectorCompat gestureDetector;
    /**
     * Display size captured by updateScreenSize at construction. It splits the screen into thirds
     * for swipes and scales swipe distances.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Volume, brightness and playback position captured at finger down. Swipe values are computed
     * as these plus a change proportional to the total travel, not by summing each scroll step.
     */
    public int startVolume;
    public float startBrightness;
    public int startPosition;
    /**
     * A private copy of the down event, taken with obtain because the framework reuses the events
     * it passes in. endSwipe recycles it.
     */
    public MotionEvent downEvent;

    public String videoPath;
    /**
     * Stored by setVideoSource. Nothing shown here reads it.
     */
    public int videoSource = -1;
    public boolean progressUpdating = false;
    public boolean bufferUpdating = false;
    public boolean autoHideControllers = true;
    public boolean controlsHidden = false;
    public boolean locked = false;
    public boolean playing = false;
    /**
     * Set by the prepared listener. Until then startPlayback shows the loading spinner.
     */
    public boolean started = false;
    public SwipeOperation swipeOperation = SwipeOperation.None;

    /**
     * All timed work runs through this handler on the thread that built the view, so the flags it
     * reads are only touched from that thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                // controlsHidden is true after hideOverlays and false after showControls. The bar
                // is only refreshed while it is on screen, but the one-second tick keeps
                // rescheduling itself until stopProgressUpdates clears progressUpdating.
                if (!controlsHidden) {
                    updateProgressTime();
                    updateProgress();
                }
                if (progressUpdating) {
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                }
                break;
            case MSG_UPDATE_BUFFER:
                // The buffer tick refreshes the bar while it is up, until stopBufferUpdates.
                updateProgress();
                if (bufferUpdating) {
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_BUFFER, 1000);
                }
                break;
            case MSG_HIDE_CONTROLS:
                hideOverlays();
                break;
            case MSG_HIDE_INFO:
                hideInfo();
                // When controls are on screen, or when unlocked and paused, the play button comes
                // back once the overlay is gone. showReplayButton itself still refuses while
                // playing.
                if (!controlsHidden || (!locked && !isPlaying())) {
                    showReplayButton();
                }
                break;
            case MSG_SHOW_WIZZARD_RESULT:
                // The tutorial timer ran out: the result is the same as tapping the skip button,
                // and the flag is cleared so later playbacks skip the tutorial.
                skipButton.setVisibility(View.GONE);
                showControls();
                preferences.setVideoPlayerNeedWizard(false);
                break;
            default:
                break;
            }
            return false;
        }
    });

    /**
     * Shared by the lock button and the replay button. The lock button toggles lock, and the
     * replay button toggles between pause and resume.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
            case R.id.image_mediavideo_play:
                toggleLock();
                break;
            case R.id.image_mediavideo_replay:
                if (isPlaying()) {
                    pausePlayback(true);
                } else {
                    // -1 resumes from the current position instead of seeking.
                    startPlayback(-1);
                }
                break;
            }
        }
    };

    /**
     * Receives user actions from the controller bar. Play and pause are ignored until a path has
     * been given to playVideo.
     */
    public MediaControllerBar.MediaControlInterface controlListener = new MediaControllerBar.MediaControlInterface() {
        @Override
        public void pause() {
            if (hasVideoPath()) {
                pausePlayback(true);
            }
        }

        @Override
        public void seekTo(int progress, boolean finished) {
            // The bar reports percent, so the target is scaled by duration, e.g. 25 of a 60000 ms
            // video gives 15000 ms.
            int position = videoView.getDuration() * progress / 100;
            boolean forward = position > videoView.getCurrentPosition();

            // While dragging, only the overlay follows the thumb. The real seek happens once, when
            // the bar reports the drag finished.
            if (finished) {
                videoView.seekTo(position);
                // Update progress immediately
                updateProgress();
                updateProgressTime();

                if (autoHideControllers) {
                    // Seeking is done, restart hide timer.
                    scheduleHideControls();
                }
            } else {
                // Seeking is still in progress, cancel the hide timer.
                cancelControlHide();
            }
            showInfo(forward ? R.drawable.ic_forward : R.drawable.ic_rewind, formatTime(position));
        }

        @Override
        public void start() {
            if (hasVideoPath()) {
                startPlayback(-1);
            }
        }

        @Override
        public void onFullscreen() {
            // The fullscreen action on the bar is forwarded as a close request to the host.
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onPlayerClosed();
            }
        }

        @Override
        public boolean isPlaying() {
            return MediaVideoPlayer.this.isPlaying();
        }
    };

    public BaseVideoView.OnPreparedListener preparedListener = new BaseVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(BaseVideoView mediaPlayer) {
            // From here on startPlayback no longer shows the spinner on resume.
            started = true;
            hideLoading();
            if (!controlsHidden || (!locked && !isPlaying())) {
                showReplayButton();
            }
        }
    };

    public BaseVideoView.OnCompletionListener completionListener = new BaseVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(BaseVideoView mediaPlayer) {
            // Playback ended: the tick stops and the controls are shown with the bar reset.
            // cancelControlHide clears any pending hide first, and showControls may schedule a new
            // one if auto-hide is on.
            playing = false;
            stopProgressUpdates();
            cancelControlHide();
            showControls();
            controllerBar.reset(videoView.getDuration());
        }
    };

    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Finger up is caught here, before the detector, because the gesture listener has no
            // callback for the end of a scroll. This is where a seek swipe is committed and the
            // swipe mode is reset.
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
               endSwipe(event);
            }

            gestureDetector.onTouchEvent(event);
            // Consuming every event keeps the detector receiving the full gesture, including the
            // up event.
            return true;
        }
    };

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Captures the starting volume, brightness and position that every later scroll in
            // this gesture is measured from.
            saveSwipeStart(e);
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent downTouch, MotionEvent currentTouch, float distanceX, float distanceY) {
            // Deltas are from the down event, not from the previous scroll, so each call passes
            // the total travel so far.
            float deltaY = currentTouch.getY() - downTouch.getY();
            float deltaX = currentTouch.getX() - downTouch.getX();
            int x = (int)downTouch.getX();

            // Mode is decided once per gesture, after 50 px of travel along the dominant axis. A
            // vertical swipe in the middle third leaves the mode at None, so later scroll events
            // keep checking it. Each mode choice stamps the tutorial time that checkWizardNeeded
            // compares against.
            if (swipeOperation == SwipeOperation.None) {
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > 50.0f) {
                        swipeOperation = SwipeOperation.SeekProgress;
                        preferences.setVideoPlayerWizardTime(System.currentTimeMillis());
                    }
                } else if (Math.abs(deltaY) > 50.0f) {
                    // Right third drives volume and left third drives brightness. With a 1080 px
                    // width, x above 720 is volume and x below 360 is brightness.
                    if (x > getScreenWidth() * 2 / 3) {
                        swipeOperation = SwipeOperation.ChangeVolume;
                        preferences.setVideoPlayerWizardTime(System.currentTimeMillis());
                    } else if (x < getScreenWidth() / 3) {
                        swipeOperation = SwipeOperation.ChangeBrightness;
                        preferences.setVideoPlayerWizardTime(System.currentTimeMillis());
                    }
                }
            }

            switch (swipeOperation) {
            case ChangeVolume:
                // Screen Y grows downward, so the sign is flipped to make an upward swipe raise
                // the value.
                deltaY = -deltaY;
                adjustVolume((int)deltaY);
                break;
            case ChangeBrightness:
                deltaY = -deltaY;
                adjustBrightness((int)deltaY);
                break;
            case SeekProgress:
                // Scrolling only previews the target. endSwipe commits it.
                seekBy((int)deltaX, false);
                break;
            default:
                break;
            }
            return super.onScroll(downTouch, currentTouch, distanceX, distanceY);
        }
    };


    public MediaVideoPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public MediaVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MediaVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Reads the full display size once. Rotation after construction is not picked up unless this
     * is called again.
     */
    public void updateScreenSize() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    public final void saveSwipeStart(MotionEvent e) {
        startVolume = AppUtils.getVolume(getContext());
        // The activity is preferred so brightness is read from and applied to the activity window
        // when one has been set.
        Context context = activity != null ? activity : getContext();
        startBrightness = AppUtils.getBrightness(context);
        startPosition = videoView.getCurrentPosition();
        downEvent = MotionEvent.obtain(e);
    }

    public final void checkWizardNeeded() {
        // A count of zero or more turns the tutorial off. Only a negative count lets it come back,
        // and then only if more than SWIPE_LIMIT_MS has passed since the stored time. Otherwise
        // the stored flag is left as it is.
        int count = preferences.getVideoPlayerWizardCount();
        if (count >= 0) {
            preferences.setVideoPlayerNeedWizard(false);
        } else {
            long time = preferences.getWizardTime();
            long timeAgo = System.currentTimeMillis() - time;
            if (timeAgo > SWIPE_LIMIT_MS) {
                preferences.setVideoPlayerNeedWizard(true);
            }
        }
    }

    /**
     * Commits a seek swipe with the total horizontal travel and releases the copied down event.
     * The mode is reset even when no down event was saved.
     */
    public final void endSwipe(MotionEvent up) {
        if (downEvent != null) {
            float dx = up.getX() - downEvent.getX();
            if (swipeOperation == SwipeOperation.SeekProgress) {
                seekBy((int)dx ,true);
            }
            downEvent.recycle();
            downEvent = null;
        }
        swipeOperation = SwipeOperation.None;
    }

    public final void showShareDialog() {
        // Dialogs need a window token, so the activity is used when set. Any failure while showing
        // is ignored and leaves no dialog.
        Context context = activity != null ? activity : getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.video_error);
        builder.setPositiveButton(R.string.share_video, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                shareVideo(videoPath);
            }
        });
        try {
            DialogHelper.adjustDialogWidth(context, builder.show());
        } catch (Exception ex) {

        }
    }

    /**
     * Formats the millisecond value as a date. Only minutes and seconds appear, so one hour wraps
     * to 00:00, as in the controller bar.
     */
    public final String formatTime(long ms) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        // a position is not a wall-clock time, so format it without a zone offset
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(ms));
    }

    /**
     * Half the screen height of travel spans the full 0..1 range, e.g. start 0.5, deltaY 270 on a
     * 1080 px screen gives 0.5 + 270/540 = 1.0. Zero or below becomes 0.004 rather than 0, and
     * anything above 1 is capped.
     */
    public final float calcBrightness(int deltaY) {
        float alpha = startBrightness + ((float)deltaY / (getScreenHeight() / 2));
        if (alpha <= 0.0f) {
            alpha = 0.004f;
        } else if (alpha > 1.0f) {
            alpha = 1.0f;
        }
        return alpha;
    }

    public final int calcSeekPosition(int deltaX) {
        // Two thirds of the screen width spans the whole video. With width 1080 (seekWidth 720),
        // deltaX 360 and duration 60000, the offset is 30000 ms from startPosition, and the result
        // is clamped to 0..duration.
        float seekWidth = (float)getScreenWidth() * 2.0f / 3.0f;
        int seek = (int)((deltaX / seekWidth) * videoView.getDuration());

        int result = startPosition + seek;
        if (result < 0) {
            result = 0;
        }
        int duration = videoView.getDuration();
        if (result > duration) {
            result = duration;
        }

        return result;
    }

    /**
     * Half the screen height of travel spans the full volume range in integer steps. With max 15,
     * deltaY 270 and height 1080, the step is 4050/540 = 7 (truncated), and the sum is clamped to
     * 0..max.
     */
    public final int calcVolume(int deltaY) {
        int max = AppUtils.getMaxVolume(getContext());
        int step = (max * deltaY) / (getScreenHeight() / 2);
        int volume = startVolume + step;
        if (volume < 0) {
            volume = 0;
        }
        if (volume > max) {
            volume = max;
        }
        return volume;
    }

    public final void hideControllers() {
        // Already hidden: no fade is started. The bar becomes INVISIBLE only when the fade-out
        // ends.
        if (controllerBar.getVisibility() != View.VISIBLE) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.mediaplayer_fadeout);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                MediaVideoPlayer.this.onAnimationEnd();
                controllerBar.setVisibility(View.INVISIBLE);
            }
        });

        controllerBar.clearAnimation();
        controllerBar.startAnimation(anim);
    }

    public final void hideLockButton() {
        lockButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides every overlay and marks controls hidden, which stops the progress bar refresh. The
     * replay button stays when paused, so a paused video keeps its play button. Both ticks and the
     * pending hide timer are stopped, so nothing reappears on its own.
     */
    public final void hideOverlays() {
        hideControllers();
        hideLockButton();
        if (hasVideoPath() && isPlaying()) {
            hideReplayButton();
        }
        hideInfo();
        controlsHidden = true;
        stopProgressUpdates();
        stopBufferUpdates();
        cancelControlHide();
    }

    public final void onHideFinished() {

    }

    public final void hideInfo() {
        infoDialog.setVisibility(View.INVISIBLE);
    }

    public final void hideLoading() {
        loadingBar.setVisibility(View.INVISIBLE);
    }

    public final void hideReplayButton() {
        replayButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates the layout into this view, binds the children and wires the listeners. It starts
     * with every overlay invisible, so nothing is shown until startPlayback calls showControls or
     * starts the tutorial.
     */
    public final void initViews(Context context) {
        inflate(context, R.layout.mediaplayer_content, this);
        videoContainer = (FrameLayout) findViewById(R.id.framelayout_mediaplayer_container);
        videoView = (PolarisVideoView) findViewById(R.id.videoview_mediaplayer);
        lockButton =  (ImageView) findViewById(R.id.image_mediavideo_play);
        replayButton = (ImageView) findViewById(R.id.image_mediavideo_replay);
        infoDialog = (MediaInfoDialog) findViewById(R.id.layout_mediaplayer_info);
        skipButton = (ImageView) findViewById(R.id.image_mediavideo_skip_wizzard);
        controllerBar = (MediaControllerBar) findViewById(R.id.controller_mediavideo);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar_mediaplayer_loading);

        lockButton.setOnClickListener(clickListener);
        replayButton.setOnClickListener(clickListener);
        controllerBar.setMediaControlInterface(controlListener);
        // Touches go to the container, not to this view, so taps on the buttons and controller bar
        // are not treated as swipes.
        videoContainer.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // A single confirmed tap toggles the controls. Double taps are accepted but do
                // nothing.
                toggleControllers();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });

        controllerBar.setVisibility(INVISIBLE);
        lockButton.setVisibility(INVISIBLE);
        replayButton.setVisibility(INVISIBLE);
        infoDialog.setVisibility(INVISIBLE);
        skipButton.setVisibility(INVISIBLE);
        loadingBar.setVisibility(INVISIBLE);

        updateScreenSize();
    }

    public final boolean hasVideoPath() {
        return !TextUtils.isEmpty(videoPath);
    }

    /**
     * Checks whether the path refers to a local file.
     * @param path is video path
     */
    public final boolean isLocalPath(String path) {
        if (path == null) {
            return false;
        }
        return (path.startsWith("/") ||
                (path.startsWith("file://") && !path.startsWith("file:///android_asset/") && !path.startsWith("file:///android_res/")
                ));
    }

    public final void toggleControllers() {
        if (controlsHidden) {
            showControls();
        } else {
            hideOverlays();
        }
    }

    public final void toggleLock() {
        // Locking hides everything and makes swipes, seeks and the replay logic do nothing.
        // Unlocking brings the controls back. The info overlay confirms the new state and
        // disappears after the short delay.
        locked = !locked;
        updateLockButton();
        if (locked) {
            hideOverlays();
        } else {
            showControls();
        }
        showInfo(locked ? R.drawable.ic_locked : R.drawable.ic_pause, getResources().getString(locked ? R.string.locked : R.string.unlocked));
        scheduleHideInfo();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Also makes the lock button visible. showControls does not do this, so after a hide the lock
     * button only reappears when the lock is toggled.
     */
    public final void updateLockButton() {
        if (locked) {
            lockButton.setImageResource(R.drawable.ic_locked);
        } else {
            lockButton.setImageResource(R.drawable.ic_pause);
        }
        lockButton.setVisibility(View.VISIBLE);
    }

    public final void updatePlayState() {
        controllerBar.setPlayState(isPlaying());
    }

    public final void updateProgress() {
        // Skipped while the user drags the bar, so the thumb is not pulled back to the playing
        // position.
        if (controllerBar.isSeeking()) {
            return;
        }
        int duration = videoView.getDuration();
        int progress = videoView.getCurrentPosition();
        int bufferPercent = videoView.getBufferPercentage();

        int percent = 0;
        if (duration > 0) {
            // Integer percent, e.g. 15000 of 60000 ms gives 25. A zero or unknown duration leaves
            // it at 0.
            percent = progress * 100 / duration;
        }

        int buffer = isLocalPath(videoPath) ? 0 : bufferPercent;
        controllerBar.setProgressBar(percent, buffer);
    }

    public final void updateProgressTime() {
        controllerBar.setPlayProgressTime(videoView.getCurrentPosition(), videoView.getDuration());
    }

    public final void showControllerBar() {
        // The state is refreshed before the visibility check, so an already visible bar still
        // shows current values.
        updatePlayState();
        updateProgress();
        updateProgressTime();

        if (controllerBar.getVisibility() == View.VISIBLE) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.mediaplayer_fadein);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                MediaVideoPlayer.this.onAnimationEnd();
                controllerBar.setVisibility(View.VISIBLE);
            }
        });

        controllerBar.clearAnimation();
        controllerBar.startAnimation(anim);
    }

    /**
     * When locked, nothing is shown, but the auto-hide timer is still scheduled.
     */
    public final void showControls() {
        // Clearing controlsHidden here re-enables the progress tick and the replay button logic.
        // The auto-hide timer is scheduled even when locked.
        controlsHidden = false;
        if (!locked) {
            showControllerBar();
            onHideFinished();
            if (hasVideoPath()) {
                // The button is shown and then hidden again if playing, so it stays only when
                // paused.
                showReplayButton();
            }
            startBufferUpdates();
            if (isPlaying()) {
                startProgressUpdates();
                hideReplayButton();
            }
        }
        if (autoHideControllers) {
            scheduleHideControls();
        }
    }

    public final void showInfo(int icon, String text) {
        // The spinner takes priority: no overlay is shown while loading. The replay button is
        // hidden so the two do not overlap in the centre.
        if (loadingBar.getVisibility() == View.VISIBLE) {
            return;
        }

        hideReplayButton();
        infoDialog.setVisibility(View.VISIBLE);
        infoDialog.setInfoType(icon);
        infoDialog.setInfoText(text);
    }

    public final void showLoading() {
        // The centre of the screen holds one thing at a time, so the replay button and the info
        // overlay give way to the spinner.
        hideReplayButton();
        hideInfo();
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Not shown over the info overlay or the spinner, nor while playing. The callers that hide
     * those overlays call this again afterwards.
     */
    public final void showReplayButton() {
        if (infoDialog.getVisibility() == View.VISIBLE ||
                loadingBar.getVisibility() == View.VISIBLE) {
            return;
        }

        if (isPlaying()) {
            return;
        }

        replayButton.setImageResource(isPlaying() ? R.drawable.ic_replay : R.drawable.ic_play);
        replayButton.setVisibility(View.VISIBLE);
    }

    public final void adjustBrightness(int deltaY) {
        // Swipes do nothing while locked. The percent shown is the clamped alpha times 100,
        // truncated, e.g. 0.756 shows 75%.
        if (locked) {
            return;
        }
        float alpha = calcBrightness(deltaY);
        Context context = activity != null ? activity : getContext();
        AppUtils.setBrightness(context, alpha);
        showInfo(R.drawable.ic_brightness_high, Integer.toString((int) (alpha * 100)) + "%");
        scheduleHideInfo();
    }

    public final void adjustVolume(int deltaY) {
        if (locked) {
            return;
        }
        int volume = calcVolume(deltaY);
        AppUtils.setVolume(getContext(), volume);
        // The overlay shows the volume as a percent of the stream maximum, e.g. 7 of 15 shows 46%.
        // Zero switches to the muted icon.
        showInfo(volume > 0 ? R.drawable.ic_volume_high : R.drawable.ic_volume_off, Integer.toString(volume * 100 / AppUtils.getMaxVolume(getContext())) + "%");
        scheduleHideInfo();
    }

    public final void scheduleHideInfo() {
        // Removing the pending message first restarts the delay, so a stream of swipe updates
        // keeps the overlay up until 3000 ms after the last one.
        handler.removeMessages(MSG_HIDE_INFO);
        handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, TIME_CONTROLS_DELAY_SHORT_MS);
    }

    public void scheduleHideControls() {
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, TIME_CONTROLS_DELAY_LONG_MS);
    }

    /**
     * Listeners are installed on every call. A position of -1 keeps the current position, while
     * playVideo passes 0. The playing flag is set before the controls are drawn, so showControls
     * starts the progress tick and hides the replay button.
     */
    public void startPlayback(int position) {
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(new BaseVideoView.OnErrorListener() {
            @Override
            public boolean onError(BaseVideoView baseVideoView, int what, int extra) {
                // The share dialog offers the file to an outside player. Playback is marked paused
                // without showing the controls, and returning true marks the error as handled.
                showShareDialog();
                pausePlayback(false);
                return true;
            }
        });

        videoView.setOnInfoListener(new BaseVideoView.OnInfoListener() {
            @Override
            public boolean onInfo(BaseVideoView baseVideoView, int what, int extra) {
                switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLoading();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    hideLoading();
                    // After buffering ends, the replay button is offered under the same rule used
                    // when the info overlay hides.
                    if (!controlsHidden || (!locked && !isPlaying())) {
                        showReplayButton();
                    }
                    break;
                }
                return false;
            }
        });

        if (position >= 0) {
            videoView.seekTo(position);
        }

        playing = true;
        videoView.start();

        // The spinner only covers the first preparation. Resumes after that do not show it.
        if (!started) {
            showLoading();
        }

        // While the tutorial is up, the controls stay hidden. They appear when the timer fires or
        // when the user taps skip, and both paths clear the flag.
        if (preferences.isVideoPlayerNeedWizard()) {
            skipButton.setVisibility(View.VISIBLE);
            // Showing the tutorial counts one viewing and refreshes the time that checkWizardNeeded
            // compares against.
            preferences.setVideoPlayerWizardTime(System.currentTimeMillis());
            preferences.setVideoPlayerWizardCount(preferences.getVideoPlayerWizardCount() + 1);
            handler.sendEmptyMessageDelayed(MSG_SHOW_WIZZARD_RESULT, WIZZARD_DURATION_MS);
            skipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pending timer is removed, so the result is not applied twice.
                    handler.removeMessages(MSG_SHOW_WIZZARD_RESULT);
                    skipButton.setVisibility(View.GONE);
                    showControls();
                    preferences.setVideoPlayerNeedWizard(false);
                }
            });
        } else {
            showControls();
        }
    }

    public void shareVideo(String path) {
        try {
            File shareFile = new File(path);
            String desc = getContext().getString(R.string.share_video_desc);
            Intent share = new Intent();
            // A new task is needed because getContext may not be an activity. Any failure, such as
            // a path the FileProvider cannot map, is ignored and no chooser appears.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setAction(Intent.ACTION_VIEW);
            share.putExtra(Intent.EXTRA_SUBJECT, desc);
            // The authority must match the FileProvider declared by the app. The activity must be
            // set through setActivity before this runs. A status read through the documents
            // provider is already a content URI and is handed on as it is.
            share.setDataAndType(path.startsWith("content://") ? Uri.parse(path) : FileProvider.getUriForFile(activity,
                    "winter.whatsapp.status.save.statussaver.fileprovider", shareFile), StreamCopier.getMimeType(shareFile));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(Intent.createChooser(share, desc));
        } catch (Exception ex) {

        }
    }

    public final void startBufferUpdates() {
        // The first refresh happens at once, and the handler then reposts it every second while
        // the flag stays set.
        bufferUpdating = true;
        handler.sendEmptyMessage(MSG_UPDATE_BUFFER);
    }

    public final void startProgressUpdates() {
        progressUpdating = true;
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void pausePlayback(boolean showControls) {
        // The flag is cleared first, so the bar state, showControls and showReplayButton all see
        // the paused state. The error path passes false to pause without bringing the controls up
        // over the dialog.
        playing = false;
        videoView.pause();
        controllerBar.setPlayState(isPlaying());
        cancelControlHide();
        stopProgressUpdates();
        if(showControls) {
            showControls();
        }
        if (!locked) {
            showReplayButton();
        }
    }

    public void playVideo(String path) {
        // An empty or null path is ignored, and the current video keeps playing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        videoPath = path;
        // The prepared listener is set before the path, so the prepare event is not missed.
        // checkWizardNeeded runs before startPlayback so the tutorial decision is current when
        // playback starts.
        videoView.setOnPreparedListener(preparedListener);
        videoView.setVideoPath(path);

        checkWizardNeeded();
        startPlayback(0);
    }

    public void setVideoSource(int source) {
        videoSource = source;
    }

    public final void stopBufferUpdates() {
        // Clearing the flag and removing the queued message together stop the repost chain.
        bufferUpdating = false;
        handler.removeMessages(MSG_UPDATE_BUFFER);
    }

    public final void stopProgressUpdates() {
        progressUpdating = false;
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    public void setAutoHideControllers(boolean hide) {
        autoHideControllers = hide;
    }

    public boolean getAutoHideControllers() {
        return autoHideControllers;
    }

    public void cancelControlHide() {
        handler.removeMessages(MSG_HIDE_CONTROLS);
    }

    public final void seekBy(int deltaX, boolean commit) {
        // Seeks are ignored before a video is loaded or while locked. The direction of the icon
        // follows the swipe, not the clamped result.
        if (!hasVideoPath() || locked) {
            return;
        }

        int seekPosition = calcSeekPosition(deltaX);
        boolean forward = deltaX > 0;

        if (commit) {
            // Only a committed swipe moves playback. The preview calls only update the overlay
            // text.
            videoView.seekTo(seekPosition);
            // Update progress immediately
            updateProgressTime();
            updateProgress();
        }

        showInfo(forward ? R.drawable.ic_forward : R.drawable.ic_rewind, formatTime(seekPosition));
        scheduleHideInfo();
    }

    public void setMediaPlayerInterface(PlayerCallback l) {
        mediaPlayerListener = l;
    }

    private int getScreenWidth() {
        return screenWidth;
    }

    private int getScreenHeight() {
        return screenHeight;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
