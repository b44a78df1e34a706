/*
 * Base dialog that applies the base_dialog style and gives subclasses two flags, cancelable
 * starting true and busy starting false.
 */
package com.jalvebex.miroro.player.dialog;

import android.app.Dialog;
import android.content.Context;

import com.jalvebex.miroro.R;

/**
 * 基本的弹出窗口
 */
public class BaseDialog2 extends Dialog {

  protected boolean cancelable = true;
  protected boolean busy = false;

  public BaseDialog2(Context context) {
    super(context, R.style.base_dialog);
  }
}
