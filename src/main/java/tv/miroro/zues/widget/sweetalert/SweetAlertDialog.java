package tv.miroro.zues.widget.sweetalert;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The served SweetAlert dialog plus one more type: INPUT_TYPE (6), a dialog with a text field under
 * the content text, for a hint given by setHintText and read by getInputText. The setters return
 * this class so that calls chain, and the click listeners get this class.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {
    public static final int INPUT_TYPE = 6;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private EditText inputView;
    private String hintText;

    public SweetAlertDialog(Context context) {
        super(context);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getAlerType() == INPUT_TYPE) {
            View content = findViewById(cn.pedant.SweetAlert.R.id.content_text);
            ViewGroup parent = (ViewGroup) content.getParent();
            inputView = new EditText(getContext());
            inputView.setSingleLine(true);
            inputView.setHint(hintText);
            parent.addView(inputView, parent.indexOfChild(content) + 1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public SweetAlertDialog setHintText(String hint) {
        hintText = hint;
        if (inputView != null) {
            inputView.setHint(hint);
        }
        return this;
    }

    /** The typed text, or null when the dialog has no input field. */
    public String getInputText() {
        return inputView == null ? null : inputView.getText().toString().trim();
    }

    public SweetAlertDialog setCancelClickListener(final OnSweetClickListener listener) {
        super.setCancelClickListener(listener == null ? null : new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                listener.onClick(SweetAlertDialog.this);
            }
        });
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(final OnSweetClickListener listener) {
        super.setConfirmClickListener(listener == null ? null : new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                listener.onClick(SweetAlertDialog.this);
            }
        });
        return this;
    }

    @Override
    public SweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }
}
