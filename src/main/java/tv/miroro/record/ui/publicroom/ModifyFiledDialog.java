/*
 * Edits one text value in a small dialog. newInstance packs a caller-chosen field id, input type,
 * title, current content and hint into the arguments, and onViewCreated puts them on screen. Save
 * hands the field id and the edited text to a FieldSaveListener taken from the host activity.
 * Cancel and Save both close the dialog, but only Save reports the text.
 */
package tv.miroro.record.ui.publicroom;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import tv.miroro.record.R;

public class ModifyFiledDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The caller chooses this id and gets it back unchanged in onSave, so one listener can tell
     * several fields apart.
     */
    private int fieldId;
    private int inputType;
    private String content;
    private String desc;
    private String contentHint;
    private String title;

    private TextView titleView;
    private EditText contentEdit;

    public static ModifyFiledDialog newInstance(int fieldId,
                                                int inputType, String title,
                                                String content, String hint) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", fieldId);
        bundle.putInt("inputType", inputType);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("content_hint", hint);

        ModifyFiledDialog dialog = new ModifyFiledDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Same as newInstance, with the input type fixed to plain text.
     */
    public static ModifyFiledDialog newInstanceDefaultType(int fieldId, String title,
                                                String content, String hint) {
        return newInstance(fieldId, InputType.TYPE_CLASS_TEXT, title, content, hint);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read without a null check, so the dialog must be built through one of
        // the factory methods.
        Bundle bundle = getArguments();
        fieldId = bundle.getInt("id");
        inputType = bundle.getInt("inputType");
        title = bundle.getString("title");
        desc = bundle.getString("desc");
        content = bundle.getString("content");
        contentHint = bundle.getString("content_hint");

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.csrec_dialog_modify_field, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.csrec_tv_title);
        contentEdit = (EditText) view.findViewById(R.id.csrec_et_content);

        view.findViewById(R.id.csrec_btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.csrec_btn_save).setOnClickListener(this);

        titleView.setText(title);
        // The input type is applied exactly as given, so the caller's value decides the keyboard
        // and any masking.
        contentEdit.setInputType(inputType);
        contentEdit.setHint(contentHint);

        // Null or empty content leaves only the hint visible. Otherwise the cursor moves to the
        // end of the text; "abc", for example, puts it at offset 3.
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement FieldSaveListener, the listener stays null and Save
        // only closes the dialog.
        if (activity instanceof FieldSaveListener) {
            listener = (FieldSaveListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach, so no save callback reaches the activity after the fragment has left
        // it.
        listener = null;
    }

    public interface FieldSaveListener {
        void onSave(int id, String content);
    }

    private FieldSaveListener listener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_btn_cancel) {
            this.dismissAllowingStateLoss();
        } else if (id == R.id.csrec_btn_save) {
            this.dismissAllowingStateLoss();
            if (listener != null) {
                // The text is sent exactly as typed, including an empty string; nothing here trims
                // or validates it.
                listener.onSave(fieldId, contentEdit.getText().toString());
            }
        }
    }
}
