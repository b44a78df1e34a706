package tv.miroro.athena.ui.base;

import com.jalvebex.miroro.view.base.BaseFragment;

/**
 * Base of the IM pages: the app's fragment base.
 */
public abstract class IMBaseFragment extends BaseFragment {
}
