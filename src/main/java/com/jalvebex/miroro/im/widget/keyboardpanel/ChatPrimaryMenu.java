package com.jalvebex.miroro.im.widget.keyboardpanel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.EmojiManager;

/**
 * 聊天输入栏: voice/keyboard switch, text input, emoji and extended-panel buttons and send. The
 * listener hears the mode switches, voice touches, sends and a typed '@'.
 */
public class ChatPrimaryMenu extends LinearLayout implements View.OnClickListener {

    private ImageView voiceButton;
    private ImageView keyboardButton;
    private TextView voiceInputText;
    private EditText inputEditText;
    private ImageView emojiButton;
    private ImageView extendedButton;
    private TextView sendButton;

    private PrimaryMenuListener listener;

    public ChatPrimaryMenu(Context context) {
        this(context, null);
    }

    public ChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_chat_primary_menu, this, true);
        voiceButton = (ImageView) findViewById(R.id.iv_btn_voice);
        keyboardButton = (ImageView) findViewById(R.id.iv_btn_keyboard);
        voiceInputText = (TextView) findViewById(R.id.tv_voice_input);
        inputEditText = (EditText) findViewById(R.id.et_text_input);
        emojiButton = (ImageView) findViewById(R.id.iv_btn_emoji);
        extendedButton = (ImageView) findViewById(R.id.iv_btn_extended);
        sendButton = (TextView) findViewById(R.id.tv_btn_send);

        voiceButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single typed '@' asks for the mention list, placed at the screen x where the
                // '@' ends.
                if (count == 1 && s.charAt(start) == '@' && listener != null) {
                    float textWidth = inputEditText.getPaint().measureText(s, 0, start + 1);
                    int[] position = new int[2];
                    inputEditText.getLocationOnScreen(position);
                    listener.onMentionTrigger(s, start, (int) (position[0] + inputEditText.getPaddingLeft() + textWidth));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setVisibility(s.toString().trim().length() == 0 ? GONE : VISIBLE);
            }
        });
        voiceInputText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return listener != null && listener.onVoiceTouch(v, event);
            }
        });
        showTextInput();
    }

    public void setMenuListener(PrimaryMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == voiceButton) {
            showVoiceInput();
            if (listener != null) {
                listener.onVoiceToggle();
            }
        } else if (v == keyboardButton) {
            showTextInput();
            if (listener != null) {
                listener.onKeyboardToggle();
            }
        } else if (v == sendButton) {
            String text = inputEditText.getText().toString().trim();
            if (text.length() > 0) {
                inputEditText.setText("");
                if (listener != null) {
                    listener.onSend(text);
                }
            }
        }
    }

    private void showVoiceInput() {
        voiceButton.setVisibility(GONE);
        keyboardButton.setVisibility(VISIBLE);
        inputEditText.setVisibility(GONE);
        voiceInputText.setVisibility(VISIBLE);
        emojiButton.setVisibility(GONE);
        sendButton.setVisibility(GONE);
    }

    /**
     * Back to text input; the send button shows only for non-blank text.
     */
    public void showTextInput() {
        voiceButton.setVisibility(VISIBLE);
        keyboardButton.setVisibility(GONE);
        inputEditText.setVisibility(VISIBLE);
        voiceInputText.setVisibility(GONE);
        emojiButton.setVisibility(VISIBLE);
        setKeyboardState(1);
        sendButton.setVisibility(inputEditText.getText().toString().trim().length() == 0 ? GONE : VISIBLE);
        inputEditText.requestFocus();
    }

    /**
     * 1: the keyboard or nothing is open, the emoji button shows the emoji icon; 2: the emoji panel
     * is open, the button shows the keyboard icon.
     */
    public void setKeyboardState(int state) {
        emojiButton.setImageResource(state == 2 ? R.drawable.im_keyboard : R.drawable.im_emoji);
    }

    public void insertEmoji(Emoji emoji) {
        EmojiManager.insertEmoji(inputEditText, emoji);
    }

    public void onBackspace() {
        EmojiManager.deleteBackward(inputEditText);
    }

    public View getInputView() {
        return inputEditText;
    }

    public View getEmojiView() {
        return emojiButton;
    }

    public View getExtendedView() {
        return extendedButton;
    }

    public interface PrimaryMenuListener {
        void onVoiceToggle();

        void onKeyboardToggle();

        boolean onVoiceTouch(View v, MotionEvent event);

        void onSend(String text);

        void onMentionTrigger(CharSequence text, int atIndex, int offsetX);
    }
}
