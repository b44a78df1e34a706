/*
 * A dialog-style launch panel that hides the floating window and lets the user start a horizontal
 * or vertical recording, open online live settings, or read the service agreement. On system
 * versions that RecorderUtil reports as supported, the content area holds an edit box whose #…#
 * segments are recolored as the user types. On any other version the content area is swapped for
 * an error message. Both recording buttons open TopicActivity for a result, and the text it
 * returns is appended to the edit box.
 */
package tv.miroro.record.ui.recordlauncher;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.miroro.record.R;
import tv.miroro.record.api.ApiConfig;
import tv.miroro.record.ui.WebViewActivity;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.ui.dynamic.TopicActivity;
import tv.miroro.record.ui.floatingwindow.FloatingWindowManager;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;

public class RecordLauncherActivity extends BaseDialogActivity implements View.OnClickListener {
    private final String TAG = RecordLauncherActivity.class.getSimpleName();
    private CheckBox licenceCheckBox=null;
    private View errorLayout;
    private View contentLayout;
    private EditText contentEditText;
    /**
     * A single builder is reused: it is cleared and refilled from the editor's text on every
     * rebuild, then handed to setText.
     */
    private SpannableStringBuilder spannableContent;
    private SimpleDraweeView noAuthImage;
    private ImageView authImage;
    private boolean systemSupported=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_reccord_launcher);
        View closeBtn = findViewById(R.id.csrec_close_record_panel_btn);
        closeBtn.setOnClickListener(this);

        errorLayout = findViewById(R.id.csrec_ll_error);
        contentLayout = findViewById(R.id.csrec_ll_content);

        // The floating window is hidden while this panel is showing.
        FloatingWindowManager.getInstance().hide();
        findViewById(R.id.csrec_ll_record_hor).setOnClickListener(this);
        findViewById(R.id.csrec_ll_record_ver).setOnClickListener(this);
        findViewById(R.id.csrec_ll_online_live).setOnClickListener(this);

        licenceCheckBox=(CheckBox) findViewById(R.id.csrec_read_licence_checkbox);

        View serviceLicence = findViewById(R.id.csrec_service_licence);
        serviceLicence.setOnClickListener(this);
        noAuthImage = (SimpleDraweeView) findViewById(R.id.csrec_gif_no_auth);
        noAuthImage.setOnClickListener(this);
        authImage = (ImageView) findViewById(R.id.csrec_gif_auth);

        // Only these two version checks enable the editor; contentEditText and the watcher are
        // never set up otherwise.
        if (RecorderUtil.getInstance().isAND_V4_4() || RecorderUtil.getInstance().isAND_V5()) {
            this.contentEditText = (EditText) this.findViewById(R.id.csrec_edt_content);
            spannableContent = new SpannableStringBuilder();
            // Highlights #topic# segments while the user types
            contentEditText.addTextChangedListener(new TextWatcher() {
                // Length of the text before the latest change, compared in afterTextChanged to
                // decide whether to rebuild.
                int lastLength = 0;
                int cursorPos = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    lastLength = s.length();
                    cursorPos = contentEditText.getSelectionStart();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Calling setText below fires this watcher again with text of the same length,
                    // so the length check stops the rebuild from recursing forever.
                    if (s.toString().length() != lastLength) {
                        String str = s.toString();
                        Matcher matcher = hashtagPattern.matcher(str);
                        String key;
                        int start;
                        int end;
                        spannableContent.clear();
                        spannableContent.append(s.toString());
                        // Group 1 includes both hash marks, so for "hi #cat# x" the match starts
                        // at 3 with length 5 and characters 3 to 8 get the color; "##" also
                        // matches because the middle may be empty.
                        while (matcher.find()) {
                            key = matcher.group(1);
                            start = matcher.start(1);
                            end = key.length();
                            spannableContent.setSpan(new ForegroundColorSpan(Color.parseColor("#00608b")), start, start + end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        // setText moves the caret, so the position read in beforeTextChanged is
                        // restored afterwards.
                        contentEditText.setText(spannableContent);
                        Selection.setSelection(contentEditText.getText(), cursorPos);



                    }
                }
            });
        } else {
            // The flag set here is never read in this class.
            showError(getString(R.string.csrec_record_launch_tip_sys_not_support));
            systemSupported=false;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the panel becomes visible, so the entry named "auth_type" is refreshed
        // again whenever the user comes back from another screen.
        UserManager.getInstance().refresh("auth_type");
    }

    /**
     * Shows the error panel with the given text and hides the whole content area.
     */
    private void showError(String tip) {
        TextView errorText = (TextView) errorLayout.findViewById(R.id.csrec_tv_tip);
        errorText.setText(tip);
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Instance fields are initialised in the constructor, before onCreate runs, so the pattern
     * exists before the watcher can fire.
     */
    private Pattern hashtagPattern = Pattern.compile("(#[^#]*#)");

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 matches the one used for TopicActivity in onClick; the returned data
        // string is appended to the current text, which fires the watcher and highlights any new
        // #…# segment.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            String addContent = data.getDataString();
            String content = contentEditText.getText() + addContent;
            contentEditText.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both orientation buttons take the same path, and the shown code does not tell them
        // apart.
        if (id == R.id.csrec_ll_record_hor || id == R.id.csrec_ll_record_ver) {
            // Nothing starts until the licence box is checked; otherwise a toast asks the user to
            // agree.
            if(licenceCheckBox.isChecked()) {
                Intent intent = new Intent(this, TopicActivity.class);
                startActivityForResult(intent, 11);
            }else{
                ToastUtils.showToast(this,getString(R.string.csrec_agree_licence));
            }
        } else if (id == R.id.csrec_close_record_panel_btn) {
            // Closing and pressing back both finish and apply the same transition.
            finish();
            ToastUtils.overrideTransition(this,false,80);

        } else if (id == R.id.csrec_ll_online_live) {
            if(licenceCheckBox.isChecked()){
                Intent onlineLiveIntent = new Intent(this,
                        OnlineLiveSettingActivity.class);
                startActivity(onlineLiveIntent);
                ToastUtils.overrideTransition(this,true,5);
            }else{
                ToastUtils.showToast(this,getString(R.string.csrec_agree_licence));
            }
        } else if (id == R.id.csrec_service_licence) {
            // Both web links open WebViewActivity with a path on ApiConfig.BASE_URL as the intent
            // data.
            Intent webIntent = new Intent(this,
                    WebViewActivity.class);
            webIntent.setData(Uri.parse(ApiConfig.BASE_URL+"m/agreement/user.htm"));
            startActivity(webIntent);
        } else if (id == R.id.csrec_gif_no_auth) {
            Intent authIntent = new Intent(this,
                    WebViewActivity.class);
            authIntent.setData(Uri.parse(ApiConfig.BASE_URL+"m/anchor/verify/process.htm"));
            startActivity(authIntent);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        ToastUtils.overrideTransition(this,false,80);
    }
}
