/*
 * Shows one IM group, chosen by the "groupid" intent extra: a collapsing header with cover, name,
 * id and member counts, notice and tags, and two pager tabs listing members and managers. initView
 * wires the views and registers on the bus. initData fetches the group through ChatManager; the
 * result is copied into the shared group object, loaded is set, and the views are bound. Until
 * loaded is true, actions that need group data start a fetch instead of acting. MessageEvents from
 * the bus update the name, notice, cover, tags and counts, or close the screen. Avatar changes
 * upload a file, then report back through event type 12.
 */
package com.jalvebex.miroro.view.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.ui.View_Upload;
import com.jalvebex.miroro.uploadmanager.FileUploadTask;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.ChooseAvatarDialog;
import com.jalvebex.miroro.view.fragment.GroupManagerListFragment;
import com.jalvebex.miroro.view.fragment.GroupMemberListFragment;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.parallax.parallaxBar.ParallaxSupportView;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class IMGroupDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener,View.OnClickListener
{
    // 1: all members tab, 2: managers tab
    public static final int[] tabTypes = new int[]
    {
            1, 2
    };
    private FrescoThumbnailView avatarView;
    private ImageView settingsButton;
    private RelativeLayout headerLayout;
    private ParallaxSupportView headerPicture;
    private TextView nicknameView, titleName, groupInfo,tvGroupNotice;
    private FloatingActionsMenu menuEnter;
    private FloatingActionButton btnInvite, btnApply;
    private RelativeLayout rlListContainer;
    private ImageView headerIconBg, editAvatarButton;
    private ChooseAvatarDialog avatarDialog;
    private LinearLayout llGroupTags;
    private TextView tvMemberSize;
    /**
     * Created in initView holding only the id. Fetch results are copied into this same instance,
     * so getGroup callers and the event handlers keep seeing current data.
     */
    private KasImGroup group;
    private String groupId;
    /**
     * Set to true only when a fetch succeeds and never reset. It gates every action that reads
     * group fields.
     */
    private boolean loaded = false;

    @Override
    public void initView()
    {
        groupId  = getIntent().getStringExtra("groupid");
        group = new KasImGroup(groupId);
        setContentView(R.layout.im_fragment_group_detail);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        titleName = (TextView) findViewById(R.id.tittle_name);
        settingsButton = (ImageView)findViewById(R.id.iv_group_detail_settings);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_userpage_header);
        headerPicture = (ParallaxSupportView) findViewById(R.id.header_picture);
        headerIconBg = (ImageView) findViewById(R.id.iv_head_icon_bg);
        avatarView = (FrescoThumbnailView) findViewById(R.id.iv_userpage_avatar);
        editAvatarButton = (ImageView) findViewById(R.id.iv_userpage_edit_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_userpage_nickname);
        groupInfo = (TextView) findViewById(R.id.tv_group_info);
        tvGroupNotice = (TextView) findViewById(R.id.tv_group_notice);
        llGroupTags = (LinearLayout)findViewById(R.id.ll_group_tags);
        tvMemberSize = (TextView)findViewById(R.id.tv_group_member_size);
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        rlListContainer = (RelativeLayout)findViewById(R.id.rl_list_container);
        menuEnter = (FloatingActionsMenu)findViewById(R.id.menu_enter);
        btnInvite = (FloatingActionButton)findViewById(R.id.btn_invite);
        btnApply = (FloatingActionButton)findViewById(R.id.btn_apply);
        appBarLayout.addOnOffsetChangedListener(this);
        settingsButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        editAvatarButton.setOnClickListener(this);
        tvGroupNotice.setOnClickListener(this);
        llGroupTags.setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
        // Touching the menu area collapses an expanded action menu. Returning false lets the touch
        // carry on to the children.
        findViewById(R.id.rl_menu).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(menuEnter.isExpanded())
                {
                    menuEnter.collapse();
                }
                return false;
            }
        });
        btnInvite.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        Adapter adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        pagerSlidingTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        pagerSlidingTabStrip.e(0);
        // Registered last, after all views exist, because event handlers write to them. The
        // matching unregister is in onDestroy.
        BusProvider.register(this);
    }

    @Override
    public void initData()
    {
        if(!KasUtil.isNetworkAvailable())
        {
            // Without a network, this shows load status 3 and makes no request. A fetch then
            // happens only when a data-dependent action calls loadGroupInfo.
            showLoadStatus(3);
        }else
        {
            loadGroupInfo();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back_icon:
                ((Activity)context).finish();;
                break;
            case R.id.iv_userpage_avatar:
            case R.id.iv_userpage_edit_avatar:
                // The avatar and its edit badge both open the chooser, and only for a member that
                // isGroupOwner accepts.
                if(isGroupOwner())
                {
                    showAvatarChooser();
                }
                break;
            case R.id.btn_invite:
                if(menuEnter.isExpanded())
                {
                    menuEnter.collapse();
                }
                Navigator.openGroupInvite(context,groupId);
                break;
            case R.id.btn_apply:
                if(menuEnter.isExpanded())
                {
                    menuEnter.collapse();
                }
                // Only apply checks the network before fetching. Settings, notice and tags go
                // straight to loadGroupInfo.
                if(!KasUtil.isNetworkAvailable())
                {
                    T.show(context, R.string.s_no_available_network);
                }else
                {
                    // If data is missing, the tap starts a fetch and returns. It is not replayed
                    // after the load, so the user has to tap again.
                    if(!loaded)
                    {
                        loadGroupInfo();
                        return;
                    }
                    Navigator.openGroupApply(context, group.groupId, group.name);
                }
                break;
            case R.id.iv_group_detail_settings:
                if(!loaded)
                {
                    loadGroupInfo();
                    return;
                }
                Navigator.openGroupSettings(context,group);
                break;
            case R.id.tv_group_notice:
                if(!loaded)
                {
                    loadGroupInfo();
                    return;
                }
                // Loaded data alone is not enough here: only members that isGroupOwner accepts can
                // open the notice editor. Other taps do nothing.
                if(isGroupOwner())
                {
                    Activities.openGroupNotice(context, groupId, group.notice);
                }
                break;
            case R.id.ll_group_tags:
                if(!loaded)
                {
                    loadGroupInfo();
                    return;
                }
                if(isGroupOwner())
                {
                    Navigator.openEditGroupTags(context,group.groupId, group.tags);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset)
    {
        // alpha = |offset| / scroll range. The offset is 0 when fully expanded and minus the range
        // when collapsed. With a range of 300 and an offset of -150, the header and title are both
        // at 0.5. At -300 the header is invisible and the title is opaque.
        final int maxOffset = appBarLayout.getTotalScrollRange();
        final float offsetAlpha = (float) Math.abs(offset) / (float) maxOffset;
        ViewHelper.setAlpha(headerLayout, 1 - offsetAlpha);
        ViewHelper.setAlpha(titleName, offsetAlpha);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event)
    {
        // Types 10 and 11 carry the new name or notice as a String, and are applied without
        // comparing group ids.
        if(event.type==10)
        {
            if(event.data instanceof String)
            {
                setGroupName((String)event.data);
            }
        }
        else if(event.type==11)
        {
            if(event.data instanceof String)
            {
                setNotice((String)event.data);
            }
        }else if(event.type == 12)
        {
            // Only a cover change for this same group id is applied, including the one this screen
            // posts after its own avatar upload.
            if(event.data instanceof KasImGroup&&groupId!=null&&groupId.equals(((KasImGroup)event.data).groupId))
            {
                setCoverImage(((KasImGroup)event.data).avatar);
            }
        }else if(event.type==8)
        {
            // the event concerns this group: close the screen
            if(event.data instanceof String&&((String)event.data).equals(groupId))
            {
                finish();
            }
        }else if(event.type==9)
        {
            if(event.data instanceof String&&((String)event.data).equals(groupId))
            {
                finish();
            }
        }else if(event.type==17)
        {
            // Re-renders the counts from the fields on group and ignores event.data. Unlike
            // bindGroup, the total here gets a members icon in front, sized by the same dimension
            // for width and height.
            if(loaded)
            {
                Spanny spanny = new Spanny();
                spanny.appendDrawable(context, R.drawable.im_group_detail_members, R.dimen.im_group_detail_count_icon, R.dimen.im_group_detail_count_icon).append(" ");
                spanny.append(getString(R.string.im_group_detail_total,group.memberCount));
                tvMemberSize.setText(spanny);

                spanny = new Spanny();
                spanny.append(getString(R.string.profile_id,group.groupId));
                spanny.append("    ");
                spanny.append(getString(R.string.im_group_settings_people, group.memberCount,group.maxMemberCount));
                groupInfo.setText(spanny);
            }
        }else if(event.type==32)
        {
            // The payload must be an ArrayList<String>. Its items are copied into group.tags,
            // created if absent, so the event's list is not kept.
            ArrayList<String> tags = (ArrayList<String>)event.data;
            if(group.tags==null)
            {
                group.tags = new ArrayList<>();
            }
            group.tags.clear();
            group.tags.addAll(tags);
            setTags(group.tags);
        }
    }

    private void bindGroup(KasImGroup group)
    {
        // Reached only after a successful fetch, which sets loaded first. The guard stops any
        // other caller from binding an empty group.
        if(!loaded)
        {
            loadGroupInfo();
            return;
        }
        setCoverImage(group.avatar);
        setGroupName(group.name);

        Spanny spanny = new Spanny();
        spanny.append(getString(R.string.profile_id,group.groupId));
        spanny.append("    ");
        spanny.append(getString(R.string.im_group_settings_people, group.memberCount,group.maxMemberCount));
        groupInfo.setText(spanny);

        setNotice(group.notice);
        setTags(group.tags);

        // The first bind shows the total as plain text. Event 17 later redraws it with an icon.
        tvMemberSize.setText(getString(R.string.im_group_detail_total,group.memberCount));

        // roles 1-3 belong to the group and may invite; -1 may only apply
        if(group.role==1||group.role==2 ||group.role==3)
        {
            menuEnter.setVisibility(View.VISIBLE);
            btnApply.setVisibility(View.GONE);
            btnInvite.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
        }else if(group.role==-1)
        {
            menuEnter.setVisibility(View.VISIBLE);
            btnApply.setVisibility(View.VISIBLE);
            btnInvite.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
        }
        // Roles other than 1, 2, 3 and -1 leave the menu and buttons in their layout state. The
        // list container is shown for every role.
        rlListContainer.setVisibility(View.VISIBLE);
    }

    private void setGroupName(String name)
    {
        // Written back into group, so later actions such as apply pass the current name. Both the
        // toolbar title and the header name are updated.
        group.name = name;
        titleName.setText(name);
        nicknameView.setText(name);
    }

    private void setCoverImage(String imgUrl)
    {
        // Both the parallax header and the round avatar use this URL; the avatar gets the
        // thumbnail from KasUtil and falls back to the default group icon. The edit badge follows
        // the isGroupOwner check each time.
        group.avatar = imgUrl;
        headerPicture.setImageUrl(imgUrl);
        headerIconBg.setVisibility(View.VISIBLE);
        avatarView.loadImage(imgUrl, KasUtil.getThumbnailUrl(imgUrl), R.drawable.im_default_group_icon);
        if(isGroupOwner())
        {
            editAvatarButton.setVisibility(View.VISIBLE);
        }else
        {
            editAvatarButton.setVisibility(View.GONE);
        }
    }

    private void setNotice(String notice)
    {
        group.notice = notice;
        boolean isEditable = isGroupOwner();
        // Empty notice: editors see an edit prompt with a pencil icon, and others see nothing. A
        // non-empty notice is shown to all, and is clickable only for editors. The prompt branch
        // leaves the clickable flag as it was last set, and onClick checks isGroupOwner again
        // anyway.
        if(KasUtil.isEmpty(notice))
        {
            if(isEditable)
            {
                Spanny spanny = new Spanny();
                Drawable drawable =  ContextCompat.getDrawable(context, R.drawable.userpage_edit_autograph);
                // The icon is added only when the drawable resolves, so a missing resource still
                // leaves the text prompt.
                if(drawable!=null)
                {
                    spanny.appendImageSpan("",new VerticalImageSpan(drawable)).append("  ");
                }
                spanny.append(context.getString(R.string.im_group_detail_edit_notice));
                tvGroupNotice.setText(spanny);
                tvGroupNotice.setVisibility(View.VISIBLE);
            }else
            {
                tvGroupNotice.setVisibility(View.GONE);
            }
        }else
        {
            tvGroupNotice.setVisibility(View.VISIBLE);
            tvGroupNotice.setText(notice);
            if(isEditable)
            {
                tvGroupNotice.setClickable(true);
            }else
            {
                tvGroupNotice.setClickable(false);
            }
        }
    }

    private void setTags(ArrayList<String> tags)
    {
        // Clearing first keeps repeated calls, from bindGroup and from event 32, from stacking
        // chips.
        llGroupTags.removeAllViews();
        // The cast selects KasUtil's Collection overload of isEmpty. For an empty list, editors
        // get a single add-tag chip and others have the row hidden.
        if(KasUtil.isEmpty((Collection<?>) tags))
        {
            if(isGroupOwner())
            {
                View tagView = LayoutInflater.from(context).inflate(R.layout.userpage_game_tag,llGroupTags,false);
                ((TextView)tagView.findViewById(R.id.tv_userpage_game_tag)).setText(R.string.usrpage_add_tag);
                llGroupTags.addView(tagView);
                llGroupTags.setVisibility(View.VISIBLE);
            }else
            {
                llGroupTags.setVisibility(View.GONE);
            }
        }else
        {
            llGroupTags.setVisibility(View.VISIBLE);
            for(int i=0;i<tags.size();i++)
            {
                View tagView = LayoutInflater.from(context).inflate(R.layout.userpage_game_tag,llGroupTags,false);
                ((TextView)tagView.findViewById(R.id.tv_userpage_game_tag)).setText(tags.get(i));
                llGroupTags.addView(tagView);
            }
            // Tag chips are shown to everyone, but the row is clickable only for editors. onClick
            // repeats the check.
            if(isGroupOwner())
            {
                llGroupTags.setClickable(true);
            }else
            {
                llGroupTags.setClickable(false);
            }
        }
    }

    private void showAvatarChooser()
    {
        // One dialog is reused across taps. The listener is set again before each show, and turns
        // the chosen URI into a file path for uploadAvatar.
        if (avatarDialog == null)
        {
            avatarDialog = new ChooseAvatarDialog();
        }
        avatarDialog.setOnSelectListener(new ChooseAvatarDialog.OnSelectListener()
        {
            @Override
            public void onSelected(Uri uri)
            {
                String photoPath = View_Upload.getPath(context, uri);
                uploadAvatar(photoPath);
            }
        });
        avatarDialog.show(getSupportFragmentManager(), "choose");
    }

    private boolean isGroupOwner()
    {
        // Returns IMUtils.isGroupManager for the current group. This one result decides the
        // avatar, notice and tag editing and the edit badges.
        return IMUtils.isGroupManager(group);
    }

    /**
     * Loads the group details and binds them to the views.
     */
    private void loadGroupInfo()
    {
         // Each callback checks isFinishing first, so no UI work happens once the screen is
         // closing. On success, loaded is set before bindGroup; with the order reversed, bindGroup
         // would see loaded false and start another fetch. The result is copied into the existing
         // group instead of replacing it.
         ChatManager.getInstance().getGroupInfo(groupId, new KasImCallback()
         {
             @Override
             public void onStart()
             {
                 if(isFinishing())
                 {
                     return;
                 }
                 showLoadStatus(1);
             }

             @Override
             public void onSuccess(Object obj)
             {
                 if(isFinishing())
                 {
                     return;
                 }
                 loaded = true;
                 showLoadStatus(2);
                 KasImGroup temp = (KasImGroup)obj;
                 temp.copyTo(group);
                 bindGroup(group);
             }

             @Override
             public void onFailure(int errNo, String errMsg)
             {
                 if(isFinishing())
                 {
                     return;
                 }
                 showLoadStatus(2);
                 // A login-expired error opens login. Other failures show the server message, or a
                 // default text when it is empty.
                 if (ChatManager.isLoginExpired(errNo))
                 {
                     KasUtil.startLogin(context, null);
                 } else
                 {
                     if (KasUtil.isEmpty(errMsg))
                     {
                         errMsg = getString(R.string.im_group_detail_get_failed);
                     }
                     T.show(context, errMsg);
                 }
             }
         });
    }

    private void uploadAvatar(String imgUrl)
    {
        // Progress stays on across both the upload and the avatar change, and is turned off by
        // whichever step ends the chain. A missing file just hides it again with no message.
        showProgress(true);
        File file = new File(imgUrl);
        if(!file.exists())
        {
            showProgress(false);
        }else
        {
            new FileUploadTask().upload("11", groupId, file, new MyHttpHandler()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onSuccess(String url, JSONObject object)
                {
                    if(isFinishing())
                    {
                        return;
                    }
                    // The uploaded file's URL goes on to updateGroupAvatar. Progress is still
                    // shown until that request ends.
                    updateGroupAvatar(url);
                }

                @Override
                public void onFailure(int failureCode, String msg)
                {
                    if(isFinishing())
                    {
                        return;
                    }
                    showProgress(false);
                    if(KasUtil.isEmpty(msg))
                    {
                        msg = getString(R.string.change_tags_failture);
                    }
                    T.show(context,msg);
                }
            });
        }
    }

    private void updateGroupAvatar(String url)
    {
        ChatManager.getInstance().changeGroupAvatar(group.groupId,url, new KasImCallback()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onSuccess(Object obj)
            {
                if(isFinishing())
                {
                    return;
                }
                showProgress(false);
                KasImGroup g = (KasImGroup)obj;
                // The header is not updated directly. This activity receives its own type 12 event
                // and, because the group id matches, setCoverImage applies the new avatar, as does
                // any other subscriber showing this group.
                BusProvider.post(new MessageEvent(12, g));
                T.show(context,R.string.change_tags_success);
            }

            @Override
            public void onFailure(int errNo, String errMsg)
            {
                if(isFinishing())
                {
                    return;
                }
                showProgress(false);

                if (ChatManager.isLoginExpired(errNo))
                {
                    KasUtil.startLogin(context, null);
                } else
                {
                    if (KasUtil.isEmpty(errMsg))
                    {
                        errMsg = getString(R.string.change_tags_failture);
                    }
                    T.show(context, errMsg);
                }
            }
        });
    }

    /**
     * Returns the live instance, which is filled in place once the fetch completes.
     */
    public KasImGroup getGroup()
    {
        return group;
    }

    /**
     * Page positions index tabTypes, and getItem and getPageTitle switch on the same values. A new
     * tab type needs a case in both, because an unknown value yields a null fragment and an empty
     * title.
     */
    private class Adapter extends FragmentPagerAdapter
    {
        public Adapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            BaseFragment fragment = null;
            switch (tabTypes[position])
            {
                case 1:
                    // Each tab gets only the group id and loads its own list.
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
        public int getCount()
        {
            return tabTypes.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String title = "";
            switch (tabTypes[position])
            {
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
