package com.jalvebex.miroro.player.dialog;

import android.content.Context;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 举报一条内容：先确认，再把类型、被举报的用户、对象id和内容发给服务器
 */
public class ReportDialog {

    private Context context;
    private int type;
    private String content;
    private String uid;
    private String objId;

    public ReportDialog(Context context) {
        this.context = context;
    }

    /**
     * @param type    被举报对象的类型（3 评论 ...）
     * @param content 被举报的内容
     * @param uid     内容作者
     * @param objId   被举报对象的id
     */
    public void setReportData(int type, String content, String uid, String objId) {
        this.type = type;
        this.content = content;
        this.uid = uid;
        this.objId = objId;
    }

    public void show() {
        new SweetAlertDialog(context)
                .setTitleText(context.getString(R.string.profile_report))
                .setContentText(content)
                .setCancelText(context.getString(R.string.alert_dialog_cancel))
                .setConfirmText(context.getString(R.string.alert_dialog_ok))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog dialog) {
                        dialog.dismiss();
                        ApiClient.getInstance().post("api/report/add.htm", new ApiCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String body, JSONObject json) {
                                Toast.makeText(context, R.string.report_success, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                Toast.makeText(context, R.string.report_failed, Toast.LENGTH_SHORT).show();
                            }
                        }, "type", type, "uid", uid, "postId", objId, "reason", content);
                    }
                })
                .show();
    }
}
