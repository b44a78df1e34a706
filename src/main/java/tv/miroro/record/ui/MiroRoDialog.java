/*
 * Shows a dialog with an optional title, a content line and two buttons whose texts and
 * backgrounds are set before it is displayed. Values come either from the arguments of
 * newInstanceWithTexts, read in onCreate, or from the setters. onCreateView and onViewCreated then
 * apply them to the inflated layout, so setters called after the view exists change nothing on
 * screen. Button clicks are only forwarded to the ButtonListener.
 */
package tv.miroro.record.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import tv.miroro.record.R;

public class MiroRoDialog extends DialogFragment {
    private ButtonListener listener = null;
    private Button negativeButton = null;
    private Button positiveButton = null;
    private int negativeBackgroundRes;
    private int positiveBackgroundRes;
    private TextView contentView = null;
    private View rootView = null;
    private String negativeText = null;
    private boolean negativeVisible = true;
    private String positiveText = null;
    private boolean positiveVisible = true;
    private String titleText = null;
    private String contentText = null;

    public static MiroRoDialog newInstance() {
        return new MiroRoDialog();
    }

    /**
     * Stores the texts as fragment arguments so they survive re-creation. The third one is read
     * into contentText in onCreate, so it fills the content line, not the title.
     */
    public static MiroRoDialog newInstanceWithTexts(String neg, String pos, String tit) {
        MiroRoDialog dialog = new MiroRoDialog();
        Bundle bundle = new Bundle();
        bundle.putString("neg_str", neg);
        bundle.putString("pos_str", pos);
        bundle.putString("title_str", tit);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // When arguments exist they overwrite all three text fields, even with null, so texts set
        // through setters before showing lose to the arguments.
        if (bundle != null) {
            negativeText = bundle.getString("neg_str");
            positiveText = bundle.getString("pos_str");
            contentText = bundle.getString("title_str");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // No title bar and a transparent window background leave only the inflated layout visible.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.csrec_miroro_dialog_layout, parent, false);
        negativeButton = (Button) rootView.findViewById(R.id.csrec_dialog_negative_btn);
        positiveButton = (Button) rootView.findViewById(R.id.csrec_dialog_positive_btn);
        // A resource ID of 0 means unset and keeps the layout's own background.
        if (negativeBackgroundRes > 0) {
            negativeButton.setBackgroundResource(negativeBackgroundRes);
        }
        if (positiveBackgroundRes > 0) {
            positiveButton.setBackgroundResource(positiveBackgroundRes);
        }
        contentView = (TextView) rootView.findViewById(R.id.csrec_dialog_content);
        // Without a listener a click does nothing, and no click handler in this class dismisses
        // the dialog.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        // negativeVisible and positiveVisible are only set by their initializers, so both buttons
        // show.
        negativeButton.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
        positiveButton.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null or empty texts keep the layout's own button labels.
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }
        // The title view is made visible only when a title was set; a null contentText keeps the
        // layout's text.
        if (titleText != null) {
            TextView titleView = (TextView) view.findViewById(R.id.csrec_dialog_title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        if (contentText != null) {
            TextView contentView = (TextView) view.findViewById(R.id.csrec_dialog_content);
            contentView.setText(contentText);
        }
    }

    public void setButtonListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setNegativeText(CharSequence negativeBtnText) {
        // toString is called on the argument, so a null text throws NullPointerException.
        negativeText = negativeBtnText.toString();
    }

    public void setNegativeBackground(@DrawableRes int resId){
        negativeBackgroundRes = resId;
    }

    public void setPositiveText(CharSequence positiveBtnText) {
        positiveText = positiveBtnText.toString();
    }

    public void setPositiveBackground(@DrawableRes int resId){
        positiveBackgroundRes = resId;
    }

    public void setTitle(String title) {
        titleText = title;
    }

    public void setContent(String content) {
        contentText = content;
    }

    public interface ButtonListener {
        void onNegative();

        void onPositive();
    }
}
