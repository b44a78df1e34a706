/*
 * Shows a loading dialog with one tip line that can be dismissed neither by tapping outside nor by
 * the back key.
 */
package tv.miroro.record.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.record.R;

public class MiroRoLoadingDialog extends DialogFragment {
    /**
     * Text applied when the view is created; setTip must run before the dialog is shown for the
     * tip to appear at first.
     */
    private String tip = "";
    private TextView tipView;

    public static MiroRoLoadingDialog newInstance() {
        return new MiroRoLoadingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        return inflater.inflate(R.layout.csrec_loading_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipView = (TextView) view.findViewById(R.id.csrec_loading_tip);
        tipView.setText(tip);
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Changes only the visible text, and only once the view exists; it does not store the text, so
     * a recreated view shows the tip from setTip again.
     */
    public void updateTip(String tip) {
        if (tipView != null) {
            tipView.setText(tip);
        }
    }
}
