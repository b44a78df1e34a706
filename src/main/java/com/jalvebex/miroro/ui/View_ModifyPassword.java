/*
 * A password-change screen with three fields for the current, new and confirmation passwords.
 * Focus listeners check the earlier fields when a later field gains focus, and each failed check
 * shows a toast and shakes the field at fault. The reset button checks all three fields, passes
 * both passwords through CryptoUtils.encrypt and sends them with RequestManager.modifyPassword. A
 * progress dialog is shown from the callback's onStart and hidden on either outcome. On success
 * the encrypted new password is saved through PrefsManager and the activity is finished.
 */
package com.jalvebex.miroro.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.prefs.PrefsManager;

import org.json.JSONObject;

import tv.miroro.zues.CryptoUtils;

public class View_ModifyPassword extends View_Base {
    private View rootView;
    private EditText currentPwdEdit, newPwdEdit, confirmPwdEdit;
    private TextView resetButton;
    /**
     * Created lazily on the first showProgress and reused for later requests; release dismisses it
     * and drops it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs here, before the view is returned, so the fields and listeners are in
        // place by the time the view is shown.
        rootView = inflater.inflate(R.layout.view_modifypassword, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    protected void initViews(View view){
        currentPwdEdit = (EditText) view.findViewById(R.id.et_currentPwd);
        newPwdEdit = (EditText) view.findViewById(R.id.et_newPwd);
        confirmPwdEdit = (EditText) view.findViewById(R.id.et_confirmPwd);
        resetButton = (TextView) view.findViewById(R.id.tv_resetPwd);
        // Only the current-password field is checked, and focus still moves either way. An empty
        // trimmed value gives Current_Password; otherwise a trimmed length under 6 gives length6.
        // For example, "  abc " trims to "abc", whose length of 3 gives length6.
        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String currentPwd = currentPwdEdit.getText().toString().trim();
                    if (currentPwd.equals("")) {
                        showErrorAndShake(R.string.Current_Password, currentPwdEdit);
                    } else {
                        if (currentPwdEdit.getText().toString().trim().length() < 6) {
                            showErrorAndShake(R.string.length6, currentPwdEdit);
                        }
                    }
                }
            }
        });

        // Checks run in a fixed order and stop at the first failure, so only one message shows:
        // current empty, new empty, current shorter than 6, new shorter than 6.
        confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String currentPwd = currentPwdEdit.getText().toString().trim();
                    String newPwd = newPwdEdit.getText().toString().trim();
                    if (currentPwd.equals("")) {
                        showErrorAndShake(R.string.Current_Password, currentPwdEdit);
                    } else {
                        if (newPwd.equals("")) {
                            showErrorAndShake(R.string.New_Password, newPwdEdit);
                        } else if (currentPwdEdit.getText().toString().trim().length() < 6) {
                            showErrorAndShake(R.string.length6, currentPwdEdit);
                        } else if (newPwdEdit.getText().toString().trim().length() < 6) {
                            showErrorAndShake(R.string.length6, newPwdEdit);
                        }
                    }
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String currentPwd = currentPwdEdit.getText().toString().trim();
                String newPwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString();
                if (currentPwd.equals("")) {
                    showErrorAndShake(R.string.Current_Password, currentPwdEdit);
                } else {
                    if (newPwd.equals("")) {
                        showErrorAndShake(R.string.New_Password, newPwdEdit);
                    } else if (confirmPwd.equals("")) {
                        showErrorAndShake(R.string.Confirm_Password, confirmPwdEdit);
                    } else {
                        // The raw field texts are compared, so trailing spaces count: "abcdef "
                        // does not match "abcdef".
                        if (!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
                            Toast.makeText(getActivity(), R.string.Atypism_Password, Toast.LENGTH_SHORT).show();
                            // One animation instance shakes both fields together.
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.et_translate);
                            newPwdEdit.startAnimation(animation);
                            confirmPwdEdit.startAnimation(animation);
                        } else {
                            // The raw untrimmed texts are what get encrypted and sent, not the
                            // trimmed values used in the checks above.
                            final String tempCurrentPwd = currentPwdEdit.getText().toString();
                            final String tempNewPwd = newPwdEdit.getText().toString();
                            String  oldPwd = CryptoUtils.encrypt(tempCurrentPwd);
                            // Final because the callback captures it, to store it once the server
                            // accepts the change.
                            final String encodedNewPwd = CryptoUtils.encrypt(tempNewPwd);
                            RequestManager.getInstance().modifyPassword(oldPwd, encodedNewPwd, new ApiCallback() {
                                @Override
                                public void onStart() {
                                    showProgress();
                                }

                                @Override
                                public void onSuccess(String pRespond, JSONObject json) {
                                    hideProgress();
                                    JSONObject jsonObject = json;
                                    // optInt returns 0 when "code" is missing, so a response
                                    // without that key takes the success branch.
                                    int code = jsonObject.optInt("code");
                                    // With the fragment detached, a successful change is still
                                    // saved to prefs, so the stored password follows the server,
                                    // but no UI is touched.
                                    if (getActivity() == null) {
                                        if (code == 0) {
                                            PrefsManager.getInstance().setPassword(encodedNewPwd, null);
                                        }
                                        return;
                                    }
                                    if (code == 0) {
                                        getActivity().finish();
                                        Toast.makeText(getActivity(), R.string.change_tags_success, Toast.LENGTH_SHORT).show();
                                        PrefsManager.getInstance().setPassword(encodedNewPwd, null);
                                    } else {
                                        // Every nonzero code is reported as a wrong old password.
                                        Toast.makeText(getActivity(), R.string.OldPwdError, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    hideProgress();
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // The status code and error message are ignored; every failure
                                    // shows the same network-error toast.
                                    Toast.makeText(getActivity(), R.string.netWorkError, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Gives feedback only; it does not block input or move focus.
     */
    private void showErrorAndShake(int msgId, EditText shakeView) {
        Toast toast  = Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT);
        toast.show();
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.et_translate);
        shakeView.startAnimation(animation);
    }

    private void showProgress(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Set once, while the dialog is new and before its first show.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getActivity().getText(R.string.update_userinfo_ing));
            // Back can dismiss the dialog; hideProgress then finds it not showing and does
            // nothing.
            progressDialog.setCancelable(true);
        }
        // The isShowing check keeps a second onStart from showing it again.
        if(!progressDialog.isShowing()){
            ProgressDialog dialog = progressDialog;
            dialog.show();
        }
    }

    private void hideProgress(){
        // The null check covers results that arrive before any dialog was built or after release
        // cleared it.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * This and the hooks below are required by View_Base and do nothing, since this screen loads
     * no list data.
     */
    @Override
    protected void onRequestFailed(int pErrorCode, String pErrorMsg) {


    }

    @Override
    protected void onDataLoaded(JSONObject json) {

    }
    @Override
    protected void loadData() {

    }

    @Override
    protected void onRequestStart() {

    }

    @Override
    protected void loadMore() {

    }

    protected void refresh() {

    }

    @Override
    public void release() {
        // The success callback never reads these fields, so clearing them does not affect a
        // request still in flight.
        resetButton = null;
        currentPwdEdit = null;
        newPwdEdit = null;
        confirmPwdEdit = null;
        rootView = null;
        // Dismissed before the reference is dropped so its window is not left attached to the
        // context.
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
