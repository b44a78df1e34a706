package tv.miroro.athena.ui.base;

import com.jalvebex.miroro.view.base.BaseFragment;

import tv.miroro.athena.R;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

/**
 * Base of the IM pages: the app's fragment base. A page with a state view shows a state
 * (IMEmptyLoadingView: 1 loading, 2 content, 3 network error, 4 unknown error, 5 login, 6 empty)
 * in showState.
 */
public abstract class IMBaseFragment extends BaseFragment {

    public void showState(int state) {
    }

    /**
     * A load failed: a page with a state view shows the state for the code; another page shows
     * the message (or the network error text) as a toast.
     */
    public void onLoadFailed(boolean withStateView, int code, String message) {
        if (withStateView) {
            showState(ErrorCodeMapper.toState(code));
        } else if (context != null) {
            if (Utils.isEmpty(message)) {
                T.show(context, R.string.im_pagestatus_net_error);
            } else {
                T.show(context, message);
            }
        }
    }
}
