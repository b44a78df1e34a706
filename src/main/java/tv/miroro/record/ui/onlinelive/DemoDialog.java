/*
 * Collects a game URL and opens WebGameActivity with it and a screen orientation. Two buttons pass
 * landscape or portrait directly. The third uses the orientation field set by the host through
 * setOrientation, which keeps Java's default of 0 if never set. A launch needs non-empty input and
 * then clears the field and dismisses the dialog; detaching from a DebugDialogActivity also
 * finishes that activity.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.EmojiLimitEditText;
import tv.miroro.record.ui.webgame.WebGameActivity;
import tv.miroro.record.utils.ToastUtils;

public class DemoDialog extends DialogFragment {
    private EmojiLimitEditText urlInput;
    private TextView landscapeView;
    private TextView portraitView;
    private TextView anyOrientationView;

    /**
     * Held from onAttach to onDetach and used as the context for the toast and the launch intent.
     */
    private Activity hostActivity;
    private int orientation;

    private String url;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this host is finished; in any other activity, closing just removes the dialog.
        if (hostActivity instanceof DebugDialogActivity) {
            hostActivity.finish();
        }
        hostActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.demo_dialog_item_width);
            // Width comes from a dimension resource and height wraps the content.
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.demo_test_dialog_item, container, false);
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }

        // The back key and outside taps may cancel the dialog.
        setCancelable(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        urlInput = (EmojiLimitEditText) view.findViewById(R.id.et_cs_game_url);
        landscapeView = (TextView) view.findViewById(R.id.tv_heng_ping);
        portraitView = (TextView) view.findViewById(R.id.tv_shu_ping);
        anyOrientationView = (TextView) view.findViewById(R.id.tv_ren_yi_fang_xiang);

        landscapeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGame(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGame(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        anyOrientationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame();
            }
        });
    }

    private void startGame() {
        launchGame(orientation);
    }

    private void launchGame(int orientation) {
        url = this.urlInput.getText().toString();
        // Empty input shows a toast and keeps the dialog open; text made only of spaces still
        // counts as a URL.
        if (url.isEmpty()) {
            ToastUtils.showToast(hostActivity, getString(R.string.csrec_empty_content));
        } else {
            Intent intent = new Intent(hostActivity, WebGameActivity.class);
            intent.putExtra("orientation", orientation);
            intent.putExtra("url", this.url);
            // The activity is started before dismiss, while the fragment is still attached.
            startActivity(intent);

            urlInput.clearFocus();
            urlInput.setText(null);
            dismiss();
        }
    }
}
