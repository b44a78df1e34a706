/*
 * Shows a dialog that asks for one line of text and returns it to a listener. newInstance packs
 * the id, input type, title, starting text and hint into the arguments bundle, onCreate reads them
 * back, and onViewCreated applies them to the title and edit views. Save passes the non-empty
 * text, with the dialog id, to the listener. The listener comes from the host activity on attach
 * or from setListener, and onDetach clears it.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.record.utils.CommonUtils;

public class OnlineSingleGameDialog extends DialogFragment implements View.OnClickListener {
    private int dialogId;
    private int inputType;
    private String title;
    private String desc;
    private String content;
    private String contentHint;
    private TextView titleView;
    private EditText contentEdit;
    private OnlineSingleGameDialog.OnInputConfirmListener listener;

    public OnlineSingleGameDialog() {
    }

    /**
     * Values go into the arguments bundle, not fields, because the system rebuilds fragments
     * through the empty constructor and restores only their arguments.
     */
    public static OnlineSingleGameDialog newInstance(int dialogId, int inputType, String title, String content, String contentHint) {
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putInt("inputType", inputType);
        args.putString("title", title);
        args.putString("content", content);
        args.putString("content_hint", contentHint);
        OnlineSingleGameDialog f = new OnlineSingleGameDialog();
        f.setArguments(args);
        return f;
    }

    public static OnlineSingleGameDialog newInstance(int dialogId, String title, String content, String contentHint) {
        // Delegates with a fixed input type of 1.
        return newInstance(dialogId, 1, title, content, contentHint);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        this.dialogId = bundle.getInt("id");
        this.inputType = bundle.getInt("inputType");
        this.title = bundle.getString("title");
        this.desc = bundle.getString("desc");
        this.content = bundle.getString("content");
        this.contentHint = bundle.getString("content_hint");
        // Style must be set here, before the dialog is built, or it has no effect.
        this.setStyle(1, R.style.csrec_alert_dialog);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.csrec_dialog_single_game, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.titleView = (TextView)view.findViewById(R.id.csrec_tv_title);
        this.contentEdit = (EditText)view.findViewById(R.id.csrec_et_content);
        view.findViewById(R.id.csrec_btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.csrec_btn_save).setOnClickListener(this);
        this.titleView.setText(this.title);
        this.contentEdit.setInputType(this.inputType);
        this.contentEdit.setHint(this.contentHint);
        // Null or empty content leaves the field blank so the hint shows; otherwise the cursor
        // goes to the end of the prefilled text, e.g. position 5 for "hello".
        if(!TextUtils.isEmpty(this.content)) {
            this.contentEdit.setText(this.content);
            this.contentEdit.setSelection(this.content.length());
        }

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is used only if it implements the callback; otherwise any listener given
        // earlier through setListener stays.
        if(activity instanceof OnlineSingleGameDialog.OnInputConfirmListener) {
            this.listener = (OnlineSingleGameDialog.OnInputConfirmListener)activity;
        }

    }

    public void onDetach() {
        super.onDetach();
        // Also drops a listener set through setListener, so it must be set again after
        // reattaching.
        this.listener = null;
    }

    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.csrec_btn_cancel) {
            // Dismissing this way avoids an exception when the host state is already saved.
            this.dismissAllowingStateLoss();
        } else if(id == R.id.csrec_btn_save) {
            // Blank input only shows a toast and leaves the dialog open.
            if(TextUtils.isEmpty(this.contentEdit.getText())) {
                CommonUtils.showAppToast(this.getString(R.string.csrec_no_input_content));
            } else {
                // The text is still read after dismissing, because contentEdit keeps its reference
                // to the view.
                this.dismissAllowingStateLoss();
                if(this.listener != null) {
                    this.listener.onInputConfirmed(this.dialogId, this.contentEdit.getText().toString());
                }
            }
        }

    }

    public void setListener(OnlineSingleGameDialog.OnInputConfirmListener l) {
        this.listener = l;
    }

    /**
     * The id given back is the dialogId from newInstance, so one host can tell several dialogs
     * apart.
     */
    public interface OnInputConfirmListener {
        void onInputConfirmed(int id, String text);
    }
}
