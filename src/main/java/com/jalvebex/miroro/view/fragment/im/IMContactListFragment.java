/*
 * Shows the user's IM contacts in a pull-to-refresh list with a local search box. A tapped contact
 * either opens an item page or posts a chat request on the event bus, depending on the "from"
 * argument. Network reloads go through ChatManager, whose success callback rebuilds the list from
 * ChatSessionManager's cached contacts, and searches filter that same cache through
 * ImUtils.searchChats. Typing is debounced through a handler message (what 1) that runs
 * filterContacts, while clear, cancel, back and refresh drop that message and restore the full
 * list. The contacts list is shared with the adapter, so it is edited in place and then notified;
 * release nulls views, handler and list, so async callbacks check isViewDestroyed first.
 */
package com.jalvebex.miroro.view.fragment.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.adapter.ContactListAdapter;
import com.jalvebex.miroro.im.model.BaseUser;
import com.jalvebex.miroro.im.model.ChatListItem;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PullToRefreshListView;
import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.hwangjr.rxbus.annotation.Subscribe;

/**
 * IM联系人列表界面
 */
public class IMContactListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 搜索区域布局
     */
    private LinearLayout searchContainer;

    /**
     * 搜索框左侧图标
     */
    private ImageView searchBackIcon;
    /**
     * 搜索输入框
     */
    private EditText searchInput;
    /**
     * 搜索文案
     */
    private TextView searchCenterText;
    /**
     * 清除按钮
     */
    private ImageView searchClearIcon;
    /**
     * 取消按钮
     */
    private TextView cancelButton;
    /**
     * 联系人列表
     */
    private PullToRefreshListView contactListView;
    /**
     * 界面状态视图
     */
    private EmptyLoadingView emptyView;
    /**
     * 联系人列表适配器
     */
    private ContactListAdapter adapter;


    /**
     * 页面来源
     */
    private int fromSource = 0;

    /**
     * 列表数据
     */
    private List<ChatListItem> contacts = new ArrayList<>();

    /**
     * 是否是下拉刷新
     */
    private boolean isRefreshing = false;
    /**
     * 搜索框是否有焦点
     */
    private boolean isSearchFocused = false;

    /**
     * 上次搜索的关键词
     */
    private String keyword = "";

    /**
     * 搜索延时消息处理器
     */
    private MessageHandler handler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1 is handled; removing any other queued copies first means a stale
            // keyword cannot run after this one.
            switch (msg.what) {
                case 1:
                    handler.removeMessages(1);
                    // The keyword travels in msg.obj, set by the text watcher (delayed) or the
                    // editor action (immediate).
                    filterContacts((String) msg.obj);
                    break;
            }
            return true;
        }
    });


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_contact_list, container, false);
        searchContainer = (LinearLayout) view.findViewById(R.id.ll_search_container);
        searchBackIcon = (ImageView) view.findViewById(R.id.serch_left);
        searchInput = (EditText) view.findViewById(R.id.search_input);
        searchCenterText = (TextView) view.findViewById(R.id.search_center);
        searchClearIcon = (ImageView) view.findViewById(R.id.search_clear);
        cancelButton = (TextView) view.findViewById(R.id.search_cancel);
        contactListView = (PullToRefreshListView) view.findViewById(R.id.lv_contact_list);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        // Missing arguments leave fromSource at 0, which takes the chat branch on item click.
        Bundle args = getArguments();
        if (args != null) {
            fromSource = args.getInt("from");
        }

        // Builds the centred hint as an inline search icon, a space and the hint text in one
        // spannable.
        Spanny builder = new Spanny();
        builder.appendDrawable(context, R.drawable.im_search, R.dimen.im_search_icon_size, R.dimen.im_search_icon_size);
        builder.append(" ");
        builder.append(context.getString(R.string.search_my_friends));
        searchCenterText.setText(builder);

        // The adapter holds the same list instance as this fragment, so later code must clear and
        // refill contacts rather than replace it.
        adapter = new ContactListAdapter(context, contacts, fromSource);
        contactListView.setAdapter(adapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position includes list headers (such as the pull-to-refresh header), so
                // subtracting them gives the index into contacts; the bounds check rejects header
                // taps and stale positions.
                int index = i - contactListView.getHeaderViewsCount();
                if (index >= 0 && contacts != null && contacts.size() > index) {
                    // Items here are built from ChatSessionManager.getContacts or searchChats
                    // results and are cast to UserProfile for id, name and image.
                    UserProfile item = (UserProfile) contacts.get(index).contact;
                    // With fromSource 1 the tap opens the contact through LoginHelper.openItem
                    // with the contact id as target key instead of starting a chat.
                    if (fromSource == 1) {
                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.targetKey = item.id;
                        categoryItem.type = "5";
                        JSONObject jsonObject = LoginHelper.buildJson("_fromView", "7", "categoryname",
                                "IM关注列表");
                        LoginHelper.openItem(context,
                                categoryItem, jsonObject);
                    } else {
                        // The logged-in user's startTime, as a string, is the value compared with
                        // the contact id; with no logged-in user the id is null and the comparison
                        // is skipped.
                        String id = LoginManager.getInstance().getUser() != null
                                ? "" + LoginManager.getInstance().getUser().startTime : null;
                        if (id != null && id.equals(item.id)) {
                            Logger.e("IMContactListFragmentOld", "can not talk to myself!");
                        } else {
                            // The chat is not opened here; an ImEvent carrying the target's id,
                            // name and avatar is posted on the bus for a subscriber to act on.
                            ImEvent imEvent = new ImEvent();
                            imEvent.action = 0;
                            imEvent.sessionType = 1;
                            imEvent.targetId = item.id;
                            imEvent.name = item.name;
                            imEvent.avatar = item.image;
                            RxBusHelper.post(imEvent);
                        }
                    }
                }
            }
        });
        //下拉刷新
        contactListView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loadContacts so its callbacks know to finish the pull header and skip
                // the full-screen loading state.
                isRefreshing = true;
                // Clearing the text also fires afterTextChanged with an empty key, which redraws
                // the cached full list while the network request runs.
                searchInput.setText("");
                searchInput.clearFocus();
                hideKeyboard();
                loadContacts();
            }
        });
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reload from the empty view is not a pull, so the full-screen loading state is
                // shown.
                isRefreshing = false;
                loadContacts();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The listener's Editable is ignored and the trimmed field text is read, so a
                // query of only spaces counts as empty.
                String key = searchInput.getText().toString().trim();
                if (key.length() > 0) {
                    searchBackIcon.setVisibility(View.VISIBLE);
                    searchCenterText.setVisibility(View.GONE);
                    searchClearIcon.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    // Restarting the 500 ms delay on every change debounces typing: entering "a"
                    // then "ab" within half a second drops the "a" message and filters only "ab",
                    // 500 ms after the last key.
                    handler.removeMessages(1);
                    Message message = handler.obtainMessage(1);
                    message.obj = key;
                    handler.sendMessageDelayed(message, 500);
                } else {
                    searchClearIcon.setVisibility(View.GONE);
                    // An emptied box shows the full cached list again at once, with no delay.
                    loadAllContacts();
                }
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The focus flag drives onBackPressed; losing focus restores the idle look with
                // only the centred hint visible.
                if (b) {
                    searchBackIcon.setVisibility(View.VISIBLE);
                    searchCenterText.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    isSearchFocused = true;
                } else {
                    searchBackIcon.setVisibility(View.GONE);
                    searchCenterText.setVisibility(View.VISIBLE);
                    searchClearIcon.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    isSearchFocused = false;
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL also covers the Enter key, so both the soft-keyboard search action and
                // Enter run the search; either is consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String key = searchInput.getText().toString().trim();
                    if (StringUtils.isEmpty(key)) {
                        ToastUtils.show(context, R.string.search_empty_hint);
                        searchInput.requestFocus();
                    } else {
                        // Any pending debounced filter is dropped and the same key is filtered
                        // without delay.
                        handler.removeMessages(1);
                        Message message = handler.obtainMessage(1);
                        message.obj = key;
                        handler.sendMessage(message);
                        hideKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });
        searchClearIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The fragment registers with the bus here and unregisters in release; the @Subscribe
        // methods below receive events only between these calls.
        RxBusHelper.register(this);
        RxBusHelper.subscribe(this);
        return view;
    }

    @Override
    protected void loadContacts() {
        // With no network no request is made; a running pull is closed and state 3 is shown.
        if (!DeviceUtils.isNetworkAvailable()) {
            if (isRefreshing) {
                contactListView.finishRefresh();
                isRefreshing = false;
            }
            updateViewState(3);
        } else {
            ChatManager.getInstance().getContactList(new ImListener() {
                @Override
                public void onLoaded() {
                    // During a pull the header already shows progress, so the full-screen loading
                    // state 1 is shown only for other reloads.
                    if (!isViewDestroyed() && !isRefreshing) {
                        updateViewState(1);
                    }
                }

                @Override
                public void onResult(Object result) {
                    // The result object is unused; the list is rebuilt from ChatSessionManager's
                    // cache, which loadAllContacts reads.
                    if (!isViewDestroyed()) {
                        if (isRefreshing) {
                            contactListView.finishRefresh();
                            isRefreshing = false;
                        }
                        updateViewState(2);
                        loadAllContacts();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (!isViewDestroyed()) {
                        if (isRefreshing) {
                            contactListView.finishRefresh();
                            isRefreshing = false;
                        }
                        // An unauthorized code opens the login screen and leaves the view state
                        // unchanged; other codes are mapped to a view state by
                        // ErrorMessages.toViewState.
                        if (ChatManager.isUnauthorized(code)) {
                            LoginHelper.showLogin(context, null);
                        } else {
                            updateViewState(ErrorMessages.toViewState(code));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void release() {
        // Unregistering first stops bus events from reaching the methods below once the fields are
        // nulled.
        RxBusHelper.unregister(this);
        RxBusHelper.unsubscribe(this);
        if (handler != null) {
            // Removing every queued message before dropping the handler keeps a debounced filter
            // from running on a released fragment.
            handler.removeCallbacksAndMessages((Object) null);
            handler = null;
        }
        searchInput.setOnFocusChangeListener(null); // the view's removal takes the focus after this
        searchContainer = null;
        searchBackIcon = null;
        searchInput = null;
        searchCenterText = null;
        searchClearIcon = null;
        cancelButton = null;

        contactListView = null;
        emptyView = null;
        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }
        adapter = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Removing message 1 after the reset keeps a queued keyword from replacing the
            // restored full list.
            case R.id.search_clear:
                searchInput.setText("");
                loadAllContacts();
                handler.removeMessages(1);
                break;
            // Cancel also drops focus, which hides the back icon, clear icon and cancel button and
            // shows the hint again.
            case R.id.search_cancel:
                searchInput.setText("");
                loadAllContacts();
                searchInput.clearFocus();
                hideKeyboard();
                handler.removeMessages(1);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // searchInput is null before createView and after release, so the hint may arrive with no
        // views. On becoming visible, a non-empty query gets focus and its clear icon back; an
        // empty one loses focus.
        if (isVisibleToUser && searchInput != null) {
            if (StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                searchInput.clearFocus();
            } else {
                searchInput.requestFocus();
                searchClearIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Bus events of type 20 rebuild the list from the local cache only, with no network
        // request.
        if (!isViewDestroyed() && event.type == 20) {
            loadAllContacts();
        }
    }

    /**
     * 订阅刷新事件
     */
    @Subscribe
    public void onRefreshSubscribeEvent(ContactRefreshEvent event) {
        // A contact refresh event makes a full network reload, the same path as the empty-view
        // retry.
        if (!isViewDestroyed()) {
            loadContacts();
        }
    }

    @Override
    public void updateViewState(int state) {
        // States 3 to 6 are forwarded unchanged to the empty view; 3 comes from loadContacts with
        // no network and 6 from loadAllContacts when the cache is empty; codes outside 1 to 6 are
        // ignored.
        switch (state) {
            case 1:
                searchContainer.setVisibility(View.GONE);
                contactListView.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                searchContainer.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.VISIBLE);
                emptyView.showView(2);
                // State 2 also refreshes the adapter, so callers that switch to it get the list
                // redrawn.
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                searchContainer.setVisibility(View.GONE);
                contactListView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadAllContacts() {
        // The list is rebuilt in place because the adapter shares this instance.
        contacts.clear();
        List<UserProfile> contactsSessions = ChatSessionManager.getInstance().getContacts();
        for (int j = 0; j < contactsSessions.size(); j++) {
            ChatListItem chatListItem = new ChatListItem();
            // Every item gets unreadCount 1 and only the first gets isTop; filterContacts sets
            // these fields per searchChats group instead.
            chatListItem.unreadCount = 1;
            chatListItem.isTop = j == 0;
            chatListItem.contact = contactsSessions.get(j);
            contacts.add(chatListItem);
        }
        if (StringUtils.isEmpty(contacts)) {
            updateViewState(6);
        } else {
            updateViewState(2);
        }
        adapter.notifyDataSetChanged();
        // Pull-to-refresh, turned off while a filter is shown, is turned back on with the full
        // list.
        contactListView.setRefreshEnabled(true);
        // Resetting the keyword makes the next search scan the full cache rather than narrow the
        // old result.
        keyword = "";
    }

    private void filterContacts(String key) {
        // An empty key is ignored, and the last keyword and current list stay as they were.
        if (!StringUtils.isEmpty(key)) {
            // This local list shadows the contacts field; it holds the candidates passed to
            // searchChats, while this.contacts is the adapter's list.
            ArrayList contacts = new ArrayList<>();
            // 新关键词包含上次关键词时，只在当前结果中继续过滤
            if (!StringUtils.isEmpty(keyword) && key.contains(keyword)) {
                // A contact may appear under more than one group of the previous result, so the
                // set removes duplicates; it also drops their order, leaving ordering to
                // searchChats.
                Set set = new HashSet<>();
                for (ChatListItem item : this.contacts) {
                    set.add(item.contact);
                }
                contacts.addAll(set);
            } else {
                List<UserProfile> contactsSessions = ChatSessionManager.getInstance().getContacts();
                for (int j = 0; j < contactsSessions.size(); j++) {
                    contacts.add(contactsSessions.get(j));
                }
            }
            this.contacts.clear();
            // Results come back grouped by an integer key, which is copied into unreadCount for
            // each item in its group, and the first item of each group is marked isTop.
            Map<Integer, ArrayList<BaseUser>> map = ImUtils.searchChats(key, contacts);
            for (Map.Entry<Integer, ArrayList<BaseUser>> entry : map.entrySet()) {
                int unread = entry.getKey();
                ArrayList<BaseUser> conts = entry.getValue();
                for (int i = 0; i < conts.size(); i++) {
                    ChatListItem chatListItem = new ChatListItem();
                    chatListItem.unreadCount = unread;
                    chatListItem.isTop = i == 0;
                    chatListItem.contact = conts.get(i);
                    this.contacts.add(chatListItem);
                }
            }
            adapter.notifyDataSetChanged();
            // Pulling to refresh is blocked while a filtered result is shown; loadAllContacts
            // enables it again.
            contactListView.setRefreshEnabled(false);
            // The stored keyword is what the next call compares against when deciding whether to
            // narrow.
            keyword = key;
        }
    }

    /**
     * 键盘隐藏
     */
    public void hideKeyboard() {
        // After release searchInput is null and this does nothing.
        final EditText inputView = searchInput;
        if (inputView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) inputView
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly.
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断是否点击输入框外区域
     */
    public boolean isTouchOutside(MotionEvent event) {
        // Only the vertical position is tested, so a touch anywhere across the search field's
        // height counts as inside, and a null field counts as outside.
        final EditText outView = searchInput;

        boolean isOutSide = true;
        if (outView != null) {
            int[] l = {0, 0};
            outView.getLocationInWindow(l);
            // The field's top comes from its window location, so the event's y should be in the
            // same window coordinates.
            int top = l[1];
            int bottom = top + outView.getHeight();
            // Both edges are exclusive: for top 100 and height 40, y from 101 to 139 is inside,
            // while 100 and 140 are outside.
            if (event.getY() > top && event.getY() < bottom) {
                isOutSide = false;
            }
        }
        return isOutSide;
    }

    /**
     * 回退事件，搜索框有焦点时清除搜索并返回true
     */
    public boolean onBackPressed() {
        boolean needStop = true;
        // With search focused, back clears the query, restores the full list and drops focus, and
        // true tells the caller the press was handled; otherwise false lets normal back handling
        // run.
        if (isSearchFocused) {
            searchInput.setText("");
            loadAllContacts();
            searchInput.clearFocus();
            hideKeyboard();
            handler.removeMessages(1);
        } else {
            needStop = false;
        }
        return needStop;
    }

}
