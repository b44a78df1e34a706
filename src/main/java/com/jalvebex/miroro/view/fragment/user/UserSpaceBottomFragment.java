/*
 * Renders the lower half of a user's space page as a RecyclerView: one inflated header view holds
 * every profile block, the rows are the user's groups, and a fixed footer closes the list.
 * onCreate takes the UserProfile from the hosting activity's PlayerState, works out whether it
 * belongs to the logged-in user, and fills the group list. createView then builds the adapter,
 * header and footer, wires clicks and registers on the Rx bus, and loadData renders everything
 * through updateView, which calls the bind methods in a fixed order. Bus events, the notice
 * editor's result and refreshUserData change fields of the shared profile object in place and then
 * rebind only the blocks that depend on them. Subscribing goes through ApiClient, and the outcome
 * is broadcast as a ContactRefreshEvent that this fragment also receives.
 */
package com.jalvebex.miroro.view.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.data.TimelineItem;
import com.jalvebex.miroro.data.UserProfile;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.player.PlayerState;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.ui.Activity_MyRoom;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.WordsCopyDialog;
import com.jalvebex.miroro.widget.SubscribeButton;
import com.jalvebex.miroro.widget.timeline.PhotoGallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.record.ui.onlinelive.AnnounceActivity;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.FlowLayout;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.ExtendedRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * Lower half of a user space page, hosted by VideoPlayer or Activity_MyRoom. It reads the profile
 * from the host's PlayerState. pageType 2 shows the user header block, and 1 shows the live status
 * badge instead.
 */
public class UserSpaceBottomFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the "type" argument. updateView handles only 1 and 2 for the header and padding,
     * but the contribution block keys on "not 2", so a value such as 3 shows contributions and
     * neither header variant.
     */
    private int pageType;
    /**
     * The host's PlayerState. It stays null when the host is neither VideoPlayer nor
     * Activity_MyRoom, and userInfo then also stays null.
     */
    private PlayerState roomData;
    /**
     * Assigned by reference from the play source, so edits made here to signature, birthday and
     * online change the same object that the PlayerState holds.
     */
    private UserProfile userInfo;
    /**
     * Gates the edit icons, the "my/his" titles, the manager block and the always-visible detail
     * and dynamics blocks. onCreate and bus events only ever set it to true, while refreshUserData
     * recomputes it both ways.
     */
    private boolean isSelf = false;

    /**
     * The type goes into the argument bundle rather than a field, so it is restored when the
     * framework recreates the fragment.
     */
    public static UserSpaceBottomFragment newInstance(int type) {
        UserSpaceBottomFragment fragment = new UserSpaceBottomFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 2, the header variant, when the key is missing.
        pageType = getArguments().getInt("type", 2);

        // Only these two host types expose a PlayerState. Any other host leaves roomData null, so
        // nothing is bound and onClick ignores every tap.
        if (activity instanceof VideoPlayer) {
            roomData = ((VideoPlayer) activity).getPlayerState();
        } else if (activity instanceof Activity_MyRoom) {
            roomData = ((Activity_MyRoom) activity).getPlayerState();
        }

        // Every link in the chain must be non-null. Otherwise userInfo stays null, and loadData
        // and each handler return early.
        if (null != roomData && null != roomData.getPlaySource() && null != roomData.getPlaySource().info) {
            userInfo = roomData.getPlaySource().info;
            RoomInfo user = LoginManager.getInstance().getUser();
            // Ownership test: the logged-in user's startTime, turned into a string, must equal the
            // profile's region. For example, startTime 12345 gives "12345", which matches region
            // "12345".
            if (null != user && String.valueOf(user.startTime).equals(userInfo.region)) {
                isSelf = true;
            }

            // Fills the same list instance that the adapter is given later in createView, so the
            // rows are present on the first layout.
            if (!StringUtils.isEmpty(userInfo.devices)) {
                groupList.addAll(userInfo.devices);
            }
        }
    }

    /**
     * Every header view below is looked up in initHeader, so the bind methods depend on createView
     * having run first.
     */
    private RelativeLayout liveUserInfoLayout;
    private FrescoThumbnailView avatarView;
    private ImageView professionalIcon;
    private SubscribeButton subscribeButton;
    private TextView nicknameView;
    private TextView roomView;
    private TextView contentView;
    private TextView liveStatusView;

    private LinearLayout contributionLayout;
    private TextView contributionTitleView;
    private FrescoThumbnailView contributionImage01;
    private FrescoThumbnailView contributionImage02;
    private FrescoThumbnailView contributionImage03;

    private LinearLayout managerLayout;
    private TextView managerTitleView;

    private LinearLayout liveNoticeLayout;
    private TextView liveNoticeTitleView;
    private ImageView editNoticeIcon;
    private TextView liveNoticeView;
    /**
     * True means the notice is clamped to two lines. bindNotice resets it on every bind, and a tap
     * on the notice flips it.
     */
    private boolean noticeCollapsed = true;

    private LinearLayout detailLayout;
    private RelativeLayout signatureLayout;
    private TextView signatureView;
    private ImageView editSignatureIcon;
    private RelativeLayout favouriteGamesLayout;
    private FlowLayout gameTagsLayout;
    private RelativeLayout bubbleLayout;
    private TextView bubbleView;
    private RelativeLayout giftLayout;
    private TextView giftView;

    private LinearLayout dynamicsLayout;
    private TextView dynamicsTitleView;
    private TextView dynamicsMoreView;
    private PhotoGallery photoGallery;

    private LinearLayout groupsLayout;
    private TextView groupsTitleView;
    private TextView groupsMoreView;
    private RecyclerAdapter<GroupInfo2> groupAdapter;
    /**
     * This one instance is shared with groupAdapter. refreshUserData clears and refills it instead
     * of replacing it, so the adapter keeps reading the live list.
     */
    private List<GroupInfo2> groupList = new ArrayList<>();

    /**
     * Extended list that takes header and footer views. Item positions it reports include the
     * header views.
     */
    private ExtendedRecyclerView recyclerView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // The root holds only the list, and every profile block lives in the header view added
        // further down.
        View root = inflater.inflate(R.layout.fragment_user_space_bottom_new, container, false);
        recyclerView = (ExtendedRecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        groupAdapter = new RecyclerAdapter<GroupInfo2>(groupList, R.layout.item_user_space_his_group, new
                OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        int resId = view.getId();
                        switch (resId) {
                            default:
                                // The reported position counts header views, so the header count
                                // is subtracted first. With the single header added here, position
                                // 1 becomes groupList index 0, and the bounds check drops
                                // positions outside the list.
                                position = position - recyclerView.getHeaderViewsCount();
                                if (position >= 0 && position < groupList.size()) {
                                    Navigator.openGroupProfile(activity, groupList.get(position).id);
                                }
                                break;
                        }
                    }
                }) {

            @Override
            public void bindItem(ViewHolder holder, final GroupInfo2 item) {
                holder.setImage(R.id.iv_group_image, item.image, R
                        .drawable.im_default_group_icon, FrescoConfig.ImageScale.DEFAULT,
                        FrescoConfig.ImageScale.DEFAULT);
                // maxMembers 1 and 2 each pick a badge drawable. Any other value keeps -1, and the
                // drawableRes > 0 test then appends no icon, because Android resource ids are
                // positive.
                int drawableRes = -1;
                if (item.maxMembers == 1) {//群主
                    drawableRes = R.drawable.im_group_item_creator;
                } else if (item.maxMembers == 2) {//管理员
                    drawableRes = R.drawable.im_group_item_manager;
                }
                Spanny builder = new Spanny();
                builder.append(item.name);
                if (drawableRes > 0) {
                    builder.append(" ").appendIntrinsicDrawable(activity, drawableRes);
                }

                holder.setText(R.id.tv_nickname, builder);
                TextView tv = (TextView) holder.getView(R.id.tv_group_member_size);
                Spanny spannableBuilder = new Spanny();
                // When count equals onlineCount, for example 500 and 500, the group_size_max text
                // is placed in front of the formatted count string.
                if (item.count == item.onlineCount) {
                    spannableBuilder.append(getString(R.string.group_size_max));
                }
                spannableBuilder.append(getString(R.string.room_group_count, item.count, item.onlineCount));
                // toString keeps only the characters, so this line carries no spans.
                tv.setText(spannableBuilder.toString());
            }
        };
        recyclerView.setAdapter(groupAdapter);

        // The header is inflated before setListener runs, because setListener uses the view fields
        // that initHeader assigns.
        View header = initHeader(inflater);
        recyclerView.addHeaderView(header);
        initFooter();
        setListener(header);
        // Paired with unregister2 in onDestroy. Bus events can arrive before loadData has run, so
        // each handler checks its own preconditions.
        RxBusHelper.register2(this);
        return root;
    }

    @Override
    protected void loadData() {
        // Renders whatever onCreate found. A null userInfo leaves the header exactly as inflated.
        updateView(userInfo);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so that no bus handler runs against a fragment
        // being destroyed.
        RxBusHelper.unregister2(this);
        super.onDestroy();
    }

    private View initHeader(LayoutInflater inflater) {
        // The list is passed as parent only so the layout params resolve; attachToRoot is false,
        // and createView adds the view as a header.
        View header = inflater.inflate(R.layout.header_user_space_bottom, recyclerView, false);
        liveUserInfoLayout = (RelativeLayout) header.findViewById(R.id.rl_live_userinfo);
        avatarView = (FrescoThumbnailView) header.findViewById(R.id.iv_avatar);
        professionalIcon = (ImageView) header.findViewById(R.id.iv_professional);
        subscribeButton = (SubscribeButton) header.findViewById(R.id.subscribe_btn);
        nicknameView = (TextView) header.findViewById(R.id.tv_nickname);
        roomView = (TextView) header.findViewById(R.id.tv_room);
        contentView = (TextView) header.findViewById(R.id.tv_content);
        liveStatusView = (TextView) header.findViewById(R.id.tv_live_status);

        liveNoticeLayout = (LinearLayout) header.findViewById(R.id.rl_live_notice);
        liveNoticeTitleView = (TextView) header.findViewById(R.id.tv_live_notice_title);
        editNoticeIcon = (ImageView) header.findViewById(R.id.iv_edit_notice);
        liveNoticeView = (TextView) header.findViewById(R.id.tv_live_notice);
        // Returning true consumes the long press, so the short-click expand toggle does not also
        // fire. The notice dialog is opened with true, while the signature dialog passes false.
        liveNoticeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WordsCopyDialog.showWithColors(liveNoticeView, getFragmentManager(), getResources(), true, -1);
                return true;
            }
        });

        contributionLayout = (LinearLayout) header.findViewById(R.id.ll_user_space_contribution);
        contributionTitleView = (TextView) header.findViewById(R.id.tv_contribution_title);
        contributionImage01 = (FrescoThumbnailView) header.findViewById(R.id.iv_image01);
        contributionImage02 = (FrescoThumbnailView) header.findViewById(R.id.iv_image02);
        contributionImage03 = (FrescoThumbnailView) header.findViewById(R.id.iv_image03);

        managerLayout = (LinearLayout) header.findViewById(R.id.rl_manager);
        managerTitleView = (TextView) header.findViewById(R.id.tv_manager_title);

        detailLayout = (LinearLayout) header.findViewById(R.id.ll_user_space_detail);
        signatureLayout = (RelativeLayout) header.findViewById(R.id.rl_signature);
        signatureView = (TextView) header.findViewById(R.id.tv_live_signature);
        signatureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WordsCopyDialog.showWithColors(signatureView, getFragmentManager(), getResources(), false, -1);
                return true;
            }
        });
        editSignatureIcon = (ImageView) header.findViewById(R.id.iv_edit_signature);
        favouriteGamesLayout = (RelativeLayout) header.findViewById(R.id.rl_favourite_games);
        gameTagsLayout = (FlowLayout) header.findViewById(R.id.flowlayout_games);
        bubbleLayout = (RelativeLayout) header.findViewById(R.id.rl_user_space_bubble);
        bubbleView = (TextView) header.findViewById(R.id.tv_bubble);
        giftLayout = (RelativeLayout) header.findViewById(R.id.rl_user_space_gift);
        giftView = (TextView) header.findViewById(R.id.tv_gift);

        dynamicsLayout = (LinearLayout) header.findViewById(R.id.rl_live_dynamics);
        dynamicsTitleView = (TextView) header.findViewById(R.id.tv_dynamics_title);
        dynamicsMoreView = (TextView) header.findViewById(R.id.tv_dynamics_more);
        photoGallery = (PhotoGallery) header.findViewById(R.id.photo_gallery);
        // Gallery thumbnails are made non-clickable here. Tapping the dynamics block is handled by
        // the listeners set in setListener.
        photoGallery.setClickableItems(Boolean.valueOf(false));

        groupsTitleView = (TextView) header.findViewById(R.id.tv_groups_title);
        groupsMoreView = (TextView) header.findViewById(R.id.tv_groups_more);
        groupsLayout = (LinearLayout) header.findViewById(R.id.rl_live_groups);

        return header;
    }

    private void initFooter() {
        // Inflated against the list for its layout params and added as the list's footer.
        View footer = LayoutInflater.from(activity).inflate(R.layout.footer_user_space_bottom, recyclerView, false);
        recyclerView.addFooterView(footer);
    }

    /**
     * Sends every header click to onClick. The notice text's click listener is set in bindNotice
     * instead, each time the notice is bound.
     */
    private void setListener(View header) {
        editNoticeIcon.setOnClickListener(this);
        editSignatureIcon.setOnClickListener(this);
        dynamicsMoreView.setOnClickListener(this);
        groupsMoreView.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        contributionLayout.setOnClickListener(this);
        managerLayout.setOnClickListener(this);
        liveStatusView.setOnClickListener(this);

        header.findViewById(R.id.rl_live_dynamics).setOnClickListener(this);
        header.findViewById(R.id.ll_dynamics).setOnClickListener(this);
        header.findViewById(R.id.tv_dynamics_more).setOnClickListener(this);
        header.findViewById(R.id.rl_live_groups).setOnClickListener(this);
        header.findViewById(R.id.rl_his_group).setOnClickListener(this);
        header.findViewById(R.id.tv_groups_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Until a profile is loaded, every header tap is ignored, including the subscribe button.
        if (null == userInfo) {
            return;
        }
        switch (v.getId()) {
            case R.id.subscribe_btn:
                toggleSubscribe();
                break;
            case R.id.tv_live_status:
                // The same verified flag makes the badge clickable in bindLiveStatus. The item is
                // built with type "1", userKey as name, nickname as targetKey and a "_fromView"
                // extra of "22".
                if (null != userInfo && userInfo.verified) {
                    CategoryItem item = new CategoryItem();
                    item.type = "1";
                    item.name = userInfo.userKey;
                    item.targetKey = userInfo.nickname;
                    LoginHelper.openItem(activity, item, LoginHelper.buildJson(new Object[]{"_fromView", "22"}));
                }
                break;
            case R.id.iv_edit_notice:
                // Only the owner can edit. The current notice text, which is stored in signature,
                // is passed as the "announce" extra, and request code 11 is matched in
                // onActivityResult.
                if (isSelf) {
                    Intent intent = new Intent(getActivity(), AnnounceActivity.class);
                    intent.putExtra("announce", userInfo.signature);
                    startActivityForResult(intent, 11);
                    CommonUtils.applyActivityTransition(getActivity(), true, Gravity.END);
                }
                break;
            case R.id.tv_live_notice:
                // Flips between two ellipsized lines and no limit. bindNotice resets the view to
                // collapsed on every rebind.
                noticeCollapsed = !noticeCollapsed;
                if (noticeCollapsed) {
                    liveNoticeView.setMaxLines(2);
                } else {
                    liveNoticeView.setMaxLines(Integer.MAX_VALUE);
                }
                break;
            case R.id.ll_user_space_contribution:
                // Both room links are keyed by userInfo.nickname: contributions use the alternate
                // room opener and the manager block uses the regular one.
                Navigator.openRoomByRoomIdAlt(activity, userInfo.nickname);
                break;
            case R.id.rl_manager:
                Navigator.openRoomByRoomId(activity, userInfo.nickname);
                break;
            case R.id.iv_edit_signature:
                if (isSelf) {
                    // The signature block displays userInfo.birthday, so that is the value handed
                    // to the editor. A bus event of type 5 later writes the edited value back.
                    Navigator.openEditSignature(activity, userInfo.birthday);
                }
                break;
            case R.id.rl_live_dynamics:
            case R.id.ll_dynamics:
            case R.id.tv_dynamics_more:
                // The dynamics and groups screens are both keyed by userInfo.region, the same
                // value used for the ownership test.
                Navigator.openUserDynamics(activity, userInfo.region);
                break;
            case R.id.rl_live_groups:
            case R.id.rl_his_group:
            case R.id.tv_groups_more:
                Navigator.openHisGroups(activity, userInfo.region);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11, the notice editor, is handled.
        switch (requestCode) {
            case 11:
                // Runs whatever the result code is, so the keyboard is hidden even when editing
                // was cancelled.
                KeyboardUtil.hideKeyboard(getActivity());
                // The edited notice comes back as the intent's data URI
                // string and is stored in userInfo.signature. Only the notice block is rebound.
                if (resultCode == Activity.RESULT_OK) {
                    userInfo.signature = data.getData().toString();
                    bindNotice(userInfo);
                }
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Drops events once the fragment is finishing, so no view is rebound during teardown.
        if (this.isFinishing()) {
            return;
        }

        // Type 5 carries a new signature string, which is stored in birthday. Only the detail
        // block is rebound.
        if (event.type == 5) {
            if (event.data instanceof String && null != userInfo) {
                userInfo.birthday = (String) event.data;
                bindDetail(userInfo);
            }
        } else if (event.type == 6 || event.type == 7) {
            // Types 6 and 7 with true trigger an ownership re-check. This branch can only turn
            // isSelf from false to true.
            if (event.data instanceof Boolean && (boolean) event.data) {
                // Snapshot taken before the re-check, so a full re-render happens only when
                // ownership actually changed.
                boolean initIsSelf = isSelf;

                RoomInfo user = LoginManager.getInstance().getUser();
                // 判断当前用户是否为自己
                if (null != userInfo && null != user && String.valueOf(user.startTime).equals(userInfo.region)) {
                    isSelf = true;
                }

                // 重新渲染页面
                if (initIsSelf != isSelf) {
                    updateView(userInfo);
                }
            }
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(ContactRefreshEvent event) {
        if (this.isFinishing()) {
            return;
        }

        if (StringUtils.isEmpty(event.id)) {
            return;
        }

        if (null != userInfo && event.id.equals(userInfo.region)) {
            // Keeps the in-memory flag in step with the button, so the next toggleSubscribe sends
            // the correct request. The button uses state 2 for subscribed and state 0 for not
            // subscribed.
            userInfo.online = event.subscribed;
            if (event.subscribed) {
                setSubscribeState(2);
            } else {
                setSubscribeState(0);
            }
        }
    }

    /**
     * Re-reads the host's PlayerState after it has changed. Unlike onCreate, it recomputes isSelf
     * both ways and clears the group list before refilling it. If the chain is null, the old data
     * and views are left as they were.
     */
    public void refreshUserData() {
        if (this.isFinishing()) {
            return;
        }
        if (activity instanceof VideoPlayer) {
            roomData = ((VideoPlayer) activity).getPlayerState();
        } else if (activity instanceof Activity_MyRoom) {
            roomData = ((Activity_MyRoom) activity).getPlayerState();
        }

        if (null != roomData && null != roomData.getPlaySource() && null != roomData.getPlaySource().info) {
            userInfo = roomData.getPlaySource().info;

            RoomInfo user = LoginManager.getInstance().getUser();
            isSelf = null != user && String.valueOf(user.startTime).equals(userInfo.region);

            groupList.clear();
            if (!StringUtils.isEmpty(userInfo.devices)) {
                groupList.addAll(userInfo.devices);
            }
            updateView(userInfo);
        }
    }

    /**
     * The adapter exists only after createView, hence the null check.
     */
    public void notifyGroupsChanged() {
        if (null != groupAdapter) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders every block in a fixed order: header or live badge, notice, contributions, managers,
     * details, dynamics, groups. Each block decides its own visibility. The manager check reads
     * the field userInfo rather than the parameter, and every caller shown passes userInfo.
     */
    private void updateView(UserProfile user) {
        if (null == user) {
            return;
        }

        if (pageType == 2) {
            bindUserHeader(user);

            // The header variant gets 10dp of top padding, and turning off clipping lets rows
            // scroll through that padding. The live-badge variant resets the padding to zero.
            recyclerView.setPadding(0, DeviceUtils.dp2px(activity, 10.0F), 0, 0);
            recyclerView.setClipToPadding(false);
        } else if (pageType == 1) {
            bindLiveStatus(user);

            recyclerView.setPadding(0, 0, 0, 0);
        }
        bindNotice(user);

        if (pageType == 2) {
            // Contributions are hidden on the header variant and built for any other pageType.
            contributionLayout.setVisibility(View.GONE);
        } else {
            Spanny builder = new Spanny();
            builder.appendDrawable(activity, R.drawable.user_space_contribution, R.dimen.user_space_icon_size,
                    R.dimen.user_space_icon_size).append(" ").append(activity.getString(R.string
                    .user_space_contribution));
            contributionTitleView.setText(builder);
            List<String> people = user.friends;
            if (StringUtils.isEmpty(people)) {
                contributionLayout.setVisibility(View.GONE);
            } else {
                // 显示贡献榜
                contributionLayout.setVisibility(View.VISIBLE);
                // The views are listed in reverse and the list copy is also reversed, so
                // image01..03 show friends 1..3 in order. For example, friends [A,B,C] is reversed
                // to [C,B,A], giving image03=C, image02=B, image01=A. With [A,B], image01=A,
                // image02=B and image03 is hidden.
                FrescoThumbnailView[] tvs = new FrescoThumbnailView[] {contributionImage03, contributionImage02,
                        contributionImage01};
                // Reverses a copy so that user.friends keeps its original order for later renders.
                people = new ArrayList<>(people);
                Collections.reverse(people);
                for (int i = 0; i < tvs.length; i++) {
                    if (i < people.size()) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].loadImage(people.get(i), R.drawable.default_user_icon);
                    } else {
                        tvs[i].setVisibility(View.GONE);
                    }
                }
            }
        }

        // 显示房管
        if ((!StringUtils.isEmpty(userInfo.nickname)) && !"-1".equals(userInfo.nickname) && userInfo.rank == 1
                && isSelf && userInfo.lastLogin >= 1433088000000L) {
            // Shown only when the room name is present and not "-1", rank is 1, the viewer is the
            // owner, and lastLogin is at or above the fixed threshold. All five conditions must
            // hold.
            managerLayout.setVisibility(View.VISIBLE);
            Spanny builder = new Spanny();
            builder.appendDrawable(activity, R.drawable.user_space_manager, R.dimen.user_space_icon_size,
                    R.dimen.user_space_icon_size).append(" ").append(activity.getString(R.string.user_space_manager));
            managerTitleView.setText(builder);
        } else {
            managerLayout.setVisibility(View.GONE);
        }

        //显示个人资料
        bindDetail(user);

        // The owner always sees this block. Others see it only when updateAt is non-zero, and
        // updateAt is also the count shown in the "more" text.
        if (user.updateAt == 0 && !isSelf) {
            dynamicsLayout.setVisibility(View.GONE);
        } else {
            dynamicsLayout.setVisibility(View.VISIBLE);

            // title
            Spanny builder = new Spanny();
            int titleStringId = isSelf ? R.string.my_news : R.string.his_news;
            builder.appendDrawable(activity, R.drawable.user_space_dynamics, R.dimen.user_space_icon_size,
                    R.dimen.user_space_icon_size).append(" ").append(activity.getString(titleStringId));
            dynamicsTitleView.setText(builder);

            Spanny builder1 = new Spanny();
            builder1.append(activity.getString(R.string.user_space_dynamics, NumberFormatUtil.format(String.valueOf(user
                    .updateAt)))).appendDrawable(activity, R.drawable.red_more, R.dimen.dynamics_bottom_item, R
                    .dimen.dynamics_bottom_item);
            dynamicsMoreView.setText(builder1);

            //gallery
            List<TimelineItem> list = new ArrayList<>();
            // Each badge becomes a type-1 timeline item for the gallery. With no badges the
            // gallery gets an empty list, but the block stays visible.
            if (!StringUtils.isEmpty(user.badges)) {
                for (UserProfile.Reference item : user.badges) {
                    TimelineItem ti = new TimelineItem();
                    ti.url = item.url;
                    ti.title = item.title;
                    ti.type = 1;
                    list.add(ti);
                }
            }
            photoGallery.setItems(dynamicsLayout, list, activity.getResources().getDimensionPixelSize(R.dimen
                    .margin_10));
        }

        // Visibility follows score, which is also the displayed count. The rows themselves come
        // from groupList, which is filled separately from devices.
        if (user.score == 0) {
            groupsLayout.setVisibility(View.GONE);
        } else {
            groupsLayout.setVisibility(View.VISIBLE);
            // title
            int titleStringId = isSelf ? R.string.user_space_my_groups : R.string.user_space_his_groups;
            Spanny builder = new Spanny();
            builder.appendDrawable(activity, R.drawable.user_space_groups, R.dimen.user_space_icon_size,
                    R.dimen.user_space_icon_size).append(" ").append(activity.getString(titleStringId));
            groupsTitleView.setText(builder);

            Spanny builder1 = new Spanny();
            builder1.append(activity.getString(R.string.user_space_groups, NumberFormatUtil.format(String.valueOf(user
                    .score)))).appendDrawable(activity, R.drawable.red_more, R.dimen.dynamics_bottom_item, R
                    .dimen.dynamics_bottom_item);
            groupsMoreView.setText(builder1);

            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Header variant: fills the avatar, name, room, follower and subscription counts, professional
     * icon and subscribe button, and hides the live badge.
     */
    private void bindUserHeader(UserProfile user) {
        if (null == user) {
            return;
        }

        liveUserInfoLayout.setVisibility(View.VISIBLE);
        liveStatusView.setVisibility(View.GONE);

        int defAvatar = R.drawable.default_user_icon;
        int gender = R.drawable.user_man_big;
        // Only the exact string "female" switches both the avatar placeholder and the gender icon.
        // Any other value, including null, keeps the male defaults.
        if ("female".equals(user.gender)) {
            defAvatar = R.drawable.default_user_icon_f;
            gender = R.drawable.user_female_big;
        }
        // The avatar URL comes from user.phone, and the displayed name on the next lines comes
        // from userKey.
        avatarView.loadImage(user.phone, defAvatar);
        Spanny builder = new Spanny();
        builder.append(user.userKey).append(" ").appendIntrinsicDrawable(activity, gender);
        nicknameView.setText(builder);

        // 房间名 -- 如果房间名为 －1 或者为空都不显示房间名
        if (StringUtils.isEmpty(userInfo.nickname) || "-1".equals(userInfo.nickname)) {
            roomView.setVisibility(View.GONE);
        } else {
            Spanny builder1 = new Spanny();
            roomView.setVisibility(View.VISIBLE);
            builder1.appendIntrinsicDrawable(activity, R.drawable.userpage_room).append(" ").append(userInfo.nickname);
            roomView.setText(builder1);
        }

        // 粉丝数、订阅数
        Spanny builder2 = new Spanny();
        // Builds a single line in the form "followers N  |  subscribe M": labels in gray, bio and
        // createdAt values in yellow, and the separator in its own color.
        int titleColor = activity.getResources().getColor(R.color.kas_gray);
        int valueColor = activity.getResources().getColor(R.color.kas_yellow);
        int lineColor = activity.getResources().getColor(R.color.room_detail_vertical_small_line);
        builder2.appendSpan(activity.getString(R.string.follower_title), new ForegroundColorSpan(titleColor)).append(" ")
                .appendSpan(NumberFormatUtil.format(user.bio), new ForegroundColorSpan(valueColor)).appendSpan("  |  ", new
                        ForegroundColorSpan(lineColor)).appendSpan(activity.getString(R.string.str_subscribe_btn), new
                        ForegroundColorSpan(titleColor)).append(" ").appendSpan(NumberFormatUtil.format(String.valueOf
                (user.createdAt)), new ForegroundColorSpan(valueColor));
        contentView.setText(builder2);

        // The professional icon shows for rank 1, the same rank the manager block requires.
        professionalIcon.setVisibility(user.rank == 1 ? View.VISIBLE : View.GONE);

        // 关注按钮
        if (user.online) {
            setSubscribeState(2);
        } else {
            setSubscribeState(0);
        }
    }

    /**
     * The only writer of the button state: 2 means subscribed and 0 means not subscribed.
     */
    private void setSubscribeState(int state) {
        subscribeButton.setState(state);
    }

    /**
     * Badge variant with three outcomes. Verified gets a clickable white live badge. Otherwise a
     * non-empty location gets a non-clickable gray badge showing that location. With neither, the
     * badge is hidden.
     */
    private void bindLiveStatus(UserProfile user) {
        if (null == user) {
            return;
        }

        liveUserInfoLayout.setVisibility(View.GONE);
        liveStatusView.setVisibility(View.VISIBLE);

        if (user.verified) {
            // Clickability matches onClick, which acts on the badge only for verified users.
            liveStatusView.setClickable(true);
            liveStatusView.setBackgroundResource(R.drawable.user_space_live_bg);
            Spanny builder = new Spanny();
            builder.appendDrawable(activity, R.drawable.live_white, R.dimen.room_live_icon_width, R.dimen
                    .room_live_icon_height).append(" ").appendSpan(activity.getString(R.string.user_space_live),
                    new ForegroundColorSpan(activity.getResources().getColor(R.color.white)));
            liveStatusView.setText(builder);
        } else if (!StringUtils.isEmpty(user.location)) {
            liveStatusView.setClickable(false);
            liveStatusView.setBackgroundResource(R.drawable.home_footer_bg);
            Spanny builder = new Spanny();
            builder.appendDrawable(activity, R.drawable.live_gray, R.dimen.room_live_icon_width, R
                    .dimen.room_live_icon_height).append(" ").appendSpan(user.location, new ForegroundColorSpan
                    (activity.getResources().getColor(R.color.kas_gray)));
            liveStatusView.setText(builder);
        } else {
            // 隐藏 liveStatusLayout
            liveStatusView.setVisibility(View.GONE);
        }
    }

    // 主播公告
    private void bindNotice(UserProfile user) {
        if (null == user) {
            return;
        }

        // The notice text is kept in user.signature, not in a separate notice field.
        Spanny builder = new Spanny();
        builder.appendDrawable(activity, R.drawable.user_space_live_notice, R.dimen.user_space_icon_size, R
                .dimen.user_space_icon_size).append(" ").append(activity.getString(R.string
                .user_space_live_notice));
        liveNoticeTitleView.setText(builder);

        // Every rebind collapses the notice to two ellipsized lines and resets the flag, so the
        // next tap expands it, even right after an edit.
        liveNoticeView.setMaxLines(2);
        liveNoticeView.setEllipsize(TextUtils.TruncateAt.END);
        noticeCollapsed = true;
        liveNoticeView.setOnClickListener(this);

        // For the owner, visibility depends on the room name and an empty notice falls back to a
        // default text. For others, it depends only on whether a notice exists.
        if (isSelf) {
            // 如果是自己（主播），则如果房间名为空或者－1，则不显示最上方的这个模块
            if (StringUtils.isEmpty(user.nickname) || "-1".equals(user.nickname)) {
                liveNoticeLayout.setVisibility(View.GONE);
            } else {
                liveNoticeLayout.setVisibility(View.VISIBLE);
                editNoticeIcon.setVisibility(View.VISIBLE);
                String signature = (StringUtils.isEmpty(user.signature)) ? activity.getString(R.string
                        .room_notice_def) : user.signature;
                liveNoticeView.setText(signature);
            }
        } else {
            // 如果是他人（粉丝），则如果公告为空,则直接隐藏最上方的这个模块,否则显示这个模块
            if (StringUtils.isEmpty(user.signature)) {
                liveNoticeLayout.setVisibility(View.GONE);
            } else {
                liveNoticeLayout.setVisibility(View.VISIBLE);
                editNoticeIcon.setVisibility(View.GONE);
                liveNoticeView.setText(user.signature);
            }
        }
    }

    // 个人资料
    private void bindDetail(UserProfile user) {
        if (null == user) {
            return;
        }

        // 如果 是主播或者签名、游戏、泡泡、礼物有一个有显示，则显示
        if (isSelf || !(StringUtils.isEmpty(userInfo.birthday) && StringUtils.isEmpty(userInfo.albums) && userInfo
                .lastSeen == 0 && userInfo.expireAt == 0)) {

            // For example, a non-owner whose birthday is empty, albums empty and lastSeen 0 but
            // expireAt 5 still gets this block, showing only the gift row.
            detailLayout.setVisibility(View.VISIBLE);

            //显示签名布局
            if (isSelf) {
                // The signature row shows birthday. The owner always gets it with an edit icon and
                // a default text when empty, while others see it only when it is non-empty.
                signatureLayout.setVisibility(View.VISIBLE);
                editSignatureIcon.setVisibility(View.VISIBLE);
                String signature = (StringUtils.isEmpty(user.birthday)) ? activity.getString(R.string
                        .profile_default_autograph) : user.birthday;
                signatureView.setText(signature);
            } else if (!StringUtils.isEmpty(userInfo.birthday)) {
                signatureLayout.setVisibility(View.VISIBLE);
                editSignatureIcon.setVisibility(View.GONE);
                signatureView.setText(user.birthday);
            } else {
                signatureLayout.setVisibility(View.GONE);
            }

            // 喜欢的游戏
            if (StringUtils.isEmpty(user.albums)) {
                favouriteGamesLayout.setVisibility(View.GONE);
            } else {
                favouriteGamesLayout.setVisibility(View.VISIBLE);
                // Cleared first because this block is rebound after signature edits, and otherwise
                // the game tags would be added twice.
                gameTagsLayout.removeAllViews();

                for (UserProfile.Tip tip : user.albums) {
                    View v = LayoutInflater.from(activity).inflate(R.layout.user_space_game_tag, gameTagsLayout,
                            false);
                    TextView gameTagTv = (TextView) v.findViewById(R.id.tv_tag);
                    // The tag view shows tip.link as its text and stores tip.text as its tag, and
                    // the click handler opens a game with that tag.
                    gameTagTv.setText(tip.link);
                    gameTagTv.setTag(tip.text);
                    gameTagsLayout.addView(v);

                    gameTagTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object tag = v.getTag();
                            // The instanceof check skips taps on tags whose stored value is null.
                            if (tag instanceof String) {
                                String url = (String) tag;
                                Navigator.openGame(activity, url);
                            }
                        }
                    });
                }
            }

            // One black color is used for both the bubble row, lastSeen plus its unit, and the
            // gift row, expireAt plus a coin icon. Each row hides when its value is 0.
            int valueColor = activity.getResources().getColor(R.color.kas_black);
            // 泡泡
            if (userInfo.lastSeen == 0) {
                bubbleLayout.setVisibility(View.GONE);
            } else {
                bubbleLayout.setVisibility(View.VISIBLE);
                Spanny builder = new Spanny();
                builder.appendSpan(NumberFormatUtil.format(String.valueOf(user.lastSeen)), new ForegroundColorSpan
                        (valueColor)).appendSpan(activity.getString(R.string.user_space_bubble_unit), new
                        ForegroundColorSpan(valueColor));
                bubbleView.setText(builder);
            }

            // 礼物
            if (userInfo.expireAt == 0) {
                giftLayout.setVisibility(View.GONE);
            } else {
                giftLayout.setVisibility(View.VISIBLE);
                Spanny builder = new Spanny();
                builder.appendSpan(NumberFormatUtil.format(String.valueOf(user.expireAt)), new ForegroundColorSpan(valueColor))
                        .appendIntrinsicDrawable(activity, R.drawable.money_small_icon);
                giftView.setText(builder);
            }
        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 订阅／取消订阅
     */
    public void toggleSubscribe() {
        if (null != userInfo) {
            // Captures the state from before the request, so both callbacks report the intended
            // direction even though online is flipped on success.
            final boolean isSubscribe = userInfo.online;
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject json) {
                    if (isFinishing()) {
                        return;
                    }
                    // A null response is sent down the failure path with code -1 and an empty
                    // message, which becomes the default failure toast.
                    if (null == json) {
                        onFailure(-1, "");
                        return;
                    }
                    int code = json.optInt("code", -1);
                    String msg = json.optString("message", "");
                    if (code == 0) {
                        // The flag passed is the new state. For example, if the user was
                        // subscribed, false is passed and the unsubscribe success toast shows.
                        showSubscribeResult(!isSubscribe, true, -1, null);
                        userInfo.online = !userInfo.online;
                        if (userInfo.online) {
                            setSubscribeState(2);
                        } else
                            setSubscribeState(0);
                        // Broadcast so that other screens update. This fragment also receives it
                        // in onRefreshSubscribeEvent and sets the same state again.
                        RxBusHelper.post2(new ContactRefreshEvent(userInfo.region, userInfo.online));
                    } else {
                        // A response with a non-zero code goes through the same failure reporting
                        // as a failed request, carrying the server's code and message.
                        onFailure(code, msg);
                    }
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    if (isFinishing()) {
                        return;
                    }
                    showSubscribeResult(!isSubscribe, false, code, errorMessage);
                }

                @Override
                public void onStart() {

                }
            };
            // The current state picks the call: unsubscribe when subscribed, subscribe otherwise.
            // Both calls target userInfo.region.
            if (isSubscribe) {
                ApiClient.getInstance().unsubscribe(callback, null, userInfo.region, null);
            } else {
                ApiClient.getInstance().subscribe(callback, null, userInfo.region, null);
            }
        }
    }

    /**
     * Checks in order: success shows a toast for the direction taken, a 401 code opens the login
     * prompt with no toast, and any other failure shows the server message or the default failure
     * text when it is empty.
     */
    public void showSubscribeResult(boolean isSubscribe, boolean success, int errCode, String errorMessage) {
        if (success) {
            if (isSubscribe) {
                ToastUtils.show(activity, R.string.subscribe_success);
            } else {
                ToastUtils.show(activity, R.string.unsubscribe_success);
            }
            return;
        }
        if (401 == errCode) {
            LoginHelper.showLogin(activity, null);
            return;
        }

        if (StringUtils.isEmpty(errorMessage)) {
            errorMessage = activity.getString(R.string.subscribe_failed);
        }
        ToastUtils.show(activity, errorMessage);
    }
}
