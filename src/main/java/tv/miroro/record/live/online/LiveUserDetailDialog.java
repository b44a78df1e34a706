/*
 * Shows a fixed-width popup card for one live-room user, with controls to ban the user, make them
 * admin, invite them to the mic or blacklist them. getView wires the views and asks
 * LiveUserDetailPresenter to load the card for userId. The presenter passes the result to
 * bindUser, which fills the card and enables the action controls. After a successful action the
 * presenter calls one of the on...Success methods, which reports the matching ACTION_ constant
 * through mCallback and closes the dialog. Two horizontal lists show medal and favourite-game
 * icons, and a layout listener cuts the medal list to two when three don't fit.
 */
package tv.miroro.record.live.online;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.common.bean.FavoriteGameVo;
import tv.miroro.record.common.bean.MedalVo;
import tv.miroro.record.common.bean.MetaVo;
import tv.miroro.record.common.bean.MicRoomUserMedalVo;
import tv.miroro.record.common.bean.UserVo;
import tv.miroro.record.common.image.RecImageView;
import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.record.common.utils.device.DeviceUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.record.common.widget.dialog.DialogSize;
import tv.miroro.record.common.widget.dialog.RecAlertDialog;
import tv.miroro.record.common.widget.dialog.RecCommonDialog;
import tv.miroro.record.common.widget.textview.DrawableResizeTextView;
import tv.miroro.record.live.R;
import tv.miroro.record.live.utils.Activities;

public class LiveUserDetailDialog extends RecCommonDialog implements View.OnClickListener {
    /**
     * Action codes the on...Success methods pass to mCallback.onCallback, so the caller can tell
     * which operation finished: 1 is ban, 2 blacklist, 3 admin and 4 invite to mic.
     */
    public static final int ACTION_BAN = 1;
    public static final int ACTION_BLACKLIST = 2;
    public static final int ACTION_ADMIN = 3;
    public static final int ACTION_INVITE_MIC = 4;

    /**
     * The user every request targets, assigned by showForUser; onClick ignores taps while it is
     * zero or negative.
     */
    protected int userId;

    //UserInfo
    protected DrawableResizeTextView nameText;
    private RecImageView levelImage;
    protected TextView roomIdText;
    protected TextView uidText;
    protected TextView banText;
    protected LinearLayout middleLayout;
    protected TextView adminText;
    protected TextView inviteMicText;

    protected RecImageView iconImage;
    protected ImageView authImage;
    protected CheckedTextView genderText;
    protected TextView signatureText;

    //性能数据
    protected LinearLayout performanceDesLayout;
    protected LinearLayout admireCountLayout;
    protected TextView admireCountText;
    protected LinearLayout playTimeLayout;
    protected TextView playTimeText;
    protected LinearLayout giftCountLayout;
    protected TextView giftCountText;
    protected LinearLayout bubbleCountLayout;
    protected TextView bubbleCountText;

    //勋章
    private RelativeLayout listZoneLayout;
    private LinearLayout listTitleLayout;
    protected TextView nameplateTitleText;
    protected RecyclerView nameplateRecycler;
    protected RecyclerAdapter<MicRoomUserMedalVo> nameplateAdapter;
    /**
     * Backing list shared by nameplateAdapter, by bindUser (which refills it) and by the width
     * listener (which trims it); the adapter must be notified after each change.
     */
    protected List<MicRoomUserMedalVo> nameplateList = new ArrayList<>();

    //喜欢的游戏
    protected TextView gameLikeTitleText;
    protected RecyclerView gameLikeRecycler;
    protected RecyclerAdapter<String> gameLikeAdapter;
    /**
     * Favourite-game icon URLs, refilled by bindUser and drawn by gameLikeAdapter.
     */
    protected List<String> gameLikeList = new ArrayList<>();

    //加入黑名单
    protected DrawableResizeTextView blacklistButton;

    /**
     * Created in getView; onStart, onStop and onClick use it without a null check.
     */
    private LiveUserDetailPresenter presenter = null;

    public LiveUserDetailDialog(Context context) {
        super(context);
    }

    @Override
    protected View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.live_dialog_live_user_detail, null);
        nameText = (DrawableResizeTextView) view.findViewById(R.id.tv_name);
        genderText = (CheckedTextView) view.findViewById(R.id.tv_gender);
        levelImage = (RecImageView)view.findViewById(R.id.img_metal_user_level);
        roomIdText = (TextView) view.findViewById(R.id.tv_roomid);
        uidText = (TextView) view.findViewById(R.id.tv_uid);
        banText = (TextView) view.findViewById(R.id.tv_left);
        middleLayout = (LinearLayout) view.findViewById(R.id.ll_middle);
        adminText = (TextView) view.findViewById(R.id.tv_middle);
        inviteMicText = (TextView) view.findViewById(R.id.tv_right);

        iconImage = (RecImageView) view.findViewById(R.id.iv_icon);
        authImage = (ImageView) view.findViewById(R.id.iv_auth);
        signatureText = (TextView) view.findViewById(R.id.tv_user_signature);

        performanceDesLayout = (LinearLayout) view.findViewById(R.id.ll_user_performance_des);
        admireCountLayout = (LinearLayout) view.findViewById(R.id.ll_pf_admire_count);
        admireCountText = (TextView) view.findViewById(R.id.tv_admire_count);
        playTimeLayout = (LinearLayout) view.findViewById(R.id.ll_pf_play_time);
        playTimeText = (TextView) view.findViewById(R.id.tv_play_time);
        giftCountLayout = (LinearLayout) view.findViewById(R.id.ll_pf_gift_count);
        giftCountText = (TextView) view.findViewById(R.id.tv_gift_count);
        bubbleCountLayout = (LinearLayout) view.findViewById(R.id.ll_pf_bubble_count);
        bubbleCountText = (TextView) view.findViewById(R.id.tv_bubble_count);

        listZoneLayout = (RelativeLayout) view.findViewById(R.id.rl_list_zone);
        listTitleLayout = (LinearLayout) view.findViewById(R.id.ll_list_title_zone);
        nameplateTitleText = (TextView) view.findViewById(R.id.tv_title_nameplate);
        nameplateRecycler = (RecyclerView) view.findViewById(R.id.rv_nameplate);
        nameplateAdapter = new RecyclerAdapter(nameplateList, R.layout.live_item_user_detail_nameplate,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position comes from the adapter's click; a nameplate whose url is
                        // empty opens nothing.
                        MicRoomUserMedalVo nameplate = nameplateList.get(position);
                        if (nameplate != null) {
                            String horizonUrl = nameplate.url;
                            if (!AppUtils.isEmpty((CharSequence) horizonUrl)) {
                                Activities.openUrl(horizonUrl);
                            }
                        }
                    }
                }) {
            @Override
            public void bindItem(ViewHolder holder, Object data) {
                bindNameplate(holder, (MicRoomUserMedalVo) data);
            }

            public void bindNameplate(ViewHolder holder, MicRoomUserMedalVo data) {
                if (data == null) {
                    return;
                }
                // Only the icon is drawn, with the default card icon as the fallback drawable.
                holder.setImageUrl(R.id.iv_icon, data.icon, R.drawable.live_user_manager_card_item_icon_default);
            }
        };
        nameplateRecycler.setAdapter(nameplateAdapter);
        nameplateRecycler.setHasFixedSize(false);
        // A single row laid out horizontally, so icons sit side by side; the 6dp decoration below
        // matches the gap the width check assumes.
        GridLayoutManager nameplateManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        nameplateRecycler.setLayoutManager(nameplateManager);
        nameplateRecycler.addItemDecoration(new ItemDecoration(6));
        // keep only two nameplates when three of them don't fit beside the title
        nameplateRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With fewer than three laid-out children there is nothing to trim. The listener
                // is never removed, so this check is also what stops the trim from repeating once
                // the list is down to two.
                if (nameplateRecycler.getChildCount() < 3) {
                    return;
                }
                // The space left for the icons is a fixed 244dp minus the width the title column
                // takes.
                float layoutWidth = DeviceUtils.dp2px(244f) - listTitleLayout.getWidth();
                float recyclerWidth = 0;
                // Adds the first three children with a 6dp gap after each, then takes the trailing
                // gap off. Example, with 6dp equal to 18px and each child 60px wide: 3 × (60 + 18)
                // − 18 = 216px. If only 200px are free, the list is cut.
                for (int i = 0; i < 3; i++) {
                    recyclerWidth += nameplateRecycler.getChildAt(i).getWidth() + DeviceUtils.dp2px(6f);
                }
                recyclerWidth = recyclerWidth - DeviceUtils.dp2px(6f);
                if (recyclerWidth > layoutWidth) {
                    List<MicRoomUserMedalVo> list = new ArrayList<>();
                    // Keeps the first two nameplates. They are copied first because subList is a
                    // view of nameplateList, which clear() would empty.
                    list.addAll(nameplateList.subList(0, 2));
                    nameplateList.clear();
                    nameplateList.addAll(list);
                    nameplateAdapter.notifyDataSetChanged();
                }
            }
        });

        gameLikeTitleText = (TextView) view.findViewById(R.id.tv_title_game_like);
        gameLikeRecycler = (RecyclerView) view.findViewById(R.id.rv_game_like_play);
        gameLikeAdapter = new RecyclerAdapter(gameLikeList, R.layout.live_item_user_detail_card_game, null) {
            @Override
            public void bindItem(ViewHolder holder, Object data) {
                bindGameLike(holder, (String) data);
            }

            public void bindGameLike(ViewHolder holder, String data) {
                if (!TextUtils.isEmpty((data))) {
                    holder.setImageUrl(R.id.iv_icon, data, R.drawable.live_user_manager_card_item_icon_default);
                }
            }
        };
        gameLikeRecycler.setAdapter(gameLikeAdapter);
        gameLikeRecycler.setHasFixedSize(false);
        GridLayoutManager gameLikeManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        gameLikeRecycler.setLayoutManager(gameLikeManager);
        // Game icons use a 12dp gap, and no width check runs on this list.
        gameLikeRecycler.addItemDecoration(new ItemDecoration(12));

        blacklistButton = (DrawableResizeTextView) view.findViewById(R.id.btn_blacklist);

        // The middle admin control is made visible and all three row labels are set here, whatever
        // the layout file declares.
        banText.setText(R.string.live_user_detail_ban);
        middleLayout.setVisibility(View.VISIBLE);
        adminText.setText(R.string.live_user_detail_admin);
        inviteMicText.setText(R.string.live_user_detail_invite_mic);

        presenter = new LiveUserDetailPresenter(this);
        banText.setOnClickListener(this);
        adminText.setOnClickListener(this);
        inviteMicText.setOnClickListener(this);
        blacklistButton.setOnClickListener(this);

        // Disabled until bindUser gets a user, so no action can target someone whose card has not
        // loaded.
        banText.setEnabled(false);
        adminText.setEnabled(false);
        inviteMicText.setEnabled(false);
        blacklistButton.setEnabled(false);

        presenter.loadUserCard(userId);
        return view;
    }

    @Override
    protected DialogSize getWindowSize(int width, int height) {
        DialogSize size = new DialogSize();
        // Ignores the offered width and height: the dialog is 300dp wide, and its height wraps the
        // content.
        size.width((int) DeviceUtils.dp2px(300f));
        size.height(ViewGroup.LayoutParams.WRAP_CONTENT);
        return size;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes the dialog lifecycle on to the presenter after the base class has handled it.
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onClick(View v) {
        // Ban, admin and invite are sent at once. Blacklisting first asks for confirmation; only
        // the red positive button sends it, and cancel does nothing.
        if (userId <= 0) return;
        if (v == banText) {
            presenter.banUser(userId);
        } else if (v == adminText) {
            presenter.addAdmin(userId);
        } else if (v == inviteMicText) {
            presenter.inviteToMic(userId);
        } else if (v == blacklistButton) {
            RecAlertDialog.builder(getContext())
                    .setMessage(R.string.live_user_detail_blacklist_tip)
                    .setRedPositiveButton(R.string.live_user_detail_blacklist_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.blacklistUser(userId);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }


    /**
     * Entry point for callers: stores the id that getView loads and onClick acts on, then shows
     * the dialog.
     */
    public void showForUser(int userId) {
        this.userId = userId;
        show();
    }

    public void bindUser(UserVo userVo) {
        // A null user closes the card rather than leaving it open with disabled controls.
        if (userVo == null) {
            dismiss();
            return;
        }

        banText.setEnabled(true);
        adminText.setEnabled(true);
        inviteMicText.setEnabled(true);
        blacklistButton.setEnabled(true);

        iconImage.displayImage(userVo.avatar, R.drawable.common_default_user_icon);
        nameText.setText(userVo.nickname);

        boolean isMale = userVo.isMale();
        genderText.setChecked(isMale);
        // The level badge needs both a positive level and a non-empty icon URL; otherwise it is
        // GONE and takes no space.
        if (userVo.level > 0 && !TextUtils.isEmpty(userVo.levelIcon)) {
            levelImage.setVisibility(View.VISIBLE);
            levelImage.displayImage(userVo.levelIcon);
        } else {
            levelImage.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(userVo.signature)) {
            signatureText.setVisibility(View.GONE);
        } else {
            signatureText.setVisibility(View.VISIBLE);
            signatureText.setText(userVo.signature);
        }
        // The auth badge is hidden for every user.
        authImage.setVisibility(View.GONE);
        uidText.setText(getContext().getString(R.string.live_user_detail_uid, userVo.uid));
        MetaVo meta = userVo.meta;
        // Without meta, only the room id is hidden; the performance block and the list zone keep
        // the visibility they already had.
        if (meta != null) {
            if (meta.roomId > 0) {
                roomIdText.setText(String.valueOf(meta.roomId));
                roomIdText.setVisibility(View.VISIBLE);
            } else {
                roomIdText.setVisibility(View.GONE);
            }
            // The whole performance block hides when performanceValue, playTime, giftCount and
            // bubbleCount are all zero or less. Once the block is shown, each row appears only for
            // its own positive count, so a count of 0 hides its row instead of displaying zero.
            if (meta.performanceValue <= 0 && meta.playTime <= 0 && meta.giftCount <= 0 && meta.bubbleCount <= 0) {
                performanceDesLayout.setVisibility(View.GONE);
            } else {
                performanceDesLayout.setVisibility(View.VISIBLE);
                if (meta.admireCount > 0) {
                    admireCountLayout.setVisibility(View.VISIBLE);
                    admireCountText.setText(AppUtils.formatCount(meta.admireCount));
                } else {
                    admireCountLayout.setVisibility(View.GONE);
                }
                if (meta.playTime > 0) {
                    playTimeLayout.setVisibility(View.VISIBLE);
                    playTimeText.setText(AppUtils.formatCount(meta.playTime));
                } else {
                    playTimeLayout.setVisibility(View.GONE);
                }
                if (meta.giftCount > 0) {
                    giftCountLayout.setVisibility(View.VISIBLE);
                    giftCountText.setText(AppUtils.formatCount(meta.giftCount));
                } else {
                    giftCountLayout.setVisibility(View.GONE);
                }
                if (meta.bubbleCount > 0) {
                    bubbleCountLayout.setVisibility(View.VISIBLE);
                    bubbleCountText.setText(AppUtils.formatCount(meta.bubbleCount));
                } else {
                    bubbleCountLayout.setVisibility(View.GONE);
                }
            }

            // The list zone shows when any of medals, favoriteGames or extraItems is non-empty,
            // and each list then hides its own title and recycler when it is empty. Each backing
            // list is cleared before refilling, so binding twice does not append duplicates.
            if ((meta.medals != null && meta.medals.size() > 0) ||
                    (meta.favoriteGames != null && meta.favoriteGames.size() > 0) ||
                    (meta.extraItems != null && meta.extraItems.size() > 0)) {
                listZoneLayout.setVisibility(View.VISIBLE);
                if (meta.medals != null && meta.medals.size() > 0) {
                    nameplateTitleText.setVisibility(View.VISIBLE);
                    nameplateRecycler.setVisibility(View.VISIBLE);
                    nameplateList.clear();
                    MicRoomUserMedalVo nameplate;
                    for (MedalVo medalVo : meta.medals) {
                        // Only the icon is copied from each medal; the url that the click handler
                        // reads is not assigned here.
                        nameplate = new MicRoomUserMedalVo();
                        nameplate.icon = medalVo.icon;
                        nameplateList.add(nameplate);
                    }
                    nameplateAdapter.notifyDataSetChanged();
                } else {
                    nameplateTitleText.setVisibility(View.GONE);
                    nameplateRecycler.setVisibility(View.GONE);
                }
                if (meta.favoriteGames != null && meta.favoriteGames.size() > 0) {
                    gameLikeTitleText.setVisibility(View.VISIBLE);
                    gameLikeRecycler.setVisibility(View.VISIBLE);
                    gameLikeList.clear();
                    for (FavoriteGameVo gameVo : meta.favoriteGames) {
                        gameLikeList.add(gameVo.icon);
                    }
                    gameLikeAdapter.notifyDataSetChanged();
                } else {
                    gameLikeTitleText.setVisibility(View.GONE);
                    gameLikeRecycler.setVisibility(View.GONE);
                }
            } else {
                listZoneLayout.setVisibility(View.GONE);
            }
        } else {
            roomIdText.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the presenter after a successful ban while the view is attached. It notifies
     * mCallback with ACTION_BAN when a callback is set, then closes the card either way.
     */
    public void onBanSuccess() {
        if (mCallback != null) {
            mCallback.onCallback(this, ACTION_BAN);
        }
        dismiss();
    }

    /**
     * Same pattern as onBanSuccess, with ACTION_BLACKLIST.
     */
    public void onBlacklistSuccess() {
        if (mCallback != null) {
            mCallback.onCallback(this, ACTION_BLACKLIST);
        }
        dismiss();
    }

    /**
     * Same pattern as onBanSuccess, with ACTION_ADMIN.
     */
    public void onAdminSuccess() {
        if (mCallback != null) {
            mCallback.onCallback(this, ACTION_ADMIN);
        }
        dismiss();
    }

    /**
     * Same pattern as onBanSuccess, with ACTION_INVITE_MIC.
     */
    public void onInviteSuccess() {
        if (mCallback != null) {
            mCallback.onCallback(this, ACTION_INVITE_MIC);
        }
        dismiss();
    }

    /**
     * Adds a right-hand gap, given in dp, after every item except the last, so the row ends with
     * no trailing space. With three items, positions 0 and 1 get the gap and position 2 gets none.
     */
    private class ItemDecoration extends RecyclerView.ItemDecoration {
        private int itemSpacing = 0;

        public ItemDecoration(int itemSpacing) {
            this.itemSpacing = itemSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, (int) DeviceUtils.dp2px(itemSpacing), 0);
            }
        }
    }
}
