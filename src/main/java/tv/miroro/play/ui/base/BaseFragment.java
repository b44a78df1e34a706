package tv.miroro.play.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalvebex.miroro.view.base.PageStatus;

import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

/**
 * Base of the play module's pages, which build their views in onCreateView: the views a page
 * looks up (getCachedView), key and touch events its host hands on, finish (the page leaves its
 * FragmentManager), page states (PageStatus) and a progress dialog.
 */
public abstract class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    public View getCachedView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    public void clearViewCache() {
    }

    /** True when the page used the event. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void finish() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public boolean isViewDestroyed() {
        return getView() == null || getActivity() == null || getActivity().isFinishing();
    }

    /** Shows a page state of PageStatus; pages with a state view override it. */
    public void showState(int state) {
    }

    /** A failed request: the error state while nothing is shown, else the message as a toast. */
    public void showError(boolean isEmpty, int code, String message) {
        if (isEmpty) {
            showState(PageStatus.fromErrorCode(code));
        } else if (!Utils.isEmpty(message)) {
            T.show(message);
        }
    }

    public void showLoading(boolean show) {
        showLoading(show, 0);
    }

    public void showLoading(boolean show, int messageId) {
        if (!show) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else if (!isViewDestroyed()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
            }
            if (messageId != 0) {
                progressDialog.setMessage(getString(messageId));
            }
            progressDialog.show();
        }
    }
}
