/*
 * Shows a user's profile card in a dialog backed by a UserProfilePresenter, which onCreate builds
 * from the userId, roomId and ownUserId arguments. createDialog sets the layout, caches its views
 * and wires up clicks; setupDialog then asks the presenter to load the profile. fillProfile,
 * refreshFollowState and the loading, failure and toast methods update the views from outside, and
 * inside this class only fillProfile calls refreshFollowState. Each action that needs the profile
 * asks the presenter for it first and, while it is still null, starts another load instead of
 * acting.
 */
package com.jalvebex.miroro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Session;
import com.jalvebex.miroro.constants.UserProfile;
import com.jalvebex.miroro.player.dialog.UserActionDialog;
import com.jalvebex.miroro.presenter.UserProfilePresenter;
import com.jalvebex.miroro.ui.dialog.BaseDialog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 *个人信息对话框
 */
public class UserProfileDialogNew extends BaseDialog implements View.OnClickListener {

    /**
     * Created in onCreate with this dialog, so it has to exist before createDialog, which already
     * calls isSelf().
     */
    private UserProfilePresenter presenter;
    private UserActionDialog userDialog;

    //布局
    private TextView manageText;
    private TextView nicknameText;
    private TextView roomText;
    private TextView useridText;
    private TextView giftText;
    private TextView autographText;
    private FrescoThumbnailView avatarView;

    private RelativeLayout followerLayout;
    private RelativeLayout followeeLayout;
    private RelativeLayout dynamicsLayout;
    private TextView followerNumText;
    private TextView followeeNumText;
    private TextView dynamicsNumText;

    private RelativeLayout followLayout;
    private ProgressBar followProgress;
    private TextView followText;

    private LinearLayout contentLayout;
    private LinearLayout bottomButtonLayout;

    private ImageView manageIcon;
    private LinearLayout countLayout;
    private ImageView levelIcon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so the dialog must be given a Bundle; any
        // missing key comes through as a null String.
        String userId = getArguments().getString("userId");
        String roomId = getArguments().getString("roomId");
        String ownUserId = getArguments().getString("ownUserId");
        presenter = new UserProfilePresenter(this, userId, roomId, ownUserId);
    }

    @Override
    public Dialog createDialog(Context context) {
        // Every view field is assigned only here, so all the fill and state methods below depend
        // on createDialog having run first.
        Dialog dialog = new Dialog(this.context, R.style.base_dialog);
        dialog.setContentView(R.layout.dialog_user_profile);
        dialog.setCanceledOnTouchOutside(true);

        manageIcon = (ImageView) dialog.findViewById(R.id.iv_profile_manage);
        manageText = (TextView) dialog.findViewById(R.id.tv_profile_manage);
        avatarView = (FrescoThumbnailView) dialog.findViewById(R.id.iv_profile_avatar);
        levelIcon = (ImageView) dialog.findViewById(R.id.tv_user_level);
        nicknameText = (TextView) dialog.findViewById(R.id.tv_profile_nickname);
        roomText = (TextView) dialog.findViewById(R.id.tv_profile_room);
        useridText = (TextView) dialog.findViewById(R.id.tv_profile_userid);
        giftText = (TextView) dialog.findViewById(R.id.tv_profile_gift_send);
        autographText = (TextView) dialog.findViewById(R.id.tv_profile_autograph);

        countLayout = (LinearLayout) dialog.findViewById(R.id.ll_profile_count);
        followerLayout = (RelativeLayout) dialog.findViewById(R.id.rl_profile_follower);
        followeeLayout = (RelativeLayout) dialog.findViewById(R.id.rl_profile_followee);
        dynamicsLayout = (RelativeLayout) dialog.findViewById(R.id.rl_profile_dynamics);
        followerNumText = (TextView) dialog.findViewById(R.id.tv_profile_follower_num);
        followeeNumText = (TextView) dialog.findViewById(R.id.tv_profile_followee_num);
        dynamicsNumText = (TextView) dialog.findViewById(R.id.tv_profile_dynamics_num);

        bottomButtonLayout = (LinearLayout) dialog.findViewById(R.id.ll_profile_bottom_button);
        followLayout = (RelativeLayout) dialog.findViewById(R.id.rl_profile_follow);
        followProgress = (ProgressBar) dialog.findViewById(R.id.pb_profile_follow);
        followText = (TextView) dialog.findViewById(R.id.tv_profile_follow);

        contentLayout = (LinearLayout) dialog.findViewById(R.id.ll_profile_content);

        // Each button's icon and label get the same handler, and onClick treats their two ids
        // alike.
        manageText.setOnClickListener(this);
        manageIcon.setOnClickListener(this);
        followText.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        dialog.findViewById(R.id.iv_profile_close).setOnClickListener(this);
        View hisDetailView = dialog.findViewById(R.id.tv_profile_his_detail);
        // The detail link is hidden when the presenter reports the profile as the viewer's own.
        hisDetailView.setVisibility(presenter.isSelf() ? View.GONE : View.VISIBLE);
        hisDetailView.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog) {
        // This only starts the request; the views keep their layout defaults until fillProfile or
        // showLoadFailed is called.
        presenter.loadUserProfile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_profile_manage:
            case R.id.iv_profile_manage:
                openUserDialog();
                break;
            case R.id.iv_profile_close:
                dismiss();
                break;
            case R.id.rl_profile_follow:
            case R.id.tv_profile_follow:
                // The toggle receives the current isSubscribed flag. If no profile is loaded yet,
                // the tap only starts a reload and nothing is toggled.
                UserProfile info = presenter.getUserProfile();
                if (info == null) {
                    presenter.loadUserProfile();
                    return;
                }
                presenter.toggleSubscribe(info.isSubscribed);
                break;
            case R.id.tv_profile_his_detail:
                dismiss();
                //跳到个人详情页面
                KasUtil.openUserSpace(context, presenter.getUserId());
                break;
        }
    }

    private void openUserDialog() {
        // Follows the same rule as the follow button: with no profile there is no action dialog,
        // only a reload.
        UserProfile info = presenter.getUserProfile();
        if (info == null) {
            presenter.loadUserProfile();
            return;
        }
        // The target as UserActionDialog reads it: name, uid (cover), room id (title), role.
        Session chatInfo = new Session();
        chatInfo.description = info.nickname;
        chatInfo.cover = info.userId;
        chatInfo.title = presenter.getRoomId();
        // An empty role leaves the session's role at its default.
        if (!KasUtil.isEmpty(info.role)) {
            chatInfo.filters.role = info.role;
        }
        showUserDialog(chatInfo);
    }

    private void showUserDialog(Session chatInfo) {
        // Reads the profile again for myRole, which bind receives alongside the session.
        UserProfile info = presenter.getUserProfile();
        if (info == null) {
            presenter.loadUserProfile();
            return;
        }
        // One UserActionDialog is created lazily and reused; a tap while it is showing does nothing.
        if (userDialog == null) {
            userDialog = new UserActionDialog(context);
        }
        if (userDialog.isShowing()) {
            return;
        }
        userDialog.bind(chatInfo, info.myRole);
        userDialog.show();
    }

    public void fillProfile(final UserProfile info) {
        // A null profile leads to another load rather than clearing the views.
        if (info == null) {
            presenter.loadUserProfile();
            return;
        }

        String icon = info.avatar;
        // Gender "female" picks the female placeholder, and any other value, including null, gets
        // the default one. The same test picks the small gender icon further down.
        int defaultIconId = 0;
        if (info.gender != null && info.gender.equals("female"))
            defaultIconId = R.drawable.default_user_icon_f;
        else
            defaultIconId = R.drawable.default_user_icon;
        // loadImage receives the placeholder id along with the full URL and a thumbnail URL, both
        // built from the same avatar string.
        avatarView.loadImage(icon, KasUtil.getThumbnailUrl(icon), defaultIconId);
        // Only another user's avatar is clickable, and a tap dismisses the dialog and opens that
        // user's space. No listener is set here for the viewer's own profile.
        if (!presenter.isSelf()) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    KasUtil.openUserSpace(context, info.userId);
                }
            });
        }

        int genderIcon;
        if (info.gender != null && info.gender.equals("female"))
            genderIcon = R.drawable.user_female_small;
        else
            genderIcon = R.drawable.user_man_small;

        nicknameText.setText(info.nickname);
        // The gender icon sits at the right end of the nickname.
        nicknameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(context, genderIcon), null);
        nicknameText.setCompoundDrawablePadding(context.getResources().
                getDimensionPixelSize(R.dimen.subc_clist_spac_h_tittle));
        // Setting VISIBLE explicitly undoes a GONE left by showLoadFailed or by an earlier fill.
        if (KasUtil.isEmpty(info.roomName)) {
            roomText.setVisibility(View.GONE);
        } else {
            roomText.setVisibility(View.VISIBLE);
            roomText.setText(info.roomName);
        }
        useridText.setText(context.getString(R.string.profile_id, info.userId));
        // A gift count of zero or less hides the line. Otherwise the text is an icon and a space,
        // then the label and the formatted count, both in the gift color. If my_icon cannot be
        // loaded, the line starts with the label.
        if (info.giftCount <= 0) {
            giftText.setVisibility(View.GONE);
        } else {
            giftText.setVisibility(View.VISIBLE);
            Spanny giftSp = new Spanny();
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.my_icon);
            if (drawable != null) {
                // The icon is sized to margin_15 on both sides before VerticalImageSpan wraps it.
                drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_15),
                        getResources().getDimensionPixelSize(R.dimen.margin_15));
                giftSp.appendImageSpan("", new VerticalImageSpan(drawable));
                giftSp.append(" ");
            }
            giftSp.appendSpan(getString(R.string.userpage_sendgift_01), new ForegroundColorSpan(getResources().getColor(R.color.profile_gift_color)));
            giftSp.appendSpan(KasUtil.formatCount(String.valueOf(info.giftCount)), new ForegroundColorSpan(getResources().getColor(R.color.profile_gift_color)));
            giftText.setText(giftSp);
        }
        // An empty signature falls back to the default autograph string, the same text
        // showLoadFailed uses.
        if (KasUtil.isEmpty(info.signature))
            autographText.setText(R.string.profile_default_autograph);
        else
            autographText.setText(info.signature);

        // INVISIBLE rather than GONE keeps the level icon's space in the layout.
        levelIcon.setVisibility(info.showLevel ? View.VISIBLE : View.INVISIBLE);

        // The viewer's own profile gets no manage or report button.
        if (presenter.isSelf()) {
            manageIcon.setVisibility(View.GONE);
            manageText.setVisibility(View.GONE);
        } else {
            // 根据双方角色决定显示举报还是管理
            if (info.myRole.equals("4") || "4".equals(info.role)) {
                bottomButtonLayout.setVisibility(View.GONE);
                contentLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_30));
                countLayout.setVisibility(View.GONE);
                manageIcon.setImageResource(R.drawable.profile_report_selector);
                manageText.setText(context.getResources().getString(R.string.profile_report));
            } else {
                // Otherwise a target with role "3" gets no manage or report button, and the bottom
                // buttons and counts keep their current visibility.
                if ("3".equals(info.role)) {
                    manageIcon.setVisibility(View.GONE);
                    manageText.setVisibility(View.GONE);
                } else {
                    // Viewer role "0" sees report and any other viewer role sees manage; both
                    // cases show the bottom buttons and counts with margin_15 padding.
                    if (info.myRole.equals("0")) {
                        manageIcon.setImageResource(R.drawable.profile_report_selector);
                        manageText.setText(context.getResources().getString(R.string.profile_report));
                    } else {
                        manageIcon.setImageResource(R.drawable.profile_manage_selector);
                        manageText.setText(context.getResources().getString(R.string.str_manage));
                    }
                    bottomButtonLayout.setVisibility(View.VISIBLE);
                    contentLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_15));
                    countLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // This runs last, so its count rules set countLayout's final visibility: the block shows
        // again whenever any count is positive, even after the role "4" branch hid it.
        refreshFollowState(info);
    }

    public void refreshFollowState(UserProfile info) {
        // Follows the same rule: a reload instead of drawing the state.
        if (info == null) {
            presenter.loadUserProfile();
            return;
        }

        // A subscribed profile gets the already-followed label, and both follow views become
        // unclickable. From this dialog, the follow button can therefore only be used to
        // subscribe.
        if (info.isSubscribed) {
            followText.setText(R.string.str_already_subscribe_btn);
            followText.setTextColor(context.getResources().getColor(R.color.room_detail_content));
            followLayout.setBackgroundResource(R.drawable.profile_follow_selector);
            followText.setClickable(false);
            followLayout.setClickable(false);
        } else {
            followText.setText(R.string.str_subscribe_btn);
            followText.setTextColor(context.getResources().getColor(R.color.white));
            followLayout.setBackgroundResource(R.drawable.profile_unfollow_selector);
            followText.setClickable(true);
            followLayout.setClickable(true);
        }

        // The counts block is hidden only when all three counts are zero or less, and each cell
        // shows only for a positive count. For example, followers 12, followees 0 and dynamics 3
        // show the follower and dynamics cells and hide the followee cell.
        if (info.followerCount <= 0 && info.followeeCount <= 0 && info.dynamicsCount <= 0) {
            countLayout.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.VISIBLE);
            if (info.followerCount <= 0) {
                followerLayout.setVisibility(View.GONE);
            } else {
                followerLayout.setVisibility(View.VISIBLE);
                // Each count is turned into a string and passed through KasUtil.formatCount for
                // display.
                followerNumText.setText(KasUtil.formatCount(String.valueOf(info.followerCount)));
            }
            if (info.followeeCount <= 0) {
                followeeLayout.setVisibility(View.GONE);
            } else {
                followeeLayout.setVisibility(View.VISIBLE);
                followeeNumText.setText(KasUtil.formatCount(String.valueOf(info.followeeCount)));
            }
            if (info.dynamicsCount <= 0) {
                dynamicsLayout.setVisibility(View.GONE);
            } else {
                dynamicsLayout.setVisibility(View.VISIBLE);
                dynamicsNumText.setText(KasUtil.formatCount(String.valueOf(info.dynamicsCount)));
            }
        }
    }

    public void showFollowLoading() {
        // Swaps the follow label for the spinner inside the follow button, and hideFollowLoading
        // swaps them back.
        followProgress.setVisibility(View.VISIBLE);
        followText.setVisibility(View.GONE);
    }

    public void hideFollowLoading() {
        followProgress.setVisibility(View.GONE);
        followText.setVisibility(View.VISIBLE);
    }

    public void showLoadFailed() {
        // Puts the failure string in the name, id and gift lines, hides the room line and the
        // manage button, and disables the follow button so it cannot be tapped without a profile.
        manageIcon.setVisibility(View.GONE);
        manageText.setVisibility(View.GONE);
        nicknameText.setText(R.string.profile_failture_str);
        roomText.setVisibility(View.GONE);
        useridText.setText(getString(R.string.profile_id, getString(R.string.profile_failture_str)));

        // The plain text set here is replaced by the Spanny assigned at the end of this method.
        giftText.setText(R.string.profile_failture_str);
        autographText.setText(R.string.profile_default_autograph);
        followText.setClickable(false);
        followLayout.setClickable(false);
        Spanny signSp = new Spanny();
        signSp.appendDrawable(context, R.drawable.my_icon, R.dimen.margin_15, R.dimen.margin_15)
                .append(getString(R.string.profile_failture_str));
        giftText.setText(signSp);
    }

    public void showUnsubscribeSuccess() {
        // These three toasts only report results; refreshFollowState changes the follow button's
        // look separately.
        T.show(context, R.string.unsubscribe_success);
    }

    public void showSubscribeSuccess() {
        T.show(context, R.string.subscribe_success);
    }

    public void showSubscribeFailed() {
        T.show(context, R.string.subscribe_failed);
    }

    public boolean isDialogShowing() {
        // Returns false before the dialog exists as well as when it is hidden.
        return getDialog() != null && getDialog().isShowing();
    }
}
