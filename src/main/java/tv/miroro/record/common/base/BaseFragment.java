/*
 * Base fragment whose final onCreateView takes its view from createView and builds a new presenter
 * each time, destroying any presenter still held from an earlier view. onAttach copies the host
 * BaseActivity's window flags, and load status and content mode are read and written through the
 * host's contentMode. runWhenLayoutReady delays an action until the first global layout and then
 * sends it through the host's permission-gated startDefaultAction. Resume and pause are passed on
 * to the presenter; onDetach drops rootView and destroys the presenter.
 */
package tv.miroro.record.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import tv.miroro.record.common.R;
import tv.miroro.record.common.presenter.BasePresenter;
import tv.miroro.record.common.presenter.DefaultAction;
import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.record.common.widget.toastcompat.T;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;
    protected final String tag = getClass().getSimpleName();
    protected boolean isFullScreen = false;
    protected boolean isTranslucentBar = false;
    /**
     * onAttach copies this flag from the host, but onCreateView, which runs later, replaces it
     * with the root view's own fitsSystemWindows value.
     */
    protected boolean isFitSystemWindows = false;
    /**
     * The shown code only ever clears this flag, in onClick.
     */
    protected boolean clicking = false;
    private BasePresenter presenter;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createView returns null by default, so rootView stays null and the flag check below is
        // skipped.
        rootView = createView(inflater, container, savedInstanceState);
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = createPresenter();
        if (rootView != null) {
            isFitSystemWindows = ViewCompat.getFitsSystemWindows(rootView);
        }
        return rootView;
    }

    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Does nothing if no view exists yet, so the action is dropped. The listener removes itself
     * after its first call even when the host is not a BaseActivity, in which case the action
     * never runs.
     */
    public void runWhenLayoutReady(final DefaultAction defaultAction) {
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof BaseActivity) {
                        ((BaseActivity) activity).startDefaultAction(defaultAction);
                    }
                    if (rootView != null) {
                        // Where the newer removal call is not supported the older one is used,
                        // so the action runs only once.
                        if (DeviceUtils.supportsRemoveGlobalLayoutListener()) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            this.isFullScreen = ((BaseActivity)activity).isFullScreen;
            this.isTranslucentBar = ((BaseActivity)activity).isTranslucentBar;
            this.isFitSystemWindows = ((BaseActivity)activity).isFitSystemWindows;
        }
    }

    protected boolean handleIntent(Intent intent) {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onDetach() {
        super.onDetach();
        // rootView is nulled so a pending layout listener cannot use the detached view.
        rootView = null;
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    /**
     * A non-empty message is always shown. Without one, code -2 shows the network-failure text,
     * 403 shows the black-list text, and any other code shows nothing.
     */
    public void showError(int code, String message) {
        if (!AppUtils.isEmpty(message)) {
            T.show(message);
        } else {
            if (code == -2) {
                T.show(R.string.common_net_failure);
            } else if (code == 403) {
                T.show(R.string.common_black_list);
            }
        }
    }

    public void setLoadStatus(int status) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).setContentMode(status);
        }
    }

    /**
     * Returns 0 when the fragment is not attached to a BaseActivity.
     */
    public int getContentMode() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getContentMode();
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        clicking = false;
    }

    public void refresh() {
    }

    public boolean consumeBack() {
        return false;
    }

    public void onNewIntent(Intent intent) {}

    public boolean dispatchTouch(MotionEvent ev) {
        return false;
    }
}
