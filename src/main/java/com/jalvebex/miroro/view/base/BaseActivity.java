package com.jalvebex.miroro.view.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Base of the app's screens. onCreate runs the setup template: window flags and system bar,
 * initView (the layout), initTitle, initListeners, initData, then onStartupDone. Each step has
 * the synonyms subclasses override; the step calls them. Page-state hooks take the states of
 * PageStatus.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    protected final String tag = TAG;
    protected final String logTag = TAG;
    protected Context context;
    protected Context mContext;
    /** State a subclass keeps across a re-creation; dropped when the activity goes. */
    protected Object mRetained;
    protected String mTitleText;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        initFlags();
        initSystemBar();
        applyEnterTransition();
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initView();
        initTitle();
        initListeners();
        initData();
        retryLoad();
        onStartupDone();
    }

    /** Window flags; returns the flags it set. */
    protected int initFlags() {
        return 0;
    }

    /** Makes the status bar translucent when getSystemBarType() asks for it; returns 1 then, else 0. */
    protected int initSystemBar() {
        int type = getSystemBarType();
        if (type == 0) {
            type = setStatusBar();
        }
        if (type == 0) {
            type = getStatusBarStyle();
        }
        if (type == 0) {
            type = getStatusBarMode();
        }
        if (type > 0 && Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return 1;
        }
        return 0;
    }

    protected int getSystemBarType() {
        return 0;
    }

    protected int setStatusBar() {
        return 0;
    }

    protected int getStatusBarStyle() {
        return 0;
    }

    protected int getStatusBarMode() {
        return 0;
    }

    /** Makes the status bar translucent; returns whether it is. */
    protected boolean setStatusBarFeedBack() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return true;
        }
        return false;
    }

    public boolean isImmersive() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
        initLayout();
    }

    protected void initLayout() {
    }

    protected void initTitle() {
        initTitleBar();
        initToolbar();
    }

    protected void initTitleBar() {
    }

    protected void initToolbar() {
    }

    protected void initListeners() {
        initListener();
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /** The first load of a screen's data; a retry runs it again. */
    protected void retryLoad() {
    }

    protected void onStartupDone() {
    }

    protected void applyEnterTransition() {
    }

    protected void applyExitTransition() {
    }

    @Override
    public void finish() {
        super.finish();
        applyExitTransition();
    }

    /** Shows or hides the page state of PageStatus; screens with a state view override it. */
    public void showState(int state) {
    }

    public void setPageState(int state) {
        showState(state);
    }

    public void showPageStatus(int state) {
        showState(state);
    }

    public void setLoadState(int state) {
        showState(state);
    }

    public void showLoadState(int state) {
        showState(state);
    }

    public void showStatus(int state) {
        showState(state);
    }

    public void showLoadStatus(int state) {
        showState(state);
    }

    /** Shows or hides a modal progress dialog. */
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            if (!isFinishing() && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Shows or hides the progress dialog with the given message. */
    public void showProgress(boolean show, int messageId) {
        showProgress(show);
        if (show && progressDialog != null) {
            progressDialog.setMessage(getString(messageId));
        }
    }

    public void showLoading(boolean show) {
        showProgress(show);
    }

    @Override
    protected void onDestroy() {
        showProgress(false);
        super.onDestroy();
    }
}
