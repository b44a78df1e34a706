/*
 * Lists report reasons in a dialog. Tapping one closes the list and opens a confirmation alert,
 * and confirming sends the report for the uid from the arguments. Each reason view carries its
 * reason number as a tag, set in createContentView and read in onClick, and toasts show the
 * request result.
 */
package com.jalvebex.miroro.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.view.base.BaseDialog;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Description: 举报用户
 */

public class UserReportDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * The uid is stored in the arguments and read back in onCreate; it also appears in the
     * confirmation text.
     */
    public static UserReportDialog newInstance(String uid)
    {
        UserReportDialog dialog = new UserReportDialog();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        dialog.setArguments(bundle);
        return dialog;
    }

    private String uid;

    private TextView titleText;
    private TextView[] reportItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("uid");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_user_report, container, false);

        titleText = (TextView) root.findViewById(R.id.tv_title);
        TextView item01 = (TextView) root.findViewById(R.id.tv_report_01);
        TextView item02 = (TextView) root.findViewById(R.id.tv_report_02);
        TextView item03 = (TextView) root.findViewById(R.id.tv_report_03);
        TextView item04 = (TextView) root.findViewById(R.id.tv_report_04);
        TextView item05 = (TextView) root.findViewById(R.id.tv_report_05);

        // The tag, not the view's position, is the reason value that gets sent, so reordering the
        // views must keep each tag with its view.
        item01.setTag(1);
        item02.setTag(2);
        item03.setTag(3);
        item04.setTag(7);
        item05.setTag(5);

        // Kept so setupListeners can attach the click handler to each item.
        reportItems = new TextView[]{item01, item02, item03, item04, item05};

        return root;
    }

    @Override
    public void initView(View root)
    {
        setupListeners();
    }

    @Override
    public void onClick(View v)
    {
        Object tag = v.getTag();
        // A view without an Integer tag skips the confirmation, and the list is dismissed either
        // way.
        if (tag instanceof Integer)
        {
            int reason = (int) tag;
            showConfirm(reason);
        }

        // The confirmation is a separate SweetAlertDialog built on context, so closing this dialog
        // here does not close it.
        dismiss();
    }

    private void setupListeners()
    {
        titleText.setText(context.getString(R.string.report_user_title));
        for (int i = 0; i < reportItems.length; i++)
        {
            reportItems[i].setOnClickListener(this);
        }
    }

    private void showConfirm(final int reason)
    {
        SweetAlertDialog dialog = new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                //取消
                sweetAlertDialog.dismiss();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismissWithAnimation();
                // Only confirm sends the report; cancel just closes the alert.
                submitReport(reason);
            }
        }).setCancelText(context.getString(R.string.alert_dialog_cancel))
                .setConfirmText(context.getString(R.string.alert_dialog_ok)).setContentText(
                        context.getString(R.string.alert_dialog_report_user, uid));

        // The alert width is the screen width minus alert_margin_h on each side; for example, 1080
        // px with 40 px margins gives 1000 px. The height wraps the content.
        dialog.getWindow().setLayout(
                DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(
                        R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    private void submitReport(int reason)
    {
        // The reason is sent as a decimal string, so 7 becomes "7". The response body is not
        // inspected, and any success callback shows the success toast.
        ApiClient.getInstance().reportUser(new ApiCallback()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onSuccess(String message, JSONObject result)
            {
                ToastUtils.show(context, R.string.report_success);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg)
            {
                ToastUtils.show(context, R.string.report_failed);
            }
        }, uid, null, reason + "");
    }

}
