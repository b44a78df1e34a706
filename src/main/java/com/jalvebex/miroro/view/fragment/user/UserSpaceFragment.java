/*
 * Shows a user's profile page inside a player host (VideoPlayer or Activity_MyRoom). It reads the
 * profile from the host's PlayerState and binds the name, follower and subscribe counts, room id,
 * background image and an avatar grid, and it hosts a UserSpaceBottomFragment under the header.
 * When the viewed user is the logged-in user, the grid gets an extra add slot, and tapping items
 * opens dialogs that upload a picture through FileUploader. ApiClient then adds, replaces or
 * deletes the avatar, and the grid is rebuilt from the server's reply. For other users, tapping an
 * avatar zooms into a PhotoViewPager, and the bottom bar offers subscribe toggling and messaging.
 * Bus events update the name, gender and self status, and the collapsing app bar fades the header.
 */
package com.jalvebex.miroro.view.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.data.Contact;
import com.jalvebex.miroro.data.ProfileExtra;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.data.UserProfile;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.player.PlayerState;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.toolkit.upload.FileUploader;
import com.jalvebex.miroro.ui.Activity_Common;
import com.jalvebex.miroro.ui.Activity_MyRoom;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.ui.dialog.ChooseAvatarDialog;
import com.jalvebex.miroro.ui.dialog.ManageAvatarDialog;
import com.jalvebex.miroro.view.activity.AvatarGalleryActivity;
import com.jalvebex.miroro.view.dialog.UserReportDialog;
import com.jalvebex.miroro.widget.photoview.MiroRoPhotoView;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;
import com.jalvebex.miroro.widget.timeline.ViewZoomAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.view.ViewUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import android.widget.GridView;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The fragment itself is the listener for every clickable header and bottom-bar view, and for the
 * app bar's scroll offset.
 */
public class UserSpaceFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener
{
    /**
     * Profile being shown, taken from the host PlayerState's play source info. onCreate and
     * refreshData reassign it; most handlers return early or skip work while it is null.
     */
    private UserProfile userDetail;
    /**
     * Root coordinator view: it gets a negative top padding on KitKat and later, and it is also
     * the base view for the photo zoom animation.
     */
    private View paddingView;
    private LinearLayout topLayout;
    private FrescoThumbnailView backgroundView;
    private TextView fansListView;
    private TextView subscribeListView;
    private TextView tvUserRoomId;
    private GridView avatarGridView;
    private TextView titleName;
    private ImageView detailIcon;
    private RelativeLayout bottomBar;
    private ProgressBar subscribeProgress;
    private TextView bottomSubscribe;
    private TextView sendMessageView;
    private RelativeLayout fragmentContainer;
    /**
     * Created once in loadData and added to fragment_container; bindRoomInfo and refreshData
     * notify it when the profile changes.
     */
    private UserSpaceBottomFragment bottomFragment;
    /**
     * Built anew on each avatar tap when viewing another user; PhotoPagerAdapter pages use it to
     * zoom back out.
     */
    private ViewZoomAnimator photoAnimator;

    /**
     * Dialogs are created lazily and reused; dismissDialogs drops all three after a successful
     * avatar change, so the next open builds fresh instances.
     */
    private ChooseAvatarDialog chooseDialog;
    private ManageAvatarDialog manageDialog;
    private ManageAvatarDialog replaceDialog;
    private CommonAdapter<Contact> avatarAdapter;
    /**
     * Single callback shared by add, replace and delete requests, built lazily by
     * getAvatarCallback.
     */
    private ApiCallback requestCallback;
    private AppBarLayout appBar;

    /**
     * Grid position the own user last tapped; replaceAvatar and deleteAvatar read the avatar id at
     * this index.
     */
    private int selectedIndex = -1;
    /**
     * Set by the dialogs to 1 (add), 2 (replace) or 3 (delete). The upload callback reads it: 2
     * replaces, 1 adds, and any other value ends in the failure toast.
     */
    private int pendingAction = -1;

    /**
     * Sentinel for the grid's add slot. It is compared by identity (==) in the adapter and click
     * handler and never comes from the server.
     */
    private final Contact addAvatarItem = new Contact();
    /**
     * Backing list for the avatar grid and photo pager: server avatars in order, optionally
     * followed by addAvatarItem as the last entry. It is cleared and refilled in place rather than
     * reassigned.
     */
    private List<Contact> avatarList = new ArrayList<>();
    private PlayerState playerData;


    /**
     * True when the logged-in user's startTime, as a string, equals userDetail.region. After
     * initialization the code here only ever sets it to true, never back to false.
     */
    private boolean isSelf = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host activity type decides where PlayerState comes from. Any other host leaves
        // playerData null, so no profile is read and loadData does nothing.
        if (mContext instanceof VideoPlayer)
        {
            playerData = ((VideoPlayer) mContext).getPlayerState();
        }
        else if (mContext instanceof Activity_MyRoom)
        {
            playerData = ((Activity_MyRoom) mContext).getPlayerState();
        }

        if (playerData != null && playerData.getPlaySource() != null && playerData.getPlaySource().info != null)
        {
            userDetail = playerData.getPlaySource().info;
            // Clearing first keeps a re-run of onCreate from duplicating avatars.
            avatarList.clear();
            if (!StringUtils.isEmptyList(userDetail.tags))
            {
                avatarList.addAll(userDetail.tags);
            }

            // 如果是自己，显示添加头像
            RoomInfo userInfo = LoginManager.getInstance().getUser();
            // Example: a login user with startTime 12345 matches a profile whose region is
            // "12345".
            if (userDetail != null && userInfo != null && String.valueOf(userInfo.startTime).equals(userDetail.region))
            {
                isSelf = true;
            }
            // Must run after isSelf is decided, because the add slot is only appended for the own
            // profile.
            updateAvatarList();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_user_space, container, false);
        topLayout = (LinearLayout) rootView.findViewById(R.id.rl_top);

        paddingView = rootView.findViewById(R.id.cdl);
        // On KitKat and later, content is drawn under the status bar. The root is pulled up by the
        // status bar height and the header is pushed down by status bar plus action bar plus 15dp.
        // Example: 24px status, 56px action bar and 15dp at density 2 (30px) give a 110px top
        // margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(mContext);
            int actionBarHeight = StatusBarUtils.getActionBarHeight(mContext);

            // 内容延伸到状态栏下方，标题栏按状态栏高度下移
            paddingView.setPadding(0, -statusBarHeight, 0, 0);
            ((ViewGroup.MarginLayoutParams) topLayout.getLayoutParams()).setMargins(0, statusBarHeight + actionBarHeight + DeviceUtils.dp2px(mContext, 15), 0, 0);

            // The title bar, its content, the toolbar and the top mask are each sized or offset by
            // the same status plus action bar height, so they line up below the status bar.
            RelativeLayout title = (RelativeLayout) rootView.findViewById(R.id.title_view);
            ViewGroup.MarginLayoutParams titleLp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
            titleLp.height = statusBarHeight + actionBarHeight;
            titleLp.setMargins(0, statusBarHeight, 0, 0);

            RelativeLayout titleContent = (RelativeLayout) rootView.findViewById(R.id.title_view_content);
            ViewGroup.MarginLayoutParams titleContentLp = (ViewGroup.MarginLayoutParams) titleContent.getLayoutParams();
            titleContentLp.setMargins(0, statusBarHeight, 0, 0);

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            ViewGroup.MarginLayoutParams toolbarLp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            toolbarLp.height = statusBarHeight + actionBarHeight;
            toolbarLp.setMargins(0, statusBarHeight, 0, 0);

            rootView.findViewById(R.id.iv_topmask).getLayoutParams().height = statusBarHeight + actionBarHeight;
        }

        backgroundView = (FrescoThumbnailView) rootView.findViewById(R.id.iv_background);
        fansListView = (TextView) rootView.findViewById(R.id.tv_fans_list);
        subscribeListView = (TextView) rootView.findViewById(R.id.tv_subscribe_list);
        tvUserRoomId = (TextView) rootView.findViewById(R.id.tv_user_roomId);
        avatarGridView = (GridView) rootView.findViewById(R.id.gridview);
        titleName = (TextView) rootView.findViewById(R.id.tittle_name);
        detailIcon = (ImageView) rootView.findViewById(R.id.detail_icon);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_bar);
        subscribeProgress = (ProgressBar) rootView.findViewById(R.id.progress_subscribe);
        bottomSubscribe = (TextView) rootView.findViewById(R.id.tv_bottom_subscribe);
        sendMessageView = (TextView) rootView.findViewById(R.id.tv_send_message);
        fragmentContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_container);

        fansListView.setOnClickListener(this);
        subscribeListView.setOnClickListener(this);
        detailIcon.setOnClickListener(this);
        sendMessageView.setOnClickListener(this);
        rootView.findViewById(R.id.back_icon).setOnClickListener(this);
        rootView.findViewById(R.id.share_icon).setOnClickListener(this);

        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        // Scroll offsets from the app bar drive the header fade in onOffsetChanged.
        appBar.addOnOffsetChangedListener(this);

        // Both the text and its frame route to toggleSubscribe through onClick.
        rootView.findViewById(R.id.tv_bottom_subscribe).setOnClickListener(this);
        rootView.findViewById(R.id.fl_subscribe).setOnClickListener(this);
        // Bus registration for onMessageEvent; onRelease unregisters it.
        RxBusHelper.register2(this);

        return rootView;
    }

    @Override
    protected void loadData()
    {
        // Needs both the player state and a profile; otherwise nothing is bound.
        if (playerData != null && userDetail != null)
        {
            // Guard so repeated loadData calls add only one child fragment.
            if (bottomFragment == null)
            {
                bottomFragment = UserSpaceBottomFragment.newInstance(1);
                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, bottomFragment)
                        .commit();
            }

            // The host's playback is paused while the profile page is shown.
            pausePlayer();
            bindRoomInfo(playerData);
        }
    }


    @Override
    protected void onRelease()
    {
        // Unregistered before the base release, pairing with the registration in createView.
        RxBusHelper.unregister2(this);
        super.onRelease();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        // verticalOffset runs from 0 (expanded) down to minus the scroll range (collapsed), so
        // scale goes from 0 to 1. Example: range 400 and offset -100 give scale 0.25 and header
        // alpha 0.75.
        final float range = appBarLayout.getTotalScrollRange();
        final float scale = Math.abs(verticalOffset) / range;

        // 随滚动淡出
        ViewUtils.setAlpha(topLayout, 1 - scale);
    }

    @Override
    public void onClick(View view)
    {
        // Every click, including back, is ignored until a profile is known.
        if (userDetail == null)
        {
            return;
        }

        switch (view.getId())
        {
            // mContext is cast to Activity, so the host must be an Activity for back to finish it.
            case R.id.back_icon:
                ((Activity) mContext).finish();
                break;
            // The own profile opens a single fragment with argument 10; another user's profile
            // opens their room info by region.
            case R.id.tv_fans_list:
                if (isSelf)
                {
                    Navigator.openSingleFragment(mContext, 10);
                }
                else
                {
                    Navigator.openUserRoomInfo(mContext, userDetail.region);
                }
                break;
            case R.id.tv_subscribe_list:
                Navigator.openUserRoomInfoAlt(mContext, userDetail.region);
                break;
            // The same icon means different things: bindRoomInfo shows a detail icon for self and
            // a report icon otherwise, matching these branches.
            case R.id.detail_icon:
                if (isSelf)
                {
                    openMessage(playerData);
                }
                else
                {
                    showReportDialog();
                }
                break;
            case R.id.share_icon:
                shareProfile(userDetail);
                break;
            case R.id.fl_subscribe:
            case R.id.tv_bottom_subscribe:
                toggleSubscribe();
                break;
            // Messaging is only offered for other users. The login check carries fromInfo tagged
            // with _fromView and _fromPos, and the conversation opens with region, userKey and
            // phone.
            case R.id.tv_send_message:
                if (!isSelf)
                {
                    String extra = LoginHelper.appendExtra(playerData.fromInfo,
                            "_fromView", "16",
                            "_fromPos", "10");
                    if (LoginHelper.checkLogin(mContext, extra))
                    {
                        Navigator.openImConversation(mContext, userDetail.region, userDetail.userKey, userDetail.phone);
                    }

                }
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent pEvent)
    {
        // Events are dropped once the view is gone, because every branch updates views.
        if (!isViewDestroyed())
        {
            // Type 3 carries a new name string stored in userKey; only the title is re-bound.
            if (pEvent.type == 3)
            {
                if (pEvent.data instanceof String && userDetail != null)
                {
                    userDetail.userKey = (String) pEvent.data;
                    bindUserName();
                }
            }
            else if (pEvent.type == 4)
            {
                // Type 4 carries a gender string; the title is re-bound to switch the gender icon.
                if (pEvent.data instanceof String && userDetail != null)
                {
                    userDetail.gender = (String) pEvent.data;
                    bindUserName();
                }
            }
            else if (pEvent.type == 6
                    || pEvent.type == 7)
            {
                // Types 6 and 7 with a true payload re-run the self check. The page is re-bound
                // only when isSelf changed, which can only be from false to true.
                if (pEvent.data instanceof Boolean && (Boolean) pEvent.data)
                {
                    boolean originSelf = isSelf;
                    RoomInfo userInfo = LoginManager.getInstance().getUser();
                    if (userDetail != null && userInfo != null && String.valueOf(userInfo.startTime).equals(userDetail.region))
                    {
                        isSelf = true;
                    }
                    if (originSelf != isSelf)
                    {
                        bindRoomInfo(playerData);
                    }
                }
            }
        }
    }

    /**
     * Re-reads the host's PlayerState and profile but, unlike onCreate, leaves avatarList, isSelf
     * and the header views as they are; only the bottom fragment is asked to refresh.
     */
    public void refreshData()
    {
        if (isViewDestroyed())
        {
            return;
        }

        if (mContext instanceof VideoPlayer)
        {
            playerData = ((VideoPlayer) mContext).getPlayerState();
        }
        else if (mContext instanceof Activity_MyRoom)
        {
            playerData = ((Activity_MyRoom) mContext).getPlayerState();
        }

        if (playerData != null && playerData.getPlaySource() != null && playerData.getPlaySource().info != null)
        {
            userDetail = playerData.getPlaySource().info;
            if (bottomFragment != null)
            {
                bottomFragment.refreshUserData();
            }
        }
    }

    public void pausePlayer()
    {
        // Same host dispatch as onCreate; other hosts are left playing.
        if (mContext instanceof VideoPlayer)
        {
            ((VideoPlayer) mContext).pausePlayback();
        }
        else if (mContext instanceof Activity_MyRoom)
        {
            ((Activity_MyRoom) mContext).pausePlayback();
        }
    }

    /**
     * 关注和粉丝人数
     */
    private void bindRoomInfo(PlayerState playerState)
    {
        // Bails out without a play source; views keep whatever they last showed.
        if (playerState == null || playerState.getPlaySource() == null)
        {
            return;
        }

        // This local shadows the field: counts, room id and bottom-bar visibility use the
        // PlayerState's profile, while bindUserName, bindAvatars and the subscribe button read the
        // field.
        UserProfile userDetail = playerState.getPlaySource().info;
        if (userDetail != null)
        {
            bindUserName();
            // Icon choice must stay in step with the detail_icon branch in onClick.
            if (isSelf)
            {
                detailIcon.setImageResource(R.drawable.title_view_user_detail);
            }
            else
            {
                detailIcon.setImageResource(R.drawable.title_view_report);
            }

            Spanny sbFans = new Spanny();
            // Follower text is the follower title, a space, then the bio value passed through
            // NumberFormatUtil; the subscribe line does the same with createdAt.
            sbFans.append(mContext.getString(R.string.follower_title)).append(" ").append(NumberFormatUtil.format(userDetail.bio));
            fansListView.setText(sbFans);

            Spanny sbSubscribe = new Spanny();
            sbSubscribe.append(mContext.getString(R.string.str_subscribe_btn)).append(" ").append(NumberFormatUtil.format(String.valueOf(userDetail.createdAt)));
            subscribeListView.setText(sbSubscribe);

            Spanny sb = new Spanny();
            // Nickname is shown with a room icon unless it is empty or "-1". Example: nickname
            // "abc" gives icon, " abc", four spaces, then profile_id formatted with region.
            if (!StringUtils.isEmpty(userDetail.nickname) && !"-1".equals(userDetail.nickname))
            {
                sb.appendIntrinsicDrawable(mContext, R.drawable.userpage_room).append(" ").append(userDetail.nickname).append("    ");
            }
            sb.append(mContext.getString(R.string.profile_id, userDetail.region));

            tvUserRoomId.setText(sb);

            bindAvatars();

            // The bottom bar is 50dp tall when shown for other users, so the child fragment
            // container gets a 50dp bottom margin to stay above it; for self the bar is hidden and
            // the margin is 0.
            int bottomMargin;
            if (isSelf)
            {
                bottomBar.setVisibility(View.GONE);
                bottomMargin = 0;
            }
            else
            {
                bottomBar.setVisibility(View.VISIBLE);
                bottomMargin = 50;

                Spanny sendBuilder = new Spanny();
                sendBuilder.appendDrawable(mContext, R.drawable.userpage_sendmessage, R.dimen.userpage_bottom_share, R.dimen.userpage_bottom_share);
                sendBuilder.appendSpan(getString(R.string.im_group_detail_sendmessage), new ForegroundColorSpan(mContext.getResources().getColor(R.color.kas_gray)));
                sendMessageView.setText(sendBuilder);

                // Button state comes from the field's online flag, which toggleSubscribe flips on
                // success.
                updateSubscribeButton(this.userDetail.online);
            }

            ((ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams()).setMargins(0, 0, 0, DeviceUtils.dp2px(mContext, bottomMargin));
            // Requests a new layout so the changed container margin takes effect.
            appBar.requestLayout();

            if (bottomFragment != null)
            {
                // Posted to the app bar so the child fragment recalculates after the pending
                // layout pass.
                appBar.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        bottomFragment.notifyGroupsChanged();
                    }
                });
            }
        }
    }

    private void bindUserName()
    {
        // Title is userKey, a space and a gender icon: "female" gets the female icon, and any
        // other value including null gets the male one. A rank of exactly 1 adds a level icon.
        if (userDetail != null)
        {
            Spanny sb = new Spanny();
            int genderRes = R.drawable.user_man_big;
            if ("female".equals(userDetail.gender))
            {
                genderRes = R.drawable.user_female_big;
            }
            sb.append(userDetail.userKey).append(" ").appendIntrinsicDrawable(mContext, genderRes);
            if (1 == userDetail.rank)
            {
                sb.append(" ").appendIntrinsicDrawable(mContext, R.drawable.my_level);
            }

            titleName.setText(sb);
        }
    }

    private void bindAvatars()
    {
        // Precondition: userDetail is non-null, as both callers ensure. The background uses the
        // phone field unless avatars exist, in which case the first avatar's email is used.
        String backgroundUrl = userDetail.phone;
        if (!StringUtils.isEmptyList(userDetail.tags))
        {
            backgroundUrl = userDetail.tags.get(0).email;
        }

        // Placeholder follows the same gender rule as the title icon.
        int defaultPID = R.drawable.default_user_icon;
        if ("female".equals(userDetail.gender))
        {
            defaultPID = R.drawable.default_user_icon_f;
        }
        backgroundView.loadImage(backgroundUrl, defaultPID,
                FrescoConfig.IMAGE_SIZE, FrescoConfig.IMAGE_SIZE);

        // Adapter and click listener are created once; later calls only notify, which picks up the
        // in-place changes to avatarList.
        if (avatarAdapter == null)
        {
            avatarAdapter = new CommonAdapter<Contact>(mContext, avatarList, R.layout.item_user_space_avatar)
            {
                @Override
                public void convert(CommonAdapter.ViewHolder viewHolder, Contact item)
                {
                    FrescoThumbnailView avatar = (FrescoThumbnailView) viewHolder.getView(R.id.iv_avatar);
                    ImageView addIcon = (ImageView) viewHolder.getView(R.id.iv_add);

                    // Identity check: only the sentinel instance becomes the add slot, even if a
                    // server item has equal fields.
                    if (item == addAvatarItem)
                    {
                        // 显示添加按钮
                        addIcon.setVisibility(View.VISIBLE);
                        // Clears any recycled image before showing the translucent placeholder
                        // behind the add icon.
                        avatar.setImageResource(0);
                        avatar.setPlaceholder(R.color.transparent_20_white);
                    }
                    else
                    {
                        addIcon.setVisibility(View.GONE);
                        // Grid cells load quarter-size images, using the avatar's email field as
                        // the URL.
                        avatar.loadImage(item.email, R.color.avatar_gallery_border,
                                FrescoConfig.IMAGE_SIZE / 4, FrescoConfig.IMAGE_SIZE / 4);
                    }
                }
            };
            avatarGridView.setAdapter(avatarAdapter);

            avatarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if (isSelf)
                    {
                        // Position is recorded before any dialog so later replace or delete calls
                        // know which avatar to act on.
                        selectedIndex = position;
                        if (avatarList.get(position) == addAvatarItem)
                        {
                            showAvatarChooser();
                        }
                        else
                        {
                            // Count excludes the add slot. With exactly one real avatar the mode-2
                            // dialog (replaceDialog) is shown, otherwise the mode-1 dialog.
                            int otherAvatarCount = getAvatarCount();
                            if (otherAvatarCount == 1)
                            {
                                showManageDialog(2);
                            }
                            else
                            {
                                showManageDialog(1);
                            }
                        }
                    }
                    else
                    {
                        // Viewing another user: the pager lives in the host activity and is
                        // initialized once, but gets a new adapter and zoom animator per tap,
                        // zooming from the tapped cell.
                        PhotoViewPager photoViewPager = (PhotoViewPager) ((Activity) mContext).findViewById(R.id.expanded_image);
                        if (!photoViewPager.isInitialized())
                        {
                            photoViewPager.initView(mContext);
                        }
                        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
                        photoViewPager.setAdapter(adapter);

                        photoAnimator = new ViewZoomAnimator(paddingView, photoViewPager);
                        photoAnimator.zoomIn(view);

                        if (avatarList != null)
                        {
                            // URLs are taken in grid order, so page indexes match grid positions
                            // and setCurrentPage(position) opens the tapped photo.
                            List<String> avatarUrlList = new ArrayList<>();
                            for (int i = 0; i < avatarList.size(); i++)
                            {
                                Contact item = avatarList.get(i);
                                avatarUrlList.add(item.email);
                            }
                            photoViewPager.setPhotoUrls(avatarUrlList);
                        }
                        photoViewPager.setCurrentPage(position);
                    }
                }
            });
        }
        avatarAdapter.notifyDataSetChanged();
    }

    private void showAvatarChooser()
    {
        if (chooseDialog == null)
        {
            chooseDialog = new ChooseAvatarDialog();
        }
        // The listener is set on every open, including on a reused dialog.
        chooseDialog.setOnSelectListener(new ChooseAvatarDialog.OnSelectListener()
        {
            @Override
            public void onImageSelected(Uri originUri)
            {
                // A chosen picture is uploaded, and pendingAction 1 tells the upload callback to
                // add it.
                uploadAvatar(originUri);
                pendingAction = 1;
            }
        });


        chooseDialog.show(getFragmentManager(), "choose");
    }

    private void showManageDialog(int fromWhere)
    {
        // Any exception from building or showing the dialogs is swallowed, so the tap simply does
        // nothing.
        try
        {
            if (fromWhere == 2)
            {
                if (replaceDialog == null)
                {
                    replaceDialog = ManageAvatarDialog.newInstance(2);
                }
                // Both modes wire the same actions: delete calls deleteAvatar with pendingAction
                // 3, and a new picture is uploaded with pendingAction 2 so it replaces the
                // selected avatar.
                replaceDialog.setAvatarAction(new AvatarGalleryActivity.AvatarAction()
                {
                    @Override
                    public void onDelete()
                    {
                        deleteAvatar();
                        pendingAction = 3;
                    }

                    @Override
                    public void onPictureSelected(Uri originUri)
                    {
                        uploadAvatar(originUri);
                        pendingAction = 2;
                    }
                });

                replaceDialog.show(getFragmentManager(), "replace");
            }
            else if (fromWhere == 1)
            {
                if (manageDialog == null)
                {
                    manageDialog = ManageAvatarDialog.newInstance(1);
                }
                manageDialog.setAvatarAction(new AvatarGalleryActivity.AvatarAction()
                {
                    @Override
                    public void onDelete()
                    {
                        deleteAvatar();
                        pendingAction = 3;
                    }

                    @Override
                    public void onPictureSelected(Uri originUri)
                    {
                        uploadAvatar(originUri);
                        pendingAction = 2;
                    }
                });

                manageDialog.show(getFragmentManager(), "manage");
            }
        }
        catch (Exception e)
        {
            // ignore
        }
    }

    private void addAvatar(String avatarUrl)
    {
        // Offline: the loading indicator shown when the upload started is hidden and a no-network
        // toast is shown.
        if (DeviceUtils.isNetworkAvailable())
        {
            ApiClient.getInstance().addAvatar(avatarUrl, getAvatarCallback());
        }
        else
        {
            showLoading(false);
            ToastUtils.show(mContext, R.string.s_no_available_network);
        }
    }

    private void replaceAvatar(String avatarUrl)
    {
        if (DeviceUtils.isNetworkAvailable())
        {
            // The avatar id is stored in the phone field of the entry at selectedIndex, as filled
            // by getAvatarCallback.
            String avatarId = avatarList.get(selectedIndex).phone;
            ApiClient.getInstance().replaceAvatar(avatarId, avatarUrl, getAvatarCallback());
        }
        else
        {
            showLoading(false);
            ToastUtils.show(mContext, R.string.s_no_available_network);
        }
    }

    private void deleteAvatar()
    {
        // Unlike add and replace, no upload precedes a delete, so there is no loading indicator to
        // hide when offline.
        if (DeviceUtils.isNetworkAvailable())
        {
            String avatarId = avatarList.get(selectedIndex).phone;
            ApiClient.getInstance().deleteAvatar(avatarId, getAvatarCallback());
        }
        else
        {
            ToastUtils.show(mContext, R.string.s_no_available_network);
        }
    }

    private void uploadAvatar(Uri originUri)
    {
        Logger.debug(logTag, "uploadAvatar: uri.tostring" + originUri.getPath());
        // The Uri is resolved to a file path. A null path or a missing file shows the failure
        // toast and uploads nothing.
        String filePath = UriUtils.getPath(mContext, originUri);
        if (filePath == null)
        {
            ToastUtils.show(mContext, R.string.update_userinfo_failed);
            return;
        }
        File originFile = new File(filePath);
        if (!originFile.exists())
        {
            ToastUtils.show(mContext, R.string.update_userinfo_failed);
            return;
        }

        // The login user's startTime is sent as the user id; with no login user the method returns
        // without any message.
        String userId = null;
        if (LoginManager.getInstance().getUser() != null)
        {
            userId = "" + LoginManager.getInstance().getUser().startTime;
        }
        if (userId == null)
        {
            return;
        }
        FileUploader fu = new FileUploader();
        ApiCallback callback = new ApiCallback()
        {
            @Override
            public void onStart()
            {
                if (!isViewDestroyed())
                {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(String pURL, JSONObject pResultRaw)
            {
                if (!isViewDestroyed())
                {
                    if (pURL != null)
                    {
                        // A non-null URL is routed by pendingAction: 2 replaces the selected
                        // avatar and 1 adds a new one; any other value, or a null URL, ends in the
                        // failure toast.
                        if (pendingAction == 2)
                        {
                            replaceAvatar(pURL);
                        }
                        else if (pendingAction == 1)
                        {
                            addAvatar(pURL);
                        }
                        else
                        {
                            onAvatarUploadFailed();
                        }
                    }
                    else
                    {
                        onAvatarUploadFailed();
                    }
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg)
            {
                if (!isViewDestroyed())
                {
                    onAvatarUploadFailed();
                }
            }
        };
        // Upload call with type argument "2", the user id and the file; the callback above drives
        // the next request.
        fu.upload("2", userId, originFile, callback);
    }

    private void dismissDialogs()
    {
        // Each dialog is dismissed and dropped, so lazily created instances start fresh next time.
        if (chooseDialog != null)
        {
            chooseDialog.dismiss();
            chooseDialog = null;
        }
        if (manageDialog != null)
        {
            manageDialog.dismiss();
            manageDialog = null;
        }
        if (replaceDialog != null)
        {
            replaceDialog.dismiss();
            replaceDialog = null;
        }
    }

    private void updateAvatarList()
    {
        // The add slot is kept only for the own profile with fewer than four entries. Removing
        // before adding keeps a single slot at the end. Example: two avatars become two avatars
        // plus the slot; four real avatars get no slot.
        if (avatarList.size() < 4 && isSelf)
        {
            avatarList.remove(addAvatarItem);
            avatarList.add(addAvatarItem);
        }
    }

    private int getAvatarCount()
    {
        // Real avatar count. Example: three entries whose last is the add slot give 2.
        int count = avatarList.size();
        if (avatarList.contains(addAvatarItem))
        {
            count -= 1;
        }
        return count;
    }

    private void onAvatarUploadFailed()
    {
        // Hides the loading indicator started by the upload callback's onStart before showing the
        // toast.
        showLoading(false);
        ToastUtils.show(mContext, R.string.update_userinfo_failed);
    }

    private ApiCallback getAvatarCallback()
    {
        // One callback instance serves every add, replace and delete request.
        if (requestCallback != null)
        {
            return requestCallback;
        }

        requestCallback = new ApiCallback()
        {

            @Override
            public void onStart()
            {
                if (!isViewDestroyed())
                {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(String pURL, JSONObject pResultRaw)
            {
                if (isViewDestroyed())
                {
                    return;
                }
                showLoading(false);
                // A null body is treated as failure with code -1 and no message, so the default
                // toast is shown.
                if (pResultRaw == null)
                {
                    onFailure(-1, null);
                }
                else
                {
                    Logger.debug(logTag, pResultRaw.toString());

                    // Success needs code 0 (missing defaults to -1) and a data array; anything
                    // else goes to onFailure with the server code and message.
                    int error = pResultRaw.optInt("code", -1);
                    String msg = pResultRaw.optString("message", "");
                    JSONArray multimedia = pResultRaw.optJSONArray("data");
                    if (multimedia != null && error == 0)
                    {
                        List<Contact> newList = new ArrayList<>();
                        for (int i = 0; i < multimedia.length(); i++)
                        {
                            // Each entry maps uid to name, id to phone and avatar to email;
                            // entries that are not objects are skipped.
                            JSONObject avatarRaw = multimedia.optJSONObject(i);
                            if (avatarRaw != null)
                            {
                                Contact item = new Contact();
                                item.name = avatarRaw.optString("uid", "");
                                item.phone = avatarRaw.optString("id", "");
                                item.email = avatarRaw.optString("avatar", "");
                                newList.add(item);
                            }
                        }

                        // The server list replaces both the profile's tags and the grid list. Then
                        // the dialogs close, the add slot is re-appended if allowed, and the grid
                        // and background are re-bound.
                        userDetail.tags.clear();
                        userDetail.tags.addAll(newList);
                        avatarList.clear();
                        avatarList.addAll(newList);
                        dismissDialogs();
                        updateAvatarList();
                        bindAvatars();
                    }
                    else
                    {
                        onFailure(error, msg);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg)
            {
                if (isViewDestroyed())
                {
                    return;
                }
                showLoading(false);
                // A 401 code triggers re-login with the message; other failures toast the message,
                // or the default text if it is empty.
                if (errCode == 401)
                {
                    LoginHelper.reLogin(mContext, errMsg);
                }
                else
                {
                    String msg;
                    if (StringUtils.isEmpty(errMsg))
                    {
                        msg = getString(R.string.update_userinfo_failed);
                    }
                    else
                    {
                        msg = errMsg;
                    }

                    ToastUtils.showText(mContext, msg);
                }
            }
        };
        return requestCallback;
    }

    private void toggleSubscribe()
    {
        if (userDetail != null)
        {
            // The subscribed state before the request is captured; success messages and the choice
            // of endpoint are based on it.
            final boolean isSubscribed = userDetail.online;

            ApiCallback callback = new ApiCallback()
            {
                @Override
                public void onStart()
                {
                    if (isViewDestroyed())
                    {
                        return;
                    }

                    // The progress bar replaces the button while the request runs; both end paths
                    // swap them back.
                    bottomSubscribe.setVisibility(View.GONE);
                    subscribeProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(String s, JSONObject pResultRaw)
                {
                    if (isViewDestroyed())
                    {
                        return;
                    }

                    if (pResultRaw == null)
                    {
                        onFailure(-1, "");
                    }
                    else
                    {
                        int error = pResultRaw.optInt("code", -1);
                        String msg = pResultRaw.optString("message", "");
                        if (error == 0)
                        {
                            bottomSubscribe.setVisibility(View.VISIBLE);
                            subscribeProgress.setVisibility(View.GONE);
                            showSubscribeResult(!isSubscribed, true, -1, null);

                            // The local flag is flipped only after the server confirms, then the
                            // button and other listeners are updated.
                            userDetail.online = userDetail.online ? false : true;
                            updateSubscribeButton(userDetail.online);

                            // Other screens are told the new follow state for this region through
                            // the bus.
                            RxBusHelper.post2(new ContactRefreshEvent(userDetail.region, userDetail.online));
                        }
                        else
                        {
                            onFailure(error, msg);
                        }
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg)
                {
                    if (isViewDestroyed())
                    {
                        return;
                    }
                    bottomSubscribe.setVisibility(View.VISIBLE);
                    subscribeProgress.setVisibility(View.GONE);
                    showSubscribeResult(!isSubscribed, false, errCode, errMsg);
                }
            };

            // An already subscribed user is unsubscribed, otherwise subscribed; only the region is
            // passed besides the callback.
            if (isSubscribed)
            {
                ApiClient.getInstance().unsubscribe(callback, null, userDetail.region, null);
            }
            else
            {
                ApiClient.getInstance().subscribe(callback, null, userDetail.region, null);
            }
        }
    }

    private void showSubscribeResult(boolean isSubscribe, boolean success, int code, String msg)
    {
        // isSubscribe is the intended new state, so success toasts say subscribed or unsubscribed
        // accordingly.
        if (success)
        {
            if (isSubscribe)
            {
                ToastUtils.show(mContext, R.string.subscribe_success);
            }
            else
            {
                ToastUtils.show(mContext, R.string.unsubscribe_success);
            }
        }
        else
        {
            // 401 triggers re-login; other failures show the server message or the default
            // subscribe-failed text.
            if (code == 401)
            {
                LoginHelper.reLogin(mContext, null);
            }
            else
            {
                String tip;
                if (StringUtils.isEmpty(msg))
                {
                    tip = mContext.getString(R.string.subscribe_failed);
                }
                else
                {
                    tip = msg;
                }
                ToastUtils.showText(mContext, tip);
            }
        }
    }

    private void updateSubscribeButton(boolean isSubscribed)
    {
        // Subscribed shows the liked icon with gray text; not subscribed shows the follow icon
        // with subscribe-button colored text.
        Spanny sbOnline = new Spanny();
        if (isSubscribed)
        {
            sbOnline.appendDrawable(mContext, R.drawable.userpage_liked, R.dimen.userpage_bottom_share, R.dimen.userpage_bottom_share)
                    .append(" ")
                    .appendSpan(getString(R.string.like_already), new ForegroundColorSpan(mContext.getResources().getColor(R.color.kas_gray)));
        }
        else
        {
            sbOnline.appendDrawable(mContext, R.drawable.userpage_follow, R.dimen.userpage_bottom_share, R.dimen.userpage_bottom_share)
                    .append(" ")
                    .appendSpan(getString(R.string.like), new ForegroundColorSpan(mContext.getResources().getColor(R.color.subscribe_btn_n)));
        }
        bottomSubscribe.setText(sbOnline);
    }

    private void shareProfile(UserProfile userInfo)
    {
        if (userInfo != null)
        {
            // Sharing needs settings with a non-empty url; otherwise a share-failed toast is
            // shown.
            if (userInfo.settings != null && !userInfo.settings.url.equals(""))
            {
                ProfileExtra profileExtra = new ProfileExtra();
                // The title is share_profile_title formatted with userKey; the content is the
                // birthday field, falling back to the default share text when empty.
                profileExtra.hobby = String.format(mContext.getString(R.string.share_profile_title), userInfo.userKey);
                profileExtra.job = userInfo.birthday;
                if (StringUtils.isEmpty(profileExtra.job))
                {
                    profileExtra.job = mContext.getString(R.string.share_profile_content);
                }
                // The remaining share fields carry phone, the constant "5" and region, which
                // LoginHelper.share receives alongside the settings.
                profileExtra.intro = userInfo.phone;
                profileExtra.wechat = "5";
                profileExtra.weibo = userInfo.region;

                String extra = LoginHelper.buildJsonString("_fromView", "22");
                LoginHelper.share(mContext, userInfo.settings, profileExtra, extra);
            }
            else
            {
                ToastUtils.show(mContext, R.string.share_failed);
            }
        }
    }

    private void openMessage(PlayerState playerState)
    {
        // Without player state there is no fromInfo to tag the login check, so nothing opens.
        if (playerState == null)
        {
            return;
        }
        String extra = LoginHelper.appendExtra(playerState.fromInfo,
                "_fromView", "16",
                "_fromPos", "10");
        if (LoginHelper.checkLogin(mContext, extra))
        {
            JSONObject params = new JSONObject();
            try
            {
                // Activity_Common receives a JSON string in the mParameter extra: user-info mode,
                // the login user's startTime as the value, and flag false. A JSONException is only
                // printed and the intent still starts.
                params.put(Activity_Common.modeKey, Activity_Common.modeUserInfo);
                params.put(Activity_Common.valueKey, "" + LoginManager.getInstance().getUser().startTime);
                params.put(Activity_Common.flagKey, false);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            Intent intent = new Intent(mContext, Activity_Common.class);
            intent.putExtra("mParameter", params.toString());
            mContext.startActivity(intent);
            // Applies the shared transition after starting the activity.
            LoginHelper.applyTransition(mContext, true);
        }
    }

    private void showReportDialog()
    {
        if (userDetail != null)
        {
            // The report dialog is keyed by the viewed user's region.
            UserReportDialog dialog = UserReportDialog.newInstance(userDetail.region);
            dialog.show(getFragmentManager(), "reportDynamics");

        }
    }

    /**
     * Pages for the avatar viewer, one per real avatar, built from avatarList in the same order as
     * the grid.
     */
    public class PhotoPagerAdapter extends PagerAdapter
    {
        private MiroRoPhotoView currentView;

        @Override
        public int getCount()
        {
            // Excludes the add slot, so a trailing sentinel never becomes a page.
            return getAvatarCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // The page object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            MiroRoPhotoView photoView = new MiroRoPhotoView(mContext);
            photoView.setAvatar(mContext, avatarList.get(position));
            container.addView(photoView);

            photoView.setPhotoClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping a photo zooms back to the grid cell at the same index, using the
                    // animator set up by the avatar tap that opened the pager.
                    photoAnimator.zoomOut(position);
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view)
        {
            // Removes exactly the view added in instantiateItem.
            container.removeView((View) view);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // Tracks the page the pager currently shows, for getCurrentView.
            currentView = (MiroRoPhotoView) object;
        }

        public MiroRoPhotoView getCurrentView()
        {
            return currentView;
        }

    }
}
