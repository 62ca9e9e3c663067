/*
 * Shows a web page under a titled toolbar in its own screen. Companion.launch puts the title and
 * URL into the intent under EXTRA_TITLE and EXTRA_URL. onCreate reads them in loadExtras and then
 * builds the screen in setupUi. setupUi inflates the binding, makes the toolbar the action bar
 * with an up arrow, configures the WebView, installs a chrome client that drives the progress bar,
 * and loads the URL. The up arrow finishes the activity.
 */
package winter.whatsapp.statussaver.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import app.adfree.WebviewBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import winter.whatsapp.statussaver.R;

public final class WebviewActivity extends BaseActivity {
    /**
     * Static holder for launch; the marker argument only selects the delegating constructor.
     */
    public static final WebviewActivity.Companion companion = new WebviewActivity.Companion(null);
    public final static String EXTRA_TITLE = "webview_title";
    public final static String EXTRA_URL = "webview_url";
    /**
     * Assigned in setupUi; each later use re-reads it and throws
     * UninitializedPropertyAccessException naming "binding" if it is null.
     */
    public WebviewBinding binding;
    /**
     * loadExtras throws when the intent has no URL extra, and setupUi throws again if url is still
     * null before loading.
     */
    public String url;
    /**
     * Null when the intent has no title extra; the value is passed to the toolbar as is.
     */
    public String title;

    public final void loadExtras() {
        Intent intent = this.getIntent();
        // With no intent both fields stay null, and setupUi then throws when it reaches the URL
        // check.
        if (intent != null) {
            String urlExtra = intent.getStringExtra(EXTRA_URL);
            // Throws NullPointerException when the URL extra is missing, so the activity fails in
            // onCreate.
            Intrinsics.checkNotNull(urlExtra);
            this.url = urlExtra;
            this.title = intent.getStringExtra(EXTRA_TITLE);
        }

    }

    public final void setupUi() {
        WebviewBinding inflated = WebviewBinding.inflate(this.getLayoutInflater());
        // Throws IllegalStateException with this message if inflate returned null.
        Intrinsics.checkNotNullExpressionValue(inflated, "inflate(layoutInflater)");
        this.binding = inflated;
        WebviewBinding current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        setContentView(current.getRoot());
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        current.appBar.toolbar.setTitle(this.title);
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        current.appBar.toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        // The action-bar calls that follow need this first, so that getSupportActionBar wraps the
        // toolbar.
        this.setSupportActionBar(current.appBar.toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }

        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        WebView webView = current.webView;
        // The settings, chrome client and page load are all skipped if the binding has no WebView.
        if (webView != null) {
            webView.requestFocus();
            WebSettings settings = webView.getSettings();
            Intrinsics.checkNotNullExpressionValue(settings, "it.getSettings()");
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSaveFormData(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            // Progress 100 hides the bar with View.INVISIBLE (4), which keeps its space in the
            // layout. Any lower value shows it with View.VISIBLE (0) and sets it: 40 shows the bar
            // at 40. The superclass call follows either way.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    Intrinsics.checkNotNullParameter(view, "view");
                    if (progress == 100) {
                        WebviewBinding activityBinding = WebviewActivity.getBinding(WebviewActivity.this);
                        if (activityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }

                        activityBinding.progressBar.setVisibility(4);
                    } else {
                        WebviewBinding activityBinding = WebviewActivity.getBinding(WebviewActivity.this);
                        if (activityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }

                        activityBinding.progressBar.setVisibility(0);
                        activityBinding = WebviewActivity.getBinding(WebviewActivity.this);
                        if (activityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }

                        activityBinding.progressBar.setProgress(progress);
                    }

                    super.onProgressChanged(view, progress);
                }
            });
            current = this.binding;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            current.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    Intrinsics.checkNotNullParameter(view, "view");
                    if (progress == 100) {
                        WebviewBinding activityBinding = WebviewActivity.getBinding(WebviewActivity.this);
                        if (activityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }

                        activityBinding.progressBar.setVisibility(4);
                    } else {
                        WebviewBinding activityBinding = WebviewActivity.getBinding(WebviewActivity.this);
                        if (activityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }

                        activityBinding.progressBar.setVisibility(0);
                        activityBinding = WebviewActivity.getBinding(WebviewActivity.this);
                        if (activityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }

                        activityBinding.progressBar.setProgress(progress);
                    }

                    super.onProgressChanged(view, progress);
                }
            });
            // A null url throws UninitializedPropertyAccessException naming "url" here, so loadUrl
            // runs only with a set URL.
            String currentUrl = this.url;
            if (currentUrl == null) {
                Intrinsics.throwUninitializedPropertyAccessException("url");
            }

            if (currentUrl != null) {
                current = this.binding;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }

                WebView target = current.webView;
                String urlToLoad = this.url;
                if (urlToLoad == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("url");
                }

                target.loadUrl(urlToLoad);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadExtras must run first, because setupUi reads title for the toolbar and url for the
        // load.
        this.loadExtras();
        this.setupUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Only the up arrow is handled here; finishing returns to the calling screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lets the chrome clients reach the field; returns null until setupUi assigns it.
     */
    public static final WebviewBinding getBinding(WebviewActivity activity) {
        return activity.binding;
    }

    public static final String getExtraTitleKey() {
        return EXTRA_TITLE;
    }

    public static final String getExtraUrlKey() {
        return EXTRA_URL;
    }

    public static final class Companion {
        /**
         * All three arguments must be non-null, or checkNotNullParameter throws before anything
         * starts; the extras use the same keys that loadExtras reads.
         */
        public final void launch(Activity activity, String title, String url) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(url, "url");
            Intent intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra(WebviewActivity.getExtraTitleKey(), title);
            intent.putExtra(WebviewActivity.getExtraUrlKey(), url);
            activity.startActivity(intent);
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
