/*
 * Hosts the instant-messaging entrance: a three-page tab pager, overlay screens for settings,
 * blacklist and group live lists, and a banner that shows the connection state. initData reads the
 * arguments bundle, builds the pager, picks the first page or overlay from the optional ImEvent,
 * registers on both buses and sets the banner. After that, bus events drive tab selection, the
 * unread badge, swiping, the banner and closing the host. Child fragments are cached in fields
 * when first created and are read by the key, touch and page handlers, so each of those checks for
 * null first. The host must forward back keys and touches through handleKeyEvent and
 * handleTouchEvent, and must supply a CloseListener if taps on the spacer should close it.
 */
package com.jalvebex.miroro.view.fragment;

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

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ImErrorEvent;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.NetworkChangeEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.activity.IMEntranceActivity;
import com.jalvebex.miroro.view.activity.IMSearchActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.IMWarningDialog;
import com.jalvebex.miroro.widget.KasViewPager;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

public class IMEntranceFragment extends BaseFragment implements View.OnClickListener {
    private KasViewPager        viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ImageView           settingsButton, addButton;
    private View                spaceView;
    private ImEvent              imEvent;
    private CloseListener        closeListener;
    /**
     * Set by a type-0 ImEvent from the bus and cleared when page 0 is next selected; while it is
     * set, the conversation page gets false as the second argument of onTabSelected.
     */
    private boolean             fromImEvent = false;

    // Tab order: 0 = conversations, 1 = groups, 2 = contacts
    public static final int[] pageIds =
            new int[] {0, 1, 2};

    /**
     * Page fragments stay null until Adapter.getItem first asks for their page, then the same
     * instance is reused.
     */
    private ConversationListFragment conversationListFragment;
    private IMGroupListFragmentNew groupListFragment;
    private IMContactListFragmentNew  contactListFragment;
    /**
     * Overlay fragments are added to R.id.fragment_container the first time they are shown and are
     * only shown again after that.
     */
    private GroupLiveListFragment groupLiveListFragment;

    private IMSettingsFragment   settingsFragment;
    private IMBlackListFragment   blackListFragment;

    private LinearLayout netLayout;
    private ImageView      netErrorIcon, netConnectingIcon;
    private TextView       netDescText;
    /**
     * Built on the first reconnecting state and reused every later time.
     */
    private RotateAnimation rotateAnimation;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks up views and wires the two buttons; the pager, the bus and the banner are set
        // up in initData.
        View v = inflater.inflate(R.layout.im_fragment_entrance, container, false);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.im_entrance_tabs);
        viewPager = (KasViewPager) v.findViewById(R.id.view_pager);
        settingsButton = (ImageView) v.findViewById(R.id.iv_settings);
        addButton = (ImageView) v.findViewById(R.id.iv_add);
        spaceView = v.findViewById(R.id.vspace);

        settingsButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        netLayout = (LinearLayout) v.findViewById(R.id.ll_im_net);
        netErrorIcon = (ImageView) v.findViewById(R.id.iv_net_error);
        netConnectingIcon = (ImageView) v.findViewById(R.id.iv_net_connectting);
        netDescText = (TextView) v.findViewById(R.id.tv_net_desc);
        return v;
    }

    @Override
    protected void initData() {
        // Both default to 0, so with no arguments setSpaceHeight leaves the spacer as the layout
        // defines it.
        int height = 0;
        int background=0;
        // A failure while reading, such as a bad cast, is printed, and whatever values were
        // already read are kept.
        try {
            Bundle args = getArguments();
            if (args != null) {
                imEvent = (ImEvent) args.getParcelable("imevent");
                height = args.getInt("spaceHeight");
                background=args.getInt("background");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setSpaceHeight(height,background);


        // The child fragment manager nests the page fragments inside this fragment.
        Adapter adapter = new Adapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // The limit counts pages on each side of the current one, so 3 is enough to keep all three
        // pages alive at any time.
        viewPager.setOffscreenPageLimit(pageIds.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 tells the conversation list that it is selected; pages 1 and 2 first hide
                // its panels and then tell it that it is deselected.
                switch (pageIds[position]){
                    case 0:
                        if (conversationListFragment != null) {
                            conversationListFragment.onTabSelected(true, !fromImEvent);
                        }
                        // Cleared here, so only the first selection of page 0 after a type-0 event
                        // passes false.
                        fromImEvent = false;
                        break;
                    case 1:
                        if(conversationListFragment != null){
                            conversationListFragment.hidePanels();
                            conversationListFragment.onTabSelected(false,true);
                        }
                        break;
                    case 2:
                        if(conversationListFragment != null){
                            conversationListFragment.hidePanels();
                            conversationListFragment.onTabSelected(false,true);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // An ImEvent from the arguments chooses the first tab or overlay; without one, page 0 is
        // shown.
        if(imEvent != null) {
            handleImEvent(imEvent);
        }else {
            viewPager.setCurrentItem(0);
            tabStrip.selectTab(0);
        }
        // Registration happens after the pager and tab strip are set up, because the subscribers
        // below use both.
        BusProvider.register(this);
        BusProvider.registerAsync(this);
        refreshNetState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getInstance can return null here, so the floating icon is only hidden when a manager
        // exists.
        FloatIMIconMgr iconMgr=FloatIMIconMgr.getInstance();
        if(iconMgr!=null){
            iconMgr.hide();
        }
        ChatSessionManager.getInstance().setInBackground(false);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Mirrors onResume and undoes both registrations made in initData.
        ChatSessionManager.getInstance().setEntranceClosed(true);
        ChatSessionManager.getInstance().setInBackground(true);
        BusProvider.unregister(this);
        BusProvider.unregisterAsync(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_settings:
                showSettings();
                break;
            case R.id.iv_add:
                Navigator.launchActivity(context, IMSearchActivity.class);
                break;
        }
    }

    @Subscribe
    public void onImEvent(ImEvent e) {
        // The flag is set before handleImEvent, whose default branch selects page 0, so
        // onPageSelected can read it.
        if (e.type == 0) {
            fromImEvent = true;
        }
        handleImEvent(e);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent e){
        // For type 21 the data is an Integer count for tab 0; if the conversation page has not
        // been created yet, the badge is hidden instead.
        if(e.type== 21){
            if(conversationListFragment==null){
                tabStrip.hideUnreadCount(0);
            }else{
                tabStrip.setUnreadCount(0,(Integer)e.data);
            }
        }else if(e.type==30){
            // Data that is not a Boolean is ignored, so swipe state stays as it was.
            if(e.data instanceof Boolean){
                viewPager.setScrollEnabled((Boolean) e.data);
            }
        } else if (e.type == 36) {
            closeHostPage();
        }
    }

    @Subscribe
    public void onImErrorEvent(ImErrorEvent e) {
        refreshNetState();
    }

    @Subscribe
    public void onNetworkChangeEvent(NetworkChangeEvent e) {
        refreshNetState();
    }

    /**
     * In debug or test mode the last IM error decides the banner: none gives type 1, which hides
     * it, code 5 opens the logout dialog, and any other code goes to updateNetView. Outside those
     * modes type 3 is always passed.
     */
    @UiThread
    private void refreshNetState() {
        if (KasConfigManager.getInstance().debugMode || KasConfigManager.getInstance().testMode) {
            ImErrorEvent event = ChatManager.getInstance().getLastError();
            if (event == null) {
                updateNetView(1, null);
            } else {
                // 5: logged out
                if (event.code == 5) {
                    showLogoutDialog(event.message);
                } else {
                    updateNetView(event.code, event.message);
                }
            }
        } else {
            updateNetView(3, null);
        }
    }

    /**
     * Only types 2, 3 and 4 show the banner; every other value, including 1 and unknown error
     * codes, hides it and stops the spinner.
     */
    private void updateNetView(int type, String message) {
        switch (type) {
            // no network
            case 3:
                netLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.VISIBLE);
                netConnectingIcon.setVisibility(View.GONE);

                // Stops a spinner left running by an earlier reconnecting state.
                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
                netDescText.setText(R.string.im_net_error_net_failture);
                break;
            // reconnecting
            case 2:
                netLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.GONE);
                netConnectingIcon.setVisibility(View.VISIBLE);

                if (rotateAnimation == null) {
                    // Rotates about the icon's centre from 0 to 360 degrees in 500 ms, linear and
                    // repeating, so it turns at a steady two turns per second.
                    rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setDuration(500);
                }

                netDescText.setText(R.string.im_net_error_connecting);
                netConnectingIcon.startAnimation(rotateAnimation);
                break;
            // IM service failure
            case 4:
                netLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.VISIBLE);
                netConnectingIcon.setVisibility(View.GONE);

                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
                // An empty server message falls back to the generic IM failure text.
                message = KasUtil.isEmpty(message) ? context.getString(R.string.im_net_error_im_failture) : message;
                netDescText.setText(message);
                break;
            default:
                netLayout.setVisibility(View.GONE);

                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
                break;
        }
    }

    private void showLogoutDialog(String message) {
        // An empty message falls back to the default logout text.
        message = KasUtil.isEmpty(message) ? context.getString(R.string.im_net_error_logout) : message;
        final IMWarningDialog dialog = IMWarningDialog.newInstance(message);
        dialog.setConfirmListener(new IMWarningDialog.ConfirmListener() {
            @Override
            public void onConfirm(View view) {
                // Closes the host first, then clears the stored error in ChatManager and dismisses
                // the dialog.
                closeHostPage();
                ChatManager.getInstance().setLastError((ImErrorEvent) null);
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(),"imerror");
    }

    private class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only when it needs a fresh instance; the cached field means a
            // repeat call for the same page returns the same fragment.
            BaseFragment fragment = null;
            switch (pageIds[position]) {
                case 1:
                    if (groupListFragment == null) {
                        groupListFragment = new IMGroupListFragmentNew();
                    }
                    fragment = groupListFragment;
                    break;
                case 2:
                    if (contactListFragment == null) {
                        contactListFragment = new IMContactListFragmentNew();
                    }
                    fragment = contactListFragment;
                    break;
                case 0:
                    if (conversationListFragment == null) {
                        conversationListFragment = new ConversationListFragment();
                        Bundle args = new Bundle();
                        // The ImEvent is handed over only once, when the page is created; later
                        // bus events do not change these arguments.
                        args.putParcelable("imevent", imEvent);
                        conversationListFragment.setArguments(args);
                    }
                    fragment = conversationListFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from resources; an id with no case gives an empty title.
            String title = "";
            switch (pageIds[position]) {
                case 1:
                    title = context.getString(R.string.im_main_page_group);
                    break;
                case 2:
                    title = context.getString(R.string.str_subscribe_btn);
                    break;
                case 0:
                    title = context.getString(R.string.im_main_page_message);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return pageIds.length;
        }

    }

    /**
     * Finishes the activity host, or hides the IM panel inside the player; any other host is left
     * alone.
     */
    private void closeHostPage() {
        if (context instanceof IMEntranceActivity) {
            ((IMEntranceActivity) context).finish();
        } else if (context instanceof VideoPlayer) {
            ((VideoPlayer) context).hideImPanel();
        }
    }

    private void handleImEvent(ImEvent event) {
        // Types 1 and 2 select the matching tab, 3 to 5 open an overlay on top of the current
        // page, and any other type, including 0, selects page 0.
        switch (event.type) {
            case 1:
                viewPager.setCurrentItem(1);
                tabStrip.selectTab(1);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                tabStrip.selectTab(2);
                break;
            case 3:
                showSettings();
                break;
            case 4:
                showBlackList();
                break;
            case 5:
                showGroupLive(event.groupId);
                break;
            default:
                viewPager.setCurrentItem(0);
                tabStrip.selectTab(0);
                break;
        }
    }

    /**
     * Open panels in the conversation list are hidden before the overlay covers them; the
     * animation is set before add and show so that both use it.
     */
    private void showSettings() {
        if(conversationListFragment != null) {
            conversationListFragment.hidePanels();
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        KasUtil.setFragmentAnimation(ft, true);
        if (settingsFragment == null) {
            settingsFragment = new IMSettingsFragment();
            ft.add(R.id.fragment_container, settingsFragment);
        }
        ft.show(settingsFragment);
        ft.commit();
    }

    /**
     * An existing blacklist is told to reload its data before it is shown again; a new one is only
     * added and shown.
     */
    private void showBlackList() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        KasUtil.setFragmentAnimation(ft, true);
        if (blackListFragment == null) {
            blackListFragment = new IMBlackListFragment();
            ft.add(R.id.fragment_container, blackListFragment);
            ft.show(blackListFragment).commit();
        } else {
            blackListFragment.loadData();
            ft.show(blackListFragment).commit();
        }
    }

    /**
     * A new overlay gets the group id at creation; an existing one has its id replaced before it
     * is shown, so one instance serves every group.
     */
    private void showGroupLive(String groupLiveId) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        KasUtil.setFragmentAnimation(ft, true);
        if (groupLiveListFragment == null) {
            groupLiveListFragment =GroupLiveListFragment.newInstance(groupLiveId);
            ft.add(R.id.fragment_container, groupLiveListFragment);
        } else {
            groupLiveListFragment.setGroupId(groupLiveId);
        }
        ft.show(groupLiveListFragment).commit();
    }

    private void setSpaceHeight(int height,int background) {
        // A height of 0 leaves the spacer untouched; for example, a height of 200 makes it
        // visible, 200 px tall and full width. The cast requires the spacer's parent to be a
        // RelativeLayout.
        if (spaceView != null && height != 0) {
            spaceView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
            lp.height = height;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            spaceView.setLayoutParams(lp);
            // Only a positive resource id is applied as the background, so 0 keeps the layout's
            // own background.
            if(background>0){
                spaceView.setBackgroundResource(background);
            }
        }
    }

    /**
     * Handles only the back key. Open overlays come first, in the order blacklist, settings, group
     * live; otherwise the current page's own handler decides and its result is returned directly.
     * It returns false when nothing applies, so the host can run its default back handling.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event){
        boolean handle = false;
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if (blackListFragment != null && blackListFragment.isVisible()) {
                blackListFragment.close();
                handle = true;
            }else if(settingsFragment!=null&&settingsFragment.isVisible()){
                settingsFragment.close();
                handle = true;
            }else if (groupLiveListFragment != null && groupLiveListFragment.isVisible()) {
                groupLiveListFragment.close();
                handle = true;
            }else if (viewPager!=null&&pageIds[viewPager.getCurrentItem()] == 0 && conversationListFragment!=null) {
                return conversationListFragment.handleBackKey(keyCode, event);
            }else if (viewPager!=null&&pageIds[viewPager.getCurrentItem()] == 2 && contactListFragment!=null) {
                return contactListFragment.closeSearch();
            }else if (viewPager!=null&&pageIds[viewPager.getCurrentItem()] == 1 && groupListFragment!=null) {
                return groupListFragment.handleBackPress();
            }
        }
        return handle;
    }

    /**
     * Acts only on ACTION_DOWN and always returns false, so the touch still goes on through normal
     * dispatch; any exception is printed and ignored.
     */
    public boolean handleTouchEvent(MotionEvent ev){
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                Rect spaceRect = new Rect(0, 0, 0, 0);
                // Fills the rect with the spacer's visible bounds in global coordinates, which are
                // then compared with the event's x and y.
                spaceView.getGlobalVisibleRect(spaceRect);
                boolean inSpace = spaceRect.contains((int) ev.getX(), (int) ev.getY());
                if (viewPager!=null&&pageIds[viewPager.getCurrentItem()] == 0 && conversationListFragment != null) {
                    if (inSpace) {
                        // A tap on the spacer first tries to hide the conversation panels, and the
                        // host is closed only when hidePanels returns false.
                        if (!conversationListFragment.hidePanels() && closeListener != null) {
                            closeListener.onClose();
                        }
                    } else {
                        // Outside the spacer, the conversation page decides whether this touch
                        // should collapse its panels.
                        if(conversationListFragment.shouldDispatchTouch(ev)) {
                            conversationListFragment.hidePanels();
                        }
                    }
                } else if (viewPager!=null&&pageIds[viewPager.getCurrentItem()] == 2 && !inSpace & contactListFragment != null) {
                    // On the contacts page, a touch outside the spacer hides the soft keyboard
                    // when the contacts page reports that the touch is outside it.
                    if(contactListFragment.isTouchOutside(ev)) {
                        contactListFragment.hideSoftInput();
                    }
                } else if (viewPager!=null&&pageIds[viewPager.getCurrentItem()] == 1 && groupListFragment != null && !inSpace) {
                    if (groupListFragment.isTouchOutsideSearch(ev)) {
                        groupListFragment.hideKeyboard();
                    }
                } else {
                    // Every other case, including a tap on the spacer while page 1 or 2 is shown,
                    // closes the host if a listener is set.
                    if (inSpace && closeListener != null) {
                        closeListener.onClose();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passing null removes the listener, and spacer taps then only hide panels.
     */
    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public interface CloseListener{
        void onClose();
    }
}
