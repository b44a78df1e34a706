/*
 * Shows a two-button exit prompt whose clicks go to separately set play and quit listeners, each
 * receiving the dialog itself. Pressing a button never closes the dialog on its own, so the
 * listener decides whether to dismiss it.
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

public class GameCheckExitDialog extends Dialog implements View.OnClickListener
{
    private TextView playButton;

    private TextView quitButton;

    private OnExitClickListener playListener;

    private OnExitClickListener quitListener;

    private Context context;



    /**
     * Only this constructor stores context and sets the cancel flags, so back cancels while
     * touches outside do not; the other two constructors keep the platform defaults.
     */
    public GameCheckExitDialog(@NonNull Context context) {
        this(context, R.style.game_alert_dialog);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public GameCheckExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GameCheckExitDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The buttons exist only once the layout is set here, so their click handlers are bound in
        // onCreate and not in a constructor.
        super.setContentView(R.layout.dialog_game_check_exit);
        playButton = (TextView) findViewById(R.id.game_play);
        playButton.setOnClickListener(this);

        quitButton = (TextView) findViewById(R.id.game_quit);
        quitButton.setOnClickListener(this);
    }

    /**
     * Returns this so setters can be chained; with no listener set the play button does nothing.
     */
    public GameCheckExitDialog setOnPlayClickListener(OnExitClickListener listener)
    {
        this.playListener = listener;
        return this;
    }

    public GameCheckExitDialog setOnQuitClickListener(OnExitClickListener listener)
    {
        this.quitListener = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.game_play) {
            if (playListener != null) {
                playListener.onExit(this);
            }
        } else if (v.getId() == R.id.game_quit) {
            if (quitListener != null) {
                quitListener.onExit(this);
            }
        }
    }

    public interface OnExitClickListener
    {
        void onExit(GameCheckExitDialog dialog);
    }
}
