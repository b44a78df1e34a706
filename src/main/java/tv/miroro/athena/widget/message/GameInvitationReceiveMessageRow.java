/*
 * Row for a received game invitation, with ignore and accept buttons and a countdown of the 30
 * seconds the invitation stays open. setupCustomView, also run when the row is attached, derives
 * the seconds left from the message timestamp and hands them to updateInvitationState. That method
 * greys the images once time is up and chooses one of three views: the expired label, disabled
 * buttons for a settled invitation, or live buttons with a one-second RxJava countdown. Ignoring
 * records the choice on the message's NavItem, and accepting sends an HTTP request and opens the
 * returned link. Detaching disposes the countdown and drops the progress dialog.
 */
package tv.miroro.athena.widget.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.toolkit.http.HttpClient;
import tv.miroro.athena.toolkit.http.HttpHandler;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.widget.message.BaseMessageRow;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

public class GameInvitationReceiveMessageRow extends BaseMessageRow implements OnClickListener {

    private FrescoThumbnailView gameCover;
    private TextView gameName;
    private TextView countDownText;
    private TextView acceptButton;
    private TextView ignoreButton;
    private LinearLayout buttonLayout;
    private TextView stateText;

    /**
     * Holds the running countdown; each state update disposes it first, so only one timer writes
     * to countDownText.
     */
    private Disposable countDownSubscription;
    /**
     * Guards against a second accept request while one is in flight; it is set in onStart and
     * cleared in both result callbacks.
     */
    private boolean isRequesting = false;

    /**
     * Taken from the message's ShareMessageBody, so a type change made here stays with the message
     * when the row is drawn again.
     */
    private NavItem navItem;

    private FrescoThumbnailView gameModeIcon;

    protected ProgressDialog mProgressDialog = null;

    public GameInvitationReceiveMessageRow(Context context, int type) {
        super(context, type);
    }

    @Override
    public void initView(int type) {
        LayoutInflater.from(mContext).inflate(R.layout
                .im_item_message_game_invitation_receive, this, true);
        mTime = findViewById(R.id.tv_time);
        mAvatar = findViewById(R.id.msg_image);
        gameCover = findViewById(R.id.iv_game_cover);
        gameName = findViewById(R.id.tv_game_name);
        gameModeIcon = findViewById(R.id.iv_game_mode);
        countDownText = findViewById(R.id.tv_count_down);
        buttonLayout = findViewById(R.id.ll_button);
        ignoreButton = findViewById(R.id.tv_btn_ignore);
        acceptButton = findViewById(R.id.tv_btn_accept);
        stateText = findViewById(R.id.tv_state);
        ignoreButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void setupCustomView() {
        if (mMessage != null) {
            ShareMessageBody messageBody = (ShareMessageBody) mMessage.mMessageBody;
            navItem = messageBody.mItem;
            // An invitation stays valid for 30 seconds after it was sent
            long diff = System.currentTimeMillis() - mMessage.mTime;
            // Integer division drops partial seconds. A message sent 12.5 seconds ago gives 12500
            // / 1000 = 12, leaving 18 seconds. A timestamp ahead of the device clock gives a
            // negative diff and more than 30, which is capped to 30.
            long leftTime = 30L - diff / 1000;
            updateInvitationState(leftTime > 30L ? 30L : leftTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The countdown is disposed on detach, so attaching recomputes the time left and restarts
        // it.
        setupCustomView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops countdown ticks and closes any open progress dialog so neither outlives the
        // detached row; a later showProgress builds a new dialog.
        if (countDownSubscription != null) {
            countDownSubscription.dispose();
            countDownSubscription = null;
        }
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_btn_ignore) {
            if (navItem != null) {
                // Marks the invitation as ignored on the shared NavItem and asks the adapter to
                // refresh this row, which then draws the disabled ignored buttons.
                navItem.setType(100000);
            }
            int index = mAdapter.indexOfMessage(mMessage);
            if (index != -1) {
                mAdapter.notifyItemChanged(index);
            }
        } else if (id == R.id.tv_btn_accept) {
            acceptInvitation(navItem);
        }
    }

    private void updateInvitationState(long time) {
        if (navItem != null) {
            // Rebinds and the timer's own completion both call this method again, so the previous
            // subscription is disposed before anything else.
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

            // Zero or negative time means expired, and the buttons are replaced by the expired
            // label.
            if (time <= 0) {
                buttonLayout.setVisibility(GONE);
                stateText.setVisibility(VISIBLE);
                stateText.setText(R.string.im_game_invitation_expired);
                countDownText.setVisibility(GONE);
            } else {
                int invitationState = navItem.getType();
                // Types 304, 305 and 100000 are settled: both buttons stay visible but disabled.
                // 100000 labels the ignore button as ignored, while the other two label the accept
                // button as accepted.
                if (invitationState == 305 ||
                        invitationState == 304 ||
                        invitationState == 100000) {
                    countDownText.setVisibility(GONE);
                    stateText.setVisibility(GONE);
                    buttonLayout.setVisibility(VISIBLE);
                    ignoreButton.setEnabled(false);
                    acceptButton.setEnabled(false);
                    if (invitationState == 100000) {
                        ignoreButton.setText(R.string.im_game_invitation_ignored);
                        acceptButton.setText(R.string.im_game_invitation_accept);
                    } else {
                        ignoreButton.setText(R.string.im_game_invitation_ignore);
                        acceptButton.setText(R.string.im_game_invitation_accepted);
                    }
                } else {
                    stateText.setVisibility(GONE);
                    buttonLayout.setVisibility(VISIBLE);
                    acceptButton.setEnabled(true);
                    acceptButton.setText(R.string.im_game_invitation_accept);
                    ignoreButton.setEnabled(true);
                    ignoreButton.setText(R.string.im_game_invitation_ignore);
                    countDownText.setVisibility(VISIBLE);
                    countDownText.setText(mContext.getString(R.string
                            .im_game_invitation_remain, time));
                    // Emits 1 up to time, one value per second after a one-second delay. With time
                    // 30 the label reads 29 after the first second and 0 at the last tick, and
                    // completion redraws the row as expired.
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

    private void acceptInvitation(NavItem data) {
        // Taps made while isRequesting is true are dropped, so repeated taps send one request.
        if (!isRequesting) {
            HttpClient.getInstance().agreeGameInvite(data.getTargetKey(),
                    new HttpHandler<JSONObject>() {
                        @Override
                        public void onStart() {
                            isRequesting = true;
                            // Each callback touches the UI only while the row is attached, but
                            // resets isRequesting either way.
                            if (ViewCompat.isAttachedToWindow(GameInvitationReceiveMessageRow
                                    .this)) {
                                showProgress(true);
                            }
                        }
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            isRequesting = false;
                            if (ViewCompat.isAttachedToWindow(GameInvitationReceiveMessageRow
                                    .this)) {
                                showProgress(false);
                                // A null body, code 0 without a non-empty data link, or any other
                                // code goes to onFailure. Only code 0 with a link opens that link
                                // and refreshes the row.
                                if (jsonObject == null) {
                                    onFailure(-1, "");
                                } else {
                                    int errorCode = jsonObject.optInt("code", -1);
                                    String errorMsg = jsonObject.optString("message");
                                    if (errorCode == 0) {
                                        String link = jsonObject.optString("data");
                                        if (!Utils.isEmpty(link)) {
                                            IMActivities.openLink(mContext, link);
                                            int index = mAdapter.indexOfMessage(mMessage);
                                            if (index != -1) {
                                                mAdapter.notifyItemChanged(index);
                                            }
                                        } else {
                                            onFailure(-1, "");
                                        }
                                    } else {
                                        onFailure(errorCode, errorMsg);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            isRequesting = false;
                            if (ViewCompat.isAttachedToWindow(GameInvitationReceiveMessageRow
                                    .this)) {
                                showProgress(false);
                                // An empty server message falls back to the generic agree-failure
                                // string.
                                if (Utils.isEmpty(errorMessage)) {
                                    errorMessage = Utils.appContext.getString(R.string
                                            .im_game_agree_failure);
                                }
                                T.show(Utils.appContext, errorMessage);
                            }
                        }
                    });
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            // The dialog is created once and reused until onDetachedFromWindow drops it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.requestWindowFeature(1);
                mProgressDialog.setMessage(mContext.getText(R.string.im_game_agree));
                mProgressDialog.setCancelable(true);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
