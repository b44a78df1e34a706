/*
 * Shows a full-screen dialog holding a web page sized as percentages of the screen, with loading,
 * content and error panels switched by the page's load callbacks. newInstance passes a
 * PopWebviewInfo through the arguments; onCreate picks its landscape or portrait sizing,
 * createContentView builds and lays out the views, and initViews loads the URL and may start an
 * auto-close timer. Page scripts reach the dialog through callFromJs, which can close the dialog
 * alone, close it and finish the host activity, or first forward a key to GameServiceManager.
 */
package com.jalvebex.game.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.game.ILog;
import com.jalvebex.game.R;
import com.jalvebex.game.bean.H5Property;
import com.jalvebex.game.bean.PopWebviewInfo;
import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.game.mgr.GameServiceManager;
import com.jalvebex.game.ui.base.GameBaseDialog;
import com.jalvebex.game.ui.view.PopWebview;
import com.jalvebex.game.web.JsCallNative;
import com.jalvebex.game.web.WebStatusListener;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;

public class PopWebviewDialog extends GameBaseDialog implements View.OnClickListener, JsCallNative
{
    private static final String TAG = "PopWebviewDialog";

    /**
     * Loading, content and error panels; each web status callback shows exactly one of them and
     * hides the other two.
     */
    private LinearLayout loadingView;
    private LinearLayout contentView;
    private LinearLayout errorView;

    private View topView;
    private View bottomView;
    private PopWebview webView;

    /**
     * Auto-close timer started in initViews; null when info.mDuration is not positive or once it
     * has been disposed.
     */
    private Disposable subscription;

    private PopWebviewInfo info;
    /**
     * Sizing for the orientation at creation time, in percent of the screen; never null after
     * onCreate.
     */
    private H5Property property;


    /**
     * Set only by newInstance and not kept in the arguments, so an instance built any other way
     * has no listener.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static PopWebviewDialog newInstance(PopWebviewInfo info,DialogInterface.OnDismissListener dismissListener)
    {
        PopWebviewDialog dialog = new PopWebviewDialog();
        dialog.dismissListener = dismissListener;
        // info must be non-null, since onCreate reads its sizing straight away.
        Bundle args = new Bundle();
        args.putParcelable("info", info);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("info");
        }

        // Landscape means strictly wider than tall, so a square screen uses the portrait sizing.
        Point xy = AppUtils.getScreenSize(context);
        boolean isScreenOrientationLandscape = xy.x > xy.y;
        property = isScreenOrientationLandscape ? info.mLandscape : info.mPortrait;
        // Missing sizing falls back to 100% width and height with no aspect ratio, so the web view
        // fills the screen and the spacer views get zero height.
        if (property == null) {
            property = new H5Property();
            property.mWidth = 100;
            property.mHeight = 100;
            property.mAspectRadio = 0;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View itemView = inflater.inflate(R.layout.game_dialog_popwebview, container, false);

        loadingView = (LinearLayout) itemView.findViewById(R.id.ll_loading);
        errorView = (LinearLayout) itemView.findViewById(R.id.ll_error);
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
        TextView contentTextView = (TextView) itemView.findViewById(R.id.tv_content);
        Button btnCancel = (Button) itemView.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) itemView.findViewById(R.id.btn_confirm);
        //set text content
        titleView.setText(R.string.game_pop_error_title);
        // The error panel texts and both button handlers are set in code; onClick tells the two
        // buttons apart by id.
        contentTextView.setText(R.string.game_pop_error_content);
        btnCancel.setText(R.string.game_pop_error_cancel);
        btnConfirm.setText(R.string.game_pop_error_confirm);
        btnCancel.setOnClickListener(PopWebviewDialog.this);
        btnConfirm.setOnClickListener(PopWebviewDialog.this);

        contentView = (LinearLayout) itemView.findViewById(R.id.ll_content);
        topView = itemView.findViewById(R.id.view_top);
        webView = (PopWebview) itemView.findViewById(R.id.web_view);
        bottomView = itemView.findViewById(R.id.view_bottom);

        // Progress updates are ignored, so only start, finish and error change which panel shows.
        webView.setWebStatusListener(new WebStatusListener()
        {

            @Override
            public void onUrlStartLoading()
            {

                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }

                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }

                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onUrlLoading(int progress)
            {

            }

            @Override
            public void onUrlLoaded()
            {

                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }

                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onReceiveError()
            {

                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }

                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }

            }
        });

        webView.setJsCallNative(this);

        // Uses the same orientation test as onCreate, so the layout chosen here matches the chosen
        // property.
        Point xy = AppUtils.getScreenSize(context);
        boolean isScreenOrientationLandscape = xy.x > xy.y;

        if (isScreenOrientationLandscape) {
            layoutLandscape();
        } else {
            layoutPortrait();
        }

        return itemView;
    }

    @Override
    public void initViews(View contentView)
    {

        // The retry in onClick builds the URL the same way, so a retry reloads this exact page.
        String url = GameHotelMgr.getInstance().buildUrl(info.mUrl);
        ILog.log(TAG + " url=" + url);

        webView.onResume();
        webView.loadUrl(url);

        // Example: mDuration 10 dismisses the dialog and finishes the host activity 10 seconds
        // after loading starts, on the main thread, unless the page sends csgAlertViewCancel first
        // or the dialog is destroyed. Zero or negative means no timer.
        if (info.mDuration > 0) {

            subscription = RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, info.mDuration, TimeUnit.SECONDS, new Runnable(){

                @Override
                public void run()
                {
                    dismiss();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The window fills the screen and hides the status bar; the web view's own size
                // comes from the layout methods, with the spacers above and below it.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);

                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

                window.setWindowAnimations(R.style.game_popup_dialog_animation);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy()
    {
        // The web view and the timer are released before the base teardown; nulling them lets the
        // later null checks skip them.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Cancel on the error panel closes the dialog and its host activity; confirm retries by
        // reloading the same URL, whose callbacks then switch back to the loading panel.
        if (id == R.id.btn_cancel) {
            dismiss();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else if (id == R.id.btn_confirm) {
            String url = GameHotelMgr.getInstance().buildUrl(info.mUrl);
            webView.loadUrl(url);
        }
    }

    @Override
    public void callFromJs(String action, Object... objects)
    {

        // Calls that arrive after the dialog has gone, or without an action name, are ignored;
        // unknown actions fall through the switch with no effect.
        if (isDismissed() || Utils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case "csgAlertViewCancel":
                // Stops the timer first so the host activity is not finished later; only the
                // dialog closes.
                if (subscription != null) {
                    subscription.dispose();
                    subscription = null;
                }

                dismiss();
                break;
            case "csgAlertViewSure":
                dismiss();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;

            case "csgPracticeModeCancel":
                // The first argument must be a JSON object string; its csghTargetKey, or an empty
                // string when absent, goes to GameServiceManager. Parse failures are only printed,
                // and the dialog and activity still close.
                if (objects != null && objects.length > 0) {

                    String object = String.valueOf(objects[0]);
                    if (!Utils.isEmpty(object)) {
                        try {
                            JSONObject json = new JSONObject(object);
                            String targetKey = json.optString("csghTargetKey");
                            GameServiceManager.getInstance().notifyMessage(targetKey);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                dismiss();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;

        }
    }

    public boolean isShowing2()
    {
        // Unlike isDismissed, this also needs the fragment to be added and does not depend on the
        // captured context.
        return isAdded() && getDialog() != null && getDialog().isShowing();
    }

    private void layoutPortrait()
    {
        // The web view takes mHeight percent of the screen height and the two spacers split the
        // rest equally. Example: 1080x1920 with mWidth 90 and mHeight 80 gives spacers of 192, and
        // a centred web view 1536 tall and 972 wide.
        Point xy = AppUtils.getScreenSize(context);
        int width = xy.x;
        int height = xy.y;

        View view = topView;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = (int) ((100 - property.mHeight) * 1.0 / 2 / 100 * height);
        view.setLayoutParams(params);

        view = webView;
        params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = (int) (property.mHeight * 1.0 / 100 * height);
        params.width = (int) (property.mWidth * 1.0 / 100 * width);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);

        view = bottomView;
        params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = (int) ((100 - property.mHeight) * 1.0 / 2 / 100 * height);
        view.setLayoutParams(params);

    }

    private void layoutLandscape()
    {
        Point xy = AppUtils.getScreenSize(context);

        // The web view height is mHeight percent of the screen height, and the spacers are then
        // sized from that height, not from the screen's. Example: 1920x1080 with mHeight 80 gives
        // height 864 and spacers of 86 each, with 86.4 truncated.
        int height = (int) (property.mHeight * 1.0 / 100 * xy.y);

        View view = topView;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = (int) ((100 - property.mHeight) * 1.0 / 2 / 100 * height);
        view.setLayoutParams(params);

        view = bottomView;
        params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = (int) ((100 - property.mHeight) * 1.0 / 2 / 100 * height);
        view.setLayoutParams(params);

        // A non-positive mAspectRadio takes mWidth percent of the screen width; otherwise the
        // width is mAspectRadio percent of the web view height, so 150 with height 864 gives 1296.
        int width = (int) (property.mAspectRadio <= 0 ? property.mWidth * 1.0 / 100 * xy.x :
            property.mAspectRadio * 1.0 / 100 * height);
        view = webView;
        params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = height;
        params.width = width;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);

    }

}
