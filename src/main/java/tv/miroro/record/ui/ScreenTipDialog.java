package tv.miroro.record.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.record.utils.UserManager;

/**
 * Tells the streamer how to answer the system's screen capture prompt. Ticking "don't show again"
 * turns the tip off for good (UserManager's screen tip setting).
 */
public class ScreenTipDialog extends Dialog {

    public ScreenTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView tipText = new TextView(context);
        tipText.setText(R.string.csrec_screen_tip);
        root.addView(tipText);
        final CheckBox noMoreBox = new CheckBox(context);
        noMoreBox.setText(R.string.str_nomore_warning);
        root.addView(noMoreBox);
        Button okButton = new Button(context);
        okButton.setText(R.string.csrec_screen_tip_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noMoreBox.isChecked()) {
                    UserManager.getInstance().setScreenTipEnabled(false);
                }
                dismiss();
            }
        });
        root.addView(okButton);
        setContentView(root);
    }
}
