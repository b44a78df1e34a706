/*
 * Bottom dialog offering two ways to post: a normal (graphic) post or a video upload. Both receive
 * the topic and category strings passed to newInstance. newInstance stores the three strings in
 * the arguments bundle, onCreate reads them back into fields, and onClick forwards them to the
 * chosen Navigator screen before dismissing. onStart sizes the window to full width and 280 dp
 * tall at the bottom of the screen.
 */
package com.jalvebex.miroro.view.dialog.dynamics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseDialog;

import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.zues.utils.AppUtils;

public class PostDynamicsDialog extends BaseDialog implements View.OnClickListener {
    private String topic;
    private String categoryId;
    private String categoryName;
    /**
     * Values travel through the arguments bundle rather than a constructor, so the fragment
     * framework can recreate the dialog with them. Any of the three may be null and is forwarded
     * as-is.
     */
    public static PostDynamicsDialog newInstance(String topic, String categoryId, String categoryName) {
        PostDynamicsDialog dialog = new PostDynamicsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("topic", topic);
        bundle.putString("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments the three fields stay null, and null is what the click handlers pass
        // on to Navigator.
        if (bundle != null) {
            topic = bundle.getString("topic", null);
            categoryId = bundle.getString("categoryId", null);
            categoryName = bundle.getString("categoryName", null);
        }
        setStyle(STYLE_NO_TITLE, R.style.sharedialog);

        // 浏览Dialog
        CSFeedbackMgr.getInstance().sendEvent("74");
    }

    @Override
    public View createDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_post_dynamics, container, false);

        view.findViewById(R.id.btn_normal).setOnClickListener(this);
        view.findViewById(R.id.btn_video).setOnClickListener(this);
        view.findViewById(R.id.csrec_close_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // 280 dp is converted to pixels by AppUtils.dp2px; the width matches the parent and the
        // window is anchored at the bottom with the share animation style.
        int height = AppUtils.dp2px(context, 280.0F);
        setWindowParams(WindowManager.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM, R.style.share_dialog_animation);
    }

    @Override
    public void onClick(View v) {
        // The two action buttons dismiss only after starting their target screen; the close button
        // reports an event first; any other id is ignored.
        switch (v.getId()) {
            case R.id.csrec_close_btn://关闭
                CSFeedbackMgr.getInstance().sendEvent("62");
                dismiss();
                break;
            case R.id.btn_normal:
                Navigator.openGraphicDynamic(context, topic, categoryId, categoryName);
                dismiss();
                break;
            case R.id.btn_video:
                Navigator.openVideoUpload(context, topic, categoryId, categoryName);
                dismiss();
                break;
            default:
                break;
        }
    }
}
