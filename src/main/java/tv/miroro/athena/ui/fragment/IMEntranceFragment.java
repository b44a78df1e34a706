/*
 * Runs a small page stack for chat screens inside one child container. A conversation list is
 * added first as the fixed base page. Page changes arrive as IMEvent objects, either from the
 * fragment arguments during init or later from the event bus. handleIMEvent either opens or
 * reveals a page by type, or closes one. Each opened page is kept with its type in fragmentStack,
 * and the back key, touch handling and close paths read it and trim it from the top. A down touch
 * on the optional space view is reported through CloseListener.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.ui.base.IMBaseFragment;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.im.core.ChatManager;
import tv.miroro.widget.res.Animations;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;

/**
 *
 * 包含消息列表
 */

public class IMEntranceFragment extends IMBaseFragment implements View.OnTouchListener {
    /**
     * Page type codes read from IMEvent.type. TYPE_HOME clears the stack back to the base list,
     * and each other code builds one page in showFragmentForEvent.
     */
    public static final int TYPE_HOME = 0;
    public static final int TYPE_CONVERSATION_LIST = 1;
    public static final int TYPE_MESSAGE_LIST = 2;
    public static final int TYPE_SETTINGS = 3;
    public static final int TYPE_BLACK_LIST = 4;
    public static final int TYPE_BLACK_LIST_ADMIN = 5;

    /**
     * Pairs an opened page with its type so it can be found again by type. showFragmentForEvent
     * reuses an existing record, so it never adds a second record of the same type.
     */
    private static class FragmentRecord{
        int type;
        IMBaseFragment fragment;

        FragmentRecord(int t, IMBaseFragment f) {
            type = t;
            fragment = f;
        }
    }

    /**
     * Called from handleTouchEvent when a down touch lands inside the space view.
     */
    public interface CloseListener{
        void onClose();
    }

    private IMEvent imEvent;
    /**
     * Added once in init and never put in fragmentStack, so back, pop and TYPE_HOME never remove
     * it.
     */
    private IMConversationListFragment conversationListFragment;
    private CloseListener closeListener;
    /**
     * Made visible and sized only by setSpaceHeight, and only when it gets a nonzero height.
     */
    private View spaceView;

    /**
     * Opened pages in opening order, with the last element as the top. The base list is not in it.
     */
    private final List<FragmentRecord> fragmentStack = new ArrayList<>();

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_entrance, container, false);
        spaceView = view.findViewById(R.id.vspace);
        Bundle args = getArguments();
        // Missing arguments or a missing key mean no padding is added for the navigation bar.
        boolean isUseStatusBar = args != null ? args.getBoolean("isUseStatusBar", false) : false;
        if (isUseStatusBar) {
            int barHeight = SystemBarUtil.getNavigationBarHeight(context);
            // The bar height is added to the container's bottom padding, so 16 px of padding with
            // a 48 px bar becomes 64 px. The cast requires the context to be an Activity.
            if (barHeight > 0 && SystemBarUtil.hasNavigationBar((Activity)context)) {
                View container2 = view.findViewById(R.id.fragment_container);
                container2.setPadding(container2.getPaddingLeft()
                        , container2.getPaddingTop()
                        , container2.getPaddingRight()
                        , container2.getPaddingBottom() + barHeight);
            }
        }
        // onTouch returns true for every touch, so touches on this layout never reach views
        // beneath it.
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    protected void init() {
        // The initial event, the space height and the background resource come from the arguments.
        // A height of zero leaves the space view unchanged.
        int height = 0;
        int resid = 0;
        Bundle args = getArguments();
        if (args != null) {
            imEvent = args.getParcelable("imevent");
            height = args.getInt("spaceHeight", 0);
            resid = args.getInt("background", 0);
        }
        setSpaceHeight(height, resid);
        // The base list is added before handleIMEvent runs, so a TYPE_HOME event has a page to
        // show and later pages stack over it.
        conversationListFragment = IMConversationListFragment.newInstance("all");
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, conversationListFragment)
                .show(conversationListFragment)
                .commitAllowingStateLoss();
        // With no event argument the fragment opens in the home state.
        if (imEvent == null) {
            imEvent = new IMEvent();
            imEvent.type = IMEntranceFragment.TYPE_HOME;
        }
        handleIMEvent(imEvent);
        //subscribe event
        RxBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering comes first, so no bus event reaches the page stack during teardown.
        RxBusHelper.unregister(this);
        ChatSessionManager.getInstance().flushMessages(true, false);
        super.onDestroy();
    }

    @Subscribe
    public void onIMEvent(final IMEvent event) {
        // Events that arrive after the fragment has finished are dropped.
        if (!isFinished()) {
            handleIMEvent(event);
        }
    }

    @Subscribe
    public void onMessageEvent(final IMMessageEvent event) {
        if (!isFinished()) {
            // Only message event type 7 triggers a reconnect; every other type is ignored here.
            if (event.type == 7) {
                ChatManager.getInstance().reconnect(context);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed whenever the stack is non-empty. The top fragment sees the key first,
        // and its record leaves the stack and it is finished only when it does not handle
        // the key itself. With an empty stack the key is left to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragmentStack.size() > 0) {
            FragmentRecord topFragment = fragmentStack.get(fragmentStack.size() - 1);
            if (topFragment.fragment.onKeyDown(keyCode, event)) {
                handled = true;
            } else {
                fragmentStack.remove(topFragment);
                topFragment.fragment.finish();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Handles only down actions. The top opened page gets the touch first. Otherwise the touch is
     * consumed only if it falls inside the space view's global visible rect, and then
     * closeListener fires. Other actions and any exception return false.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (fragmentStack.size() > 0) {
                    FragmentRecord topFragment = fragmentStack.get(fragmentStack.size() - 1);
                    if (topFragment.fragment.handleTouchEvent(event)) {
                        return true;
                    }
                }
                if (spaceView == null) {
                    return false;
                }
                // visibleRect is a reused field, so no Rect is created for each touch.
                spaceView.getGlobalVisibleRect(visibleRect);
                int clickX = (int) event.getX();
                int clickY = (int) event.getY();
                boolean consumed = visibleRect.contains(clickX, clickY);
                if (consumed && closeListener != null) {
                    closeListener.onClose();
                }
                return consumed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The cast requires the space view's parent to be a RelativeLayout. A background of zero keeps
     * the current background.
     */
    private void setSpaceHeight(int height, int background) {
        if (spaceView == null || height == 0) {
            return;
        }
        spaceView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)spaceView.getLayoutParams();
        lp.height = height;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        spaceView.setLayoutParams(lp);
        if (background > 0) {
            spaceView.setBackgroundResource(background);
        }
    }

    private void handleIMEvent(IMEvent event) {
        // action 2 closes a page: the top one for type -1, otherwise the one of that type
        if (event.action == 2) {
            if (event.type == -1) {
                popFragment();
            } else {
                removeFragmentByType(event.type);
            }
        } else {
            showFragmentForEvent(event);
        }
    }

    private void showFragmentForEvent(IMEvent event) {
        int type = event.type;
        // Type -1 only means "top page" when closing, so there is nothing to show here.
        if (event.type == -1) {
            return;
        }
        // Removes every opened page in one transaction and empties the stack, then shows the base
        // list. For example, stack [conversation list 1, message list 2] becomes empty.
        if (type == TYPE_HOME) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Animations.applyFragmentAnimation(ft, true);
            if (fragmentStack.size() > 0) {
                Iterator<FragmentRecord> iter = fragmentStack.iterator();
                while (iter.hasNext()) {
                    FragmentRecord fr = iter.next();
                    iter.remove();
                    ft.remove(fr.fragment);
                }
            }
            ft.show(conversationListFragment).commitAllowingStateLoss();
            return;
        }
        // If a page of this type is already open, it is shown again as it is. It is not rebuilt
        // and not moved to the top, and the event's group and targetId are ignored.
        int index = -1;
        for (int i = 0; i != fragmentStack.size(); ++i) {
            FragmentRecord fr = fragmentStack.get(i);
            if (fr.type == type) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            FragmentRecord fr = fragmentStack.get(index);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Animations.applyFragmentAnimation(ft, true);
            ft.show(fr.fragment).commitAllowingStateLoss();
        } else {
            IMBaseFragment fragment = null;
            switch (type) {
                case TYPE_CONVERSATION_LIST:
                    fragment = IMConversationListFragment.newInstance(event.group);
                    break;
                case TYPE_MESSAGE_LIST:
                    fragment = IMMessageListFragment.newInstance(event.group, event.targetId);
                    break;
                case TYPE_SETTINGS:
                    fragment = new IMSettingsFragment();
                    break;
                case TYPE_BLACK_LIST:
                    fragment = IMBlackListFragment.newInstance(1);
                    break;
                case TYPE_BLACK_LIST_ADMIN:
                    fragment = IMBlackListFragment.newInstance(2);
                    break;
                default:
                    break;
            }
            // Unknown types build nothing and return without changing the stack.
            if (fragment == null) {
                return;
            }

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Animations.applyFragmentAnimation(ft, true);
            ft.add(R.id.fragment_container, fragment).show(fragment).commitAllowingStateLoss();
            // The new record becomes the top, so the next back key or pop acts on this page.
            FragmentRecord fr = new FragmentRecord(type, fragment);
            fragmentStack.add(fr);
        }
    }

    /**
     * Removes the top record and finishes its page. An empty stack is left as it is.
     */
    private void popFragment() {
        int count = fragmentStack.size();
        if (count > 0) {
            FragmentRecord fr = fragmentStack.remove(count - 1);
            fr.fragment.finish();
        }
    }


    /**
     * Finishes the page of this type wherever it sits in the stack, not only at the top. If no
     * type matches, nothing changes.
     */
    private void removeFragmentByType(int type) {
        for (int i = 0; i != fragmentStack.size(); ++i) {
            FragmentRecord fr = fragmentStack.get(i);
            if (type == fr.type) {
                fragmentStack.remove(i);
                fr.fragment.finish();
                break;
            }
        }
    }

    private final Rect visibleRect = new Rect();

    /**
     * With no listener set, touches on the space view are still consumed, but nothing is called.
     */
    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * Walks from the top down and updates only the topmost message-list page. If none is open,
     * nothing changes.
     */
    public void updateMessageListState(boolean enabled) {
        int count = fragmentStack.size();
        for (int i = count - 1; i >= 0; --i) {
            FragmentRecord fr = fragmentStack.get(i);
            if (fr.fragment instanceof IMMessageListFragment) {
                ((IMMessageListFragment)fr.fragment).setPanelEnabled(enabled);
                break;
            }
        }
    }
}
