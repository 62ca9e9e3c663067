/*
 * Shows the about screen. It has a toolbar whose up arrow finishes the activity, the launcher
 * icon, the app name and the installed version name. A privacy row opens the policy URL from
 * string resources in WebviewActivity.
 */
package winter.whatsapp.statussaver.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.adfree.ToolbarBinding;

import winter.whatsapp.statussaver.R;

/**
 * App icon, name and version, and a row opening the privacy policy in WebviewActivity.
 */
public final class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ToolbarBinding appBar = ToolbarBinding.bind(findViewById(R.id.app_bar));
        appBar.toolbar.setTitle(getString(R.string.about));
        appBar.toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(appBar.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is handled in onOptionsItemSelected by finishing this activity, not by
            // parent navigation.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((ImageView) findViewById(R.id.about_icon)).setImageResource(R.mipmap.ic_launcher);
        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);

        // Starts empty so the version line still formats if the package lookup fails.
        String versionName = "";
        try {
            // Looks up this app's own package; if NameNotFoundException is thrown, it is caught
            // and the empty name is kept.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version_fmt, versionName));

        // Kotlin's companion object is reached from Java through the companion field; the title
        // and URL both come from string resources.
        findViewById(R.id.about_privacy).setOnClickListener(v -> WebviewActivity.companion.launch(this,
                getString(R.string.privacy_policy), getString(R.string.privacy_policy_url)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the action bar gives its up arrow.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
