/*
 * Shows a per-user action dialog offering report, mute, make-admin and blacklist actions, and
 * sends each chosen action to the server. The constructor inflates the layout and binds views. The
 * caller then runs bind() with the target session and its own role, may run setBlacklisted(), and
 * finally runs show(), which attaches the click listeners. Most actions close this dialog, ask for
 * confirmation in a SweetAlertDialog, then call ApiClient or ChatManager and report the outcome in
 * a toast. Shared state is the bound targetUser, the blacklisted flag and the confirmation dialog
 * kept for the shared report callback.
 */
package com.jalvebex.miroro.player.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.Session;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

public class UserActionDialog extends BaseDialog2 {
    private Context context;
    // 举报
    private RelativeLayout reportLayout;
    // 内容列表
    private LinearLayout contentLayout;

    private View dividerAdmin;
    private View dividerForbidSay;
    private ImageView moreIcon;
    // 拖动
    private RelativeLayout dragLayout;
    // 色情低俗
    private RelativeLayout sexLayout;
    private RelativeLayout adLayout;
    // 外挂插件
    private RelativeLayout pluginLayout;
    // 其它
    private RelativeLayout otherLayout;
    // 禁言
    private RelativeLayout forbidSayLayout;
    // 标题
    private TextView titleView;
    // 添加房管
    private RelativeLayout addAdminLayout;

    private RelativeLayout blacklistLayout;
    private TextView blacklistText;
    private View dividerBlacklist;
    /**
     * User the dialog acts on: title and cover are sent to the server as identifiers, description
     * is the display name in titles, prompts and toasts, and filters.role drives which rows show.
     */
    private Session targetUser;

    /**
     * Current blacklist state: it chooses the row label, whether a click adds or removes, and
     * whether a confirmation is asked first; toggleBlacklist updates it only after the server
     * succeeds.
     */
    private boolean blacklisted;
    private String userRole;
    /**
     * Spinner for blacklist requests, created on first use by showProgress and reused afterwards.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Confirmation dialog of the report in flight, kept so that the shared reportCallback can
     * close it when the answer arrives.
     */
    private SweetAlertDialog reportingDialog;

    public UserActionDialog(Context context) {
        super(context);
        this.context = context;
        // The layout must be set before bindViews, since findViewById looks only in the inflated
        // content.
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    public int getLayoutId() {
        return R.layout.dlg_user;
    }


    private void bindViews() {

        reportLayout = (RelativeLayout) findViewById(R.id.rlReport);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);

        dividerAdmin = findViewById(R.id.diliver_2);
        dividerForbidSay = findViewById(R.id.diliver_3);

        moreIcon = (ImageView) findViewById(R.id.ivDialogMore);

        dragLayout = (RelativeLayout) findViewById(R.id.rlDrag);
        sexLayout = (RelativeLayout) findViewById(R.id.rlSex);
        adLayout = (RelativeLayout) findViewById(R.id.rlAd);
        pluginLayout = (RelativeLayout) findViewById(R.id.rlPlugin);
        otherLayout = (RelativeLayout) findViewById(R.id.rlOther);
        forbidSayLayout = (RelativeLayout) findViewById(R.id.rlForbidSay);
        titleView = (TextView) findViewById(R.id.tvDlgUserTitle);
        addAdminLayout = (RelativeLayout) findViewById(R.id.rlAddAdmin);

        blacklistLayout = (RelativeLayout) findViewById(R.id.rl_blacklist);
        blacklistText = (TextView) findViewById(R.id.tv_blacklist);
        dividerBlacklist = findViewById(R.id.diliver_0);
    }

    /**
     * Callers must pass a non-null session: only the title step checks for null, while
     * updateVisibility reads targetUser.filters unconditionally.
     */
    public void bind(Session sessionContact, String myRole) {
        this.targetUser = sessionContact;

        if (targetUser != null) {
            setTitleText(targetUser.description);
        }

        updateVisibility(myRole);
    }

    public void setBlacklisted(boolean isBlacklisted) {
        this.blacklisted = isBlacklisted;
        updateBlacklistItem(blacklisted);
    }

    /**
     * Once called, the row and its divider stay visible; the flag only picks the label, so true
     * gives the remove-from-blacklist text and false the add text.
     */
    private void updateBlacklistItem(boolean isMember) {
        blacklistLayout.setVisibility(View.VISIBLE);
        blacklistText.setText(isMember ? R.string.im_remove_from_blacklist : R.string.im_add_to_blacklist);
        dividerBlacklist.setVisibility(View.VISIBLE);
    }

    private void updateVisibility(String myRole) {
        userRole = myRole;

        setForbidSayVisible(View.GONE);
        setAddAdminVisible(View.GONE);

        // Both admin rows are hidden above and only turned back on by the rules below, so a second
        // bind() with a different user or role cannot leave stale rows visible. Roles are compared
        // as strings. A null or empty myRole leaves only the report row (setBlacklisted adds the blacklist row).
        if(targetUser.filters.role != null && targetUser.filters.role.equals("3")){
            setReportVisible(View.GONE);
        }else {
            setReportVisible(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(userRole)) {
            // 当前角色为 1、2、3 时，可对角色不为 2、3 的用户禁言
            if (userRole.equals("1") || userRole.equals("2") || userRole.equals("3")) {
                // The constant comes first, so a null target role counts as an ordinary user and
                // does not throw.
                if("2".equals(targetUser.filters.role) || "3".equals(targetUser.filters.role)){
                    setForbidSayVisible(View.GONE);
                }else{
                    setForbidSayVisible(View.VISIBLE);
                }

            }
            // 当前角色为 2 时，可将角色不为 1、2、3 的用户设为房管
            if (userRole.equals("2")) {
                if("1".equals(targetUser.filters.role) || "2".equals(targetUser.filters.role) || "3".equals(targetUser.filters.role)){
                    setAddAdminVisible(View.GONE);
                }else{
                    setAddAdminVisible(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void show() {
        // setOnClickListener replaces any earlier listener, so calling show() again rebinds rather
        // than stacks handlers, and the handlers see whatever user bind() set last.
        setListeners();

        // Each opening starts with the report reasons collapsed and the arrow pointing down,
        // matching the state toggleMore expects.
        contentLayout.setVisibility(View.GONE);
        moreIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.btn_dialog_more_down, null));

        // The dialog opens unless the target's role is "3"; an unset role opens it too. For "3",
        // show() still binds listeners and resets the list, but nothing appears. bind() must run
        // first because targetUser is read here.
        if(targetUser.filters.role == null || !targetUser.filters.role.equals("3")){
            super.show();
        }
    }

    public void setForbidSayVisible(int visible) {
        // Each row is toggled together with its divider so no stray separator is left when the row
        // is hidden.
        forbidSayLayout.setVisibility(visible);
        dividerForbidSay.setVisibility(visible);
    }

    public void setAddAdminVisible(int visible) {
        addAdminLayout.setVisibility(visible);
        dividerAdmin.setVisibility(visible);
    }

    public void setReportVisible(int visible) {
        reportLayout.setVisibility(visible);
    }

    public void setTitleText(String str) {
        titleView.setText(str);
    }

    private void setListeners() {

        reportLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Tapping the report row only expands or collapses the list of reasons; the reason rows
        // below do the reporting.
        reportLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleMore();
            }
        });

        forbidSayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This dialog closes before the confirmation opens, so only the confirmation stays
                // on screen.
                dismiss();
                SweetAlertDialog dialog = new SweetAlertDialog(context)
                        .setCancelClickListener(new OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The confirmation turns into a spinner while the request runs and
                                // is closed by the callback in both outcomes.
                                sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                ApiClient.getInstance().forbidUser(targetUser.title, targetUser.cover, new ApiCallback() {
                                    private Session target;

                                    @Override
                                    public void onStart() {
                                        // Snapshot of the bound user taken when the request
                                        // starts, so the toasts name that user even if bind() runs
                                        // again before the answer arrives.
                                        target = targetUser;
                                    }

                                    @Override
                                    public void onSuccess(String strUrl, JSONObject jsonObj) {
                                        sweetAlertDialog.dismiss();
                                        // A missing or non-numeric code falls back to -1 and takes
                                        // the generic failure branch; 0 is success, 401 opens
                                        // login, and any other code shows the server's message.
                                        int code = jsonObj.optInt("code", -1);
                                        if (code == 0) {
                                            ToastUtils.showToast(context, context.getResources().getString(R.string.forbid_success, target.description));
                                        } else if (code == 401) {
                                            LoginHelper.showLogin(context, null);
                                        } else if (code == -1) {
                                            ToastUtils.showToast(context, context.getResources().getString(R.string.forbid_failed, target.description));
                                        } else {
                                            String tips = jsonObj.optString("message", "");
                                            ToastUtils.showToast(context, tips);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String errorMessage) {
                                        sweetAlertDialog.dismiss();
                                        ToastUtils.showToast(context, context.getResources().getString(R.string.forbid_failed, target.description));
                                    }
                                });
                            }
                        })
                        .setCancelText(context.getString(R.string.alert_dialog_cancel))
                        .setConfirmText(context.getString(R.string.alert_dialog_ok))
                        .setContentText(context.getString(R.string.alert_dialog_forbid_check, targetUser.description));
                // Width is the screen width minus the horizontal margin on each side, for example
                // 1080 - 2 * 48 = 984 px, with height fitting the content.
                dialog.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
            }
        });

        dragLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // Each reason row closes this dialog and sends its own fixed type number to
                // reportUser; the other rows differ only in that number.
                reportUser(1);
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                reportUser(2);
            }
        });

        adLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                reportUser(3);
            }
        });
        pluginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // The plugin row sends 7 and the other row sends 5; these values go to the server
                // unchanged.
                reportUser(7);
            }
        });
        otherLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                reportUser(5);
            }
        });

        addAdminLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                SweetAlertDialog dialog = new SweetAlertDialog(context)
                        .setCancelClickListener(new OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                ApiClient.getInstance().addAdmin(targetUser.title, targetUser.cover, new ApiCallback() {
                                    private Session target;

                                    @Override
                                    public void onStart() {
                                        // Same snapshot as in the mute request, so the toast names
                                        // the user chosen when the request started.
                                        target = targetUser;
                                    }

                                    @Override
                                    public void onSuccess(String strUrl, JSONObject jsonObj) {
                                        sweetAlertDialog.dismiss();
                                        // Code 0 is success and -1, also used when no code is
                                        // present, is failure; any other code shows the server's
                                        // message, which org.json gives as an empty string when
                                        // absent.
                                        int code = jsonObj.optInt("code", -1);
                                        if (code == 0) {
                                            ToastUtils.showToast(context, context.getResources().getString(R.string.add_admin_success, target.description));
                                        } else if (code == -1) {
                                            ToastUtils.showToast(context, context.getResources().getString(R.string.add_admin_failed, target.description));
                                        } else {
                                            ToastUtils.showToast(context, jsonObj.optString("message"));
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String errorMessage) {
                                        sweetAlertDialog.dismiss();
                                        ToastUtils.showToast(context, context.getResources().getString(R.string.add_admin_failed, target.description));
                                    }
                                });
                            }
                        })
                        .setCancelText(context.getString(R.string.alert_dialog_cancel))
                        .setConfirmText(context.getString(R.string.alert_dialog_ok))
                        .setContentText(context.getString(R.string.alert_dialog_add_admin_check, targetUser.description));
                dialog.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
            }
        });

        blacklistLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal runs at once without confirmation, while adding asks first; this dialog
                // stays open and is closed by toggleBlacklist once the server succeeds.
                if (blacklisted) {
                    toggleBlacklist();
                } else {
                    SweetAlertDialog dialog = new SweetAlertDialog(context)
                            .setCancelClickListener(new OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                    // The confirmation is closed right after the request is sent,
                                    // and from then on the progress is shown by showProgress
                                    // rather than by this dialog.
                                    toggleBlacklist();
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setCancelText(context.getString(R.string.alert_dialog_cancel))
                            .setConfirmText(context.getString(R.string.alert_dialog_ok))
                            .setContentText(context.getString(R.string.im_add_to_blacklist_confirm, targetUser.description));
                    dialog.show();
                }
            }
        });
    }

    /**
     * A single callback is shared by every report type. A response whose code is not 0 shows the
     * failure toast.
     */
    protected ApiCallback reportCallback = new ApiCallback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String strUrl, JSONObject jsonObj) {
            // Closes the confirmation stored last by reportUser; a response whose code is missing
            // counts as -1 and shows the failure toast.
            reportingDialog.dismiss();
            ToastUtils.showToast(context, jsonObj.optInt("code", -1) == 0 ? R.string.report_success : R.string.report_failed);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            reportingDialog.dismiss();
            ToastUtils.showToast(context, R.string.report_failed);
        }
    };

    /**
     * Type is the reason number chosen by the clicked row, for example 2 for the second reason
     * row; it is sent as its decimal string.
     */
    private void reportUser(final int type) {
        SweetAlertDialog dialog = new SweetAlertDialog(context)
                .setCancelClickListener(new OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                        // Stored before the request is sent so that reportCallback, which has no
                        // reference to this confirmation, can close it.
                        reportingDialog = sweetAlertDialog;
                        // The user's cover is sent as the reported id, the type goes as a string,
                        // and the third argument is left null.
                        ApiClient.getInstance().report(reportCallback, targetUser.cover, null, "" + type);
                    }
                })
                .setCancelText(context.getString(R.string.alert_dialog_cancel))
                .setConfirmText(context.getString(R.string.alert_dialog_ok))
                .setContentText(context.getString(R.string.alert_dialog_report_user, targetUser.description));
        dialog.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * The report reasons list acts as a drop-down: a visible list is hidden with the down arrow,
     * any other state opens it with the up arrow.
     */
    private void toggleMore() {
        if (contentLayout.getVisibility() == View.VISIBLE) {
            contentLayout.setVisibility(View.GONE);
            moreIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.btn_dialog_more_down, null));
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            moreIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.btn_dialog_more_up, null));
        }
    }

    private void toggleBlacklist() {
        // Without a network no request is made and the blacklist state stays as it is.
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showToast(context, R.string.s_no_available_network);
            return;
        }

        if (targetUser == null) {
            return;
        }

        // The direction is fixed when the request starts, so the callbacks act on it even if
        // blacklisted changes meanwhile; e.g. blacklisted false gives add true.
        final boolean add = !blacklisted;
        ChatManager.getInstance().changeBlacklist(add, targetUser.cover, new ImListener() {

            @Override
            public void onLoaded() {
                // The spinner appears when the chat layer reports that the request has begun, and
                // each outcome below hides it again.
                showProgress(true);
            }

            @Override
            public void onResult(Object obj) {
                showProgress(false);
                if (add) {
                    // After an add, a contact entry for the user is looked up or created by cover
                    // id in the chat session manager.
                    ChatSessionManager.getInstance().getOrCreateContact(targetUser.cover);
                    ToastUtils.showToast(context, context.getString(R.string.im_add_to_blacklist_success, targetUser.description));
                    blacklisted = true;
                } else {
                    ToastUtils.showToast(context, R.string.im_remove_from_blacklist_success);
                    blacklisted = false;
                }
                // The new state is broadcast on the event bus with event id 25 so other screens
                // can update, and only then does this dialog close.
                RxBusHelper.sendEvent(new BusEvent(25, blacklisted));
                dismiss();
            }

            @Override
            public void onError(int code, String msg) {
                showProgress(false);
                // Unauthorized errors open the login screen; otherwise a non-empty server message
                // is shown, else the default failure text for the direction tried. The blacklisted
                // flag is left unchanged on error.
                if (ChatManager.isUnauthorized(code)) {
                    LoginHelper.showLogin(context, null);
                } else if (add) {
                    String imMessage = StringUtils.isEmpty(msg) ? context.getString(R.string.im_add_to_blacklist_failture, targetUser.description) : msg;
                    ToastUtils.showToast(context, imMessage);
                } else {
                    String imMessage = StringUtils.isEmpty(msg) ? context.getString(R.string.im_remove_from_blacklist_failture) : msg;
                    ToastUtils.showToast(context, imMessage);
                }
            }
        });
    }


    /**
     * The spinner is built once with no title and a fixed message, and is reused on later calls.
     */
    public void showProgress(boolean show) {
        if (show) {
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(this.context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(context.getText(R.string.update_userinfo_ing));
                progressDialog.setCancelable(true);
            }
            // The isShowing checks make repeated show or hide calls harmless, and hiding before
            // the spinner was ever created does nothing.
            if (!progressDialog.isShowing()) {
                {
                    progressDialog.show();
                }
            }
        } else {
            if (null != progressDialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }


}
