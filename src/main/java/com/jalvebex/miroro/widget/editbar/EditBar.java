package com.jalvebex.miroro.widget.editbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvebex.miroro.R;

import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * The comment/reply bar at the bottom of a page (ShowEditBarEvent): an input and a send button.
 * Send hands the typed text and the data of the event that opened the bar to the ResultListener,
 * then the bar clears and hides; an empty text is not sent.
 */
public class EditBar extends LinearLayout implements View.OnClickListener {

    public interface ResultListener {
        void onResult(String content, Object obj);
    }

    private Activity activity;
    private EditText input;
    private Object data;
    private String callback;
    private ResultListener listener;

    public EditBar(Context context) {
        super(context);
    }

    public EditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isInited() {
        return activity != null;
    }

    /** Uses the layout's et_input and btn_send, or adds them when the bar is empty. */
    public void init(Activity activity) {
        this.activity = activity;
        input = (EditText) findViewById(R.id.et_input);
        if (input == null) {
            input = new EditText(getContext());
            input.setId(R.id.et_input);
            addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        View send = findViewById(R.id.btn_send);
        if (send == null) {
            Button button = new Button(getContext());
            button.setId(R.id.btn_send);
            button.setText(R.string.im_chat_send);
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            send = button;
        }
        send.setOnClickListener(this);
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** The name of the step that asked for the bar (the event's callback). */
    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        input.requestFocus();
        KeyboardUtil.showKeyboard(input);
    }

    private void hide() {
        KeyboardUtil.hideKeyboard(input);
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        String content = input.getText().toString().trim();
        if (content.length() == 0) { // nothing to send: the bar stays for the text
            tv.miroro.zues.utils.T.show(getContext(), R.string.content_no_null);
            return;
        }
        if (listener != null) {
            listener.onResult(content, data);
        }
        input.setText("");
        hide();
    }
}
