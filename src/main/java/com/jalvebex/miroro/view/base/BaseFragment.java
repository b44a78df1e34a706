package com.jalvebex.miroro.view.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * Base of the app's fragments. onCreateView asks createView (or its synonyms) for the view,
 * then initView and initData run; loadData runs once, when the view exists and the fragment is
 * visible to the user (lazy first load). onDestroyView calls releaseViews. Page-state hooks
 * take the states of PageStatus.
 */
public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected final String tag = TAG;
    protected final String logTag = TAG;
    protected Context context;
    protected Context mContext;
    protected FragmentActivity activity;
    protected FragmentActivity mActivity;
    private boolean viewDestroyed = true;
    protected boolean dataLoaded;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
        mContext = ctx;
        activity = getActivity();
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        viewDestroyed = false;
        dataLoaded = false;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLoadData();
        }
    }

    private void tryLoadData() {
        if (!dataLoaded && !viewDestroyed && getView() != null && getUserVisibleHint()) {
            dataLoaded = true;
            loadData();
        }
    }

    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /** Subclasses redraw for the current login state: at the first load, and on login events. */
    protected void refreshLoginState() {
    }

    protected void initView() {
    }

    protected void initData() {
        onInitData();
        populateItems();
    }

    protected void onInitData() {
    }

    /** Fills a page's fixed entries once its views exist. */
    protected void populateItems() {
    }

    /** The first load, run once the view exists and the fragment is visible. */
    protected void loadData() {
        onLazyLoad();
        lazyLoad();
        onLoadData();
        onDataLoad();
        loadInitialData();
        checkLoginState();
        refreshLoginState();
        loadContacts();
    }

    protected void onLazyLoad() {
    }

    protected void lazyLoad() {
    }

    protected void onLoadData() {
    }

    protected void onDataLoad() {
    }

    protected void loadInitialData() {
    }

    protected void checkLoginState() {
    }

    protected void loadContacts() {
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        showProgress(false);
        releaseViews();
        super.onDestroyView();
    }

    /** Drops view references when the view goes. */
    protected void releaseViews() {
        onRelease();
        releaseReferences();
        onReleaseData();
        releaseResources();
        clearViews();
        releaseView();
        onClearViews();
        release();
    }

    protected void onRelease() {
    }

    protected void releaseReferences() {
    }

    protected void onReleaseData() {
    }

    protected void releaseResources() {
    }

    protected void clearViews() {
    }

    protected void releaseView() {
    }

    protected void onClearViews() {
    }

    protected void release() {
    }

    /** True once the view is gone or the fragment has no live activity. */
    public boolean isViewDestroyed() {
        return viewDestroyed || getActivity() == null || getActivity().isFinishing();
    }

    public boolean isReleased() {
        return isViewDestroyed();
    }

    public boolean isFragmentDestroyed() {
        return isViewDestroyed();
    }

    public boolean isFinishing() {
        return isViewDestroyed();
    }

    public boolean isInvalid() {
        return isViewDestroyed();
    }

    public boolean isInactive() {
        return isViewDestroyed();
    }

    public boolean isActivityInvalid() {
        return isViewDestroyed();
    }

    /** Shows or hides a modal progress dialog. */
    public void showProgress(boolean show) {
        if (show) {
            if (getActivity() == null || isViewDestroyed()) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoading(boolean show) {
        showProgress(show);
    }

    public void setLoading(boolean show) {
        showProgress(show);
    }

    public void hideProgress(boolean hide) {
        showProgress(!hide);
    }

    public void showProgressMessage(boolean show, int messageId) {
        showProgress(show);
        if (show && progressDialog != null) {
            progressDialog.setMessage(getString(messageId));
        }
    }

    /** Leaves the page as the back key does. */
    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void back() {
        goBack();
    }

    /** Shows a page state of PageStatus; screens with a state view override it. */
    public void showState(int state) {
    }

    public void showStatus(int state) {
        showState(state);
    }

    public void setViewState(int state) {
        showState(state);
    }

    public void setLoadState(int state) {
        showState(state);
    }

    public void onStatusChanged(int state) {
        showState(state);
    }

    public void onStateChanged(int state) {
        showState(state);
    }

    public void updateViewState(int state) {
        showState(state);
    }

    public void updateStatus(int state) {
        showState(state);
    }

    public void setPageStatus(int state) {
        showState(state);
    }

    public void updateState(int state) {
        showState(state);
    }

    public void showPageStatus(int state) {
        showState(state);
    }

    public void showPageState(int state) {
        showState(state);
    }

    public void onLoadStateChanged(int state) {
        showState(state);
    }

    public boolean isPageDestroyed() {
        return isViewDestroyed();
    }

    /** A failed request: a first page shows the error state, a later page only a toast. */
    public void showLoadError(boolean isFirst, int code, String msg) {
        if (isFirst) {
            showState(PageStatus.fromErrorCode(code));
        } else if (context != null && !StringUtils.isEmpty(msg)) {
            ToastUtils.showText(context, msg);
        }
        loadCompleted(false, code, msg);
    }

    /** A failed request: the error state while there is nothing to show, else a toast. */
    public void showError(boolean isEmpty, int code, String msg) {
        if (isEmpty) {
            showState(PageStatus.fromErrorCode(code));
        } else if (context != null && !StringUtils.isEmpty(msg)) {
            ToastUtils.showText(context, msg);
        }
        loadCompleted(false, code, msg);
    }

    public void onLoadSuccess() {
        loadCompleted(true, 0, null);
    }

    private void loadCompleted(boolean success, int code, String msg) {
        onLoadComplete(success, code, msg);
        onRequestComplete(success, code, msg);
        onLoadFinished(success, code, msg);
        onRequestFinished(success, code, msg);
        onRequestResult(success, code, msg);
        onLoadResult(success, code, msg);
    }

    /** Told when a request ends, with its result. */
    public void onLoadComplete(boolean success, int code, String msg) {
    }

    public void onRequestComplete(boolean success, int code, String msg) {
    }

    public void onLoadFinished(boolean success, int code, String msg) {
    }

    public void onRequestFinished(boolean success, int code, String msg) {
    }

    public void onRequestResult(boolean success, int code, String msg) {
    }

    public void onLoadResult(boolean success, int code, String msg) {
    }

    /** Key and touch events the host hands on; true when the page used them. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /** Hides this fragment in its FragmentManager. */
    public void hideFragment() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }
}
