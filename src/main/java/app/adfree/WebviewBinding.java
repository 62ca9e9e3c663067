/*
 * Inflates the webview layout and resolves its included toolbar, WebView and ProgressBar once, so
 * the hosting screen loads pages and shows progress through these fields.
 */
package app.adfree;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import winter.whatsapp.statussaver.R;

/**
 * View binding for layout webview.
 */
public final class WebviewBinding {
    private final View rootView;
    public final ToolbarBinding appBar;
    public final WebView webView;
    public final ProgressBar progressBar;

    private WebviewBinding(View rootView) {
        this.rootView = rootView;
        // The view found under app_bar is handed to ToolbarBinding unchanged.
        this.appBar = ToolbarBinding.bind(rootView.findViewById(R.id.app_bar));
        this.webView = rootView.findViewById(R.id.web_view);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
    }

    public View getRoot() {
        return rootView;
    }

    public static WebviewBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the caller attaches the root, for example through
        // setContentView.
        return new WebviewBinding(inflater.inflate(R.layout.webview, null, false));
    }
}
