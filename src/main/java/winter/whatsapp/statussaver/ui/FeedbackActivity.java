/*
 * Collects free-text feedback and passes it to an e-mail app. onCreate inflates the binding and
 * installs the toolbar as the action bar with an up arrow. A text watcher keeps the send button's
 * enabled state in step with the message field. On send, the code builds a SENDTO intent whose
 * body is the message followed by device debug info. onOptionsItemSelected handles the up arrow by
 * finishing the activity.
 */
package winter.whatsapp.statussaver.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.adfree.FeedbackBinding;

import winter.whatsapp.statussaver.R;

public final class FeedbackActivity extends BaseActivity {
    /**
     * Set in onCreate before any listener is attached; the listeners read it when they fire.
     */
    public FeedbackBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.appBar.toolbar.setTitle(getString(R.string.feedback));
        binding.appBar.toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        setSupportActionBar(binding.appBar.toolbar);

        // Read after setSupportActionBar so the returned bar wraps the toolbar; it can be null,
        // hence the checks.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        binding.messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The send button is enabled only for non-empty text.
                boolean hasText = (String.valueOf(s).length() > 0);
                binding.sendButton.setEnabled(hasText);
            }
        });

        binding.sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String feedbackContent = binding.messageInput.getText().toString();

                if (feedbackContent == null) {
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feedback_blank), Toast.LENGTH_SHORT).show();
                    return;
                }

                // open an e-mail client for the feedback input
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto URI limits the choice to apps that handle e-mail,
                // with the recipient prefilled.
                intent.setData(Uri.parse("mailto:support@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback about Status Saver");
                // The body is the user's text, then four newlines, then app version,
                // Build.FINGERPRINT and the SDK level, one per line; on API 33 the last line reads
                // "OS Version: 33".
                intent.putExtra(Intent.EXTRA_TEXT,
                        feedbackContent
                                + "\n\n\n\n" + "Additional Info for Debug: "
                                + "\n" + "App version: " + "3.0.05.1116"
                                + "\n" + "Model info: " + Build.FINGERPRINT
                                + "\n" + "OS Version: " + Build.VERSION.SDK_INT
                                + "\n");

                // startActivity throws ActivityNotFoundException when no app handles the intent;
                // the catch shows a toast instead of crashing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.no_email_client_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
