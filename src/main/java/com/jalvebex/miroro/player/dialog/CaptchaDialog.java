/*
 * Shows a captcha image with an input field and reports the typed code, or a cancel, to a
 * CaptchaListener. The constructor builds everything. It inflates the layout and loads the image
 * from captchaUrl(). It wires the keyboard send action and the confirm button to submit(), the
 * refresh text to a reload of the image, and a cancel to onCancel2(). Nothing appears until show()
 * is called.
 */
package com.jalvebex.miroro.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.widget.smartImage.SmartImageView;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class CaptchaDialog {

  /**
   * onSubmit gets the trimmed, non-empty code just before the dialog closes; onCancel2 runs only
   * when the dialog is cancelled, such as by a touch outside or the back key, not when submit()
   * dismisses it.
   */
  public interface CaptchaListener {

    void onSubmit(String code);

    void onCancel2();
  }

  private EditText inputField;
  private SmartImageView captchaImage;
  private TextView refreshButton;
  private Button confirmButton;
  private Context context;
  private Dialog dialog = null;
  private CaptchaListener listener;

  public CaptchaDialog(Context context, CaptchaListener listener) {
    this.context = context;
    this.dialog = new Dialog(this.context, R.style.Theme_Dialog_Alert);
    dialog.setCanceledOnTouchOutside(true);
    this.listener = listener;

    LayoutInflater inflater = LayoutInflater.from(this.context);
    View view = inflater.inflate(R.layout.dlg_checkcode, null);
    dialog.setContentView(view);
    this.inputField = (EditText) view.findViewById(R.id.et_input);
    this.inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEND == actionId) {
          submit();
        }
        // Returning false lets the editor carry on with its default handling of the action, even
        // after submit() has run.
        return false;
      }
    });

    this.captchaImage = (SmartImageView) view.findViewById(R.id.iv_checkcode);
    this.captchaImage.loadUrl(captchaUrl());

    refreshButton = (TextView) view.findViewById(R.id.tv_checkcode);
    refreshButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Rebuilds the URL from the current token each time, so a token changed since the dialog
        // opened is picked up.
        captchaImage.loadUrl(captchaUrl());
      }
    });

    confirmButton = (Button) view.findViewById(R.id.confirm_button);
    confirmButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        submit();
      }
    });

    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        if (CaptchaDialog.this.listener != null) {
          CaptchaDialog.this.listener.onCancel2();
        }
      }
    });
  }

  public static String captchaUrl() {
    // Reads the shared client's base URL and token at call time and appends the token as a query
    // parameter.
    return ApiClient.baseUrl + "captcha.jpg?token=" + ApiClient.getInstance().token;
  }

  private void submit() {
    String code = this.inputField.getText().toString().trim();
    // An empty or all-space entry only shows a toast; the dialog stays open and the listener is
    // not called.
    if (StringUtils.isEmpty(code)) {
      Toast.makeText(this.context, R.string.verifycode_size_error, Toast.LENGTH_SHORT).show();
    } else {
      // Hides the soft keyboard through whichever view has focus; this is skipped when no view
      // does.
      if (this.dialog.getCurrentFocus() != null) {
        KeyboardUtil.hideKeyboard(this.dialog.getCurrentFocus());
      }
      if (listener != null) {
        listener.onSubmit(code);
      }
      this.dialog.dismiss();
    }
  }

  public void show() {
    if (this.dialog != null) {
      this.dialog.show();
    }
  }
}
