/*
 * Shows one chat group's detail screen: a collapsing header with the group image, name, id and
 * counts, the notice and tags, a two-tab pager of member and manager lists, and a floating menu
 * for invite or apply. The group id comes from the launching intent. A single GroupInfo2 instance
 * is filled by loadGroupInfo and then read by every bind and set method. Until a load succeeds,
 * isMember stays false, and bindGroupInfo and most click handlers start a reload instead of
 * showing or acting. Edits made on other screens arrive as bus events and patch both groupInfo and
 * the views in place.
 */
package com.jalvebex.miroro.view.activity.im;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.EditGroupNameEvent;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.toolkit.upload.FileUploader;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.ui.dialog.ChooseAvatarDialog;
import com.jalvebex.miroro.view.fragment.im.group.GroupManagerListFragment;
import com.jalvebex.miroro.view.fragment.im.group.GroupMemberListFragment;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jalvebex.miroro.widget.parallax.ParallaxSupportView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.view.ViewUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 群详情
 */
public class IMGroupDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View
        .OnClickListener {
    private TextView tvMemberSize;
    private FloatingActionsMenu menuEnter;
    private FloatingActionButton btnInvite, btnApply;
    private ChooseAvatarDialog chooseAvatarDialog;
    /**
     * Read from the "groupid" intent extra in initView; bus events are matched against it, so
     * events carrying another group's id are ignored.
     */
    private String groupId;
    private TextView titleName;
    private ImageView settingsButton;
    private RelativeLayout topLayout;
    private ParallaxSupportView backgroundView;
    private ImageView headIconBg;
    private FrescoThumbnailView avatarView;
    private ImageView editAvatarButton;
    private TextView nicknameView;
    private TextView groupInfoView;
    private TextView noticeView;
    private LinearLayout tagsContainer;
    private RelativeLayout listContainer;
    /**
     * Created once in initView holding only the id; later loads copy into this same object instead
     * of replacing it, so the reference returned by getGroupInfo stays current for the whole
     * screen.
     */
    private GroupInfo2 groupInfo;
    /**
     * The order of tab types decides the pager: position 0 shows type 1 (all members) and position
     * 1 shows type 2 (managers), and the array length is the page count.
     */
    public static final int[] tabTypes = {1, 2};
    /**
     * Set true only in loadGroupInfo's success callback and never reset; while false,
     * bindGroupInfo and the settings, notice, tags and apply clicks trigger a new load instead.
     */
    private boolean isMember = false;

    public GroupInfo2 getGroupInfo() {
        return groupInfo;
    }

    @Override
    public void initView() {
        // The model is built from the id before the layout is inflated, so isManager and the
        // setters have an object to read before any data arrives.
        groupId = getIntent().getStringExtra("groupid");
        groupInfo = new GroupInfo2(groupId);
        setContentView(R.layout.im_fragment_group_detail);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        // On KitKat and newer the status bar is made translucent in getStatusBarMode, so the
        // layout is offset by its height; for example, with a 60px status bar and a 168px action
        // bar, the title bar becomes 228px tall with a 60px top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int statusHeight = StatusBarUtils.getStatusBarHeight(context);
            final int actionBarHeight = StatusBarUtils.getActionBarHeight(context);
            ((CoordinatorLayout) findViewById(R.id.cdl)).setPadding(0, -statusHeight, 0, 0);
            //中间内容页top距离
            ((ViewGroup.MarginLayoutParams) topLayout.getLayoutParams()).setMargins(0, statusHeight +
                    DeviceUtils.dpToPx(context,
                    10), 0, 0);
            final RelativeLayout titleView = (RelativeLayout) findViewById(R.id.title_view);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            //titlebar高度改变
            params.height = statusHeight + actionBarHeight;
            // The title bar and its content view both get a top margin equal to the status bar
            // height, so their children sit below the status bar area.
            params.setMargins(0, statusHeight, 0, 0);
            //titlebar子view位置
            final RelativeLayout titleContentView = (RelativeLayout) findViewById(R.id.title_view_content);
            ((ViewGroup.MarginLayoutParams) titleContentView.getLayoutParams()).setMargins(0, statusHeight, 0, 0);
            // The toolbar gets the same height and margin as the title bar, so the two stay
            // aligned when the app bar collapses.
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            params1.height = actionBarHeight + statusHeight;
            params1.setMargins(0, statusHeight, 0, 0);
        }
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        titleName = (TextView) findViewById(R.id.tittle_name);
        settingsButton = (ImageView) findViewById(R.id.iv_group_detail_settings);
        backgroundView = (ParallaxSupportView) findViewById(R.id.iv_background);
        headIconBg = (ImageView) findViewById(R.id.iv_head_icon_bg);
        avatarView = (FrescoThumbnailView) findViewById(R.id.iv_userpage_avatar);
        editAvatarButton = (ImageView) findViewById(R.id.iv_userpage_edit_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_userpage_nickname);
        groupInfoView = (TextView) findViewById(R.id.tv_group_info);
        noticeView = (TextView) findViewById(R.id.tv_group_notice);
        tagsContainer = (LinearLayout) findViewById(R.id.ll_group_tags);
        tvMemberSize = (TextView) findViewById(R.id.tv_group_member_size);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        listContainer = (RelativeLayout) findViewById(R.id.rl_list_container);
        menuEnter = (FloatingActionsMenu) findViewById(R.id.menu_enter);
        btnInvite = (FloatingActionButton) findViewById(R.id.btn_invite);
        btnApply = (FloatingActionButton) findViewById(R.id.btn_apply);
        // The offset listener fades the header and the title as the app bar scrolls; see
        // onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);
        settingsButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        editAvatarButton.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        tagsContainer.setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
        // A touch anywhere on the menu overlay collapses the expanded floating menu; returning
        // false leaves the event unconsumed, so views underneath still receive it.
        findViewById(R.id.rl_menu).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (menuEnter.isExpanded()) {
                    menuEnter.collapse();
                }
                return false;
            }
        });
        btnInvite.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        // FragmentPagerAdapter calls getItem only for pages it has not already created, so each
        // list fragment is built once for this fragment manager.
        viewPager.setAdapter(new GroupPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabs.selectTab(0);
        // Bus registration comes last, after every view is found, so the @Subscribe methods never
        // see unset views; it is paired with unregister2 in onDestroy.
        RxBusHelper.register2(this);
    }

    @Override
    public void retryLoad() {
        // Without network the screen goes to load state 3 and no request is made; otherwise the
        // group is fetched again through loadGroupInfo.
        if (!DeviceUtils.isNetworkAvailable()) {
            setLoadState(3);
        }
        else {
            loadGroupInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBusHelper.unregister2(this);
        // Views are dropped after unregistering from the bus; loadGroupInfo's success callback
        // returns early when tvMemberSize is null, so a late result after destruction binds
        // nothing.
        titleName = null;
        settingsButton = null;
        topLayout = null;
        backgroundView = null;
        headIconBg = null;
        avatarView = null;
        editAvatarButton = null;
        nicknameView = null;
        groupInfoView = null;
        noticeView = null;
        tagsContainer = null;
        listContainer = null;
        tvMemberSize = null;
        menuEnter = null;
        btnInvite = null;
        btnApply = null;
        chooseAvatarDialog = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                ((Activity) context).finish();
                break;
            case R.id.iv_group_detail_settings: // 群组设置
                // Non-members get a reload attempt instead of the settings screen; once a load
                // succeeds, isMember is true and the next tap opens settings.
                if (!isMember) {
                    loadGroupInfo();
                    return;
                }
                Navigator.openGroupSettings(context, groupInfo);
                break;
            case R.id.iv_userpage_avatar:
            case R.id.iv_userpage_edit_avatar:// 编辑头像
                // Only managers may change the image; taps by anyone else do nothing.
                if (isManager()) {
                    showChooseAvatarDialog();
                }
                break;
            case R.id.tv_group_notice:// 群公告
                if (!isMember) {
                    loadGroupInfo();
                    return;
                }
                // Members who are not managers pass the reload check, but nothing opens.
                if (isManager()) {
                    Navigator.openEditAutograph(context, groupId, groupInfo.announcement);
                }
                break;
            case R.id.ll_group_tags: // 群标签
                if (!isMember) {
                    loadGroupInfo();
                    return;
                }
                if (isManager()) {
                    Navigator.openEditGroupTags(context, groupInfo.id, groupInfo.tags);
                }
                break;
            case R.id.btn_invite:// 邀请成员
                if (menuEnter.isExpanded()) {
                    menuEnter.collapse();
                }
                // Invite is not gated on membership here; the button is only made visible by
                // bindGroupInfo's first maxMembers branch.
                Navigator.openGroupInvite(context, groupId);
                break;
            case R.id.btn_apply: // 申请加群
                if (menuEnter.isExpanded()) {
                    menuEnter.collapse();
                }
                // Network is checked before membership, so an offline tap only shows a toast and
                // never starts a load.
                if (!DeviceUtils.isNetworkAvailable()) {
                    ToastUtils.show(context, R.string.s_no_available_network);
                    return;
                }
                if (!isMember) {
                    loadGroupInfo();
                    return;
                }
                Navigator.openGroupApply(context, groupInfo.id, groupInfo.name);
                break;
        }
    }

    @Subscribe
    public void onEditGroupEvent(EditGroupNameEvent event) {
        // Events can arrive after finish(); returning early avoids touching views that are being
        // torn down.
        if (isFinishing()) return;
        // Only renames for this group apply. The new name goes into groupInfo before bindGroupInfo
        // redraws everything from it; if the screen is not yet a member, that call starts a load
        // instead.
        if (!StringUtils.isEmpty(groupId) && groupId.equals(event.groupId)) {
            groupInfo.name = event.name;
            bindGroupInfo(groupInfo);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The collapse fraction is the absolute offset over the total scroll range. For example,
        // an offset of -150 with a range of 300 gives 0.5, so the header and the title are both
        // half visible. At 0 the header is fully shown and the title hidden; at -300 it is the
        // reverse.
        float percentage = Math.abs(offset) / (float) appBarLayout.getTotalScrollRange();
        ViewUtils.setAlpha(topLayout, 1 - percentage);
        ViewUtils.setAlpha(titleName, percentage);
    }

    @Override
    protected int getStatusBarMode() {
        // The status bar is made translucent as a side effect of reporting the mode; initView's
        // KitKat branch then sizes and shifts the views around the status bar height.
        StatusBarUtils.setTranslucent(this);
        return 1;
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isFinishing()) return;
        if (event.type == 11) // 编辑群公告
        {
            // The notice text is applied without a group id check, so any String payload of this
            // type replaces the notice shown here.
            if (event.data instanceof String) {
                setGroupNotice((String) event.data);
            }
        }
        else if (event.type == 12) // 编辑群头像
        {
            // Only image events for this group apply; this branch also receives the event that
            // submitGroupAvatar posts after its own upload, which is how this screen shows its new
            // image.
            if (event.data instanceof GroupInfo2 && !StringUtils.isEmpty(groupId)
                    && groupId.equals(((GroupInfo2) event.data).id)) {
                setGroupBackground(((GroupInfo2) event.data).image);
            }
        }
        else if (event.type == 8)
        {
            // Types 8 and 9 both close this screen when their payload is this group's id; other
            // ids and non-String payloads are ignored.
            if (event.data instanceof String) {
                if (((String) event.data).equals(groupId)) {
                    finish();
                }
            }
        }
        else if (event.type == 9)
        {
            if (event.data instanceof String) {
                if (((String) event.data).equals(groupId)) {
                    finish();
                }
            }
        }
        else if (event.type == 17) // 成员数量变化
        {
            // The payload is not read; the count is redrawn from groupInfo, so that object must
            // already hold the new count, and non-members see no change. This version adds an icon
            // that bindGroupInfo's plain-text line lacks.
            if (isMember) {
                final Spanny builder = new Spanny();
                builder.appendDrawable(context, R.drawable.im_group_detail_members, R.dimen.im_group_detail_count_icon, R.dimen
                        .im_group_detail_count_icon).append(" ");
                builder.append(getString(R.string.im_group_detail_total, groupInfo.count));
                tvMemberSize.setText(builder);
                Spanny spannable = new Spanny();
                spannable.append(getString(R.string.profile_id, groupInfo.id)).append("    ").append(getString(R
                        .string.im_group_settings_people, groupInfo.count, groupInfo.onlineCount));
                groupInfoView.setText(spannable);
            }
        }
        else if (event.type == 32) // 更新群标签
        {
            // The payload is cast unchecked to a list of strings. Its contents replace
            // groupInfo.tags in place, creating the list first if none exists, and setGroupTags
            // then rebuilds the tag views.
            final ArrayList<String> groupTags = (ArrayList<String>) event.data;
            if (groupInfo.tags == null) {
                groupInfo.tags = new ArrayList<>();
            }
            groupInfo.tags.clear();
            groupInfo.tags.addAll(groupTags);
            setGroupTags(groupInfo.tags);
        }
    }

    /**
     * Binding needs loaded data: for a non-member it starts a load instead. The load's success
     * path sets isMember before calling back here, so the two calls do not loop.
     */
    private void bindGroupInfo(GroupInfo2 groupInfo) {
        if (!isMember) {
            loadGroupInfo();
            return;
        }
        setGroupBackground(groupInfo.image);
        setGroupName(groupInfo.name);
        Spanny spannable = new Spanny();
        spannable.append(getString(R.string.profile_id, groupInfo.id)).append("    ").append(getString(R.string
                .im_group_settings_people, groupInfo.count, groupInfo.onlineCount));
        groupInfoView.setText(spannable);
        // 群公告 | 群标签
        setGroupNotice(groupInfo.announcement);
        setGroupTags(groupInfo.tags);
        // 群成员
        tvMemberSize.setText(getString(R.string.im_group_detail_total, groupInfo.count));
        // maxMembers values 1, 2 and 3 show invite and settings and hide apply; -1 shows only
        // apply and hides settings. Any other value leaves those views as the layout set them.
        if (groupInfo.maxMembers == 1 || groupInfo.maxMembers == 2 || groupInfo.maxMembers == 3) {
            menuEnter.setVisibility(View.VISIBLE);
            btnApply.setVisibility(View.GONE);
            btnInvite.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
        }
        else if (groupInfo.maxMembers == -1) {
            menuEnter.setVisibility(View.VISIBLE);
            btnApply.setVisibility(View.VISIBLE);
            btnInvite.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
        }
        // The member lists appear only after a full bind, so non-members never see them.
        listContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 背景图片
     */
    private void setGroupBackground(String url) {
        // The url is written back to groupInfo first, so later readers, such as the settings
        // screen opened from onClick, get the new image.
        groupInfo.image = url;
        // 头像和背景图片
        backgroundView.loadImage(url);
        headIconBg.setVisibility(View.VISIBLE);
        // The same url feeds both the parallax background and the avatar; the avatar falls back to
        // the default group icon.
        avatarView.loadImage(url, R.drawable.im_default_group_icon);
        // Edit button visibility follows the manager check on every call, so it is refreshed
        // whenever the image is rebound.
        if (isManager()) {
            editAvatarButton.setVisibility(View.VISIBLE);
        }
        else {
            editAvatarButton.setVisibility(View.GONE);
        }
    }

    /**
     * 群名
     */
    private void setGroupName(String name) {
        // The name is stored before display, so bus-driven rebinds keep it.
        groupInfo.name = name;
        // 名称
        titleName.setText(name);
        nicknameView.setText(name);
    }

    /**
     * 群公告
     */
    private void setGroupNotice(String announcement) {
        groupInfo.announcement = announcement;
        // There are four cases. An empty notice shows an edit prompt to a manager and hides the
        // view from everyone else. A non-empty notice is shown to all but is clickable only for
        // managers.
        final boolean isManager = isManager();
        if (StringUtils.isEmpty(announcement)) {
            if (isManager) {
                Spanny spannable = new Spanny();
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.userpage_edit_autograph);
                if (drawable != null) {
                    // The pencil icon is inserted only if the drawable resolves, followed by two
                    // spaces before the prompt text.
                    spannable.appendImageSpan("", new VerticalImageSpan(drawable)).append("  ");
                }
                spannable.append(context.getString(R.string.im_group_detail_edit_notice));
                noticeView.setText(spannable);
                noticeView.setVisibility(View.VISIBLE);
            } else {
                noticeView.setVisibility(View.GONE);
            }
        }
        else {
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(announcement);
            if (isManager) {
                noticeView.setClickable(true);
            } else {
                noticeView.setClickable(false);
            }
        }
    }

    /**
     * 群标签
     */
    private void setGroupTags(ArrayList<String> tags) {
        // Old tag views are removed first, so repeated calls, such as from a tag update event, do
        // not stack duplicates.
        tagsContainer.removeAllViews();
        if (StringUtils.isEmpty(tags)) {
            if (isManager()) {
                // A manager with no tags gets one placeholder tag inviting them to add one.
                // Inflating with attachToRoot false and then calling addView keeps the container's
                // layout params.
                View tagView = LayoutInflater.from(context).inflate(R.layout.userpage_game_tag, tagsContainer, false);
                ((TextView) tagView.findViewById(R.id.tv_userpage_game_tag)).setText(R.string.usrpage_add_tag);
                tagsContainer.addView(tagView);
                tagsContainer.setVisibility(View.VISIBLE);
            } else {
                tagsContainer.setVisibility(View.GONE);
            }
        }
        else {
            tagsContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < tags.size(); i++) {
                View tagView = LayoutInflater.from(context).inflate(R.layout.userpage_game_tag, tagsContainer, false);
                ((TextView) tagView.findViewById(R.id.tv_userpage_game_tag)).setText(tags.get(i));
                tagsContainer.addView(tagView);
            }
            // With tags present, only managers can tap through to the tag editor; onClick also
            // checks the manager role.
            if (isManager()) {
                tagsContainer.setClickable(true);
            } else {
                tagsContainer.setClickable(false);
            }
        }
    }

    /**
     * 从相册选择头像
     */
    private void showChooseAvatarDialog() {
        // The dialog is created once and reused, but its listener is set again on every show.
        if (chooseAvatarDialog == null) {
            chooseAvatarDialog = new ChooseAvatarDialog();
        }
        chooseAvatarDialog.setOnSelectListener(new ChooseAvatarDialog.OnSelectListener() {
            @Override
            public void onImageSelected(Uri url) {
                // The picked Uri is turned into a file path; a null path ends the flow without an
                // upload or a message.
                final String img = UriUtils.getPath(context, url);
                if (img != null) {
                    uploadGroupAvatar(img);
                }
            }
        });
        chooseAvatarDialog.show(getSupportFragmentManager(), "choose");
    }

    /**
     * 是否管理员
     */
    private boolean isManager() {
        // The answer depends on what groupInfo holds at call time, so before a load succeeds it is
        // based on an object holding only the id.
        return ImUtils.isGroupManager(groupInfo);
    }

    private void loadGroupInfo() {
        // Callback order: onLoaded sets load state 1, then either onResult or onError sets state
        // 2.
        ChatManager.getInstance().getGroupInfo(groupId, new ImListener() {
            @Override
            public void onLoaded() {
                if (isFinishing()) return;
                setLoadState(1);
            }

            @Override
            public void onResult(Object object) {
                // Beyond isFinishing, a null tvMemberSize means onDestroy already ran, so nothing
                // is bound.
                if (isFinishing() || tvMemberSize == null) return;
                // isMember must be set before bindGroupInfo, which would otherwise start another
                // load.
                isMember = true;
                setLoadState(2);
                GroupInfo2 info = (GroupInfo2) object;
                // Copying into the existing object keeps every holder of getGroupInfo's reference
                // in sync.
                info.copyTo(groupInfo);
                bindGroupInfo(groupInfo);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (isFinishing()) return;
                setLoadState(2);
                // An unauthorized code opens the login prompt instead of a toast; other errors
                // show the server message, or a fallback string when it is empty.
                if (ChatManager.isUnauthorized(errorCode)) {
                    LoginHelper.showLogin(context, null);
                } else {
                    if (StringUtils.isEmpty(msg)) // get group info fail
                    {
                        msg = getString(R.string.im_group_detail_get_failed);
                    }
                    ToastUtils.show(context, msg);
                }
            }
        });
    }

    /**
     * 上传头像
     */
    private void uploadGroupAvatar(String file) {
        // Progress is shown before the file check, so every path must hide it. A missing file
        // hides it at once and upload failure hides it; upload success leaves it up until
        // submitGroupAvatar's callbacks.
        showProgress(true);
        File imgFile = new File(file);
        if (!imgFile.exists()) {
            showProgress(false);
            return;
        }
        final FileUploader fu = new FileUploader();
        fu.upload("11", groupId, imgFile, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String url, JSONObject jsonObject) {
                if (isFinishing()) return;
                // The uploaded file's url is handed straight to submitGroupAvatar, which sends it
                // through ChatManager.editGroupImage.
                submitGroupAvatar(url);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (isFinishing()) return;
                showProgress(false);
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.change_tags_failture);
                }
                ToastUtils.show(context, errorMsg);
            }
        });
    }

    /**
     * 提交头像
     */
    private void submitGroupAvatar(String image) {
        // The new image is not applied directly. A type 12 event carrying the returned group is
        // posted, and onMessageEvent applies it here if its id matches; any other BusEvent
        // subscriber receives it too.
        ChatManager.getInstance().editGroupImage(groupInfo.id, image, new ImListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onResult(Object object) {
                if (isFinishing()) return;
                showProgress(false);
                GroupInfo2 info = (GroupInfo2) object;
                RxBusHelper.sendEvent(new BusEvent(12, info));
                ToastUtils.show(context, R.string.change_tags_success);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (isFinishing()) return;
                showProgress(false);
                // Error handling matches loadGroupInfo, with its own fallback message when msg is
                // empty.
                if (ChatManager.isUnauthorized(errorCode)) {
                    LoginHelper.showLogin(context, null);
                } else {
                    if (StringUtils.isEmpty(msg)) // edit group avatar fail
                    {
                        msg = getString(R.string.change_tags_failture);
                    }
                    ToastUtils.show(context, msg);
                }
            }
        });
    }

    /**
     * One page is built per entry of tabTypes, looking up the type at each position.
     */
    private class GroupPagerAdapter extends FragmentPagerAdapter {

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A type not listed in the switch leaves the fragment null.
            BaseFragment fragment = null;
            int type = tabTypes[position];
            switch (type) {
                case 1:
                    fragment = GroupMemberListFragment.newInstance(groupId);
                    break;
                case 2:
                    fragment = GroupManagerListFragment.newInstance(groupId);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTypes.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A type not listed in the switch gets an empty title.
            String title = "";
            int type = tabTypes[position];
            switch (type) {
                case 1:
                    title = getString(R.string.im_group_detail_all);
                    break;
                case 2:
                    title = getString(R.string.im_group_detail_manage);
                    break;
                default:
                    break;
            }
            return title;
        }
    }
}
