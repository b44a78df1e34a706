/*
 * Builds the profile page of a room's creator inside a collapsing header with a tabbed pager.
 * After the views exist, initData reads the room from the hosting VideoPlayer and decides whether
 * the viewer owns it. It then picks the list of tab types and runs findViews, bindListeners,
 * setupViewPager and updateHeader in that order. The header, like button and tabs are all drawn
 * from the shared roomInfo and isOwner. Later bus events write new tags, images, nickname, gender
 * or signature back into roomInfo before redrawing that part, and handleKeyEvent gives the host a
 * way to route the back key here first.
 */
package com.jalvebex.miroro.player;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.base.bus.events.ShowEditBarEvent;
import com.jalvebex.miroro.base.bus.events.ShowHisNewsDetailMenuEvent;
import com.jalvebex.miroro.base.bus.events.UpdateRoomInfoEvent;
import com.jalvebex.miroro.constants.ImageInfo;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.constants.RoomInfo;
import tv.miroro.hades.model.ShareInfo;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.player.ui.View_Contribute;
import com.jalvebex.miroro.player.ui.View_Contribute_;
import com.jalvebex.miroro.player.ui.View_Fans;
import com.jalvebex.miroro.player.ui.View_Fans_;
import com.jalvebex.miroro.player.ui.View_Manage;
import com.jalvebex.miroro.player.ui.View_Manage_;
import com.jalvebex.miroro.player.ui.View_RoomDetail_Simple;
import com.jalvebex.miroro.player.ui.View_RoomDetail_Simple_;
import com.jalvebex.miroro.ui.Activity_Common;
import com.jalvebex.miroro.ui.View_Base;
import com.jalvebex.miroro.ui.View_H5;
import com.jalvebex.miroro.ui.View_H5_;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.constants.NoDoubleClickListener;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.widget.editbar.EditBar;
import com.jalvebex.miroro.widget.gridphoto.RecyclerGridPhoto;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.menu.HisNewsDetailMenuView;
import com.jalvebex.miroro.widget.menu.KasBaseMenuView;
import com.jalvebex.miroro.widget.parallax.ParallaxSupportView;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.ui.EditDynamicActivity;
import tv.miroro.record.ui.VideoUploadActivity;

/**
 * 房间详情页．直播详情页、主播个人主页
 *
 */
@EFragment
public class VideoPlayer_UserPage extends View_Base implements AppBarLayout.OnOffsetChangedListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Inflated in onCreateView; findViews and the listener setup look up every child through it,
     * so none of them can run before onCreateView has returned.
     */
    private View rootView;

    private ImageView shareIcon;
    private ImageView detailIcon;
    /**
     * Its vertical offset drives onOffsetChanged, which fades headerLayout out and titleView in as
     * the bar collapses.
     */
    private AppBarLayout appBar;
    /**
     * Collapsed-bar title; it gets roomInfo.creator when that is not empty and starts fully
     * transparent only through updateScrollAlpha.
     */
    private TextView titleView;

    private RelativeLayout headerLayout;
    /**
     * Shows either one image or a rotating list; with a list it calls swapListener on each swap so
     * the avatar can follow the background.
     */
    private ParallaxSupportView headerPicture;
    /**
     * Front avatar. It and secondAvatarView are stacked and cross-faded by swapListener, which
     * leaves one of them visible after each swap; updateHeader starts with this one visible.
     */
    private FrescoThumbnailView avatarView;
    /**
     * Back avatar for the cross-fade. onMessageEvent loads a new image into whichever of the two
     * is currently visible.
     */
    private FrescoThumbnailView secondAvatarView;
    private ImageView levelIcon;
    private ImageView editAvatarIcon;
    private TextView nicknameView;
    private TextView userInfoView;
    private TextView autographView;
    /**
     * Holds one inflated chip per tag; updateTags empties it before refilling, so repeated calls
     * never stack chips.
     */
    private LinearLayout tagsLayout;

    /**
     * Row holding the gift and live-time stats; hidden when neither roomInfo.giftCount nor
     * roomInfo.liveTime is positive.
     */
    private LinearLayout headerBottomLayout;
    private TextView leftStatView;
    private TextView rightStatView;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Visitor-only bar with like and message buttons; when it is shown, viewPager gets an equal
     * bottom padding so the bar does not cover the last rows.
     */
    private RelativeLayout bottomButtonLayout;
    private RelativeLayout likeButton;
    private TextView likeTextView;
    /**
     * Takes the place of likeTextView while a subscribe or unsubscribe request is running.
     */
    private ProgressBar likeProgressBar;
    private TextView sendMessageView;
    private TextView shareView;

    /**
     * Floating menu with upload and edit buttons inside rl_menu; rl_menu is visible only to the
     * owner and only on the detail tab.
     */
    private FloatingActionsMenu actionsMenu;

    public HisNewsDetailMenuView hisNewsDetailMenuView;
    /**
     * Dim layer behind hisNewsDetailMenuView; shown by showHisNewsDetailMenu and hidden again by
     * the menu's onHidden callback.
     */
    private RelativeLayout hisNewsDetailLayout;

    private RelativeLayout editBarLayout;
    private EditBar editBar;
    /**
     * Set in findViews to screen height minus the thumbnail height minus the status bar, then
     * passed to showMenu as the menu's offset.
     */
    private int menuOffset;//帖子详情高度

    /**
     * "-1" means no user given. initData replaces it with roomInfo.creatorUid when it is "-1" or rejected
     * by KasUtil.q.
     */
    @FragmentArg
    public String userId = "-1";//页面对象ID
    /**
     * Taken from the host's PlayInfo. It stays null when the host is not a VideoPlayer or has no
     * room; then updateHeader draws nothing and getItem returns null for every page.
     */
    private RoomInfo roomInfo;//用户所在的房间
    /**
     * Set once in initData and never reset; every owner-only view, click and bus event checks it.
     */
    private boolean isOwner = false;//查看的是不是自己的页面
    /**
     * Its source string is appended to login extras and sent as fromPage with subscribe requests.
     */
    protected PlayInfo playInfo = null;

    /**
     * Tab fragments are built lazily by getItem and cached here, so the adapter hands back the
     * same instance each time; each stays null until the pager first asks for its page.
     */
    private View_RoomDetail_Simple roomDetailFragment = null;
    private View_Manage manageFragment = null;
    private View_Fans fansFragment = null;
    private View_Fans followeeFragment = null;
    private View_Contribute contributeFragment = null;
    private View_H5 h5Fragment = null;
    /**
     * Set in the request's onStart and cleared on success or failure; onClick ignores like taps
     * while it is true, so only one request runs at a time.
     */
    private boolean isLikeInProgress = false;
    /**
     * One entry per tab in display order: 0 detail, 1 fans, 2 followees, 3 View_Contribute, 4
     * manage, 6 activity web page. Position i of the pager always means pageTypes.get(i).
     */
    private ArrayList<Integer> pageTypes = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        BusProvider.register(this);
    }

    /**
     * Empties and drops the tab list, then unregisters from the bus, mirroring the registration
     * made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageTypes != null)
        {
            pageTypes.clear();
            pageTypes = null;
        }
        BusProvider.unregister(this);
    }

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videoplayer_root_view_userpage, container, false);
        return rootView;
    }

    /**
     * Runs after AndroidAnnotations has set up the fragment. initData is skipped when the app is
     * not initialized or the activity is finishing, and in that case every view field stays null.
     */
    @AfterViews
    public void onAfterViews() {
        if (MiroRoTVApp.mbInited && activity != null && !activity.isFinishing()) {
            initData();
        }
    }

    /**
     * Steps run in a fixed order: resolve roomInfo and isOwner, fill pageTypes, then wire the
     * views. setupViewPager sizes the pager from pageTypes, so the list must be complete before it
     * runs.
     */
    private void initData() {
        if (activity instanceof VideoPlayer) {
            playInfo = ((VideoPlayer) activity).getPlayInfo();
        }
        if (playInfo != null && playInfo.getRoomInfo() != null) {
            roomInfo = playInfo.getRoomInfo();
        }
        //可能是自己的房间，判断一下房间主
        MyUserInfo info = LoginManager.getInstance().getUserInfo();
        // Owner status needs both a room and a logged-in user whose h, as a string, equals
        // roomInfo.creatorUid.
        if (roomInfo != null && info != null && String.valueOf(info.uid).equals(roomInfo.creatorUid)) {
            isOwner = true;
        }

        // Both flags stay false when roomInfo is null, which sends control to the three-tab branch
        // below.
        boolean hasRoom = false;
        boolean hasActivity = false;
        if (roomInfo != null) {
            // A room counts only when roomInfo.roomId passes KasUtil.q and is not "-1". updateHeader
            // repeats the same test for the room number.
            hasRoom = !KasUtil.isEmpty(roomInfo.roomId) && !roomInfo.roomId.equals("-1");
            // A missing page user falls back to the room creator, so the detail and fan-list
            // fragments get a real id.
            if (KasUtil.isEmpty(userId) || userId.equals("-1")) {
                userId = roomInfo.creatorUid;
            }
            hasActivity = !KasUtil.isEmpty(roomInfo.activityUrl);
        }
        // Owner with a room, for example with an activity URL: pageTypes becomes [0, 1, 2, 3, 6,
        // 4], six tabs with manage always last.
        if (isOwner && hasRoom) {//自己
            pageTypes.add(0);//详情
            pageTypes.add(1);//我的粉丝
            pageTypes.add(2);//我的关注
            pageTypes.add(3);//贡献日榜
            if (hasActivity) {
                pageTypes.add(6);//活动
            }
            pageTypes.add(4);//最后是管理
        } else if (hasRoom) {//不是自己，但是有房间
            pageTypes.add(0);
            pageTypes.add(1);
            pageTypes.add(2);
            pageTypes.add(3);
            if (hasActivity) {//活动
                pageTypes.add(6);
            }
        } else {//不是自己，并且没有房间
            // Reached with no room, including an owner without a room, giving just [0, 1, 2].
            pageTypes.add(0);
            pageTypes.add(1);
            pageTypes.add(2);
        }

        // findViews must come first because bindListeners and setupViewPager use the fields it
        // fills. updateHeader then reads the finished views, and the host is told to refresh last.
        findViews();
        bindListeners();
        setupViewPager();

        updateHeader();
        notifyHostUpdate();
    }

    /**
     * Looks up every view field and computes menuOffset from the screen size.
     */
    private void findViews() {
        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        titleView = (TextView) rootView.findViewById(R.id.tittle_name);

        shareIcon = (ImageView) rootView.findViewById(R.id.share_icon);
        detailIcon = (ImageView) rootView.findViewById(R.id.detail_icon);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_userpage_header);
        headerPicture = (ParallaxSupportView) rootView.findViewById(R.id.header_picture);
        avatarView = (FrescoThumbnailView) rootView.findViewById(R.id.iv_userpage_avatar);
        secondAvatarView = (FrescoThumbnailView) rootView.findViewById(R.id.iv_userpage_avatar2);
        levelIcon = (ImageView) rootView.findViewById(R.id.iv_userpage_level);
        editAvatarIcon = (ImageView) rootView.findViewById(R.id.iv_userpage_edit_avatar);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_userpage_nickname);
        userInfoView = (TextView) rootView.findViewById(R.id.tv_user_info);
        autographView = (TextView) rootView.findViewById(R.id.tv_userpage_autograph);
        tagsLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_tags);

        headerBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_userpage_header_bottom);
        leftStatView = (TextView) rootView.findViewById(R.id.tv_userpage_left);
        rightStatView = (TextView) rootView.findViewById(R.id.tv_userpage_right);

        actionsMenu = (FloatingActionsMenu) rootView.findViewById(R.id.menu_enter);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        bottomButtonLayout = (RelativeLayout) rootView.findViewById(R.id.rl_userpage_bottom_button);
        likeButton = (RelativeLayout) rootView.findViewById(R.id.like_button);
        likeTextView = (TextView) rootView.findViewById(R.id.tv_like_button);
        likeProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_like_button);
        sendMessageView = (TextView) rootView.findViewById(R.id.tv_userpage_send_message);
        shareView = (TextView) rootView.findViewById(R.id.tv_userpage_share);

        editBarLayout = (RelativeLayout) rootView.findViewById(R.id.rlEditBar);
        editBar = (EditBar) rootView.findViewById(R.id.fullEditBar);

        hisNewsDetailLayout = (RelativeLayout) rootView.findViewById(R.id.rlHisNewsDetail);
        hisNewsDetailMenuView = (HisNewsDetailMenuView) rootView.findViewById(R.id.rlHisNewsDetailMenuView);
        // Pairs with showHisNewsDetailMenu: that method shows the dim layer, and hiding the menu
        // hides the layer here.
        hisNewsDetailMenuView.setVisibilityListener(new KasBaseMenuView.VisibilityListener() {
            @Override
            public void onHidden() {
                hisNewsDetailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onShown() {

            }
        });
        // Looked up in the activity's layout rather than rootView, since the expanded photo pager
        // lives in the host; handleKeyEvent closes it on back.
        photoPager = (PhotoViewPager) activity.findViewById(R.id.expanded_image);

        Point point = KasUtil.getScreenSize(activity);
        // Using the smaller screen side gives the same thumbnail width in portrait and landscape.
        int s = Math.min(point.x, point.y);
        // Multiplying before dividing keeps integer precision; dividing the two resource integers
        // first would round the ratio down.
        menuOffset = s * activity.getResources().getInteger(R.integer.h_thumb_height_def) / activity.getResources().getInteger(R.integer.h_menu_width_def);
        // For a 1080 by 1920 screen, a thumbnail height of 608 and a 72 pixel status bar, this
        // gives 1920 - 608 - 72 = 1240.
        menuOffset = KasUtil.getScreenSize(activity).y - menuOffset - getStatusBarHeight();
    }

    /**
     * Share actions use NoDoubleClickListener, and most other clickable views go to onClick, which
     * switches on the view id.
     */
    private void bindListeners() {
        appBar.addOnOffsetChangedListener(this);

        shareIcon.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                shareProfile();
            }
        });
        detailIcon.setOnClickListener(this);
        rootView.findViewById(R.id.back_icon).setOnClickListener(this);

        avatarView.setOnClickListener(this);
        secondAvatarView.setOnClickListener(this);
        editAvatarIcon.setOnClickListener(this);
        autographView.setOnClickListener(this);
        tagsLayout.setOnClickListener(this);

        likeTextView.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        sendMessageView.setOnClickListener(this);
        shareView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                shareProfile();
            }
        });

        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the area behind the expanded menu; onMenuCollapsed clears the background
                // with resource 0.
                rootView.findViewById(R.id.rl_menu).setBackgroundResource(R.drawable.mask);
            }

            @Override
            public void onMenuCollapsed() {
                rootView.findViewById(R.id.rl_menu).setBackgroundResource(0);
            }
        });
        // Any touch on the menu area collapses an expanded menu. Returning false lets the touch
        // keep going to the views underneath.
        rootView.findViewById(R.id.rl_menu).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                return false;
            }
        });
        rootView.findViewById(R.id.btn_upload_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                Intent intent = new Intent(getActivity(), VideoUploadActivity.class);
                startActivity(intent);
            }
        });
        // Request code 12 comes back through onActivityResult, which forwards it to
        // roomDetailFragment.
        rootView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                Intent intent = new Intent(getActivity(), EditDynamicActivity.class);
                startActivityForResult(intent,12);
                KasUtil.onActivityFinish(getActivity(), true);
            }
        });
    }

    /**
     * The offscreen limit equals the tab count, so every tab fragment stays alive once created.
     * The tab strip forwards page changes to this class's onPageSelected.
     */
    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(pageTypes.size());
        tabStrip.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.userpage_tab_text_size));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);

        // Initial menu visibility matches the detail tab, which is selected next; onPageSelected
        // keeps it in step on later tab changes.
        if (isOwner) {
            rootView.findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rl_menu).setVisibility(View.GONE);
        }
        tabStrip.selectTab(0);
    }

    /**
     * Redraws the whole header from roomInfo and does nothing when roomInfo is null. It sets the
     * title, buttons, avatar, nickname, info line, signature, tags, stats row and like state.
     */
    private void updateHeader() {
        if (roomInfo != null) {
            if (!TextUtils.isEmpty(roomInfo.creator)) {
                titleView.setText(roomInfo.creator);
            }

            // The owner gets the detail icon and a share button, and a visitor gets the message
            // button instead.
            if (isOwner) {//房主
                detailIcon.setVisibility(View.VISIBLE);
                sendMessageView.setVisibility(View.GONE);
                shareView.setVisibility(View.VISIBLE);
            } else {
                detailIcon.setVisibility(View.GONE);
                sendMessageView.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.GONE);
            }

            // Same test as shareProfile, so the icon is shown only when sharing can go ahead.
            if (roomInfo.shareInfo != null && !TextUtils.isEmpty(roomInfo.shareInfo.mTitle)) {
                shareIcon.setVisibility(View.VISIBLE);
            } else {//如果分享文案无效，不显示分享
                shareIcon.setVisibility(View.GONE);
            }

            String strImg = roomInfo.avatar;
            // With more than one background image the header rotates through the list and the
            // avatar starts on the first one. Otherwise the single URL roomInfo.avatar is used for
            // both.
            if (roomInfo.images != null && roomInfo.images.size() > 1) {
                headerPicture.setImages(roomInfo.images, swapListener);
                strImg = roomInfo.images.get(0).avatar;
            } else {
                headerPicture.setImage(strImg);
            }
            avatarView.setVisibility(View.VISIBLE);
            secondAvatarView.setVisibility(View.GONE);
            avatarView.loadImage(strImg, KasUtil.getThumbnailUrl(strImg), R.drawable.game_default_header_icon);

            // Only the value 1 shows the level icon; any other value hides it.
            if (roomInfo.verified == 1) {
                levelIcon.setVisibility(View.VISIBLE);
            } else {
                levelIcon.setVisibility(View.GONE);
            }
            if (isOwner) {
                editAvatarIcon.setVisibility(View.VISIBLE);
            } else {
                editAvatarIcon.setVisibility(View.GONE);
            }

            // Only the exact string "female" picks the female icon; null or any other value keeps
            // the male one.
            int resId = R.drawable.user_man_big;
            if (roomInfo.gender != null && roomInfo.gender.equals("female")) {
                resId = R.drawable.user_female_big;
            }
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, resId), null);
            nicknameView.setCompoundDrawablePadding(activity.getResources().getDimensionPixelSize(R.dimen.subc_clist_spac_h_tittle));
            nicknameView.setText(roomInfo.creator);
            // Builds the info line, for example a room icon, "12345" and four spaces, then the
            // profile_id string formatted with creatorUid. Without a valid room id only the
            // profile part appears.
            Spanny spanny = new Spanny();
            if (!KasUtil.isEmpty(roomInfo.roomId) && !roomInfo.roomId.equals("-1")) {
                //房间号
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.userpage_room);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    spanny.appendImageSpan("", new VerticalImageSpan(drawable)).append(" ");
                }
                spanny.append(roomInfo.roomId).append("    ");
            }
            spanny.append(activity.getString(R.string.profile_id, roomInfo.creatorUid));
            userInfoView.setText(spanny);

            updateAutograph(roomInfo.intro);
            updateTags(roomInfo.tags);

            // Live state is taken from roomInfo.liveId. Only then does the living layout get a click
            // handler and the clock icon get dropped.
            boolean isLiving = !KasUtil.isEmpty(roomInfo.liveId);
            // Left stat: gift icon, a pink label, then the formatted gift count in yellow.
            Spanny spanLeft = new Spanny();
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.userpage_gift);
            if (drawable != null) {
                drawable.setBounds(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.danmu_head_icon), activity.getResources().getDimensionPixelSize(R.dimen.danmu_head_icon));
                spanLeft.appendImageSpan("", new VerticalImageSpan(drawable));
                spanLeft.append(" ");
            }
            spanLeft.appendSpan(getString(R.string.userpage_sendgift_01), new ForegroundColorSpan(Color.parseColor("#ff4085")));
            spanLeft.appendSpan(KasUtil.formatCount(String.valueOf(roomInfo.giftCount)), new ForegroundColorSpan(Color.parseColor("#fff94d")));
            Spanny spanRight = new Spanny();

            // The clock icon is left out while live, because the living layout shows an animated
            // icon instead.
            if (!isLiving) {
                drawable = ContextCompat.getDrawable(activity, R.drawable.userpage_time);
                if (drawable != null) {
                    drawable.setBounds(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.danmu_head_icon), activity.getResources().getDimensionPixelSize(R.dimen.danmu_head_icon));
                    spanRight.appendImageSpan("", new VerticalImageSpan(drawable));
                    spanRight.append(" ");
                }
            }
            spanRight.appendSpan(roomInfo.liveTimeText, new ForegroundColorSpan(Color.parseColor("#fff94d")));

            // Gets a click handler only while live; tapping it opens the room through
            // LoginHelper.open with the room id and content.
            final View currentLivingLayout = rootView.findViewById(R.id.ll_userpage_right_living);
            if (isLiving) {
                currentLivingLayout.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        JSONObject obj = KasUtil.buildJson(new Object[]{
                                "_fromView", "22"
                        });
                        LoginHelper.open(activity, "1", roomInfo.roomId, roomInfo.content, obj);
                    }
                });
            }
            final TextView livingCountView = (TextView) currentLivingLayout.findViewById(R.id.tv_userpage_right_living);
            final FrescoThumbnailView livingAvatarView = (FrescoThumbnailView) currentLivingLayout.findViewById(R.id.iv_right2);
            // Four cases. With gifts and live time, the gifts go left and the time goes right, or
            // into the living layout when live. With gifts only, just the left stat shows. With
            // live time only, the time moves into leftStatView, or into the living layout when
            // live. Otherwise the row is hidden.
            if (roomInfo.giftCount > 0 && roomInfo.liveTime > 0) {
                headerBottomLayout.setVisibility(View.VISIBLE);
                leftStatView.setVisibility(View.VISIBLE);
                rightStatView.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                leftStatView.setText(spanLeft);
                currentLivingLayout.setVisibility(isLiving ? View.VISIBLE : View.GONE);
                if (isLiving) {
                    livingCountView.setText(spanRight);
                    livingAvatarView.setAnimated(true);
                    livingAvatarView.loadImage(null, R.drawable.userpage_time_living);
                } else {
                    rightStatView.setText(spanRight);
                }
            } else if (roomInfo.giftCount > 0 && roomInfo.liveTime <= 0) {
                headerBottomLayout.setVisibility(View.VISIBLE);
                leftStatView.setVisibility(View.VISIBLE);
                rightStatView.setVisibility(View.GONE);
                leftStatView.setText(spanLeft);
                currentLivingLayout.setVisibility(View.GONE);
            } else if (roomInfo.giftCount <= 0 && roomInfo.liveTime > 0) {
                headerBottomLayout.setVisibility(View.VISIBLE);
                leftStatView.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                rightStatView.setVisibility(View.GONE);
                currentLivingLayout.setVisibility(isLiving ? View.VISIBLE : View.GONE);
                livingCountView.setText(spanRight);
                if (isLiving) {
                    livingCountView.setText(spanRight);
                    livingAvatarView.setAnimated(true);
                    livingAvatarView.loadImage(null, R.drawable.userpage_time_living);
                } else {
                    leftStatView.setText(spanRight);
                }
            } else {
                headerBottomLayout.setVisibility(View.GONE);
            }

            // Owners have no bottom bar, so the pager padding is reset to zero; visitors get
            // padding equal to the bar height.
            if (isOwner) {
                bottomButtonLayout.setVisibility(View.GONE);
                viewPager.setPadding(0, 0, 0, 0);
            } else {
                bottomButtonLayout.setVisibility(View.VISIBLE);
                viewPager.setPadding(0, 0, 0, activity.getResources().getDimensionPixelSize(R.dimen.userpage_bottom_height));
            }

            setLikeState(roomInfo.subscribed);

            // Message and share labels get their icons drawn at the userpage_bottom_share size.
            Spanny spanny1 = new Spanny();
            spanny1.appendDrawable(activity, R.drawable.userpage_sendmesage_normal, R.dimen.userpage_bottom_share, R.dimen.userpage_bottom_share);
            spanny1.appendSpan(getString(R.string.im_group_detail_sendmessage), new ForegroundColorSpan(activity.getResources().getColor(R.color.kas_gray)));
            sendMessageView.setText(spanny1);

            Spanny spanny2 = new Spanny();
            spanny2.appendDrawable(activity, R.drawable.timeline_share, R.dimen.userpage_bottom_share, R.dimen.userpage_bottom_share);
            spanny2.append(getString(R.string.share));
            shareView.setText(spanny2);
        }
    }

    /**
     * Empty signature: the owner sees an edit prompt with an icon, a visitor sees nothing. A set
     * signature is shown to everyone but clickable only for the owner; onClick also checks isOwner
     * before opening the editor.
     */
    private void updateAutograph(String autograph) {
        if (KasUtil.isEmpty(autograph)) {//没有签名
            if (isOwner) {
                Spanny spanny = new Spanny();
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.userpage_edit_autograph);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    spanny.appendImageSpan("", new VerticalImageSpan(drawable)).append("  ");
                }
                spanny.append(activity.getString(R.string.userpage_edit_autograph));

                autographView.setText(spanny);
                autographView.setVisibility(View.VISIBLE);
            } else {
                autographView.setVisibility(View.GONE);
            }
        } else {
            autographView.setVisibility(View.VISIBLE);
            autographView.setText(autograph);
            if (isOwner) {
                autographView.setClickable(true);
            } else {
                autographView.setClickable(false);
            }
        }
    }

    /**
     * Empty or null tags: the owner gets a single add-tag chip and a visitor gets a hidden layout.
     * Otherwise there is one chip per tag, clickable only for the owner.
     */
    private void updateTags(ArrayList<String> tags) {
        tagsLayout.removeAllViews();
        if (KasUtil.isEmpty((Collection) tags)) {//没有标签
            if (isOwner) {
                View view = LayoutInflater.from(activity).inflate(R.layout.userpage_game_tag, tagsLayout, false);
                TextView tagView = (TextView) view.findViewById(R.id.tv_userpage_game_tag);
                tagView.setText(R.string.usrpage_add_tag);
                tagsLayout.addView(view);
                tagsLayout.setVisibility(View.VISIBLE);
            } else {
                tagsLayout.setVisibility(View.GONE);
            }
        } else {
            tagsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < tags.size(); i++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.userpage_game_tag, tagsLayout, false);
                TextView tagView = (TextView) view.findViewById(R.id.tv_userpage_game_tag);
                tagView.setText(tags.get(i));
                tagsLayout.addView(view);
            }
            if (isOwner) {
                tagsLayout.setClickable(true);
            } else {
                tagsLayout.setClickable(false);
            }
        }
    }

    /**
     * Picks the liked icon and gray text or the follow icon and highlight color, and replaces
     * likeTextView's text completely.
     */
    private void setLikeState(boolean isLiked) {
        Spanny spanny = new Spanny();
        if (isLiked) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.userpage_liked);
            if (drawable != null) {
                drawable.setBounds(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.userpage_bottom_share), activity.getResources().getDimensionPixelSize(R.dimen.userpage_bottom_share));
                spanny.appendImageSpan("", new VerticalImageSpan(drawable));
                spanny.append(" ");
            }
            spanny.appendSpan(getString(R.string.like_already), new ForegroundColorSpan(activity.getResources().getColor(R.color.kas_gray)));
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.userpage_follow);
            if (drawable != null) {
                drawable.setBounds(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.userpage_bottom_share), activity.getResources().getDimensionPixelSize(R.dimen.userpage_bottom_share));
                spanny.appendImageSpan("", new VerticalImageSpan(drawable));
                spanny.append(" ");
            }
            spanny.appendSpan(getString(R.string.like), new ForegroundColorSpan(activity.getResources().getColor(R.color.banrrage_chat_gift_text_color)));
        }
        likeTextView.setText(spanny);
    }

    //通知Host界面更新UI
    public void notifyHostUpdate() {
        // Posts UpdateRoomInfoEvent only when hosted by a VideoPlayer; other hosts get no event.
        if (activity instanceof VideoPlayer) {
            BusProvider.post(new UpdateRoomInfoEvent());
        }
    }

    /**
     * Receives profile edits from the bus and acts only for the owner. Types: 1 tags, 2 background
     * images, 3 nickname, 4 gender, 5 signature. Each writes into roomInfo first and then redraws
     * only its own view.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (isOwner) {
            if (event.type == 1) {//标签
                // The payload is cast without checks, so the sender must pass an ArrayList of
                // String for type 1.
                ArrayList<String> tags = (ArrayList<String>) event.data;
                roomInfo.tags = tags;
                updateTags(tags);
            } else if (event.type == 2) {//背景图
                ArrayList<ImageInfo> tmps = (ArrayList<ImageInfo>) event.data;
                // The list is cleared before it is refilled, so roomInfo.images must not be null. A
                // null or empty event list leaves roomInfo.images empty but keeps the current header
                // picture and avatar.
                roomInfo.images.clear();
                if (tmps != null && tmps.size() > 0) {
                    roomInfo.images.addAll(tmps);

                    int size = tmps.size();
                    // One image is passed without a swap listener. Several images pass roomInfo.images
                    // together with swapListener so the avatar follows the header rotation.
                    headerPicture.setImages(size == 1 ? tmps : roomInfo.images, size > 1 ? swapListener : null);

                    // The first image becomes the room avatar and is loaded into whichever avatar
                    // view is in front.
                    String strImg = tmps.get(0).avatar;
                    roomInfo.avatar = strImg;
                    if (avatarView.getVisibility() == View.VISIBLE) {
                        avatarView.loadImage(strImg, null, R.drawable.game_default_header_icon);
                    } else {
                        secondAvatarView.loadImage(strImg, null, R.drawable.game_default_header_icon);
                    }

                    // Keeps the logged-in user's cached avatar in LoginManager equal to the new
                    // first image, writing both user objects only when the value differs.
                    String headImageUrl = LoginManager.getInstance().getUserInfo().avatar;
                    if (headImageUrl == null || !headImageUrl.equals(strImg)) {
                        LoginManager.getInstance().getUserInfo().avatar = strImg;
                        LoginManager.getInstance().getUser().avatar = strImg;
                    }
                }
            } else if (event.type == 3) {
                String nickname = (String) event.data;
                roomInfo.creator = nickname;
                // Only the nickname label changes; titleView keeps the old creator name.
                nicknameView.setText(nickname);
            } else if (event.type == 4) {
                String gender = (String) event.data;
                roomInfo.gender = gender;
                int resId = R.drawable.user_man_big;
                if (roomInfo.gender != null && roomInfo.gender.equals("female")) {
                    resId = R.drawable.user_female_big;
                }
                // Same gender-icon rule as updateHeader, applied to the new value.
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, resId), null);
                nicknameView.setCompoundDrawablePadding(activity.getResources().getDimensionPixelSize(R.dimen.subc_clist_spac_h_tittle));
            } else if (event.type == 5) {
                String autograph = (String) event.data;
                roomInfo.intro = autograph;
                updateAutograph(autograph);
            }
        }
    }

    /**
     * Finds the tab index of the activity page, for example 4 in [0, 1, 2, 3, 6], and shows a dot
     * on it while roomInfo.activityUpdated is 1, otherwise hides it.
     */
    private void selectH5Tab() {
        int h5Tab = -1;
        int size = pageTypes.size();
        for (int i = 0; i < size; i++) {
            if (pageTypes.get(i) == 6) {
                h5Tab = i;
                break;
            }
        }
        if (h5Tab >= 0) {
            if (roomInfo.activityUpdated == 1) {
                tabStrip.showDot(h5Tab);
            } else {
                tabStrip.hideDot(h5Tab);
            }
        } else {
            tabStrip.hideDot(h5Tab);
        }
    }

    /**
     * Every result, including request code 12 from the edit button, is passed on to the detail
     * fragment once it exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (roomDetailFragment != null) {
            roomDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For an offset of -150 on a 300 pixel range, the percentage is 0.5, so header and title are
     * both half transparent.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        final int totalScrollRange = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) totalScrollRange;
        updateScrollAlpha(percentage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called through the tab strip. It hides the owner menu first and then shows it again only for
     * the owner's detail tab.
     */
    @Override
    public void onPageSelected(int position) {
        int type = pageTypes.get(position);
        rootView.findViewById(R.id.rl_menu).setVisibility(View.GONE);
        if (type == 0 && isOwner) {
            rootView.findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
        } else if (type == 3 && contributeFragment != null) {
            // The contribution list is asked to load only when its tab is viewed.
            contributeFragment.loadIfNeeded();
        }
        // The activity page reloads its URL on every selection. It then clears
        // roomInfo.activityUpdated, so selectH5Tab removes the dot.
        if (type == 6 && h5Fragment != null) {//活动
            h5Fragment.loadUrl(h5Fragment.url);
            roomInfo.activityUpdated = 0;
            selectH5Tab();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onRequestStart() {

    }

    /**
     * 加载失败
     */
    @Override
    protected void onRequestFailed(int nResult, String strUrl) {

    }

    /**
     * 加载成功
     */
    @Override
    protected void onDataLoaded(JSONObject jsonRecv) {
    }

    /**
     * 关闭加载界面
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void release() {
    }

    /**
     * Dispatches clicks from the views registered in bindListeners by id; the share views use
     * their own listeners instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                activity.finish();
                break;
            case R.id.iv_userpage_avatar:
            case R.id.iv_userpage_edit_avatar:
            case R.id.iv_userpage_avatar2:
                // The owner opens the avatar editor with the current image list. A visitor gets a
                // photo viewer built from each image URL, or nothing when there are no images.
                if (isOwner) {
                    Navigator.openEditAvatars(activity, roomInfo.images);
                } else {
                    if (roomInfo.images != null && roomInfo.images.size() > 0) {
                        ArrayList<String> urls = new ArrayList<>();
                        for (int i = 0; i < roomInfo.images.size(); i++) {
                            urls.add(roomInfo.images.get(i).avatar);
                        }
                        Navigator.openPhotos(activity, urls);
                    }
                }
                break;
            case R.id.like_button:
            case R.id.tv_like_button:
                // The toggle uses the current roomInfo.subscribed and proceeds only when KasUtil.f accepts
                // the built string.
                if (!isLikeInProgress) {
                    // The extras string appends the origin fields to the player source; the same
                    // string is built for like, message and detail.
                    String str = LoginHelper.appendExtra(playInfo == null ? null : playInfo.source, new Object[]{
                            "_fromView", "16",
                            "_fromPos", "10",
                    });
                    if (KasUtil.checkLogin(activity, str)) {
                        toggleSubscribe(roomInfo.subscribed);
                    }
                }
                break;
            // Only visitors can reach this, because updateHeader hides the message button for the
            // owner.
            case R.id.tv_userpage_send_message:
                if (roomInfo != null) {
                    String str = LoginHelper.appendExtra(playInfo == null ? null : playInfo.source, new Object[]{
                            "_fromView", "16",
                            "_fromPos", "10",
                    });
                    if (KasUtil.checkLogin(activity, str)) {
                        Navigator.openImConversation(activity, roomInfo.creatorUid, roomInfo.creator, roomInfo.avatar);
                    }
                }
                break;
            // Opens Activity_Common in user-info mode for the logged-in user's id, sending the
            // three settings as a JSON string under "mParameter".
            case R.id.detail_icon:
                String str = LoginHelper.appendExtra(playInfo == null ? null : playInfo.source, new Object[]{
                        "_fromView", "16",
                        "_fromPos", "10",
                });
                if (KasUtil.checkLogin(activity, str)) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(Activity_Common.modeKey, Activity_Common.modeUserInfo);
                        obj.put(Activity_Common.valueKey, "" + LoginManager.getInstance().getUserInfo().userId);
                        obj.put(Activity_Common.flagKey, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(new Intent(activity, Activity_Common.class).putExtra("mParameter", obj.toString()));
                    KasUtil.onActivityFinish(activity, true);
                }
                break;
            // Signature and tag editing open only for the owner; a visitor's taps fall through
            // without effect.
            case R.id.tv_userpage_autograph:
                if (isOwner) {
                    Navigator.openEditSignature(activity, roomInfo.intro);
                    KasUtil.onActivityFinish(activity, true);
                }
                break;
            case R.id.ll_user_tags:
                if (isOwner) {
                    // The editor gets a copy, so roomInfo.tags is not handed over directly; an
                    // empty or null list gives an empty copy.
                    ArrayList<String> tags = new ArrayList<>();
                    if (!KasUtil.isEmpty((Collection) roomInfo.tags)) {
                        tags.addAll(roomInfo.tags);
                    }
                    Navigator.openEditTags(activity, tags);
                }
                break;
        }
    }

    /**
     * Keeps the avatar in step with the rotating header by cross-fading the two stacked avatar
     * views over 500 ms to the image after the one just swapped.
     */
    private ParallaxSupportView.SwapListener swapListener = new ParallaxSupportView.SwapListener() {
        @Override
        public void onSwap(ArrayList<ImageInfo> img, int position) {
            if (position >= 0 && img != null && img.size() != 0) {
                // Wraps around: with 3 images, position 2 gives 0 and position 0 gives 1.
                int nextPosition = position >= img.size() - 1 ? 0 : position + 1;
                final String toUrl = img.get(nextPosition).avatar;
                // The hidden view loads the next URL and fades in while the visible one fades out.
                // Both are visible during the fade, and at the end the faded view is hidden, so
                // the two views take turns in front.
                if (avatarView.getVisibility() == View.GONE) {
                    avatarView.loadImage(toUrl, null, R.drawable.game_default_header_icon);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(500);
                    animatorSet.playTogether(ObjectAnimator.ofFloat(secondAvatarView, "alpha", 1, 0), ObjectAnimator.ofFloat(avatarView, "alpha", 0f, 1f));
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            avatarView.setVisibility(View.VISIBLE);
                            secondAvatarView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            secondAvatarView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animatorSet.start();
                } else {
                    secondAvatarView.loadImage(toUrl, null, R.drawable.game_default_header_icon);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(500);
                    animatorSet.playTogether(ObjectAnimator.ofFloat(avatarView, "alpha", 1, 0), ObjectAnimator.ofFloat(secondAvatarView, "alpha", 0f, 1f));
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            avatarView.setVisibility(View.VISIBLE);
                            secondAvatarView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            avatarView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animatorSet.start();

                }
            }
        }
    };

    /**
     * Builds a profile ShareInfo and passes it along with the room's own shareInfo; without a
     * share title it shows a failure message instead.
     */
    private void shareProfile() {
        // Sharing needs roomInfo.shareInfo with a d that is not "". updateHeader shows the share icon
        // under the same condition; otherwise a failure toast is shown.
        if (roomInfo != null && roomInfo.shareInfo != null && !TextUtils.isEmpty(roomInfo.shareInfo.mTitle)) {
            ShareInfo info = new ShareInfo();
            // The title is share_profile_title formatted with the creator name. The content is the
            // signature, or share_profile_content when the signature is empty.
            info.mTitle = String.format(activity.getString(R.string.share_profile_title), roomInfo.creator);
            info.mContent = roomInfo.intro;
            if (KasUtil.isEmpty(info.mContent)) {
                info.mContent = activity.getString(R.string.share_profile_content);
            }
            info.mThumbnail = roomInfo.avatar;
            info.mShareType = "5";
            info.mTargetKey = roomInfo.creatorUid;
            LoginHelper.share(activity, roomInfo.shareInfo, info, null, false);
        } else {
            T.show(activity, R.string.share_failed);
        }
    }

    /**
     * Shows the reply bar for a comment. The bar is initialized only on first use, then gets the
     * event's listener and data and a hint naming the reply target when one is given.
     */
    @Subscribe
    public void showEditBar(ShowEditBarEvent event) {
        if (!editBar.isInited()) {
            editBar.init(activity);
        }
        editBarLayout.setVisibility(View.VISIBLE);
        editBar.setResultListener(event.listener);
        editBar.setData(event.data);
        if (TextUtils.isEmpty(event.replyName)) {
            editBar.setHint(activity.getString(R.string.reply_hint_pinglun));
        } else {
            editBar.setHint(activity.getString(R.string.reply_hint, event.replyName));
        }
        editBar.show();
    }

    /**
     * Shows the news detail menu at menuOffset unless it is already showing, reveals the dim
     * layer, and loads the event's room and news ids.
     */
    @Subscribe
    public void showHisNewsDetailMenu(ShowHisNewsDetailMenuEvent event) {
        if (!hisNewsDetailMenuView.isShowing()) {
            hisNewsDetailMenuView.showMenu(activity, menuOffset);
        }
        if (hisNewsDetailLayout != null) {
            hisNewsDetailLayout.setVisibility(View.VISIBLE);
        }
        if (hisNewsDetailMenuView != null) {
            hisNewsDetailMenuView.updateDetail(event.roomId, event.newsId);
        }
    }

    /**
     * Used only by the subscribe request, which shows the spinner in onStart and hides it in
     * onSuccess or onFailure.
     */
    public void showLikeProgress() {
        likeProgressBar.setVisibility(View.VISIBLE);
        likeTextView.setVisibility(View.GONE);
    }

    public void hideLikeProgress() {
        likeProgressBar.setVisibility(View.GONE);
        likeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * isSubscribe is the current state, so true sends unsubscribe and false sends subscribe. The
     * response handler flips roomInfo.subscribed and adjusts the fan count only when the code is
     * 0.
     */
    private void toggleSubscribe(final boolean isSubscribe) {
        MyHttpHandler o = new MyHttpHandler() {
            @Override
            public void onStart() {
                isLikeInProgress = true;
                // The UI is updated when there is no activity or it is not finishing; a finishing
                // activity skips the spinner.
                if (activity == null || !activity.isFinishing()) {
                    showLikeProgress();
                }
            }

            @Override
            public void onSuccess(String url, JSONObject jsonRecv) {
                isLikeInProgress = false;
                if (activity == null || !activity.isFinishing()) {
                    hideLikeProgress();
                    // A missing code reads as -1 and falls into the generic failure branch.
                    int nResult = jsonRecv.optInt("code", -1);
                    if (nResult == 0) {
                        roomInfo.subscribed = !isSubscribe;
                        // fansCount is kept as a string: "12" becomes 11 after unsubscribing or 13
                        // after subscribing, and empty or null counts as 0.
                        int count = roomInfo.fansCount != null && roomInfo.fansCount.length() > 0 ? Integer.valueOf(roomInfo.fansCount) : 0;
                        if (isSubscribe) {
                            count--;
                            roomInfo.fansCount = String.valueOf(count);
                            BusProvider.postAsync(new RefreshSubscribeEvent());
                            setLikeState(roomInfo.subscribed);
                            Toast.makeText(activity, R.string.unsubscribe_success, Toast.LENGTH_SHORT).show();
                        } else {
                            count++;
                            roomInfo.fansCount = String.valueOf(count);
                            BusProvider.postAsync(new RefreshSubscribeEvent());
                            setLikeState(roomInfo.subscribed);
                            Toast.makeText(activity, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                        }
                    } else if (nResult == 401) {
                        // Code 401 sends the user to login instead of showing a toast.
                        KasUtil.startLogin(activity, null);
                    } else {
                        Toast.makeText(activity, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int nResult, String strUrl) {
                isLikeInProgress = false;
                if (activity == null || !activity.isFinishing()) {
                    hideLikeProgress();
                    Toast.makeText(activity, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };
        String fromPage = null;
        // The source is sent as fromPage only when hosted by a VideoPlayer.
        if (activity instanceof VideoPlayer) {
            fromPage = playInfo == null ? null : playInfo.source;
        }
        if (isSubscribe) {
            MyHttpMgr.getInstance().unsubscribe(o, roomInfo.roomId, roomInfo.creatorUid, fromPage);
        } else {
            MyHttpMgr.getInstance().subscribe(o, roomInfo.roomId, roomInfo.creatorUid, fromPage);
        }
    }

    /**
     * Fades the header out and the title in on scroll.
     *
     * @param percentage the percentage by which the view is scrolled (between 0 and 1).
     */
    private void updateScrollAlpha(float percentage) {
        // At 0 the header is opaque and the title invisible; at 1 the header is invisible and the
        // title opaque.
        ViewHelper.setAlpha(headerLayout, 1 - percentage);
        ViewHelper.setAlpha(titleView, percentage);
    }

    /**
     * Reads the status_bar_height id from com.android.internal.R$dimen by reflection and turns it
     * into pixels; any exception gives 0, and the result is never negative.
     */
    private int getStatusBarHeight() {
        int height = 0;
        try {

            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            height = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            KasLog.debug("VideoPlayer_UserPage", "get bar height fail :" + e1.toString());
            height = 0;
        }
        KasLog.info("VideoPlayer_UserPage", "status_bar_heightheight= " + height);
        return Math.max(0, height);
    }

    public void onTouchEvent(MotionEvent ev) {
    }

    /**
     * The host calls this for key presses; true means the back key was handled here. The reply bar
     * is hidden on back without consuming it. Then the expanded photo viewer, or else the news
     * menu, is closed and the key is consumed.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editBar != null) {
                editBar.setVisibility(View.GONE);
            }
            if (photoPager != null && photoPager.isShown()) {
                ((RecyclerGridPhoto.SamplePagerAdapter) photoPager.getAdapter()).getGridPhoto().closeExpanded();
                return true;
            }
            if (hisNewsDetailMenuView != null && hisNewsDetailMenuView.isShown()) {
                hisNewsDetailMenuView.hide();
                return true;
            }
        }
        return false;
    }

    /**
     * ViewPager Adapter
     **/
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built on the child fragment manager, so the tab fragments are owned by this fragment.
         */
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
         * instantiate it again.
         */
        @Override
        public int getItemPosition(Object arg0) {
            return POSITION_NONE;
        }

        /**
         * Maps a position to its type and returns the cached fragment for that type, building it
         * on first request. It returns null when roomInfo is null or the position is out of range.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (roomInfo == null) {
                return null;
            }
            int size = pageTypes.size();
            if (position >= 0 && position < size) {
                int type = pageTypes.get(position);
                switch (type) {
                    case 0://详情
                        if (roomDetailFragment == null) {
                            roomDetailFragment = View_RoomDetail_Simple_.builder().roomInfo(roomInfo).anchorId(userId).build();
                        }
                        fragment = roomDetailFragment;
                        break;
                    case 1:
                        if (fansFragment == null) {
                            fansFragment = View_Fans_.builder().uid(userId).fans(true).build();
                        }
                        fragment = fansFragment;
                        break;
                    case 2:
                        if (followeeFragment == null) {
                            followeeFragment = View_Fans_.builder().uid(userId).fans(false).build();
                        }
                        fragment = followeeFragment;
                        break;
                    case 3:
                        if (contributeFragment == null) {
                            // The contribution and detail pages get the roomInfo object itself,
                            // and the fan lists get userId.
                            contributeFragment = View_Contribute_.builder().setRoomInfo(roomInfo).build();
                        }
                        fragment = contributeFragment;
                        break;
                    case 4:
                        if (manageFragment == null) {
                            manageFragment = View_Manage_.builder().roomId(roomInfo.roomId).build();
                        }
                        fragment = manageFragment;
                        break;
                    case 6:
                        if (h5Fragment == null) {
                            h5Fragment = View_H5_.builder().url(roomInfo.activityUrl).titleVisible(false).build();
                        }
                        fragment = h5Fragment;
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The tab count always equals the size of pageTypes as filled by initData.
            return pageTypes.size();
        }

        /**
         * Maps each tab type to its title string; an out-of-range position or an unknown type
         * returns null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position < 0 || position >= pageTypes.size()) {
                return null;
            }
            int type = pageTypes.get(position);
            switch (type) {
                case 0:
                    return activity.getString(R.string.str_roominfo_title);
                case 1:
                    return getString(R.string.follower_title);
                case 2:
                    return getString(R.string.followee_title);
                case 3:
                    return activity.getString(R.string.str_contribute_tittle);
                case 4:
                    return activity.getString(R.string.str_manage);
                case 5:
                    return activity.getString(R.string.str_banrrageinfo_title);
                case 6:
                    return activity.getString(R.string.str_activity_title);
                default:
                    return null;
            }
        }
    }
}
