/*
 * Shows a dialog with one action that saves the image at a URL given through the fragment
 * arguments. newInstance stores the URL under "picUrl", and onCreate reads it back into picUrl.
 * The click handler set in createView dismisses the dialog, passes the URL to
 * FrescoUtils.saveImage with StoragePaths.miroroDataDir as the target, and shows a toast with
 * either the saved file name or a failure message. onStart sets the window width to the screen
 * width less 40dp on each side.
 */
package com.jalvebex.miroro.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseDialog;

import tv.miroro.zues.OnViewClickListener;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoUtils;

/**
 * 图片操作弹框
 */
public class PicOperateDialog extends BaseDialog
{
    private String picUrl;

    @Override
    public void onViewCreated(View view)
    {

    }

    /**
     * The URL travels in the arguments Bundle, so it is read again in onCreate when the dialog is
     * recreated.
     */
    public static PicOperateDialog newInstance(String picUrl)
    {
        PicOperateDialog picOperateDialog = new PicOperateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("picUrl", picUrl);
        picOperateDialog.setArguments(bundle);
        return picOperateDialog;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Precondition: the dialog must be built through newInstance, because a dialog with no
        // arguments has a null bundle at this point.
        picUrl = bundle.getString("picUrl");
    }
    
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_pic_operation, container, false);
        view.findViewById(R.id.tv_operate_01).setOnClickListener(new OnViewClickListener()
        {
            @Override
            public void onViewClick(View v)
            {
                // The dialog is dismissed before the save starts, so the result is reported only
                // by a toast shown against the application object rather than the dialog.
                dismiss();
                // With an empty URL, nothing is saved and the failure toast is shown at once.
                if (!StringUtils.isEmpty(picUrl))
                    FrescoUtils.saveImage(picUrl, StoragePaths.miroroDataDir, new FrescoUtils.ImageSaveListener()
                    {
                        @Override
                        public void onComplete(boolean success, String filename)
                        {
                            if (success)
                            {
                                // The saved file name fills the placeholder in the success string.
                                ToastUtils.show(KasConfigManager.application, context.getString(R.string.str_img_already_download, filename));
                            }
                            else
                            {
                                ToastUtils.show(KasConfigManager.application, R.string.str_download_fail);
                            }
                        }
                    });
                else
                    ToastUtils.show(KasConfigManager.application, R.string.str_download_fail);

            }
        });
        return view;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        Window window = getDialog().getWindow();
        if (null != window)
        {
            WindowManager.LayoutParams params = window.getAttributes();
            // Leaves 40dp of margin on each side. For example, a 1080 px wide screen at 3 px per
            // dp gives 1080 - 2 * 120 = 840 px.
            params.width = DeviceUtils.getScreenSize((Context) getActivity()).x - 2 * DeviceUtils.dp2px(context, 40.0F);
            window.setAttributes(params);
        }
        
    }
}
