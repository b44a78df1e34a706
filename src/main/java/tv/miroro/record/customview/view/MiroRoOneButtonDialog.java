/*
 * Dialog fragment with one button that reports clicks through ButtonClickListener. newInstance
 * stores the button label and a second string in the arguments, and onCreate reads them back.
 * onCreateView inflates the layout and wires the button, then onViewCreated fills in the texts, so
 * the fields must be set in onCreate first, which the fragment lifecycle ensures.
 */
package tv.miroro.record.customview.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import tv.miroro.record.R;

public class MiroRoOneButtonDialog extends DialogFragment {

    private ButtonClickListener listener = null;

    private Button positiveButton = null;

    private String positiveText = null;

    private String titleText = null;

    private String contentText = null;

    public static MiroRoOneButtonDialog newInstance(String positiveText, String titleText) {
        MiroRoOneButtonDialog dialog = new MiroRoOneButtonDialog();

        Bundle args = new Bundle();
        // Arguments survive the fragment being recreated, unlike the fields, which onCreate
        // refills from them.
        args.putString("pos_str", positiveText);
        args.putString("title_str", titleText);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            positiveText = args.getString("pos_str");
            // The value stored under "title_str" goes into contentText, so it is shown in the
            // content view; titleText is not set here.
            contentText = args.getString("title_str");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks for a window without a title bar, which has to happen before the window's content
        // is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.miroro_one_button_dialog_layout, container, false);

        positiveButton = (Button) rootView.findViewById(R.id.one_button_dialog_positive_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not dismiss the dialog; closing it is left to the listener.
                if (null != listener) {
                    listener.onPositiveClick();
                }

            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (null != positiveText) {
            positiveButton.setText(positiveText);
        }

        // The title view keeps its layout visibility unless titleText is non-null.
        if (null != titleText) {
            TextView titleView = (TextView) view.findViewById(R.id.one_button_dialog_title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        if (null != contentText) {
            TextView contentTextView = (TextView) view.findViewById(R.id.one_button_dialog_content);

            contentTextView.setText(contentText);
        }
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public interface ButtonClickListener {
        void onPositiveClick();
    }
}
