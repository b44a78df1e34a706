package tv.miroro.athena.ui.base;

import com.jalvebex.miroro.view.base.BaseDialog;

/**
 * Base of the IM dialogs: the app's dialog base.
 */
public abstract class IMBaseDialog extends BaseDialog {
}
