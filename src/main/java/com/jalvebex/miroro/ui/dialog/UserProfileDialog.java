/*
 * Shows a user's profile in a dialog, built from the "userId", "ownUserId" and "roomId" arguments
 * that newInstance packs into a Bundle. It loads the profile from the server and can retry that
 * load, subscribes to or unsubscribes from the user, and can open a second dialog for reporting or
 * managing the user. The first successful response is kept in the profile field, which bindProfile
 * and bindFollowState draw from. The follow action, the manage menu and the follow-count rows all
 * depend on that field. Every network callback first checks isDialogShowing, so a response that
 * arrives after the dialog has closed changes nothing.
 */
package com.jalvebex.miroro.ui.dialog;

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
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.ChatInfo;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.UserProfile;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_UserProfile;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.player.dialog.Dialog_User;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.widget.VerticalImageSpan;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

import org.json.JSONObject;

/**
 * 用户信息弹窗，数据复用{@link #profile}
 * 1、{@link #loadProfile()} 初始数据，置于{@link #setupDialog(Dialog)}中
 * 2、{@link #toggleFollow(boolean)} 单独请求关注
 * 3、{@link #onManageClick()} 举报用户/操作菜单
 */
public class UserProfileDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Stays false unless both the shown user id and the own user id are non-empty and equal. It
     * hides the history link, avatar click-through and manage controls for one's own profile.
     */
    private boolean isSelf = false;    //是否为本人
    /**
     * Set to true in onClick just before toggleFollow is called. It is cleared when the network is
     * missing or when a follow callback runs while the dialog is showing.
     */
    private boolean isFollowRequesting = false;//记录请求标志位，防止连点
    /**
     * Null until loadProfile succeeds; while null, follow clicks are ignored and the manage button
     * retries loading instead of opening a menu.
     */
    private UserProfile profile;
    private String userId, roomId;    //用户ID、房间ID
    /**
     * Created on first use and then reused for every later manage click.
     */
    private Dialog_User userDialog;

    //组件
    private FrescoThumbnailView avatarView;
    private ImageView manageIcon, levelIcon;
    private TextView nicknameText, roomText, idText, giftText, autographText, followText, manageText,
            followerNumText, followeeNumText, dynamicsNumText;
    private ProgressBar followProgress;
    private RelativeLayout followerLayout, followeeLayout, dynamicsLayout, followLayout;
    private LinearLayout countLayout, contentLayout, bottomButtonLayout;

    /**
     * 创建一个实例对象
     *
     * @param userId     要展示的用户id
     * @param ownUserId  本人用户id，用于判断是否是本人
     * @param roomId     房间号
     * @return 该弹窗实例
     */
    public static UserProfileDialog newInstance(String userId, String ownUserId, String roomId) {
        UserProfileDialog userProfileDialog = new UserProfileDialog();

        // These key strings must match the ones read back in onCreate, otherwise userId, roomId
        // and isSelf come out null or false.
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("roomId", roomId);
        bundle.putString("ownUserId", ownUserId);
        userProfileDialog.setArguments(bundle);

        return userProfileDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments()
        // returns null and this line throws.
        userId = getArguments().getString("userId");
        roomId = getArguments().getString("roomId");
        String ownerId = getArguments().getString("ownUserId");
        // If either id is empty, isSelf keeps its default of false, so the dialog treats the user
        // as someone else.
        if (!KasUtil.isEmpty(userId) && !KasUtil.isEmpty(ownerId)) {
            isSelf = userId.equals(ownerId);
        }
    }

    @Override
    public Dialog createDialog(Context context) {
        // Every view lookup below depends on this layout; each found view is kept in a field so
        // bind and failure methods can update it later.
        final Dialog dialog = new Dialog(this.context, R.style.base_dialog);
        dialog.setContentView(R.layout.dialog_user_profile);
        dialog.setCanceledOnTouchOutside(true);

        manageIcon = (ImageView) dialog.findViewById(R.id.iv_profile_manage);
        manageText = (TextView) dialog.findViewById(R.id.tv_profile_manage);
        avatarView = (FrescoThumbnailView) dialog.findViewById(R.id.iv_profile_avatar);
        levelIcon = (ImageView) dialog.findViewById(R.id.tv_user_level);
        nicknameText = (TextView) dialog.findViewById(R.id.tv_profile_nickname);
        roomText = (TextView) dialog.findViewById(R.id.tv_profile_room);
        idText = (TextView) dialog.findViewById(R.id.tv_profile_userid);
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

        //添加点击事件
        manageText.setOnClickListener(this);
        manageIcon.setOnClickListener(this);
        followText.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        // The close icon only dismisses; the follow views and manage views route to onClick's own
        // branches by id.
        dialog.findViewById(R.id.iv_profile_close).setOnClickListener(this);
        View historyDetailText = dialog.findViewById(R.id.tv_profile_his_detail);
        // Hidden for oneself because that link leaves the dialog to open the user's own space.
        historyDetailText.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        historyDetailText.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog) {
        // Each time the dialog is set up, the profile is fetched again rather than taken from an
        // earlier instance.
        loadProfile();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_profile_manage:
            case R.id.tv_profile_manage:
                //点击“...”实现不同功能
                onManageClick();
                break;
            case R.id.iv_profile_close:
                dismiss();
                break;
            case R.id.rl_profile_follow:    //关注/取关
            case R.id.tv_profile_follow:
                // Ignores the click while no profile is loaded or a follow request is already in
                // flight. The current subscribed state picks between subscribing and
                // unsubscribing.
                if (profile != null && !isFollowRequesting) {
                    isFollowRequesting = true;
                    toggleFollow(profile.isSubscribed);
                }
                break;
            case R.id.tv_profile_his_detail:
                dismiss();
                // Dismisses first so the user space opens with this dialog already closed.
                KasUtil.openUserSpace(context, userId);
                break;
            default:
                break;
        }
    }

    private void onManageClick() {
        //另外一种情况，可能加载profile时超时等出错
        if (profile == null) {
            // Reached when the first load failed or has not finished, so the manage button acts as
            // a retry.
            loadProfile();
        } else {
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.nickname = profile.nickname;
            chatInfo.uid = profile.uid;
            chatInfo.roomId = roomId;
            // Only copies a non-empty room role, leaving ChatInfo's own privilege role in place
            // otherwise.
            if(!KasUtil.isEmpty(profile.roomRole)) {
                chatInfo.privilege.role = profile.roomRole;
            }
            showUserDialog(chatInfo);
        }
    }

    private void showUserDialog(ChatInfo chatInfo) {
        // Lazily built with the host context and kept so repeated clicks share one dialog.
        if (userDialog == null) {
            userDialog = new Dialog_User(context);
        }
        if (!userDialog.isShowing()) {
            // Data is only refreshed when the dialog is not already on screen, so a second click
            // while it shows does nothing. Callers reach here only with a non-null profile, which
            // supplies the role.
            userDialog.setData(chatInfo, profile.role);
            userDialog.show();
        }
    }

    /**
     * 加载用户信息
     */
    private void loadProfile() {
        // Without a network no request is made; the dialog keeps whatever it showed before and the
        // user gets a toast.
        if (!KasUtil.isNetworkAvailable()) {
            T.show(context, R.string.s_no_available_network);
            return;
        }
        MyHttpMgr.getInstance().getUserProfile(userId, roomId, new MyHttpHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String url, JSONObject obj) {
                //判断当前弹窗是否显示，不显示则不相应
                if (isDialogShowing()) {
                    ParserRet parserRet = Parser_UserProfile.parseUserProfile(obj);
                    //正确返回&&数据不为空
                    if (parserRet.code == 0 && parserRet.data != null) {
                        // The parsed data is stored before binding so later follow and manage
                        // actions reuse this same object.
                        profile = (UserProfile) parserRet.data;
                        bindProfile(profile);
                    } else {
                        // A response with a non-zero code or no data is shown as a load failure
                        // just like a transport failure.
                        showLoadFailure();
                    }
                }
            }

            @Override
            public void onFailure(int failCode, String msg) {
                if (isDialogShowing()) {
                    showLoadFailure();
                }
            }
        });
    }

    /**
     * 绑定{@link #profile}所包含的信息
     *
     * @param profile {@link #profile}
     */
    private void bindProfile(UserProfile profile) {
        if (profile != null) {
            //头像
            String avatarUrl = profile.avatar;
            // Only the exact value "female" selects the female placeholder avatar; null or any
            // other gender uses the default.
            int drawable = profile.gender != null && profile.gender.equals("female") ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
            avatarView.loadImage(avatarUrl, KasUtil.getThumbnailUrl(avatarUrl),drawable );
            // For one's own profile no listener is set, so tapping the avatar does nothing.
            if (!isSelf) {
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        KasUtil.openUserSpace(context, userId);
                    }
                });
            }
            int tagId = "female".equals(profile.gender) ? R.drawable.user_female_small : R.drawable.user_man_small;
            nicknameText.setText(profile.nickname);
            nicknameText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, tagId), null);
            //昵称下方的房间信息
            nicknameText.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.subc_clist_spac_h_tittle));
            // The room line is hidden when the profile has no room info, so the layout collapses
            // instead of showing an empty row.
            if (KasUtil.isEmpty(profile.roomInfo)) {
                roomText.setVisibility(View.GONE);
            } else {
                roomText.setVisibility(View.VISIBLE);
                roomText.setText(profile.roomInfo);
            }
            idText.setText(context.getString(R.string.profile_id, profile.uid));

            //送礼
            if (profile.giftCount <= 0) {
                // Zero or negative gift counts hide the gift line entirely.
                giftText.setVisibility(View.GONE);
            } else {
                giftText.setVisibility(View.VISIBLE);
                Spanny spannable = new Spanny();
                Drawable dr = ContextCompat.getDrawable(context, R.drawable.my_icon);
                if (dr != null) {
                    // The icon is forced to a square of margin_15 on each side so it lines up with
                    // the text through VerticalImageSpan. If the drawable can't be found, the text
                    // is shown without it.
                    dr.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_15), getResources().getDimensionPixelSize(R.dimen.margin_15));
                    VerticalImageSpan vis = new VerticalImageSpan(dr);
                    spannable.append("", vis);
                    spannable.append(" ");
                }
                // Label and formatted count get the same gift color, each in its own span.
                spannable.appendSpan(getString(R.string.userpage_sendgift_01), new ForegroundColorSpan(getResources().getColor(R.color.profile_gift_color)));
                spannable.appendSpan(KasUtil.formatCount(String.valueOf(profile.giftCount)), new ForegroundColorSpan(getResources().getColor(R.color.profile_gift_color)));
                giftText.setText(spannable);
            }


            //个性签名
            if (KasUtil.isEmpty(profile.signature)) {
                autographText.setText(R.string.profile_default_autograph);
            } else {
                autographText.setText(profile.signature);
            }

            //经验等级
            levelIcon.setVisibility(profile.hasLevel ? View.VISIBLE : View.INVISIBLE);

            // bindFollowState runs after this block and sets countLayout again from the counts, so
            // its count checks decide the row's final visibility.
            if (isSelf) {
                manageIcon.setVisibility(View.GONE);
                manageText.setVisibility(View.GONE);
            } else {
                //权限为4时，隐藏其他按钮，只显示举报
                if (profile.role.equals("4") || "4".equals(profile.roomRole)) {
                    // Either a user role or a room role of "4" takes this branch. It hides the
                    // bottom buttons and counts, uses the larger margin_30 bottom padding, and
                    // turns the manage control into a report control.
                    bottomButtonLayout.setVisibility(View.GONE);
                    contentLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_30));
                    countLayout.setVisibility(View.GONE);
                    manageIcon.setImageResource(R.drawable.profile_report_selector);
                    manageText.setText(context.getResources().getString(R.string.profile_report));
                } else if ("3".equals(profile.roomRole)) {
                    manageIcon.setVisibility(View.GONE);
                    manageText.setVisibility(View.GONE);
                } else {
                    if (profile.role.equals("0")) {  //显示举报按钮
                        manageIcon.setImageResource(R.drawable.profile_report_selector);
                        manageText.setText(context.getResources().getString(R.string.profile_report));
                    } else {   //显示管理按钮
                        manageIcon.setImageResource(R.drawable.profile_manage_selector);
                        manageText.setText(context.getResources().getString(R.string.str_manage));
                    }

                    // Restores the views that the role-4 branch hides, using the smaller margin_15
                    // padding.
                    bottomButtonLayout.setVisibility(View.VISIBLE);
                    contentLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_15));
                    countLayout.setVisibility(View.VISIBLE);
                }
            }

            //关注状态
            bindFollowState(profile);
        }
    }

    /**
     * 绑定关注信息
     *
     * @param profile 待绑定UserProfile对象
     */
    private void bindFollowState(UserProfile profile) {
        if (profile != null) {
            // When already subscribed the follow views become non-clickable. The button then only
            // shows the state, and onClick is not triggered from it.
            if (profile.isSubscribed) {    //已关注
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

            //关注数、粉丝数、动态数
            if (profile.followerCount <= 0 && profile.followeeCount <= 0 && profile.dynamicsCount <= 0){
                countLayout.setVisibility(View.GONE);
            } else {
                // Each count row is shown only when its count is positive. For example, followers
                // 5, followees 0 and dynamics 0 keep the row visible but show only the follower
                // cell with the formatted 5.
                countLayout.setVisibility(View.VISIBLE);
                if (profile.followerCount <= 0) {
                    followerLayout.setVisibility(View.GONE);
                } else {
                    followerLayout.setVisibility(View.VISIBLE);
                    followerNumText.setText(KasUtil.formatCount(String.valueOf(profile.followerCount)));
                }

                if (profile.followeeCount <= 0) {
                    followeeLayout.setVisibility(View.GONE);
                } else {
                    followeeLayout.setVisibility(View.VISIBLE);
                    followeeNumText.setText(KasUtil.formatCount(String.valueOf(profile.followeeCount)));
                }

                if (profile.dynamicsCount <= 0) {
                    dynamicsLayout.setVisibility(View.GONE);
                } else {
                    dynamicsLayout.setVisibility(View.VISIBLE);
                    dynamicsNumText.setText(KasUtil.formatCount(String.valueOf(profile.dynamicsCount)));
                }
            }
        }
    }

    /**
     * 向服务器请求关注/取关
     *
     * @param isFollowed 若已关注则此处为true，即为取关
     */
    private void toggleFollow(final boolean isFollowed) {
        // No request is sent, so the in-flight flag is cleared here; otherwise every later follow
        // click would be ignored.
        if (!KasUtil.isNetworkAvailable()) {
            //未发出请求，复位标志位以便再次点击
            isFollowRequesting = false;
            T.show(context, R.string.s_no_wifi);
            return;
        }

        // With no profile the follow request is replaced by a reload, and the in-flight flag is
        // not cleared on this path.
        if (profile == null) {
            loadProfile();
        } else {
            MyHttpHandler httpHandler = new MyHttpHandler() {
                @Override
                public void onStart() {
                    if (isDialogShowing()) {
                        showFollowLoading();
                    }
                }

                @Override
                public void onSuccess(String url, JSONObject obj) {
                    if (isDialogShowing()) {
                        isFollowRequesting = false;
                        hideFollowLoading();
                        // A missing code reads as -1 and falls through to the generic failure
                        // toast.
                        int code = obj.optInt("code", -1);
                        if (code == 0) {
                            // The local state is flipped only after the server confirms. Other
                            // screens are told through the bus, and the follow views are rebound
                            // from the updated profile.
                            profile.isSubscribed = !isFollowed;
                            if (isFollowed) {
                                T.show(context, R.string.unsubscribe_success);
                            } else {
                                T.show(context, R.string.subscribe_success);
                            }
                            //通知刷新订阅状态
                            BusProvider.post(new RefreshSubscribeEvent());
                            //更新信息
                            bindFollowState(profile);
                        } else if (code == 401) {
                            // A 401 code opens login instead of a toast, and the profile's state
                            // is left unchanged.
                            KasUtil.startLogin(context, null);
                        } else {
                            T.show(context, R.string.subscribe_failed);
                        }
                    }
                }

                @Override
                public void onFailure(int failCode, String msg) {
                    if (isDialogShowing()) {
                        isFollowRequesting = false;
                        hideFollowLoading();
                        T.show(context, R.string.subscribe_failed);
                    }
                }
            };

            // The room id sent with the request comes from the playing VideoPlayer when that is
            // the host context, otherwise it is null. The roomId argument is not used here.
            String ltvRoomId = null;
            if (context instanceof VideoPlayer) {
                ltvRoomId = ((VideoPlayer) context).getPlayInfo().roomId;
            }
            // isFollowed true means the user is already followed, so this call unsubscribes.
            if (isFollowed) {    //取关
                MyHttpMgr.getInstance().unsubscribe(httpHandler, null, userId, ltvRoomId);
            } else {
                MyHttpMgr.getInstance().subscribe(httpHandler, null, userId, ltvRoomId);
            }
        }
    }

    /**
     * 显示关注菊花
     */
    private void showFollowLoading() {
        followProgress.setVisibility(View.VISIBLE);
        followText.setVisibility(View.GONE);
    }

    /**
     * 隐藏关注菊花
     */
    private void hideFollowLoading() {
        followProgress.setVisibility(View.GONE);
        followText.setVisibility(View.VISIBLE);
    }

    public void showLoadFailure() {
        // Hides the manage controls and makes the follow views non-clickable, so a failed load
        // leaves only close and the history link active. The manage button is not reachable again
        // until a later bindProfile call.
        manageIcon.setVisibility(View.GONE);
        manageText.setVisibility(View.GONE);
        nicknameText.setText(R.string.profile_failture_str);
        roomText.setVisibility(View.GONE);
        idText.setText(getString(R.string.profile_id, getString(R.string.profile_failture_str)));
        giftText.setText(R.string.profile_failture_str);
        autographText.setText(R.string.profile_default_autograph);
        followText.setClickable(false);
        followLayout.setClickable(false);
        // This spannable replaces the plain failure text set on giftText a few lines above, so the
        // final gift line has the icon followed by the failure text.
        Spanny giftSpanny = new Spanny();
        giftSpanny.appendDrawable(context, R.drawable.my_icon, R.dimen.margin_15, R.dimen.margin_15).append(getString(R.string.profile_failture_str));
        giftText.setText(giftSpanny);
    }

    /**
     * 当前弹窗是否展示
     */
    private boolean isDialogShowing() {
        // Both a missing dialog and one that exists but is hidden count as not showing, which is
        // what lets late callbacks skip their UI updates.
        return getDialog() != null && getDialog().isShowing();
    }
}
