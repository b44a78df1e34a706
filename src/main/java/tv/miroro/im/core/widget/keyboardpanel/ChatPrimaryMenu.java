/*
 * Runs the chat input bar, which switches between keyboard mode (text field, emoji, extended and
 * send buttons) and voice mode (a hold-to-talk text). Clicks go through onClick. The voice button
 * first checks record-audio and storage permissions, requests any that are missing through
 * AndPermission with a confirm dialog, and enters voice mode only once they are held. Text events
 * drive the rest: pasted text is re-rendered with emoji spans, typing "@" reports a screen x
 * position for a mention, and the send button shows only while the trimmed text is non-empty. The
 * owner hears about events through ChatPrimaryMenuListener; with no listener, only the view
 * changes happen.
 */
package tv.miroro.im.core.widget.keyboardpanel;

import android.Manifest;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.zues.widget.emoji.EmojiManager;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.widget.edittext.PastedEditText;
import com.jalvebex.miroro.widget.spanny.Spanny;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class ChatPrimaryMenu extends LinearLayout implements View.OnClickListener {
  /**
   * These are arguments to setModeEmoji: EMOJI_EMOJI shows the emoji icon, and any other value
   * shows the keyboard icon.
   */
  public static final int EMOJI_EMOJI = 1;
  public static final int EMOJI_KEYBOARD = 2;
  private Context context;
  private ImageView voiceButton;
  private ImageView keyboardButton;
  private PastedEditText inputEditText;
  private TextView voiceInputText;
  private ImageView emojiButton;
  private ImageView extendedButton;
  private TextView sendButton;

  private ChatPrimaryMenuListener listener;
  private PermissionChecker permissionChecker = new DoubleChecker();

  public ChatPrimaryMenu(Context context) {
    this(context, null);
  }

  public ChatPrimaryMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    LayoutInflater.from(context).inflate(R.layout.im_chat_primary_menu, this, true);
    voiceButton = (ImageView) findViewById(R.id.iv_btn_voice);
    keyboardButton = (ImageView) findViewById(R.id.iv_btn_keyboard);
    voiceInputText = (TextView) findViewById(R.id.tv_voice_input);
    inputEditText = (PastedEditText) findViewById(R.id.et_text_input);
    inputEditText.setOnPasteListener(new PastedEditText.OnPasteListener() {
      @Override
      public void onPaste() {
        // After a paste, the whole field is trimmed and rebuilt as an emoji Spanny at the current
        // text size, not just the pasted part. setTextKeepState keeps the selection across the
        // replacement.
        final String DrawableText = inputEditText.getText().toString().trim();
        Spanny spanny = EmojiManager.getInstance().createSpannable(context, DrawableText, (int) inputEditText.getTextSize(), null);
        inputEditText.setTextKeepState(spanny);
      }
    });
    inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME send action with non-blank text goes through onClick(sendButton), so the
        // keyboard and the button share one send path. Returning false leaves the action
        // unconsumed.
        if (EditorInfo.IME_ACTION_SEND == actionId && v.getText().toString().trim().length() > 0) {
          onClick(sendButton);
        }
        return false;
      }
    });
    emojiButton = (ImageView) findViewById(R.id.iv_btn_emoji);
    extendedButton = (ImageView) findViewById(R.id.iv_btn_extended);
    sendButton = (TextView) findViewById(R.id.tv_btn_send);

    voiceButton.setOnClickListener(this);
    keyboardButton.setOnClickListener(this);
    emojiButton.setOnClickListener(this);
    extendedButton.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    inputEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires only when exactly one character was inserted and it is "@"; pasting several
        // characters that include "@" does not trigger a mention.
        if (count == 1 && s.subSequence(start, start + 1).toString().equals("@")) {
          // 到@为止的文字宽度
          if (listener != null) {
            // The width is measured up to and including the "@", then added to the field's screen
            // left plus its left padding. For example, a field at x 40 with padding 12, where "hi
            // @" measures 30 px, gives 82.
            float textLength = inputEditText.getPaint().measureText(s.subSequence(0, start + 1).toString());
            int[] position = new int[2];
            inputEditText.getLocationOnScreen(position);
            int textBeginX = position[0] + inputEditText.getPaddingLeft();
            listener.onMentionRequested(s, start, (int) (textBeginX + textLength));
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Trimming keeps whitespace-only input from showing the send button.
        if (s.toString().trim().length() == 0) {
          sendButton.setVisibility(GONE);
        } else {
          sendButton.setVisibility(VISIBLE);
        }
      }
    });
    // The listener's return value decides whether the touch is consumed; with no listener, the
    // touch is not consumed.
    voiceInputText.setOnTouchListener((v, event) -> {
      if (listener != null) {
        return listener.onVoiceTouch(v, event);
      } else {
        return false;
      }
    });
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    if (id == R.id.iv_btn_voice) {
      // All three permissions must already be held to skip the request.
      if (permissionChecker.hasPermission(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        setModeVoice();
        if (listener != null) {
          listener.onVoiceModeSelected();
        }
      } else {
        // When the library asks for a rationale, a dialog explains it. Cancel calls
        // executor.cancel and confirm calls executor.execute to continue the request. Touching
        // outside does not close the dialog, so the user has to choose.
        AndPermission.with(getContext())
            .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .rationale(new Rationale() {
              @Override
              public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                // The permission names are listed one per line inside the rationale message.
                List<String> permissionNames = Permission.transformText(context, permissions);
                String message = context.getString(R.string.im_permissions_rationale,
                    TextUtils.join("\n", permissionNames));

                final SweetAlertDialog alertDialog = new SweetAlertDialog(ChatPrimaryMenu.this.context);
                alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                  @Override
                  public void onClick(SweetAlertDialog sweetAlertDialog) {
                    alertDialog.dismissWithAnimation();
                    executor.cancel();
                  }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                  @Override
                  public void onClick(SweetAlertDialog sweetAlertDialog) {
                    alertDialog.dismissWithAnimation();
                    executor.execute();
                  }
                })
                    .setCancelText(ChatPrimaryMenu.this.context.getString(R.string.im_cancel))
                    .setConfirmText(ChatPrimaryMenu.this.context.getString(R.string.im_permissions_continue))
                    .setContentText(message)
                    .setCanceledOnTouchOutside(false);
                alertDialog.show();
              }
            })
            .onGranted(new Action() {
              @Override
              public void onAction(List<String> permissions) {
                // A grant takes the same steps as the already-held branch.
                setModeVoice();
                if (listener != null) {
                  listener.onVoiceModeSelected();
                }
              }
            })
            .onDenied(new Action() {
              @Override
              public void onAction(List<String> permissions) {
                // A denial only shows a toast; the bar stays in its current mode.
                T.show(context, R.string.im_permissions_audio);
              }
            })
            .start();
      }
    } else if (id == R.id.iv_btn_keyboard) {
      setModeKeyboard();
      if (listener != null) {
        listener.onKeyboardModeSelected();
      }
    } else if (id == R.id.tv_btn_send) {
      // Without a listener, a send tap does nothing and the text stays. With one, the message is
      // sent trimmed and the field is cleared, which fires afterTextChanged and hides the send
      // button.
      if (listener != null) {
        String message = inputEditText.getText().toString().trim();
        listener.onSendMessage(message);
        inputEditText.setText("");
      }
    }
  }

  /**
   * Voice mode hides every keyboard control, including send, whatever text the field still holds.
   */
  public void setModeVoice() {
    voiceButton.setVisibility(GONE);
    keyboardButton.setVisibility(VISIBLE);
    inputEditText.setVisibility(GONE);
    voiceInputText.setVisibility(VISIBLE);
    emojiButton.setVisibility(GONE);
    extendedButton.setVisibility(GONE);
    sendButton.setVisibility(GONE);
  }

  /**
   * Send visibility is worked out again from the kept text, because voice mode hid it. The emoji
   * icon is reset, and focus returns to the field.
   */
  public void setModeKeyboard() {
    voiceButton.setVisibility(VISIBLE);
    keyboardButton.setVisibility(GONE);
    inputEditText.setVisibility(VISIBLE);
    voiceInputText.setVisibility(GONE);
    emojiButton.setVisibility(VISIBLE);
    emojiButton.setImageResource(R.drawable.im_emoji);
    extendedButton.setVisibility(VISIBLE);
    String message = inputEditText.getText().toString().trim();
    if (TextUtils.isEmpty(message)) {
      sendButton.setVisibility(GONE);
    } else {
      sendButton.setVisibility(VISIBLE);
    }
    inputEditText.requestFocus();
  }

  public void setModeEmoji(int emojiType) {
    if (emojiType == EMOJI_EMOJI) {
      emojiButton.setImageResource(R.drawable.im_emoji);
    } else {
      emojiButton.setImageResource(R.drawable.im_keyboard);
    }
  }

  public EditText getFocusView() {
    return inputEditText;
  }

  public View getImojiButton() {
    return emojiButton;
  }

  public View getExtendedButton() {
    return extendedButton;
  }

  public void setChatPrimaryMenuListener(ChatPrimaryMenuListener listener) {
    this.listener = listener;
  }

  /**
   * onMentionRequested receives the full text, the index of the typed "@", and the screen x in
   * pixels just after it.
   */
  public interface ChatPrimaryMenuListener {
    void onVoiceModeSelected();

    boolean onVoiceTouch(View v, MotionEvent event);

    void onMentionRequested(CharSequence text, int start, int left);

    void onKeyboardModeSelected();

    void onSendMessage(String message);
  }

}
