/*
 * Lets the streamer edit the room announcement and save it to the server. The input is filled from
 * the launching intent's "announce" extra, or from UserManager when there is no intent. On
 * confirm, non-empty text is sent with the current room id through ApiClient.updateAnnounce. The
 * text is written to UserManager and AnnounceStore, and returned to the caller, only after the
 * server reports success, so a failed save leaves local state unchanged.
 */
package tv.miroro.record.ui.onlinelive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.AnnounceStore;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.ClickTracker;
import tv.miroro.record.utils.NetworkUtils;
import tv.miroro.record.utils.UserManager;

public class AnnounceActivity extends BaseAppCompatActivity {
    /**
     * Kept as a field so the save callback and onDestroy can reach the input to read its text and
     * hide the keyboard.
     */
    private EditText announceInput = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_live_announcement_layout);

        TextView titleView = (TextView) findViewById(R.id.csrec_title_content);
        titleView.setText(R.string.csrec_announce_title);

        findViewById(R.id.csrec_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupViews();
    }

    private void setupViews() {
        announceInput = (EditText) findViewById(R.id.csrec_announcement_input_edit);
        Intent intent = getIntent();
        // If an intent exists but has no such extra, getStringExtra yields null; TextUtils.isEmpty
        // treats null as empty, so the input then stays blank.
        String announce = "";
        if (intent != null) {
            announce = intent.getStringExtra("announce");
        } else {
            announce = UserManager.getInstance().getAnnounce();
        }
        if (!TextUtils.isEmpty(announce)) {
            announceInput.setText(announce);
            // Puts the cursor after the existing text, e.g. at index 5 for "Hello", so typing
            // appends to it.
            announceInput.setSelection(announce.length());
        }

        findViewById(R.id.csrec_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.getInstance().track(v);
                // With no network the click does nothing and shows no message.
                if (NetworkUtils.isNetworkAvailable()) {
                    final String content = announceInput.getText().toString();
                    // Only the exact empty string is rejected; text made only of spaces is still
                    // sent.
                    if (!"".equals(content)) {
                        ApiClient.getInstance().updateAnnounce(UserManager.getInstance().getRoomId(), content, new ApiCallback() {
                            @Override
                            public void onSuccess(Object ret) {
                                ToastUtils.hideSoftInput(announceInput);
                                ToastUtils.showToast(getString(R.string.csrec_save_success));
                                // Local copies are updated only here, after the server accepted
                                // the text.
                                UserManager.getInstance().setAnnounce(content);
                                AnnounceStore.getInstance().setAnnounce(content);
                                Intent data = new Intent();
                                // The caller gets the new announcement back as the result intent's
                                // data, parsed as a URI.
                                data.setData(Uri.parse(content));
                                setResult(RESULT_OK, data);
                                AnnounceActivity.this.finish();
                            }

                            @Override
                            public void onFailure(int errorCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                            }
                        });
                    } else {
                        ToastUtils.showToast(getString(R.string.csrec_announce_null_tip));
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.hideSoftInput(announceInput);
    }

    @Override
    public void finish() {
        // Hides the keyboard for whichever view has focus before closing, which covers both the
        // back button and a successful save.
        ToastUtils.hideSoftInput(getCurrentFocus());
        super.finish();
    }
}
