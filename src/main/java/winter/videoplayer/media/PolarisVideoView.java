/*
 * Extends the platform VideoView with overloads that accept BaseVideoView listeners, so callers
 * depend on that interface rather than on MediaPlayer. Each overload replaces whatever listener
 * was set before through the matching platform setter.
 */
package winter.videoplayer.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import app.adfree.BaseVideoView;

/**
 * The platform VideoView, taking the BaseVideoView listeners: each is wrapped in the MediaPlayer
 * listener and receives this view, with what and extra passed unchanged.
 */
public class PolarisVideoView extends VideoView implements BaseVideoView {

    public PolarisVideoView(Context context) {
        super(context);
    }

    public PolarisVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolarisVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreparedListener(BaseVideoView.OnPreparedListener listener) {
        // The MediaPlayer argument is dropped; listener must be non-null, since the wrapper calls
        // it unchecked when the event fires.
        super.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(BaseVideoView.OnCompletionListener listener) {
        super.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnErrorListener(BaseVideoView.OnErrorListener listener) {
        // The boolean goes back to VideoView, where true marks the error as handled and false lets
        // VideoView go on to its own error handling.
        super.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(BaseVideoView.OnInfoListener listener) {
        // onInfo's result is passed back unchanged, so the listener decides whether the info event
        // counts as handled.
        super.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }
}
