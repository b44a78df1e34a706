/*
 * Row for a game invitation the user sent. It shows the game cover, name and mode icon with a
 * status line and a countdown of the 30 seconds the invitation stays open. setupCustomView, also
 * run when the row is attached, disposes any old countdown, derives the seconds left from the
 * message timestamp and passes them to updateInvitationState. That method greys the images once
 * time runs out. While time remains, it shows either a waiting status with a one-second RxJava
 * countdown or a different status without one, depending on the NavItem type. Tapping the card
 * opens the game's launch link.
 */
package tv.miroro.athena.widget.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.widget.message.BaseMessageRow;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

public class GameInvitationSendMessageRow extends BaseMessageRow implements OnClickListener {

    private FrescoThumbnailView gameCover;
    private TextView gameName;
    private TextView countDownText;
    private TextView stateText;

    private Disposable countDownSubscription;

    private NavItem navItem;

    private FrescoThumbnailView gameModeIcon;

    protected ProgressDialog mProgressDialog = null;

    public GameInvitationSendMessageRow(Context context, int type) {
        super(context, type);
    }

    @Override
    public void initView(int type) {
        LayoutInflater.from(mContext).inflate(R.layout
                .im_item_message_game_invitation_send, this, true);
        mTime = findViewById(R.id.tv_time);
        mAvatar = findViewById(R.id.msg_image);
        gameCover = findViewById(R.id.iv_game_cover);
        gameModeIcon = findViewById(R.id.iv_game_mode);
        gameName = findViewById(R.id.tv_game_name);
        countDownText = findViewById(R.id.tv_count_down);
        stateText = findViewById(R.id.tv_state);
        findViewById(R.id.im_item_message_game_invitation_send).setOnClickListener(this);
    }

    @Override
    public void setupCustomView() {
        if (mMessage != null) {
            if (countDownSubscription != null) {
                countDownSubscription.dispose();
                countDownSubscription = null;
            }
            ShareMessageBody messageBody = (ShareMessageBody) mMessage.mMessageBody;
            navItem = messageBody.mItem;
            // An invitation stays valid for 30 seconds after it was sent
            long diff = System.currentTimeMillis() - mMessage.mTime;
            // Counts whole seconds left. A message sent 7.9 seconds ago gives 7900 / 1000 = 7,
            // leaving 23 seconds. A timestamp ahead of the device clock would give more than 30,
            // which is capped.
            long leftTime = 30L - diff / 1000;
            updateInvitationState(leftTime > 30L ? 30L : leftTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown that onDetachedFromWindow disposed, from the time actually left.
        setupCustomView();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countDownSubscription != null) {
            countDownSubscription.dispose();
            countDownSubscription = null;
        }
        super.onDetachedFromWindow();
    }

    private void updateInvitationState(long time) {
        if (mMessage != null) {
            // The timer's completion calls this method again with 0, so the finished subscription
            // is cleared before the expired state is drawn.
            if (countDownSubscription != null) {
                countDownSubscription.dispose();
                countDownSubscription = null;
            }
            boolean active = time > 0;
            gameCover.setGrayscale(!active);
            IMUiCommons.loadThumbnail(gameCover, navItem.getCover(), Resize.defaultWidth, Resize
                    .defaultWidth / 2);
            if (Utils.isEmpty(navItem.getName())) {
                gameName.setVisibility(GONE);
            } else {
                gameName.setVisibility(VISIBLE);
                gameName.setText(navItem.getName());
            }

            gameModeIcon.setGrayscale(!active);
            if (Utils.isEmpty(navItem.getGameModelIcon())) {
                gameModeIcon.setVisibility(GONE);
            } else {
                gameModeIcon.setVisibility(VISIBLE);
                gameModeIcon.loadImage(navItem.getGameModelIcon(), IMUiCommons
                        .getDefaultPlaceholderColor(), Resize.icon.large, Resize.icon.large);
            }

            // Expired: the status line shows the expired text and the countdown is hidden.
            if (time <= 0) {
                stateText.setVisibility(VISIBLE);
                stateText.setText(R.string.im_game_invitation_expired);
                countDownText.setVisibility(GONE);
            } else {
                int invitationState = navItem.getType();
                // Only types 302 and 303 get the waiting status and a live countdown; any other
                // type shows the status_03 text with no countdown.
                if (invitationState != 303 &&
                        invitationState != 302) {
                    stateText.setText(R.string.im_game_invitation_status_03);
                    countDownText.setVisibility(GONE);
                } else {
                    stateText.setText(R.string.im_game_invitation_status_01);
                    countDownText.setVisibility(VISIBLE);
                    countDownText.setText(mContext.getString(R.string
                            .im_game_invitation_remain, time));
                    // Emits 1 through time, one value per second after a one-second delay, so the
                    // label counts down to 0 and completion redraws the row as expired.
                    countDownSubscription = Flowable.intervalRange(1, time, 1, 1, TimeUnit
                            .SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(i -> {
                                int leftTime = (int) (time - i);
                                if (countDownText != null) {
                                    countDownText.setText(mContext.getString(R.string.im_game_invitation_remain, leftTime));
                                }
                            }, e -> {
                            }, () -> {
                                updateInvitationState(0);
                            });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Launches only when IMUtils.isWithinThirtySeconds accepts the message and the NavItem has
        // non-empty launch data; otherwise the tap does nothing.
        if (IMUtils.isWithinThirtySeconds(mMessage) &&
                !Utils.isEmpty(navItem.getGameLaunchData())) {
            IMActivities.openLink(mContext, navItem.getGameLaunchData());
        }
    }
}
