/*
 * Feedback screen that sends the user's text and contact details. A commit click checks that both
 * fields are filled and that a network is available, then shows a spinner and calls
 * MyHttpMgr.sendFeedback. A reply with code 0 shows a success toast and closes the screen. Any
 * other reply shows the server's message or a generic failure text. The annotated fields and the
 * @UiThread methods are filled in by the subclass, and initViews runs once the views are bound.
 */
package com.jalvebex.miroro.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 反馈建议, 问题, 投诉
 */
@EActivity
public class Activity_FeedBack extends Activity_Base {

    /**
     * Package-private, so the binding subclass can assign these fields directly.
     */
    @ViewById
    EditText contentInput;
    @ViewById
    EditText contactInput;
    @ViewById
    TextView commitButton;

    @Click
    public void onCommitClick() {
        // Content is checked before contact, so if both are empty only the content toast appears.
        if (TextUtils.isEmpty(contentInput.getText().toString())) {
            showToast(getString(R.string.content_should_not_null));
        } else if (TextUtils.isEmpty(contactInput.getText().toString())) {
            showToast(getString(R.string.contact_should_not_null));
        } else {
            submitFeedback();
        }
    }

    private void submitFeedback() {
        // When offline, the toast is made directly with Toast.makeText and does not go through
        // showToast.
        if (AppUtils.isNetworkAvailable()) {
            showProgress();
            MyHttpMgr.getInstance().sendFeedback(contentInput.getText().toString(),
                    contactInput.getText().toString(),
                    new MyHttpHandler() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String strUrl, final JSONObject result) {
                            // The reply can arrive after the user has left. The isFinishing guard
                            // then skips all UI work, including hideProgress, and onDestroy
                            // dismisses the dialog instead.
                            if (!isFinishing()) {
                                hideProgress();
                                // A reply without "code" defaults to -1 and counts as failure. For
                                // example, {"code":0} finishes the screen, while
                                // {"code":3,"message":""} shows the commit_failed text.
                                int errorCode = result.optInt("code", -1);
                                if (errorCode == 0) {
                                    showToast(getString(R.string.commit_success));
                                    finish();
                                } else {
                                    String message = result.optString("message");
                                    if (KasUtil.isEmpty(message)) {
                                        message = getString(R.string.commit_failed);
                                    }
                                    showToast(message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String strResponse) {
                            // Every transport failure shows the same commit_failed text. errCode
                            // and strResponse do not affect the message.
                            if (!isFinishing()) {
                                hideProgress();
                                showToast(getString(R.string.commit_failed));
                            }
                        }
                    });

        } else {
            Toast.makeText(activity, activity.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KasLog.debug(tag, "onCreate <-----");
        super.onCreate(savedInstanceState);
        activity = this;
        KasLog.debug(tag, "onCreate ----->");
    }

    @AfterViews
    void initViews() {
        // If the app is not initialised, ensureAppInited has already called finish, so the title
        // bar is not set up.
        if (ensureAppInited()) {
            setupTitle();
        }
    }

    /**
     * Created on the first showProgress and reused after that. onDestroy dismisses it and drops
     * it.
     */
    private ProgressDialog progressDialog;

    @UiThread
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getText(R.string.committing));
            // Cancelable, so BACK closes the spinner while the request carries on. A later reply
            // is still handled by the callbacks.
            progressDialog.setCancelable(true);
        }
        // Shows the dialog only when it is not already showing, so repeated calls do not stack
        // dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    @UiThread
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

     /**
      * A single Toast is reused. setText replaces its message, so a second call updates the toast
      * on screen instead of queueing another.
      */
     private Toast toast;
    @UiThread
    public void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing before dropping the reference, so its window
        // does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
        contentInput = null;
        contactInput = null;
        commitButton = null;
    }
    
    /**
     * Shows the suggestion title together with the back arrow, which finishes the screen.
     */
    protected void setupTitle() {
        showTitleBar(getString(R.string.str_setting_suggest), true);
    }
}
