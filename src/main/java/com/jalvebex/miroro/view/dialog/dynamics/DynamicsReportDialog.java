/*
 * Shows a dialog that lists four report reasons for one dynamics item, asks the user to confirm
 * the chosen reason, then sends it to the server. newInstance stores the dynamics string and type
 * 1, and onCreate reads them back. createView finds the title and four reason slots and limits the
 * scroll area's height. initViews fills the slots, and a click on a slot opens a confirmation
 * alert whose confirm button calls submitReport. setTitle only has an effect if it is called
 * before the slots are bound.
 */
package com.jalvebex.miroro.view.dialog.dynamics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.view.base.BaseDialog;

import org.json.JSONObject;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class DynamicsReportDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView[] reportItems;

    /**
     * Only type 1 binds reasons and handles clicks. newInstance always stores 1, and onCreate
     * falls back to 1 when the key is missing.
     */
    private int type = 1;
    /**
     * Maps each reason code sent to the server (1 to 4) to the string resource shown for it. It is
     * filled in bindReportItems.
     */
    private SparseIntArray reportTypes;
    private String dynamics;
    private String title;

    /**
     * The dynamics string passed here is the one submitReport later sends with the chosen reason
     * code.
     */
    public static DynamicsReportDialog newInstance(String dynamics) {
        DynamicsReportDialog fragment = new DynamicsReportDialog();
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putString("dynamics", dynamics);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        type = args.getInt("type", 1);
        if (type == 1) {
            dynamics = args.getString("dynamics");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dynamics_report, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        // The layout has exactly four reason slots. bindReportItems hides any slot past the number
        // of entries in reportTypes.
        reportItems = new TextView[4];
        reportItems[0] = (TextView) view.findViewById(R.id.tv_report_01);
        reportItems[1] = (TextView) view.findViewById(R.id.tv_report_02);
        reportItems[2] = (TextView) view.findViewById(R.id.tv_report_03);
        reportItems[3] = (TextView) view.findViewById(R.id.tv_report_04);

        //处理ScrollView的最大高度
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_content);
        // The natural height is the title plus four item heights, and the limit is three quarters
        // of the screen height. For example, a 48 px title and 56 px items give 272 px, which is
        // under 1440 on a 1920 px screen, so nothing changes.
        int height = context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_title_height) + context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_item_height) * 4;
        int maxHeight = NetworkUtils.getScreenSize(context).y * 3/4;
        if (height > maxHeight) {
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            // Only when the limit is exceeded, the scroll area gets three quarters of the screen
            // minus the title. For example, a 300 px screen and a 48 px title give 252 * 3 / 4 =
            // 189 px. The multiplication runs before the integer division.
            params.height = (NetworkUtils.getScreenSize(context).y - context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_title_height))* 3/4;
            scrollView.setLayoutParams(params);
        }

        return view;
    }

    @Override
    public void initViews(View rootView) {
        // This uses the title view and slots found in createView.
        if (type == 1) {
            bindReportItems();
        }
    }

    /**
     * The title is read only in bindReportItems. A title set after the slots are bound does not
     * change the text already shown.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        if (type == 1) {
            // bindReportItems puts the reason code in each slot's tag. A click on a view without
            // an Integer tag is ignored.
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int reportType = (int) tag;
                showConfirmDialog(reportType);
            }
        }
    }

    private void bindReportItems(){
        // An empty or missing custom title falls back to the default report title.
        if (StringUtils.isEmpty(title)) {
            titleView.setText(context.getString(R.string.dynamics_report_title));
        } else {
            titleView.setText(title);
        }

        // SparseIntArray keeps its keys sorted, so valueAt(i) and keyAt(i) run in code order. Slot
        // 0 gets code 1, slot 3 gets code 4.
        reportTypes = new SparseIntArray();
        reportTypes.put(1, R.string.dynamics_report_01);
        reportTypes.put(2, R.string.dynamics_report_02);
        reportTypes.put(3, R.string.dynamics_report_03);
        reportTypes.put(4, R.string.dynamics_report_04);

        for (int i = 0; i < reportItems.length; i++) {
            if (i < reportTypes.size()) {
                reportItems[i].setVisibility(View.VISIBLE);
                reportItems[i].setText(reportTypes.valueAt(i));
                reportItems[i].setOnClickListener(this);
                reportItems[i].setTag(reportTypes.keyAt(i));
            } else {
                reportItems[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancel simply closes the alert. Confirm closes it with animation and then submits the reason
     * code captured here, so nothing is sent without confirmation.
     */
    private void showConfirmDialog(final int reportType) {
        SweetAlertDialog dlg = new SweetAlertDialog(context)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        submitReport(reportType);
                    }
                })
                .setCancelText(context.getString(R.string.alert_dialog_cancel))
                .setConfirmText(context.getString(R.string.alert_dialog_ok))
                .setContentText(context.getString(R.string.dynamics_report_hint));
        // The alert width is the screen width minus alert_margin_h on both sides. For example,
        // 1080 - 2 * 40 = 1000 px. The height wraps its content.
        dlg.getWindow().setLayout(NetworkUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.show();
    }

    private void submitReport(int reportType) {
        RequestManager.getInstance().reportDynamics(dynamics, reportType, new JsonCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String msg, JSONObject response) {
                // If the context is no longer valid, the result is dropped and no toast, login or
                // dismiss is attempted.
                if (!isContextInvalid()) {
                    // A null response is treated as a failure with code -1 and an empty message,
                    // which ends in the generic failure toast.
                    if (response == null) {
                        onFailure(-1, "");
                    } else {
                        // Only code 0 means success. A missing code reads as -1 and goes to
                        // onFailure with the server's message.
                        int code = response.optInt("code", -1);
                        String message = response.optString("message", "");
                        if (code == 0) {
                            ToastUtils.show(context, R.string.report_success);
                            // The dialog closes only on success. On failure it stays open, so the
                            // user can pick a reason again.
                            dismiss();
                        } else {
                            onFailure(code, message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isContextInvalid()) {
                    // A 401 opens the login flow instead of showing a toast.
                    if (errorCode == 401) {
                        LoginHelper.showLogin(context, null);
                    } else {
                        // An empty message is replaced by the generic report-failed string.
                        if (StringUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.report_failed);
                        }
                        ToastUtils.show(context, msg);
                    }
                }
            }
        });
    }
}
