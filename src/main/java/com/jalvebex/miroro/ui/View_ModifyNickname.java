/*
 * Lets the user edit their nickname, and may first ask the server what a change costs. Resuming
 * the screen fetches that cost once, and onDataLoaded stores it in nicknameCost and shows a cost
 * or free notice. Tapping save checks the trimmed input and, when the cost is above zero, asks for
 * confirmation before submitNickname sends the new name. A successful reply updates the logged-in
 * user and the saved preference, returns the name to the calling Activity and posts a refresh
 * event. Every result callback first checks isActivityGone, so nothing touches a screen that has
 * already closed.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.network.ResponseParser2;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.data.UserInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.PrefsManager;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class View_ModifyNickname extends View_Base {
    /**
     * Starts as the name passed to newInstance, and the save handler compares the input against it
     * to tell whether anything changed.
     */
    public String nickname;
    private TextView notifyView;
    private EditText nicknameInput;
    private ProgressDialog progressDialog = null;
    /**
     * Stays 0 until a cost response with code 0 and a data object arrives, so a save made before
     * then submits without the confirmation dialog.
     */
    private int nicknameCost = 0;
    private RelativeLayout contentLayout;

    /**
     * Stores the current nickname under the "mOrgNickname" argument key, which onCreate reads
     * back, so a recreated fragment still has it.
     */
    public static View_ModifyNickname newInstance(String nickname) {
        View_ModifyNickname view = new View_ModifyNickname();
        Bundle bundle = new Bundle();
        bundle.putString("mOrgNickname", nickname);
        view.setArguments(bundle);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Can be null when no nickname was passed; every later use goes through
        // StringUtils.isEmpty before dereferencing it.
        nickname = getArguments().getString("mOrgNickname");
        Logger.debug(logTag, "mOrgNickname = " + nickname);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_modifynickname, null);
        initViews(v);
        return v;
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // Clearing the flag here lets the next onResume call requestCost and fetch the cost for
        // this freshly built view.
        hasPendingLoad = false;
        contentView = v;
        contentLayout = (RelativeLayout) v.findViewById(R.id.rl_content);
        TextView saveView = (TextView) v.findViewById(R.id.tv_save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = nicknameInput.getText().toString().trim();
                // An unchanged name closes the screen with RESULT_CANCELED and sends no request;
                // for example, original "abc" and input " abc " trim to equal strings.
                if (!StringUtils.isEmpty(text) && !StringUtils.isEmpty(nickname) && nickname.equals(text)) {
                    ((Activity) context).setResult(Activity.RESULT_CANCELED);
                    ((Activity) context).finish();
                } else if (nicknameInput.getText().toString().trim().length() <= 0) {
                    // Only reached when the trimmed input is empty, because a non-empty unchanged
                    // name was handled by the first branch.
                    Toast.makeText(context, context.getString(R.string.nickname_min_size), Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable()) {
                        // Only a positive cost asks for confirmation, and a cost of 0 submits at
                        // once.
                        if (nicknameCost > 0) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context);
                            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // The dialog is dismissed first, and then the request starts,
                                    // so its progress dialog is not shown under the alert.
                                    submitNickname(text);
                                }
                            }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok))
                                    .setContentText(String.format(context.getString(R.string.str_modify_warning), nicknameCost));
                            // The alert spans the screen minus a margin on each side; with a 1080
                            // px screen and a 48 px margin it is 1080 - 96 = 984 px wide and as
                            // tall as its content.
                            int space = context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h);
                            Point screenSize = NetworkUtils.getScreenSize(context);
                            int width = screenSize.x - 2 * space;
                            sweetAlertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                            sweetAlertDialog.show();
                        } else {
                            submitNickname(text);
                        }
                    } else {
                        Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        notifyView = (TextView) v.findViewById(R.id.tv_notify);
        nicknameInput = (EditText) v.findViewById(R.id.et_nickname);
        // Pre-fills the field and puts the cursor after the last character, so the user can edit
        // or extend the current name straight away.
        if (!StringUtils.isEmpty(nickname)) {
            nicknameInput.setText(nickname);
            nicknameInput.setSelection(nickname.length());
        }
        Logger.debug(logTag, "init() ----->");
    }

    /**
     * The parameter shadows the field, so the trimmed input is sent and the field keeps the
     * original name.
     */
    private void submitNickname(final String nickname) {
        RequestManager.getInstance().modifyNickname(new JsonCallback() {
            @Override
            public void onStart() {
                if (!isActivityGone()) {
                    // The dialog is created once and reused, so repeated submits do not stack new
                    // dialogs. It stays cancelable, and the request goes on even if the user
                    // cancels it.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setMessage(context.getText(R.string.update_userinfo_ing));
                        progressDialog.setCancelable(true);
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject jsonData) {
                if (!isActivityGone()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ParseResult parseResult = ResponseParser2.parse(jsonData);
                    int code = parseResult.code;
                    String message = parseResult.message;
                    // Success needs code 0 and a parsed UserInfo; a code 0 reply without a
                    // UserInfo is shown as a failure with the server message or the default text.
                    if (code == 0) {
                        UserInfo userInfo = (UserInfo) parseResult.data;
                        if (userInfo != null) {
                            //保存改变的用户名到全局使用
                            if (LoginManager.getInstance().getUser() != null) {
                                // Updates the in-memory user only when someone is logged in, but
                                // the preference below is written either way.
                                LoginManager.getInstance().getUser().nickname = userInfo.nickname;
                            }
                            PrefsManager.getInstance().setNickName(userInfo.nickname, null);
                            // return the new nickname to the caller
                            Intent data = new Intent();
                            // The caller reads the new name from the "user_name" extra of the
                            // RESULT_OK intent.
                            data.putExtra("user_name", userInfo.nickname);
                            ((Activity) context).setResult(Activity.RESULT_OK, data);
                            ((Activity) context).finish();

                            // The event is posted after finish(), so listeners elsewhere are told
                            // of the new name while this Activity closes.
                            RxBusHelper.post(new RefreshEvent(13, userInfo.nickname));
                        } else {
                            // An empty server message is replaced by the generic failure string,
                            // so the toast never shows blank text.
                            if (StringUtils.isEmpty(message)) {
                                message = context.getString(R.string.update_userinfo_failed);
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (StringUtils.isEmpty(message)) {
                            message = context.getString(R.string.update_userinfo_failed);
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int ret, String msg) {
                if (!isActivityGone()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (StringUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.update_userinfo_failed);
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, nickname);
    }

    private void requestCost() {
        // Guards against duplicate cost requests: once the flag is set, later resumes skip the
        // call, and in this class only initViews clears it.
        if (!hasPendingLoad) {
            hasPendingLoad = true;
            if (NetworkUtils.isNetworkAvailable()) {
                RequestManager.getInstance().getModifyCost(dataCallback);
            } else {
                // With no network the request is not sent, but the flag stays set, so later
                // resumes do not retry.
                showEmptyState(context.getString(R.string.s_no_available_network));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the cost each time the screen resumes, subject to the hasPendingLoad guard in
        // requestCost.
        requestCost();
    }

    @Override
    public void release() {
        // Closes any open progress dialog before dropping the view references, so the dialog does
        // not outlive its window.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        notifyView = null;
        nicknameInput = null;
        contentLayout = null;
    }

    @Override
    protected void onRequestStart() {
        // Hides the form while the cost loads, and shows the loading state only when an empty view
        // exists.
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            showLoadingState();
        }
    }

    @Override
    protected void onRequestFailed(int what, String msg) {
        if (StringUtils.isEmpty(msg)) {
            // Falls back to a generic busy message when the failure carries no text.
            msg = context.getString(R.string.s_network_busy);
        }
        showEmptyState(msg);
    }

    @Override
    protected void onDataLoaded(JSONObject jsonData) {
        if (null != jsonData) {
            // A missing "code" reads as -1 and is treated as failure, as is a missing "message",
            // which then falls back to the default text in onRequestFailed.
            int code = jsonData.optInt("code", -1);
            String msg = jsonData.optString("message", null);
            Logger.debug(logTag, "getcost response=" + jsonData);
            // The form is shown again only on code 0; any other code leaves it hidden and shows
            // the empty state with the server message.
            if (code == 0) {
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                JSONObject data = jsonData.optJSONObject("data");
                if (data != null) {
                    // A missing "nicknameCost" key reads as 0, which shows the free notice; a
                    // value of 5 fills the warning text with 5.
                    nicknameCost = data.optInt("nicknameCost");
                    if (nicknameCost > 0) {
                        if (notifyView != null) {
                            notifyView.setVisibility(View.VISIBLE);
                            notifyView.setText(String.format(context.getString(R.string.str_modify_warning), nicknameCost));
                        }
                    } else {
                        if (notifyView != null) {
                            notifyView.setVisibility(View.VISIBLE);
                            notifyView.setText(context.getString(R.string.str_modify_free));
                        }
                    }
                }
            } else {
                onRequestFailed(-1, msg);
            }
        } else {
            // A null response is handled like a failure with no message, so the busy text is
            // shown.
            onRequestFailed(-1, null);
        }
    }

    @Override
    protected void loadMore() {
    }

    @Override
    public void loadData() {
        // Unlike requestCost, this method neither checks nor sets hasPendingLoad, and it shows a
        // toast instead of the empty state when there is no network.
        if (NetworkUtils.isNetworkAvailable()) {
            RequestManager.getInstance().getModifyCost(dataCallback);
        } else {
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }
}
