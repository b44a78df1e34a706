package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;

/**
 * A notice with a title, a text and one button that closes it.
 */
public class SingleButtonDialog extends IMBaseDialog {

    public static SingleButtonDialog newInstance(String title, String content, String buttonText) {
        SingleButtonDialog dialog = new SingleButtonDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("buttonText", buttonText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_dialog_single_button, container, false);
        Bundle args = getArguments();
        if (args != null) {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(args.getString("title"));
            ((TextView) rootView.findViewById(R.id.tv_content)).setText(args.getString("content"));
            ((TextView) rootView.findViewById(R.id.tv_confirm)).setText(args.getString("buttonText"));
        }
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return rootView;
    }
}
