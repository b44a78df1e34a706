package com.jalvebex.game.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.jalvebex.game.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's ask and exit dialogs hand each button to its own listener. */
@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest {

    @Test
    public void invokeDialogHidesAnEmptyMessageAndRoutesButtons() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> clicks = new ArrayList<>();
        GameInvokeDialog dialog = new GameInvokeDialog(activity)
                .setOnCancelClickListener(d -> clicks.add("cancel"))
                .setOnConfirmClickListener(d -> clicks.add("confirm"));
        dialog.show();
        View content = dialog.findViewById(R.id.game_invoke_content_text);
        assertEquals(View.GONE, content.getVisibility());
        dialog.setMessage("Recharge?");
        assertEquals(View.VISIBLE, content.getVisibility());

        dialog.findViewById(R.id.game_invoke_confirm_button).performClick();
        dialog.findViewById(R.id.game_invoke_cancle_button).performClick();
        assertEquals(List.of("confirm", "cancel"), clicks);
    }

    @Test
    public void exitDialogSendsPlayAndQuitApart() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> clicks = new ArrayList<>();
        GameCheckExitDialog dialog = new GameCheckExitDialog(activity)
                .setOnPlayClickListener(d -> clicks.add("play"))
                .setOnQuitClickListener(d -> clicks.add("quit"));
        dialog.show();
        dialog.findViewById(R.id.game_quit).performClick();
        dialog.findViewById(R.id.game_play).performClick();
        assertEquals(List.of("quit", "play"), clicks);
    }
}
