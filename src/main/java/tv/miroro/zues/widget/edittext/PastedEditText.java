package tv.miroro.zues.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** An input that tells a listener after text was pasted into it. */
public class PastedEditText extends EditText {

    public interface OnPasteListener {
        void onPaste();
    }

    private OnPasteListener onPasteListener;

    public PastedEditText(Context context) {
        super(context);
    }

    public PastedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasteListener(OnPasteListener listener) {
        this.onPasteListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste && onPasteListener != null) {
            onPasteListener.onPaste();
        }
        return handled;
    }
}
