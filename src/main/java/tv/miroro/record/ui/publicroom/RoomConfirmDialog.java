/*
 * Shows a no-title confirmation dialog whose message comes from the fragment arguments and whose
 * positive button runs a listener supplied by the caller. newInstance stores the tip in the
 * arguments, onCreate reads it back, onViewCreated puts it into the content view and wires the
 * button, and onStart sizes the window once the dialog exists. The listener is held only in a
 * field, so it must be set before the view is created.
 */
package tv.miroro.record.ui.publicroom;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import tv.miroro.record.R;

public class RoomConfirmDialog extends DialogFragment {
    private CharSequence tip;
    private View.OnClickListener positiveClickListener;

    public static RoomConfirmDialog newInstance(CharSequence tip) {
        Bundle args = new Bundle();
        args.putCharSequence("tip", tip);
        RoomConfirmDialog fragment = new RoomConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; a fragment built with the plain constructor
        // has none to read.
        tip = getArguments().getCharSequence("tip");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The window takes 90% of the screen width, e.g. 972 px on a 1080 px wide display, and
            // only as much height as its content needs; the null check covers a fragment shown
            // without a dialog.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.csrec_dialog_public_room_confirm, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView) view.findViewById(R.id.csrec_dialog_content);
        textView.setText(tip);
        View button = view.findViewById(R.id.csrec_dialog_positive_btn);
        if (positiveClickListener != null) {
            // The caller's listener replaces the default dismissal entirely, so it must close the
            // dialog itself if that is wanted.
            button.setOnClickListener(positiveClickListener);
        } else {
            // Without a custom listener the positive button just closes the dialog
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Only read in onViewCreated, so calling this after the view exists leaves the button
     * unchanged; unlike the tip, the value is not kept in the arguments when the fragment is
     * recreated.
     */
    public void setPositiveClickListener(View.OnClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }
}
