/*
 * Shows a user's profile card in a dialog. The factory methods pack the arguments, onCreate reads
 * them back, and createContentView caches the views. initView then starts a network load whose
 * result fills the card through bindUserInfo and bindFollowState, or shows failure placeholders
 * through showLoadFailed. The loaded UserInfo lives in one field that the click handlers, the bus
 * handler and the follow toggle all read; until it arrives, manage and follow clicks either do
 * nothing or start a fresh load. The dialog subscribes to both event buses in initView and
 * unsubscribes in onDestroy.
 */
package com.jalvebex.miroro.view.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Session;
import com.jalvebex.miroro.data.UserInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.player.dialog.UserActionDialog;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 用户简介
 */
public class UserProfileDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * Builds the dialog for a profile seen inside a room, and roomId is passed both to the profile
     * request and to the manage dialog. The profile JSON is stored as a string and parsed back in
     * onCreate; when profile is null the data key is absent and userData stays null.
     */
    public static UserProfileDialog newInstance(String uid, String mine, String roomId, JSONObject profile)
    {
        UserProfileDialog dialog = new UserProfileDialog();
        Bundle bundle = new Bundle();
        bundle.putString("userId", uid);
        bundle.putString("roomId", roomId);
        // mine is stored under the same key that onCreate reads it from to decide isSelf, so both
        // factories must keep using that key.
        bundle.putString("", mine);
        if (profile != null)
        {
            bundle.putString("data", profile.toString());
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Variant without a room id, so roomId stays null. from becomes sourceFrom, whose values 1 and
     * 2 decide whether the blacklist flag reaches the manage dialog and whether send-message is
     * hidden.
     */
    public static UserProfileDialog newInstanceFrom(int from, String uid, String mine, JSONObject profile)
    {
        UserProfileDialog dialog = new UserProfileDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("userId", uid);
        bundle.putString("", mine);
        if (profile != null)
        {
            bundle.putString("data", profile.toString());
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    private ImageView manageIcon;
    private TextView manageText;
    private FrescoThumbnailView avatarView;
    private ImageView levelIcon;
    private TextView nicknameText;
    private TextView roomText;
    private TextView useridText;
    private TextView giftText;
    private TextView paopaoText;
    private TextView autographText;
    private LinearLayout countLayout;
    private RelativeLayout followerLayout;
    private RelativeLayout followeeLayout;
    private RelativeLayout dynamicsLayout;
    private TextView followerNumText;
    private TextView followeeNumText;
    private TextView dynamicsNumText;
    private LinearLayout bottomButtonLayout;
    private RelativeLayout followButtonLayout;
    private ProgressBar followProgress;
    private TextView followText;
    private LinearLayout contentLayout;
    private TextView sendMessageText;

    /**
     * Stays 0 when the dialog was built by newInstance, which stores no from value.
     */
    private int sourceFrom = 0;

    /**
     * Set only by a successful profile load and null before that. The click handlers test it to
     * decide whether to act or to reload.
     */
    private UserInfo userInfo;
    private String userId;
    private String roomId;
    /**
     * True only when both ids are non-empty and equal. It hides the detail link, the avatar click
     * and the manage controls.
     */
    private boolean isSelf = false;
    /**
     * Set in the follow request's onStart and cleared in onSuccess or onFailure, so taps while a
     * request is in flight are ignored.
     */
    private boolean followRequesting = false;

    /**
     * Profile JSON from the arguments, forwarded to openUserPage. It stays null if it was absent
     * or could not be parsed.
     */
    private JSONObject userData;
    /**
     * Created on the first manage click and reused after that.
     */
    private UserActionDialog manageDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments is read without a null check; both factories always set a Bundle.
        sourceFrom = getArguments().getInt("from", 0);
        userId = getArguments().getString("userId");
        roomId = getArguments().getString("roomId");
        String info = getArguments().getString("data");
        if (info != null)
        {
            try
            {
                // A malformed string leaves userData null, and the dialog still works because
                // userData is only forwarded when the user page is opened.
                userData = new JSONObject(info);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        String mine = getArguments().getString("");
        // If either id is missing, isSelf keeps false and the viewer is treated as another user.
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(mine))
        {
            isSelf = userId.equals(mine);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view references are kept in fields because the network callbacks later update them
        // through bindUserInfo, bindFollowState and showLoadFailed.
        View root = inflater.inflate(R.layout.dialog_user_profile, container, false);
        manageIcon = (ImageView) root.findViewById(R.id.iv_profile_manage);
        manageText = (TextView) root.findViewById(R.id.tv_profile_manage);
        avatarView = (FrescoThumbnailView) root.findViewById(R.id.iv_profile_avatar);
        levelIcon = (ImageView) root.findViewById(R.id.tv_user_level);
        nicknameText = (TextView) root.findViewById(R.id.tv_profile_nickname);
        roomText = (TextView) root.findViewById(R.id.tv_profile_room);
        useridText = (TextView) root.findViewById(R.id.tv_profile_userid);
        giftText = (TextView) root.findViewById(R.id.tv_profile_gift_send);
        paopaoText = (TextView) root.findViewById(R.id.tv_paopaop_num);
        autographText = (TextView) root.findViewById(R.id.tv_profile_autograph);
        countLayout = (LinearLayout) root.findViewById(R.id.ll_profile_count);
        followerLayout = (RelativeLayout) root.findViewById(R.id.rl_profile_follower);
        followeeLayout = (RelativeLayout) root.findViewById(R.id.rl_profile_followee);
        dynamicsLayout = (RelativeLayout) root.findViewById(R.id.rl_profile_dynamics);
        followerNumText = (TextView) root.findViewById(R.id.tv_profile_follower_num);
        followeeNumText = (TextView) root.findViewById(R.id.tv_profile_followee_num);
        dynamicsNumText = (TextView) root.findViewById(R.id.tv_profile_dynamics_num);
        bottomButtonLayout = (LinearLayout) root.findViewById(R.id.ll_profile_bottom_button);
        followButtonLayout = (RelativeLayout) root.findViewById(R.id.rl_profile_follow);
        followProgress = (ProgressBar) root.findViewById(R.id.pb_profile_follow);
        followText = (TextView) root.findViewById(R.id.tv_profile_follow);
        contentLayout = (LinearLayout) root.findViewById(R.id.ll_profile_content);
        sendMessageText = (TextView) root.findViewById(R.id.tv_profile_send_message);

        // The icon and the text of the manage control, and likewise of the follow control, share
        // this listener; onClick maps both ids to the same action.
        manageText.setOnClickListener(this);
        manageIcon.setOnClickListener(this);
        followText.setOnClickListener(this);
        followButtonLayout.setOnClickListener(this);
        sendMessageText.setOnClickListener(this);
        root.findViewById(R.id.iv_profile_close).setOnClickListener(this);

        // Called only here, so the line limit reflects the orientation at creation time.
        adjustAutographLines();

        View detailView = root.findViewById(R.id.tv_profile_his_detail);
        detailView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        detailView.setOnClickListener(this);

        getDialog().setCanceledOnTouchOutside(true);
        return root;
    }

    @Override
    public void initView(View root)
    {
        // The load starts before the bus subscriptions, and the bus handler checks userInfo for
        // null before using it.
        loadProfile();
        RxBusHelper.subscribe(this);
        RxBusHelper.subscribeLegacy(this);
    }

    private void adjustAutographLines()
    {
        // Any orientation other than landscape, portrait included, gets 8 lines.
        int rotation = context.getResources().getConfiguration().orientation;
        if (rotation == Configuration.ORIENTATION_LANDSCAPE)
        {
            //横屏
            autographText.setMaxLines(2);
        } else
        {
            //竖屏
            autographText.setMaxLines(8);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes both subscriptions made in initView so the handler receives no events after
        // destruction.
        RxBusHelper.unsubscribe(this);
        RxBusHelper.unsubscribeLegacy(this);
    }

    @Override
    public void onClick(View v)
    {
        int resId = v.getId();
        switch (resId)
        {
            case R.id.iv_profile_manage:
            case R.id.tv_profile_manage:
                showManage();
                break;
            case R.id.iv_profile_close:
                dismiss();
                break;
            case R.id.rl_profile_follow:
            case R.id.tv_profile_follow:
            {
                // The current followed state is passed in, so toggleFollow unsubscribes when it is
                // true and subscribes when it is false. Clicks before the profile loads or during
                // a request are ignored.
                if (userInfo != null && !followRequesting)
                {
                    toggleFollow(userInfo.followed);
                }
                break;
            }
            case R.id.tv_profile_send_message:
            {
                if (userInfo != null)
                {
                    // The dialog closes first, then the conversation opens with the loaded user's
                    // id, nickname and avatar.
                    dismiss();
                    Navigator.openImConversation(context, userInfo.id, userInfo.nickname, userInfo.avatar);
                }
                break;
            }
            case R.id.tv_profile_his_detail:
            {
                // This action uses the argument userId and userData rather than userInfo, so it
                // works even before the profile has loaded.
                dismiss();
                CategoryItem categoryItem = new CategoryItem();
                categoryItem.targetKey = userId;
                categoryItem.type = "";
                LoginHelper.openUserPage(context, categoryItem, userData);
                break;
            }
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event)
    {
        // Events that arrive after the dialog became inactive are dropped, so no view is touched.
        if (isInactive())
        {
            return;
        }
        if (event.type == 25)
        {
            //黑名单变更事件
            if (event.data instanceof Boolean && userInfo != null)
            {
                // Only the cached flag changes; it reaches the manage dialog the next time that
                // dialog is bound.
                userInfo.blacklisted = (boolean) event.data;
            }
        } else if (event.type == 6)
        {
            if (event.data != null && event.data instanceof Boolean)
            {
                // When true and the shown user's id equals the logged-in user's startTime as a
                // string, send-message is hidden. bindUserInfo makes the same comparison.
                boolean isMine = (boolean) event.data;
                if (isMine && userInfo != null && userInfo.id != null && userInfo.id.equals(LoginManager.getInstance().getUser().startTime + ""))
                {
                    sendMessageText.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showManage()
    {
        // With no loaded profile there is nothing to bind, so the click retries the load instead
        // of opening the dialog.
        if (userInfo == null)
        {
            // 尝试重新加载
            loadProfile();
        } else
        {
            // The Session fields carry the data: description holds the nickname, cover the user
            // id, title the room id, and filters.role the room role when it is non-empty.
            Session mData = new Session();
            mData.description = userInfo.nickname;
            mData.cover = userInfo.id;
            mData.title = roomId;
            if (!StringUtils.isEmpty(userInfo.roomRole))
            {
                mData.filters.role = userInfo.roomRole;
            }
            showManageDialog(mData);
        }
    }

    private void showManageDialog(Session mData)
    {
        if (manageDialog == null)
        {
            manageDialog = new UserActionDialog(context);
        }
        // A manage dialog already on screen is left as it is, so repeated taps do not rebind it.
        if (!manageDialog.isShowing())
        {
            manageDialog.bind(mData, this.userInfo.roleType);
            // setBlacklisted is called only when sourceFrom is 1 or 2.
            if (this.sourceFrom == 2 || this.sourceFrom == 1)
            {
                manageDialog.setBlacklisted(this.userInfo.blacklisted);
            }
            manageDialog.show();
        }
    }

    private void loadProfile()
    {
        // Without a network a toast is shown and nothing is bound. userInfo then stays null, so a
        // later manage or follow click loads again.
        if (!DeviceUtils.isNetworkAvailable())
        {
            ToastUtils.show(context, R.string.s_no_available_network);
            return;
        }
        ApiClient.getInstance().getUserProfile(userId, roomId, new ApiCallback()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onSuccess(String message, JSONObject result)
            {
                // Callbacks can arrive after the dialog is gone, and this check guards every view
                // update.
                if (isInactive())
                {
                    return;
                }
                CacheEntry entry = ResponseParser.parseUserInfo(result);
                // A count of 0 with a payload counts as success. Any other count, or a null
                // payload, shows the failure placeholders and leaves userInfo as it was.
                if (entry.count == 0 && entry.payload != null)
                {
                    userInfo = (UserInfo) entry.payload;
                    bindUserInfo(userInfo);
                } else
                {
                    showLoadFailed();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg)
            {
                if (isInactive())
                {
                    return;
                }
                showLoadFailed();
            }
        });
    }

    private void bindUserInfo(UserInfo userInfo)
    {
        if (userInfo == null)
        {
            return;
        }
        String url = userInfo.avatar;
        int placeHolder = R.drawable.default_user_icon;
        // Any sex value other than "female", null included, gets the default placeholder here and
        // the male gender icon below.
        if (userInfo.sex != null && userInfo.sex.equals("female"))
        {
            placeHolder = R.drawable.default_user_icon_f;
        }
        avatarView.loadImage(url, placeHolder, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);
        // Your own profile gets no avatar click. For others the avatar opens the user page, the
        // same action as the detail link.
        if (!this.isSelf)
        {
            avatarView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.targetKey = userId;
                    categoryItem.type = "";
                    LoginHelper.openUserPage(context, categoryItem, userData);
                }
            });
        }

        int genderDrawable = "female".equals(userInfo.sex) ? R.drawable.user_female_small : R.drawable.user_man_small;
        nicknameText.setText(userInfo.nickname);
        nicknameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(context, genderDrawable), null);
        nicknameText.setCompoundDrawablePadding(
                context.getResources().getDimensionPixelSize(R.dimen.subc_clist_spac_h_tittle));

        if (StringUtils.isEmpty(userInfo.room))
        {
            roomText.setVisibility(View.GONE);
        } else
        {
            roomText.setVisibility(View.VISIBLE);
            roomText.setText(userInfo.room);
        }
        useridText.setText(context.getString(R.string.profile_id, userInfo.id));
        // Counts of zero or below hide their line. A positive count is formatted by
        // NumberFormatUtil and appended in black after the label, with the unit for paopao and a
        // money icon for gifts.
        if (userInfo.paopaoCount <= 0)
        {
            paopaoText.setVisibility(View.GONE);
        } else
        {
            paopaoText.setVisibility(View.VISIBLE);
            Spanny spanBuilder = new Spanny();
            spanBuilder.append(context.getString(R.string.userpage_sendpaopao));
            spanBuilder.appendSpan(
                    NumberFormatUtil.format(String.valueOf(userInfo.paopaoCount)) + context.getString(R.string.paopao_unit),
                    new ForegroundColorSpan(context.getResources().getColor(R.color.kas_black)));
            paopaoText.setText(spanBuilder);
        }

        if (userInfo.giftCount <= 0)
        {
            giftText.setVisibility(View.GONE);
        } else
        {
            giftText.setVisibility(View.VISIBLE);
            Spanny spanBuilder = new Spanny();
            spanBuilder.append(context.getString(R.string.userpage_sendgift));
            spanBuilder.appendSpan(NumberFormatUtil.format(String.valueOf(userInfo.giftCount)),
                    new ForegroundColorSpan(context.getResources().getColor(R.color.kas_black)));
            spanBuilder.append(" ");
            // The icon is sized margin_15 square and appended as an image span; if the drawable is
            // null the line shows only the label and the count.
            Drawable moneyDrawable = ContextCompat.getDrawable(context, R.drawable.money_small_icon);
            if (moneyDrawable != null)
            {
                moneyDrawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_15),
                        context.getResources().getDimensionPixelSize(R.dimen.margin_15));
                spanBuilder.appendImageSpan("", new VerticalImageSpan(moneyDrawable));
            }
            giftText.setText(spanBuilder);
        }
        // An empty or null signature falls back to the default text.
        if (StringUtils.isEmpty(userInfo.autograph))
        {
            autographText.setText(R.string.profile_default_autograph);
        } else
        {
            autographText.setText(userInfo.autograph);
        }
        levelIcon.setVisibility(userInfo.hasLevel ? View.VISIBLE : View.INVISIBLE);

        // Order matters: isSelf wins over the role checks, and roleType "4" or roomRole "4" wins
        // over roomRole "3". roleType is dereferenced directly, while roomRole is compared from
        // the literal side and may be null.
        if (isSelf)
        {
            manageIcon.setVisibility(View.GONE);
            manageText.setVisibility(View.GONE);
        } else if (userInfo.roleType.equals("4") ||
                "4".equals(userInfo.roomRole))
        {
            // Hides the follow buttons and counts, sets the bottom padding to margin_30, and turns
            // the manage control into a report control.
            bottomButtonLayout.setVisibility(View.GONE);
            contentLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_30));
            countLayout.setVisibility(View.GONE);
            manageIcon.setImageResource(R.drawable.profile_report_selector);
            manageText.setText(context.getResources().getString(R.string.profile_report));

        } else if ("3".equals(userInfo.roomRole))
        {
            manageIcon.setVisibility(View.GONE);
            manageText.setVisibility(View.GONE);
        } else
        {
            // Restores the manage icon and text, the buttons, the counts and the margin_15
            // padding; bindFollowState may hide the counts again.
            manageIcon.setImageResource(R.drawable.profile_manage_selector);
            manageText.setText(context.getResources().getString(R.string.str_manage));
            bottomButtonLayout.setVisibility(View.VISIBLE);
            contentLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_15));
            countLayout.setVisibility(View.VISIBLE);

        }
        // For a logged-in user, send-message is hidden on their own profile (userId equal to the
        // startTime string) and whenever sourceFrom is 2. Nothing in this method makes it visible
        // again.
        if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getUser() != null &&
                (userId.equals(LoginManager.getInstance().getUser().startTime + "") || this.sourceFrom == 2))
        {
            sendMessageText.setVisibility(View.GONE);
        }
        bindFollowState(userInfo);
    }

    private void bindFollowState(UserInfo userInfo)
    {
        if (userInfo == null)
        {
            return;
        }
        // A followed user gets grey text and non-clickable follow controls, so clicks reach
        // toggleFollow only while the user is not followed. An unfollowed user gets white,
        // clickable controls.
        if (userInfo.followed)
        {
            followText.setText(R.string.str_already_subscribe_btn);
            followText.setTextColor(context.getResources().getColor(R.color.room_detail_content));
            followButtonLayout.setBackgroundResource(R.drawable.profile_follow_selector);
            followText.setClickable(false);
            followButtonLayout.setClickable(false);
        } else
        {
            followText.setText(R.string.str_subscribe_btn);
            followText.setTextColor(context.getResources().getColor(R.color.white));
            followButtonLayout.setBackgroundResource(R.drawable.profile_unfollow_selector);
            followText.setClickable(true);
            followButtonLayout.setClickable(true);
        }
        // The row is hidden only when all three counts are zero or below. Otherwise each cell
        // shows only for a positive count; for example, 5 followers, 0 followees and 2 dynamics
        // show two cells.
        if (userInfo.followerCount <= 0 && userInfo.followeeCount <= 0 && userInfo.dynamicsCount <= 0)
        {
            countLayout.setVisibility(View.GONE);
        } else
        {
            countLayout.setVisibility(View.VISIBLE);
            if (userInfo.followerCount <= 0)
            {
                followerLayout.setVisibility(View.GONE);
            } else
            {
                followerLayout.setVisibility(View.VISIBLE);
                followerNumText.setText(NumberFormatUtil.format(String.valueOf(userInfo.followerCount)));
            }
            if (userInfo.followeeCount <= 0)
            {
                followeeLayout.setVisibility(View.GONE);
            } else
            {
                followeeLayout.setVisibility(View.VISIBLE);
                followeeNumText.setText(NumberFormatUtil.format(String.valueOf(userInfo.followeeCount)));
            }
            if (userInfo.dynamicsCount <= 0)
            {
                dynamicsLayout.setVisibility(View.GONE);
            } else
            {
                dynamicsLayout.setVisibility(View.VISIBLE);
                dynamicsNumText.setText(NumberFormatUtil.format(String.valueOf(userInfo.dynamicsCount)));
            }
        }
    }

    /**
     * follow is the current followed state: true sends an unsubscribe and false a subscribe.
     * onStart marks the request in flight and swaps the label for the spinner, and onSuccess and
     * onFailure undo both.
     */
    private void toggleFollow(final boolean follow)
    {
        if (!DeviceUtils.isNetworkAvailable())
        {
            ToastUtils.show(context, R.string.s_no_wifi);
            return;
        }
        if (userInfo == null)
        {
            loadProfile();
        } else
        {
            // If checkLogin returns false, no request is sent.
            if (LoginHelper.checkLogin(context, null))
            {
                ApiCallback networker = new ApiCallback()
                {
                    @Override
                    public void onStart()
                    {
                        if (isInactive())
                        {
                            return;
                        }
                        followRequesting = true;
                        showFollowProgress();
                    }

                    @Override
                    public void onSuccess(String message, JSONObject result)
                    {
                        if (isInactive())
                        {
                            return;
                        }
                        followRequesting = false;
                        hideFollowProgress();
                        // A missing code reads as -1 and gets the generic failure toast. Code 0
                        // flips the cached flag, and 401 hands off to reLogin.
                        int errorCode = result.optInt("code", -1);
                        if (errorCode == 0)
                        {
                            // The new state is the opposite of the one sent, so after an
                            // unsubscribe (follow true) followed becomes false.
                            userInfo.followed = !follow;
                            if (follow)
                            {
                                ToastUtils.show(context, R.string.unsubscribe_success);
                            } else
                            {
                                ToastUtils.show(context, R.string.subscribe_success);
                            }
                            // The change is posted for other listeners before the button is
                            // rebound.
                            RxBusHelper.post2(new ContactRefreshEvent(userInfo.id, userInfo.followed));
                            bindFollowState(userInfo);
                        } else if (errorCode == 401)
                        {
                            LoginHelper.reLogin(context, null);
                        } else
                        {
                            ToastUtils.show(context, R.string.subscribe_failed);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg)
                    {
                        if (isInactive())
                        {
                            return;
                        }
                        followRequesting = false;
                        hideFollowProgress();
                        ToastUtils.show(context, R.string.subscribe_failed);
                    }
                };
                // page stays null unless the context is a VideoPlayer; then its current play info
                // page is sent with the request.
                String page = null;
                if (context instanceof VideoPlayer)
                {
                    page = ((VideoPlayer) context).getPlayInfo().page;
                }
                if (follow)
                {
                    ApiClient.getInstance().unsubscribe(networker, null, userId, page);
                } else
                {
                    ApiClient.getInstance().subscribe(networker, null, userId, page);
                }
            }
        }
    }

    /**
     * The spinner and the label swap visibility, so only one is shown at a time.
     */
    private void showFollowProgress()
    {
        followProgress.setVisibility(View.VISIBLE);
        followText.setVisibility(View.GONE);
    }

    private void hideFollowProgress()
    {
        followProgress.setVisibility(View.GONE);
        followText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the load fails or returns no payload. It fills the texts with the failure string,
     * disables the follow controls and leaves userInfo untouched.
     */
    public void showLoadFailed()
    {
        manageIcon.setVisibility(View.GONE);
        manageText.setVisibility(View.GONE);
        nicknameText.setText(R.string.profile_failture_str);
        roomText.setVisibility(View.GONE);
        useridText.setText(context.getString(R.string.profile_id,
                context.getString(R.string.profile_failture_str)));
        giftText.setText(R.string.profile_failture_str);
        autographText.setText(R.string.profile_default_autograph);
        followText.setClickable(false);
        followButtonLayout.setClickable(false);
        // This icon-plus-failure text replaces the plain failure text set on giftText just above.
        Spanny builder = new Spanny();
        builder.appendDrawable(context, R.drawable.my_icon, R.dimen.margin_15, R.dimen.margin_15)
                .append(context.getString(R.string.profile_failture_str));
        giftText.setText(builder);
    }

}
