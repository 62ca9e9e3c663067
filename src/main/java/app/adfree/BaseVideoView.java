package app.adfree;

/**
 * Player-view callbacks; each passes the view that reports the event.
 */
public interface BaseVideoView {

    interface OnPreparedListener {
        void onPrepared(BaseVideoView view);
    }

    interface OnCompletionListener {
        void onCompletion(BaseVideoView view);
    }

    interface OnErrorListener {
        /**
         * Return true when the error is handled.
         */
        boolean onError(BaseVideoView view, int what, int extra);
    }

    interface OnInfoListener {
        /**
         * Return true when the info is handled.
         */
        boolean onInfo(BaseVideoView view, int what, int extra);
    }
}
