/*
 * Hosts the IM entry screen: a tab strip and pager with conversation, group and contact pages,
 * plus settings, blacklist and group-live overlays added into one container above them. Setup
 * reads the arguments, builds the pager, uses an optional starting ImEvent to choose a page or
 * overlay, registers on the bus and draws the connection bar. Bus events then switch pages, update
 * the unread badge, lock paging, redraw the connection bar or close the host. The host passes back
 * keys and touches in through handleBackKey and handleTouchEvent, and onRelease unregisters from
 * the bus and drops every view and fragment reference.
 */
package com.jalvebex.miroro.view.fragment.im;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.ImErrorEvent;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.NetworkChangeEvent;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.view.activity.im.IMEntranceActivity;
import com.jalvebex.miroro.view.activity.im.IMSearchActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.im.IMWarningDialog;
import com.jalvebex.miroro.view.fragment.im.group.GroupLiveListFragment;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.event.VisibilityEvent;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 *IM入口fragment
 *
 */

public class IMEntranceFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Tab type codes. PAGE_TYPES maps a pager position to one of these codes, and every switch in
     * this class goes through that mapping. Reordering the array reorders the tabs without
     * touching the switches.
     */
    private final static int TAB_CONVERSATION = 0;
    private final static int TAB_GROUP        = 1;
    private final static int TAB_CONTACT      = 2;

    /**
     * Its length is both the adapter's page count and the offscreen limit, so with three entries
     * no page is torn down while the user swipes between them.
     */
    public final static int[] PAGE_TYPES = new int[]{TAB_CONVERSATION, TAB_GROUP, TAB_CONTACT};
    private PagerSlidingTabStrip    tabStrip;
    private KasViewPager            viewPager;
    private ImageView               settingsButton;
    private ImageView               addButton;
    /**
     * The overlay and page fragments below are created lazily on first use and kept, so each is
     * built at most once until onRelease clears them.
     */
    private IMSettingsFragment      settingsFragment;
    private IMBlackListFragment     blackListFragment;
    private ConversationListFragment conversationFragment;
    private IMGroupListFragment     groupListFragment;
    private IMContactListFragment   contactListFragment;
    private GroupLiveListFragment   groupLiveFragment;

    private View                    spaceView;
    /**
     * Receives blank-area taps from handleTouchEvent. It stays null until setCallback is called.
     */
    private BlankClickListener callback;

    /**
     * The ImEvent read from the arguments. It decides the first page or overlay and is also handed
     * to the conversation page when that page is created.
     */
    private ImEvent imEvent;
    private LinearLayout netLayout;
    private ImageView netErrorView;
    private ImageView netConnectingView;
    private TextView netDescView;
    /**
     * Built on the first "connecting" state and reused after that.
     */
    private RotateAnimation rotateAnimation;

    // 跳过刷新操作
    private boolean skipRefresh = false;
    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Views are only looked up here. The data work waits for onInitData, which uses all of
        // these fields.
        View rootView = inflater.inflate(R.layout.im_fragment_entrance, container, false);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.im_entrance_tabs);
        viewPager = (KasViewPager) rootView.findViewById(R.id.view_pager);
        settingsButton = (ImageView) rootView.findViewById(R.id.iv_settings);
        addButton = (ImageView) rootView.findViewById(R.id.iv_add);
        spaceView = rootView.findViewById(R.id.vspace);
        settingsButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        netLayout = (LinearLayout) rootView.findViewById(R.id.ll_im_net);
        netErrorView = (ImageView) rootView.findViewById(R.id.iv_net_error);
        netConnectingView = (ImageView) rootView.findViewById(R.id.iv_net_connectting);
        netDescView = (TextView) rootView.findViewById(R.id.tv_net_desc);

        // 阻止view的响应事件传递到下层
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning true consumes every touch that reaches the root and was not taken by a
                // child.
                return true;
            }
        });
        return rootView;
    }

    @Override
    protected void onInitData()
    {
        // Both default to 0, so missing arguments or a failed read leave the space view as the
        // layout defines it, because applySpaceHeight ignores a height of 0.
        int height = 0, background = 0;
        try
        {
            Bundle bundle = getArguments();
            if (null != bundle)
            {
                imEvent = bundle.getParcelable("imevent");
                height = bundle.getInt("spaceHeight");
                background = bundle.getInt("background");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        applySpaceHeight(height, background);

        // The adapter sits on the child fragment manager, so the page fragments live inside this
        // fragment and not in the activity.
        EntrancePagerAdapter pagerAdapter = new EntrancePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(PAGE_TYPES.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Leaving the conversation page closes its extended panels and stops its
                // auto-load. Returning to it turns auto-load back on and refreshes unless
                // skipRefresh was set.
                switch (PAGE_TYPES[position])
                {
                    case TAB_CONVERSATION:
                    {
                        if (conversationFragment != null)
                        {
                            conversationFragment.setAutoLoad(true, !skipRefresh);
                        }
                        // The skip applies to one selection only. Clearing it here means the next
                        // time the conversation page is chosen it refreshes again.
                        skipRefresh = false;
                        break;
                    }
                    case TAB_GROUP:
                    {
                        if (conversationFragment != null)
                        {
                            conversationFragment.hideExtendedPanels();
                            conversationFragment.setAutoLoad(false, true);
                        }
                        break;
                    }
                    case TAB_CONTACT:
                    {
                        if (conversationFragment != null)
                        {
                            conversationFragment.hideExtendedPanels();
                            conversationFragment.setAutoLoad(false, true);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // The starting event is handled before registering on the bus, so it is applied exactly
        // once, here, and not also through onImEvent.
        if (null != imEvent)
        {
            handleImEvent(imEvent);
        }
        else
        {
            viewPager.setCurrentItem(0);
            tabStrip.selectTab(0);
        }

        RxBusHelper.register2(this);
        // Runs after registration so the bar starts in the current state; later changes come from
        // the error and network events.
        refreshNetStatus();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only when hosted by IMEntranceActivity is the floating IM icon hidden and chat marked not
        // visible.
        if (activity instanceof IMEntranceActivity)
        {
            FloatIMIconMgr permissionTip = FloatIMIconMgr.getInstance();
            if (permissionTip != null)
            {
                permissionTip.hide();
            }
            ChatSessionManager.getInstance().setChatVisible(false);
        }
    }

    @Override
    protected void onRelease()
    {
        // On release, chat is marked suspended and visible. This is the reverse of onResume, which
        // hides it while IMEntranceActivity hosts this fragment.
        ChatSessionManager.getInstance().setChatSuspended(true);
        ChatSessionManager.getInstance().setChatVisible(true);
        // Unregistering comes before the fields are nulled. The subscribers also check isReleased,
        // since they dereference the views.
        RxBusHelper.unregister2(this);
        netLayout = null;
        netErrorView = null;
        netConnectingView = null;
        netDescView = null;
        rotateAnimation = null;

        tabStrip = null;
        viewPager = null;
        settingsButton = null;
        addButton = null;
        settingsFragment = null;
        blackListFragment = null;
        conversationFragment = null;
        groupListFragment = null;
        contactListFragment = null;
        groupLiveFragment = null;
        spaceView = null;
        callback = null;
        imEvent = null;
    }

    @Override
    public void onClick(View v)
    {
        // Settings opens as an overlay in this fragment. The add button opens a separate search
        // activity.
        switch (v.getId())
        {
            case R.id.iv_settings:
            {
                showSettingsFragment();
                break;
            }
            case R.id.iv_add:
            {
                Navigator.launchActivity(activity, IMSearchActivity.class);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the cached fragments from the outer fields, so a later getItem for the same position
     * gives back the same instance.
     */
    private class EntrancePagerAdapter extends FragmentStatePagerAdapter
    {
        public EntrancePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            BaseFragment fragment = null;
            // A position whose code has no case yields null.
            switch (PAGE_TYPES[position])
            {
                case TAB_CONVERSATION:
                {
                    if (null == conversationFragment)
                    {
                        conversationFragment = new ConversationListFragment();
                        Bundle bundle = new Bundle();
                        // The arguments are fixed when the page is created. A later ImEvent is not
                        // passed to an existing conversation page this way.
                        bundle.putParcelable("imevent", imEvent);
                        conversationFragment.setArguments(bundle);
                    }
                    fragment = conversationFragment;
                    break;
                }
                case TAB_GROUP:
                {
                    if (null == groupListFragment)
                    {
                        groupListFragment = new IMGroupListFragment();
                    }
                    fragment = groupListFragment;
                    break;
                }
                case TAB_CONTACT:
                {
                    if (null == contactListFragment)
                    {
                        contactListFragment = new IMContactListFragment();
                    }
                    fragment = contactListFragment;
                    break;
                }
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String title = "";
            switch (PAGE_TYPES[position])
            {
                case TAB_CONVERSATION:
                {
                    title = activity.getString(R.string.im_main_page_message);
                    break;
                }
                case TAB_GROUP:
                {
                    title = activity.getString(R.string.im_main_page_group);
                    break;
                }
                case TAB_CONTACT:
                {
                    // The contact tab's title comes from the str_subscribe_btn string resource.
                    title = activity.getString(R.string.str_subscribe_btn);
                    break;
                }
                default:
                    break;
            }
            return title;
        }

        @Override
        public int getCount()
        {
            return PAGE_TYPES.length;
        }
    }

    /**
     * Handles ImEvents posted after setup, in the same way as the starting event in onInitData.
     */
    @Subscribe
    public void onImEvent(ImEvent event)
    {
        if (!isReleased())
        {
            // The flag is set before handleImEvent. With event.action at 0, handleImEvent takes its
            // default branch and selects page 0, so onPageSelected calls setAutoLoad(true,
            // false) and the conversation list is not refreshed.
            if (event.action == 0)
            {
                skipRefresh = true;
            }
            handleImEvent(event);
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent busEvent)
    {
        if (!isReleased())
        {
            // Type 21 carries an Integer count in data, and it is cast without a check. The badge
            // is cleared while the conversation page does not exist yet, so the count only shows
            // once that page has been created.
            if (busEvent.type == 21)
            {
                if (null == conversationFragment)
                {
                    tabStrip.clearBadge(TAB_CONVERSATION);
                }
                else
                {
                    tabStrip.setBadge(TAB_CONVERSATION, (Integer) busEvent.data);
                }
            }
            else if (busEvent.type == 36)
            {
                // Type 36 closes whichever host is showing this fragment.
                finishHost();
            }
        }
    }

    @Subscribe
    public void onViewpagerScrollEvent(VisibilityEvent event)
    {
        if (!isReleased() && viewPager != null)
        {
            // The lock state is copied straight from event.enabled.
            viewPager.setLocked(event.enabled);
        }
    }

    @Subscribe
    public void onImErrorEvent(ImErrorEvent event)
    {
        if (!isReleased())
        {
            // Every IM error event rereads the status from ChatManager instead of using the
            // event's own fields.
            refreshNetStatus();
        }
    }

    @Subscribe
    public void onNotifyEvent(NetworkChangeEvent networkEvent)
    {
        if (!isReleased())
        {
            // Only networkEvent.type equal to 1 triggers a refresh.
            if (networkEvent.type == 1)
            {
                refreshNetStatus();
            }
        }
    }

    @UiThread
    private void refreshNetStatus()
    {
        // When neither test mode nor debug mode is on, the connection status is not read and state
        // 3 (the network-failure bar) is always shown.
        if (!KasConfigManager.getInstance().testMode && !KasConfigManager.getInstance().debugMode)
        {
            showNetState(3, null);
            return;
        }

        // A null status maps to state 1, which has no case in showNetState and so hides the bar.
        // State 5 opens a dialog instead of the bar. For example, state 2 with any message shows
        // the spinner, and state 4 with an empty message shows the default IM-failure text.
        ImErrorEvent event = ChatManager.getInstance().getConnectStatus();
        if (null == event)
        {
            showNetState(1, null);
        }
        else if (event.state == 5)
        {
            showImErrorDialog(event.message);
        }
        else
        {
            showNetState(event.state, event.message);
        }
    }

    private void showNetState(int state, String desc)
    {
        // Every case except 2 stops a running spin, so the spinner never keeps turning under an
        // error text or a hidden bar.
        switch (state)
        {
            case 2:
            {
                netLayout.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.GONE);
                netConnectingView.setVisibility(View.VISIBLE);
                if (rotateAnimation == null)
                {
                    // One full turn about the view's centre every 500 ms, repeated with no limit
                    // and at even speed.
                    rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setDuration(500);

                }
                netDescView.setText(R.string.im_net_error_connecting);
                // Starting the same animation again on each state-2 refresh restarts it and does
                // not add a second spin.
                netConnectingView.startAnimation(rotateAnimation);
                break;
            }
            case 4:
            {
                netLayout.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.VISIBLE);
                netConnectingView.setVisibility(View.GONE);
                if (netConnectingView.getAnimation() != null)
                {
                    netConnectingView.clearAnimation();
                }

                // An empty description falls back to the generic IM-failure text. A message from
                // ChatManager is shown as given.
                if (StringUtils.isEmpty(desc))
                {
                    desc = activity.getString(R.string.im_net_error_im_failture);
                }
                netDescView.setText(desc);
                break;
            }
            case 3:
            {
                netLayout.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.VISIBLE);
                netConnectingView.setVisibility(View.GONE);
                if (netConnectingView.getAnimation() != null)
                {
                    netConnectingView.clearAnimation();
                }
                // State 3 ignores desc and always shows the fixed network-failure text.
                netDescView.setText(R.string.im_net_error_net_failture);
                break;
            }
            default:
            {
                netLayout.setVisibility(View.GONE);
                if (netConnectingView.getAnimation() != null)
                {
                    netConnectingView.clearAnimation();
                }
                break;
            }
        }
    }

    private void showImErrorDialog(String reason)
    {
        try
        {
            // An empty reason falls back to the logged-out text.
            if (StringUtils.isEmpty(reason))
            {
                reason = activity.getString(R.string.im_net_error_logout);
            }
            final IMWarningDialog dialog = IMWarningDialog.newInstance(reason);
            dialog.setCallback(new IMWarningDialog.ConfirmListener()
            {
                @Override
                public void onConfirm(View view)
                {
                    // Clearing the stored status means the next refreshNetStatus sees null and
                    // hides the bar, instead of opening this dialog again.
                    finishHost();
                    ChatManager.getInstance().setConnectStatus(null);
                    dialog.dismiss();
                }
            });
            // Shown through the child manager with the tag "imerror". If showing throws, no dialog
            // appears and nothing else happens.
            dialog.show(getChildFragmentManager(), "imerror");
        }
        catch (Exception e)
        {
        }
    }

    private void finishHost()
    {
        // When the host is neither of these two types, nothing is closed.
        if (activity instanceof IMEntranceActivity)
        {
            ((IMEntranceActivity) activity).finish();
        }
        else if (activity instanceof VideoPlayer)
        {
            ((VideoPlayer) activity).closeImEntrance();
        }
    }

    private void handleImEvent(ImEvent event)
    {
        // Actions 1 and 2 pick the group and contact pages, 3 to 5 open overlays without changing
        // the page, and any other value, including 0, selects the conversation page. The pager and
        // tab strip are moved together so the strip's selection matches.
        switch (event.action)
        {
            case 1:
            {
                viewPager.setCurrentItem(1);
                tabStrip.selectTab(1);
                break;
            }
            case 2:
            {
                viewPager.setCurrentItem(2);
                tabStrip.selectTab(2);
                break;
            }
            case 3:
            {
                showSettingsFragment();
                break;
            }
            case 4:
            {
                showBlackListFragment();
                break;
            }
            case 5:
            {
                showGroupLiveFragment(event.targetId);
                break;
            }
            default:
            {
                viewPager.setCurrentItem(0);
                tabStrip.selectTab(0);
                break;
            }
        }
    }

    private void showSettingsFragment()
    {
        // Closes the conversation page's panels first so they are not left open under the overlay.
        if (conversationFragment != null)
        {
            conversationFragment.hideExtendedPanels();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        LoginHelper.applyTransition(transaction, true);
        // The fragment is added only on the first call. Later calls just show the same instance
        // again.
        if (null == settingsFragment)
        {
            settingsFragment = new IMSettingsFragment();
            transaction.add(R.id.fragment_container, settingsFragment);
        }
        transaction.show(settingsFragment);
        transaction.commit();
    }

    private void showBlackListFragment()
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        LoginHelper.applyTransition(transaction, true);
        if (null == blackListFragment)
        {
            blackListFragment = new IMBlackListFragment();
            transaction.add(R.id.fragment_container, blackListFragment);
            transaction.show(blackListFragment).commit();
        }
        else
        {
            // A blacklist already added is reloaded before it is shown again, so it reflects any
            // change since it was last open.
            blackListFragment.initData();
            transaction.show(blackListFragment).commit();
        }
    }

    private void showGroupLiveFragment(String group)
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        LoginHelper.applyTransition(transaction, true);
        if (null == groupLiveFragment)
        {
            // The first call builds the list for the given group. Later calls reuse it and switch
            // it to the new group id.
            groupLiveFragment = GroupLiveListFragment.newInstance(group);
            transaction.add(R.id.fragment_container, groupLiveFragment);
        }
        else
        {
            groupLiveFragment.reloadWithGroupId(group);
        }
        transaction.show(groupLiveFragment).commit();
    }

    private void applySpaceHeight(int height, int background)
    {
        // 设置空白区域的高度和背景
        if (spaceView != null && height != 0)
        {
            spaceView.setVisibility(View.VISIBLE);
            // The cast requires the space view's parent to be a RelativeLayout. The width is
            // forced to match the parent.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            spaceView.setLayoutParams(layoutParams);
            // A background value of 0 or less is treated as no resource, and the layout's own
            // background stays.
            if (background > 0)
            {
                spaceView.setBackgroundResource(background);
            }
        }
    }

    /**
     * 处理返回键
     *
     * @return true已经处理，false未处理
     */
    public boolean handleBackKey(int keyCode, KeyEvent event)
    {
        // Overlays are checked before the pages, in the order blacklist, settings, group live. The
        // first visible one is hidden and the key counts as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (blackListFragment != null && blackListFragment.isVisible())
            {
                blackListFragment.hideFragment();
                return true;
            }

            if (settingsFragment != null && settingsFragment.isVisible())
            {
                settingsFragment.hideFragment();
                return true;
            }
            if (groupLiveFragment != null && groupLiveFragment.isVisible())
            {
                groupLiveFragment.hideFragment();
                return true;
            }
            // When the conversation page does not handle the key, the two checks below cannot
            // match because the current tab is conversation, so the result is false.
            if (viewPager != null && PAGE_TYPES[viewPager.getCurrentItem()] == TAB_CONVERSATION && conversationFragment != null)
            {
                if (conversationFragment.handleKeyEvent(keyCode, event))
                {
                    return true;
                }
            }
            if (viewPager != null && PAGE_TYPES[viewPager.getCurrentItem()] == TAB_CONTACT && contactListFragment != null)
            {
                // The contact and group pages decide the result themselves, and it is returned
                // directly.
                return contactListFragment.onBackPressed();
            }
            if (viewPager != null && PAGE_TYPES[viewPager.getCurrentItem()] == TAB_GROUP && groupListFragment != null)
            {
                return groupListFragment.dismissSearch();
            }
        }
        return false;
    }

    public boolean handleTouchEvent(MotionEvent event)
    {
        boolean isConsumed = false;
        try
        {
            // Only ACTION_DOWN is checked. Any other action returns false without changing
            // anything.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                Rect rect = new Rect(0, 0, 0, 0);
                // The space view's visible area in window coordinates is tested against the
                // event's x and y.
                spaceView.getGlobalVisibleRect(rect);
                boolean inSpaceView = rect.contains((int) event.getX(), (int) event.getY());

                if (viewPager != null && PAGE_TYPES[viewPager.getCurrentItem()] == TAB_CONVERSATION && conversationFragment != null)
                {
                    if (inSpaceView)
                    {
                        // In the blank area on the conversation page, the first tap closes any
                        // open panel. The callback runs only when there was nothing to close.
                        if (!conversationFragment.hideExtendedPanels())
                        {
                            if (null != callback)
                            {
                                callback.onBlankClick();
                            }
                        }
                    }
                    else if (conversationFragment.isOutsideInput(event))
                    {
                        conversationFragment.hideExtendedPanels();
                    }
                }
                else if (viewPager != null && PAGE_TYPES[viewPager.getCurrentItem()] == TAB_CONTACT && contactListFragment != null)
                {
                    if (inSpaceView)
                    {
                        if (activity instanceof VideoPlayer)
                        {
                            // With a VideoPlayer host, its keyboard flag is cleared only when the
                            // conversation page reports that the keyboard is showing.
                            if (conversationFragment!=null&&conversationFragment.isKeyboardShowing())
                            {
                                ((VideoPlayer) activity).setKeyboardVisible(false);
                            }
                        }
                        contactListFragment.hideKeyboard();
                        // Unlike the conversation and fallback branches, callback is not
                        // null-checked here. An exception is caught below, and the method then
                        // returns false.
                        callback.onBlankClick();
                    }
                    else
                    {
                        if (contactListFragment.isTouchOutside(event))
                        {
                            contactListFragment.hideKeyboard();
                        }
                    }
                }
                else if (viewPager != null && PAGE_TYPES[viewPager.getCurrentItem()] == TAB_GROUP && groupListFragment != null)
                {
                    if (inSpaceView)
                    {
                        if (activity instanceof VideoPlayer)
                        {
                            if (conversationFragment!=null&&conversationFragment.isKeyboardShowing())
                            {
                            ((VideoPlayer) activity).setKeyboardVisible(false);
                            }

                        }
                        groupListFragment.hideKeyboard();
                        callback.onBlankClick();
                    }
                    else
                    {
                        if (groupListFragment.isOutsideSearchBox(event))
                        {
                            groupListFragment.hideKeyboard();
                        }
                    }
                }
                else
                {
                    // The fallback covers a current page that has not been created yet. It only
                    // forwards blank-area taps.
                    if (inSpaceView)
                    {
                        if (null != callback)
                        {
                            callback.onBlankClick();
                        }
                    }
                }
                // The event counts as consumed exactly when the down touch landed in the blank
                // area, whatever each branch did.
                isConsumed = inSpaceView;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isConsumed;
    }

    /**
     * Replaces any earlier listener. Passing null turns off the checked calls, and onRelease also
     * clears it.
     */
    public void setCallback(BlankClickListener l)
    {
        callback = l;
    }

    /**
     * Called when the user taps the blank space above the IM panel and the current page has
     * nothing of its own to close there.
     */
    public interface BlankClickListener
    {
        void onBlankClick();
    }
}
