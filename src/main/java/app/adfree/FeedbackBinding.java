/*
 * Inflates the feedback layout and resolves its included toolbar, message field and send button
 * once for the screen that shows it.
 */
package app.adfree;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import winter.whatsapp.statussaver.R;

/**
 * View binding for layout feedback.
 */
public final class FeedbackBinding {
    private final View rootView;
    public final ToolbarBinding appBar;
    public final EditText messageInput;
    public final Button sendButton;

    private FeedbackBinding(View rootView) {
        this.rootView = rootView;
        // The view found under app_bar is passed on as is, and ToolbarBinding decides whether it
        // is the toolbar or contains one.
        this.appBar = ToolbarBinding.bind(rootView.findViewById(R.id.app_bar));
        this.messageInput = rootView.findViewById(R.id.message_input);
        this.sendButton = rootView.findViewById(R.id.send_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static FeedbackBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent; the caller attaches getRoot, for instance with
        // setContentView.
        return new FeedbackBinding(inflater.inflate(R.layout.feedback, null, false));
    }
}
