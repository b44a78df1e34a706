/*
 * Dialog that shows the signed-in user's avatar and nickname and completes an auth request with
 * that account, either after a three-step countdown or at once on a tap. onViewCreated starts a
 * Timer whose background ticks post messages to a WeakHandler; handleMessage updates the countdown
 * text and, at the end, clicks the avatar, which runs finishAuth. finishAuth builds a result URI
 * from UserManager values and passes it with the stored callback to QAuthLauncher, while the
 * change action starts a new auth request instead. Both paths cancel the timer, clear the handler
 * and dismiss.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tv.miroro.record.R;
import tv.miroro.record.utils.UserManager;
import tv.miroro.record.utils.handler.MessageHandler;
import tv.miroro.record.utils.handler.WeakHandler;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class FscQQAccountDialog extends DialogFragment implements MessageHandler {

    private Activity activity;

    private final int loginType = 1;

    private final int timeoutSeconds = 2;

    private Timer timer;

    /**
     * Timer ticks reach handleMessage through this handler. Every dismiss path calls clear() on it
     * after stopping the timer.
     */
    private WeakHandler<FscQQAccountDialog> handler = new WeakHandler<>(this);

    private FrescoThumbnailView avatarView;

    private TextView nameText;

    private TextView changeText;

    private TextView threeSecondText;

    private TextView immediateText;

    /**
     * Used only by handleAuthResult in finishAuth. This field and reqSource are not kept in the
     * arguments bundle, so a recreated fragment starts with a null callback and the default
     * source.
     */
    private QAuthLauncher.QAuthCallback callback;

    private String reqSource = "recReqQAuthLive";

    /**
     * Decremented once per timer tick while above 0. Once it reaches 0, each tick posts the finish
     * message.
     */
    private int countdown = 3;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.csrec_fsc_mic_invite_dialog_width);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches are ignored and the back key is swallowed (returning true for
            // KEYCODE_BACK), so within this class the dialog closes only through the avatar, the
            // immediate text, the countdown or the change action.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.fsc_mic_qq_account_dialog, container, false);
        if (window != null) {
            window.setWindowAnimations(R.style.csrec_alert_dialog_animation);
        }
        setCancelable(true);
        return view;
    }

    public FscQQAccountDialog setCallback(QAuthLauncher.QAuthCallback callback) {
        this.callback = callback;
        return this;
    }

    public FscQQAccountDialog setReqSource(String reqSource) {
        this.reqSource = reqSource;
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (FrescoThumbnailView) view.findViewById(R.id.iv_icon);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        changeText = (TextView) view.findViewById(R.id.tv_change);
        threeSecondText = (TextView) view.findViewById(R.id.tv_three_second_into);
        immediateText = (TextView) view.findViewById(R.id.tv_immediate_into);

        String avatarUrl = UserManager.getInstance().getAvatar();
        // An empty avatar URL falls back to a bundled icon.
        if(!TextUtils.isEmpty(avatarUrl)){
            avatarView.loadImage(avatarUrl, 0);
        }else{
            avatarView.setImageResource(R.drawable.fsc_mic_room_qq_account_icon);
        }
        // The countdown also uses this listener: handleMessage case 2 calls performClick on the
        // avatar.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAuth();
            }
        });

        nameText.setText(UserManager.getInstance().getNickname());
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new request goes through the launcher with reqSource. The timer is stopped
                // and the handler cleared so the countdown cannot also finish auth with the
                // current account.
                if(activity != null){
                    QAuthLauncher.getInstance().requestAuth((FragmentActivity) activity, reqSource);
                }
                if(timer != null){
                    timer.cancel();
                    timer = null;
                }
                handler.clear();
                dismissAllowingStateLoss();
            }
        });

        immediateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAuth();
            }
        });


        // Ticks start at once and repeat every 1000 ms on the timer thread. Trace: ticks at 0, 1
        // and 2 s post texts for 3, 2 and 1, leaving countdown at 0; the tick at 3 s posts message
        // 2, so auto-finish comes about three seconds after the view is created.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(countdown > 0){
                    Message message = Message.obtain();
                    message.what = 1;
                    // countdown-- puts the value before the decrement into the text, so the first
                    // text shows 3.
                    message.obj = String.format(getString(R.string.qq_author_dialog_three_secend_into), countdown--);
                    handler.sendMessage(message);
                }else if(countdown == 0){
                    Message message = Message.obtain();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops any further messages from being posted once the view is gone.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private void finishAuth(){
        // Only nickname, token and avatar pass through Uri.encode. The uid and expireTime are
        // appended as they are, and state is fixed at 1.
        String uriString = "chushoutvrec://://tvRespQAuth?"
                + "state=" + 1
                + "&uid=" + UserManager.getInstance().getUid()
                + "&nickname=" + Uri.encode(UserManager.getInstance().getNickname())
                + "&token=" + Uri.encode(UserManager.getInstance().getToken())
                + "&avatar=" + Uri.encode(UserManager.getInstance().getAvatar())
                + "&expireTime=" + String.valueOf(UserManager.getInstance().getExpireTime());
        Uri uri = Uri.parse(uriString);
        // Without an attached activity the result is not delivered, but the timer, handler and
        // dialog are still cleaned up.
        if(activity != null) QAuthLauncher.getInstance().handleAuthResult((FragmentActivity) activity, uri, callback);
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        handler.clear();
        dismissAllowingStateLoss();
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped while the fragment is detached or the activity is finishing.
        if(activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (threeSecondText != null) {
                        threeSecondText.setText((String) msg.obj);
                    }
                    break;
                case 2:
                    if (avatarView != null) {
                        // Clicking the avatar reuses its listener, so this runs finishAuth.
                        avatarView.performClick();
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
