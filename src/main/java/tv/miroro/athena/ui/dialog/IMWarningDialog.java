/*
 * Modal dialog showing one message from its arguments, with a confirm button that calls the
 * listener when one is set; confirming does not dismiss it by itself.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;

public class IMWarningDialog extends IMBaseDialog implements View.OnClickListener {
    private TextView contentText;

    private String content;
    private ConfirmListener confirmListener;

    public static IMWarningDialog newInstance(String content) {
        IMWarningDialog dialog = new IMWarningDialog();

        Bundle bundle = new Bundle();
        bundle.putString("content", content);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Read from arguments in onCreate so the text comes back when the fragment is recreated.
        content = bundle.getString("content");
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_dialog_warning, container, false);
        contentText = (TextView) rootView.findViewById(R.id.content_text);

        rootView.findViewById(R.id.confirm_button).setOnClickListener(this);
        // Outside taps do not close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    @Override
    public void onViewReady(View rootView) {
        // The text is applied here, after initView has found the view.
        contentText.setText(content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
            if (null != confirmListener) {
                confirmListener.onConfirm(v);
            }
        }
    }

    public void setConfirmListener(ConfirmListener l) {
        confirmListener = l;
    }

    public interface ConfirmListener {
        void onConfirm(View view);
    }
}
