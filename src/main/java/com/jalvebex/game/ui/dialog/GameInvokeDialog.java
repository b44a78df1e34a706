/*
 * Shows an optional message with cancel and confirm buttons, each forwarding its click to a
 * chained listener that receives the dialog. A message set before show is kept in a field and
 * applied once onCreate has found the text view; after that setMessage updates the view at once.
 * Neither button dismisses the dialog by itself.
 */
package com.jalvebex.game.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.game.R;

/**
 * <p>
 *     游戏互动弹框
 * </p>
 */
public class GameInvokeDialog extends Dialog implements View.OnClickListener
{
    private Context context;

    private CharSequence message;

    /**
     * Last value given to setContentVisible; every applied setMessage overwrites it from whether
     * the message is empty.
     */
    private boolean contentVisible;

    private TextView contentText;

    private TextView cancelButton;

    private TextView confirmButton;

    private OnInvokeClickListener confirmListener;

    private OnInvokeClickListener cancelListener;


    /**
     * Only this constructor stores context and sets cancel-on-back without
     * cancel-on-outside-touch; the other two keep the platform defaults.
     */
    public GameInvokeDialog(@NonNull Context context) {
        this(context, R.style.game_alert_dialog);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public GameInvokeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GameInvokeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.dialog_game_invoke);
        contentText = (TextView) findViewById(R.id.game_invoke_content_text);
        cancelButton = (TextView) findViewById(R.id.game_invoke_cancle_button);
        cancelButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.game_invoke_confirm_button);
        confirmButton.setOnClickListener(this);

        // Reapplies any message stored before the views existed; a null or empty one hides the
        // text view.
        setMessage(message);
    }

    public GameInvokeDialog setMessage(CharSequence message)
    {
        this.message = message;
        if (contentText != null) {

            // Example: setMessage("") hides the text and setMessage("Play?") shows it. Visibility
            // thus follows the message whenever it is applied, including the call in onCreate,
            // which overrides an earlier setContentVisible(true).
            if (this.message != null && message.length() > 0) {
                setContentVisible(true);
                contentText.setText(this.message);
            } else {
                setContentVisible(false);
            }
        }
        return this;
    }

    public GameInvokeDialog setContentVisible(boolean visible)
    {
        this.contentVisible = visible;

        // Before onCreate the flag is only stored, and onCreate's setMessage call then recomputes
        // it.
        if (contentText != null) {
            contentText.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        }

        return this;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_invoke_cancle_button) {
            if (cancelListener != null)
                cancelListener.onClick(this);
        } else if (v.getId() == R.id.game_invoke_confirm_button) {
            if (confirmListener != null)
                confirmListener.onClick(this);
        }
    }

    public GameInvokeDialog setOnCancelClickListener(OnInvokeClickListener cancelListener)
    {
        this.cancelListener = cancelListener;
        return this;
    }

    public GameInvokeDialog setOnConfirmClickListener(OnInvokeClickListener confirmListener)
    {
        this.confirmListener = confirmListener;
        return this;
    }

    public interface OnInvokeClickListener
    {
        void onClick(GameInvokeDialog dialog);
    }

}
