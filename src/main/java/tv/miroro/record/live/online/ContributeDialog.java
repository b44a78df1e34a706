/*
 * Shows a room's billboard web page in a transparent dialog fragment anchored to the bottom of the
 * screen. onCreateView first looks up its views and then calls initWebView. initWebView reads
 * orientation and roomId from the arguments, builds the page URL, writes it back into the same
 * Bundle and creates the child web fragment from that Bundle. The child reports load progress
 * through a DialogListener, which drives loadStatusView and keeps the last value in loadStatus for
 * the child to read back. getWindowSize depends on the context and orientation that initWebView
 * sets, so it returns null until initWebView has run.
 */
package tv.miroro.record.live.online;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.record.common.widget.LoadStatusView;
import tv.miroro.record.common.widget.dialog.DialogListener;
import tv.miroro.record.common.widget.dialog.DialogSize;
import tv.miroro.record.common.widget.dialog.RecDialogFragment;
import tv.miroro.record.http.HttpExecutor;
import tv.miroro.record.http.activity.web.WebViewDialogFragment;
import tv.miroro.record.live.R;

public class ContributeDialog extends RecDialogFragment {

    private FrameLayout pageView;
    private LoadStatusView loadStatusView;
    protected WebViewDialogFragment webViewDialog;
    /**
     * Last status the web child reported through showStatus; status() hands it back to the child.
     */
    private int loadStatus;

    /* 直播页面显示方向 */
    private int orientation;
    /**
     * Falls back to "0" when the arguments lack a room id.
     */
    private String roomId;
    private Context context;
    private String url;

    /**
     * Only stores arguments; the fields are filled later, when onCreateView calls initWebView.
     */
    public static ContributeDialog newInstance(int nOrientation, String roomId) {
        ContributeDialog contributeDialog = new ContributeDialog();

        Bundle arg = new Bundle();
        arg.putInt("orientation", nOrientation);
        arg.putString("roomId", roomId);
        contributeDialog.setArguments(arg);
        return contributeDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_dialog_contribute, container, false);

        pageView = (FrameLayout) view.findViewById(R.id.view_page);
        // loadStatusView must be assigned before the child reports a status, because the listener
        // built in initWebView writes to it.
        loadStatusView = (LoadStatusView) view.findViewById(R.id.view_load_status);
        initWebView();

        if (webViewDialog != null) {
            webViewDialog.setBackgroundColor(Color.TRANSPARENT);
            // replace puts the web fragment into the page container, and commitAllowingStateLoss
            // commits even after state has been saved instead of throwing; the transaction can
            // then be lost on restore.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(pageView.getId(), webViewDialog);
            ft.commitAllowingStateLoss();
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the default dialog handling does not
                // also run; it fires for each KeyEvent with that code, down and up.
                boolean isKeyBack = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听键盘事件
                    dismissAllowingStateLoss();
                    isKeyBack = true;
                }
                return isKeyBack;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // With a transparent window background only the inflated layout is visible, and BOTTOM
        // gravity pins the dialog to the screen's lower edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams windowManager = window.getAttributes();
        windowManager.gravity = Gravity.BOTTOM;
        window.setAttributes(windowManager);
    }


    @Override
    protected DialogSize getWindowSize(int screenWidth, int screenHeight) {

        if (context == null) {
            return null;
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        DialogSize dialogSize = new DialogSize();
        // Any value other than portrait, including the undefined default, takes the second branch.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogSize.width = width;
            dialogSize.height = (int) (height * 0.8);
        } else {
            dialogSize.width = height;
            dialogSize.height = (int) (height * 0.92);
        }

        return dialogSize;
    }

    public void initWebView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            orientation = arguments.getInt("orientation", Configuration.ORIENTATION_UNDEFINED);
            roomId = arguments.getString("roomId", "0");
            // The URL is put into the same Bundle later handed to
            // WebViewDialogFragment.newInstance, so the child finds it under "url"; with null
            // arguments no URL is built and the child gets null.
            url = HttpExecutor.getBaseUrl() + "m/room-billboard/" + roomId + ".htm";
            arguments.putString("url", url);
        }
        // Set even when there are no arguments, so getWindowSize stops returning null once this
        // runs.
        context = AppUtils.getAppContext();
        webViewDialog = WebViewDialogFragment.newInstance(arguments);
        webViewDialog.setDialogListener(new DialogListener() {

            @Override
            public void showStatus(int status) {
                loadStatusView.showStatus(status);
                loadStatus = status;
            }

            @Override
            public int status() {
                return loadStatus;
            }
        });

    }
}
