/*
 * Shows the signed-in user's friends from the ChatManager cache and filters them through a search
 * box whose queries run after a 500 ms pause or at once on the search key. Pull-to-refresh, the
 * error view's reload button and a ContactSubscribeEvent fetch friends again through ChatApi, then
 * rebuild rows from the cache. contactItems is the one list the adapter draws, and loadAllFriends
 * and searchContacts refill it in place. searchKeyword remembers the last query so a longer query
 * can filter the current rows only. initView must run first, since every other method uses its
 * views, and release unregisters from the bus and drops the views and list.
 */
package tv.miroro.athena.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import tv.miroro.athena.ChatApi;
import tv.miroro.athena.R;
import tv.miroro.athena.ChatManager;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.utils.ChatNavigator;
import tv.miroro.athena.utils.ConversationUtils;
import tv.miroro.athena.model.ContactListItem;
import tv.miroro.athena.model.chat.ChatItem;
import tv.miroro.athena.model.chat.ContactInfo;
import tv.miroro.athena.model.user.Account;
import tv.miroro.athena.model.event.ContactSubscribeEvent;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.adapter.ContactAdapter;
import tv.miroro.athena.ui.base.ErrorCodeMapper;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 联系人列表
 */
public class IMContactListFragment extends IMBaseFragment implements View.OnClickListener {
    /**
     * Hidden in the loading and error states and shown with the list in state 2.
     */
    private LinearLayout llSearchContainer;
    private ImageView searchLeftIcon;
    private EditText searchInput;
    private TextView searchCenterText;
    private ImageView searchClearButton;
    private TextView searchCancelButton;
    private SwipRefreshRecyclerView contactListView;
    private IMEmptyLoadingView emptyLoadingView;

    private ContactAdapter contactAdapter;
    /**
     * Read from the "from" argument; when it is 1, tapping a row opens the user's detail page
     * instead of starting a chat, and the adapter also receives it.
     */
    private int fromType = 0;
    /**
     * Passed to the adapter by reference, so it is cleared and refilled rather than replaced, and
     * each refill is followed by notifyDataSetChanged.
     */
    private List<ContactListItem> contactItems = new ArrayList<>();
    /**
     * True only while a pull-to-refresh runs; it keeps onStart from hiding the list, and it tells
     * the callbacks to stop the refresh indicator.
     */
    private boolean refreshing = false;
    /**
     * Mirrors the focus of searchInput; handleBackPressed uses it to decide whether back only
     * leaves search.
     */
    private boolean searchFocused = false;
    /**
     * Last key searchContacts ran, or empty after loadAllFriends; a new key that contains it
     * searches the current rows instead of every friend.
     */
    private String searchKeyword = "";

    private static final int MESSAGE_TYPE_SEARCH = 1;

    //延迟执行搜索的Handler
    private DelayedHandler searchHandler = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_TYPE_SEARCH: {
                    //当搜索关键字为空，则显示所有联系人
                    if (StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                        loadAllFriends();
                    } else {
                        searchContacts((String) msg.obj);
                    }
                }
                break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.im_fragment_contact_list, container, false);
        llSearchContainer = (LinearLayout) contentView.findViewById(R.id.ll_search_container);
        searchLeftIcon = (ImageView) contentView.findViewById(R.id.serch_left);
        searchInput = (EditText) contentView.findViewById(R.id.search_input);
        searchCenterText = (TextView) contentView.findViewById(R.id.search_center);
        searchClearButton = (ImageView) contentView.findViewById(R.id.search_clear);
        searchCancelButton = (TextView) contentView.findViewById(R.id.search_cancel);
        emptyLoadingView = (IMEmptyLoadingView) contentView.findViewById(R.id.empty_view);
        //接收参数
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt("from");
        }
        //搜索图标
        Spanny builder = new Spanny();
        builder.appendIcon(context, R.drawable.im_search, R.dimen.im_search_icon_size, R.dimen.im_search_icon_size);
        builder.append(" ");
        builder.append(context.getString(R.string.im_search_my_friends));
        searchCenterText.setText(builder);
        contactListView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.lv_contact_list);
        contactListView.setDefaultLayoutManager();
        // The whole friend list arrives at once, so there is no paging.
        contactListView.setCanLoadMore(false);
        contactAdapter = new ContactAdapter(context, contactItems, fromType, new ListItemClickListener<ContactListItem>() {
            @Override
            public void onItemClick(View view, ContactListItem item) {
                int id = view.getId();
                ContactInfo info = (ContactInfo) item.data;
                if (id == R.id.iv_detail) {
                    JSONObject aObject = ConversationUtils.buildJson("_fromView", "7", "categoryname", "IM关注列表");
                    ChatNavigator.openUserDetail(context, info.uid, aObject);
                } else {
                    if (fromType == 1) {
                        JSONObject aObject = ConversationUtils.buildJson("_fromView", "7", "categoryname", "IM关注列表");
                        ChatNavigator.openUserDetail(context, info.uid, aObject);
                    } else {
                        // myId stays null when no account is signed in, and then the self check
                        // fails and the chat event is still posted.
                        String myId = null;
                        Account account = ChatManager.getAccount();
                        if (account != null) {
                            myId = account.uid;
                        }
                        if (myId != null && myId.equals(info.uid)) {
                            Logger.e("IMContactListFragmentOld", "can not talk to myself!");
                        } else {
                            // Posts the contact's uid, nickname and avatar on the bus as an
                            // IMEvent; this class has no subscriber for it.
                            IMEvent event = new IMEvent();
                            event.type = 0;
                            event.targetType = 1;
                            event.targetId = info.uid;
                            event.targetName = info.nickname;
                            event.targetAvatar = info.avatar;
                            RxBusHelper.post(event);
                        }
                    }
                }
            }
        });
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the text is cleared, because clearing fires afterTextChanged, which
                // rebuilds the cached list and shows state 2 while the server fetch runs.
                refreshing = true;
                //下拉刷新时需要取消搜索状态
                searchInput.setText("");
                searchInput.clearFocus();
                hideKeyboard();
                loadContacts();
            }
        });
        emptyLoadingView.setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload from the error view is not a pull, so onStart shows the full loading
                // state.
                refreshing = false;
                loadContacts();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text made only of spaces counts as empty.
                String key = searchInput.getText().toString().trim();
                if (key.length() > 0) {
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchCenterText.setVisibility(View.GONE);
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchCancelButton.setVisibility(View.VISIBLE);
                    // Dropping the pending message before posting a new one debounces typing:
                    // typing "a" then "b" within 500 ms cancels the "a" search, and only "ab" runs
                    // 500 ms after the "b".
                    searchHandler.removeMessages(MESSAGE_TYPE_SEARCH);
                    Message message = searchHandler.obtainMessage(MESSAGE_TYPE_SEARCH);
                    message.obj = key;
                    searchHandler.sendMessageDelayed(message, 500);
                } else {
                    // The else branch leaves any pending message in place, but handleMessage
                    // re-checks the input and also calls loadAllFriends.
                    searchClearButton.setVisibility(View.GONE);
                    loadAllFriends();
                }
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus does not show the clear button; only afterTextChanged with text or
                // setUserVisibleHint does.
                if (hasFocus) {
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchCenterText.setVisibility(View.GONE);
                    searchCancelButton.setVisibility(View.VISIBLE);
                    searchFocused = true;
                } else {
                    searchLeftIcon.setVisibility(View.GONE);
                    searchCenterText.setVisibility(View.VISIBLE);
                    searchClearButton.setVisibility(View.GONE);
                    searchCancelButton.setVisibility(View.GONE);
                    searchFocused = false;
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED is also accepted because it equals IME_NULL, the actionId
                // a plain Enter key reports.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    //检查如果搜索词为空，直接给出提示，不要去搜索，更不能去取消搜索状态
                    String key = searchInput.getText().toString().trim();
                    if (StringUtils.isEmpty(key)) {
                        ToastUtils.show(context, R.string.im_search_empty_hint);
                        searchInput.requestFocus();
                    } else {
                        searchHandler.removeMessages(MESSAGE_TYPE_SEARCH);
                        Message message = searchHandler.obtainMessage(MESSAGE_TYPE_SEARCH);
                        message.obj = key;
                        // Sent with no delay, replacing any debounced search still waiting.
                        searchHandler.sendMessage(message);
                        hideKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });
        searchClearButton.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        // Subscribes onMessageEvent and onRefreshSubscribeEvent; release unregisters.
        RxBusHelper.register(this);
        return contentView;
    }

    @Override
    protected void loadContacts() {
        // Without a network the API is not called; any pull spinner is stopped and the no-network
        // state 3 is shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (refreshing) {
                contactListView.stopRefreshing();
                refreshing = false;
            }
            showState(3);
        } else {
            // onSuccess ignores the returned data and rebuilds the rows from
            // ChatManager.getFriends.
            ChatApi.getInstance().loadFriends(new ApiCallback() {
                @Override
                public void onStart() {
                    // Each callback checks isViewDestroyed because release nulls the views these
                    // callbacks touch.
                    if (!isViewDestroyed()) {
                        if (!refreshing) {
                            // During a pull the list stays visible under its own indicator, so the
                            // loading state is shown only for other loads.
                            showState(1);
                        }
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    if (!isViewDestroyed()) {
                        if (refreshing) {
                            contactListView.stopRefreshing();
                            refreshing = false;
                        }
                        // loadAllFriends may then switch to state 6 if the friend list is empty.
                        showState(2);
                        loadAllFriends();
                    }
                }

                @Override
                public void onError(int status, String message) {
                    if (!isViewDestroyed()) {
                        if (refreshing) {
                            contactListView.stopRefreshing();
                            refreshing = false;
                        }
                        // A login-required status opens login and leaves the current state shown.
                        if (ChatApi.isLoginRequired(status)) {
                            ChatApi.showLogin(context, null);
                        } else {
                            // Other failures map the status to one of the error states that
                            // showState handles.
                            showState(ErrorCodeMapper.toState(status));
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void release() {
        // Unregistered first so bus events stop before the views they use are nulled.
        RxBusHelper.unregister(this);
        if (searchHandler != null) {
            // Drops any queued search so handleMessage never runs after the views are gone.
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler = null;
        }
        llSearchContainer = null;
        searchLeftIcon = null;
        searchInput = null;
        searchCenterText = null;
        searchClearButton = null;
        searchCancelButton = null;
        contactListView = null;
        emptyLoadingView = null;
        // Clears the same list the adapter holds before dropping the reference.
        if (contactItems != null) {
            contactItems.clear();
            contactItems = null;
        }
        contactAdapter = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel also drops focus and the keyboard, leaving search; clear keeps focus so the user
        // can type again.
        if (id == R.id.search_cancel) {
            searchInput.setText("");
            loadAllFriends();
            searchInput.clearFocus();
            hideKeyboard();
            // Needed after setText, because the empty-text branch of afterTextChanged does not
            // remove a search posted just before.
            searchHandler.removeMessages(MESSAGE_TYPE_SEARCH);
        } else if (id == R.id.search_clear) {
            searchInput.setText("");
            loadAllFriends();
            searchHandler.removeMessages(MESSAGE_TYPE_SEARCH);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // searchInput is null before initView and after release, and then nothing is done.
        if (isVisibleToUser && searchInput != null) {
            //可见时需要检查是否需要显示关闭按钮及键盘
            if (StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                searchInput.clearFocus();
            } else {
                searchInput.requestFocus();
                searchClearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(GroupEvent event) {
        // Type 20 rebuilds the rows from the cache without a network call.
        if (!isViewDestroyed() && event.type == 20) {
            loadAllFriends();
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(ContactSubscribeEvent event) {
        if (!isViewDestroyed()) {
            // Fetches the list from the server again, unlike onMessageEvent, which rebuilds from
            // the cache only.
            loadContacts();
        }
    }

    @Override
    public void showState(int state) {
        // 1 shows loading and 2 shows the list; 3 to 6 go to the empty view, with 3 used here for
        // no network and 6 for an empty list. Values outside 1 to 6 change nothing.
        switch (state) {
            case 1:
                llSearchContainer.setVisibility(View.GONE);
                contactListView.setVisibility(View.GONE);
                emptyLoadingView.setViewState(1);
                break;
            case 2: {
                llSearchContainer.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.VISIBLE);
                emptyLoadingView.setViewState(2);
                contactAdapter.notifyDataSetChanged();
            }
            break;
            case 3:
            case 4:
            case 5:
            case 6: {
                llSearchContainer.setVisibility(View.GONE);
                contactListView.setVisibility(View.GONE);
                emptyLoadingView.setViewState(state);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Rebuilds every row as type 1, re-enables pull and resets searchKeyword so the next search
     * starts from the full list.
     */
    private void loadAllFriends() {
        contactItems.clear();
        List<ContactInfo> items = ChatManager.getInstance().getFriends();
        for (int i = 0; i < items.size(); i++) {
            ContactListItem contactListItem = new ContactListItem();
            contactListItem.type = 1;
            // Only the first row is flagged isFirst, since all rows share one type.
            contactListItem.isFirst = i == 0 ? true : false;
            contactListItem.data = items.get(i);
            contactItems.add(contactListItem);
        }
        if (StringUtils.isEmpty(contactItems)) {
            showState(6);
        } else {
            showState(2);
        }
        // Needed for the empty case, because showState(6), unlike showState(2), does not notify
        // the adapter.
        contactAdapter.notifyDataSetChanged();
        contactListView.setPullEnabled(true);
        searchKeyword = "";
    }

    /**
     * Narrowing example: after "li", the key "lin" contains "li", so only the current result rows
     * are searched; "al" does not, so every friend is searched again.
     */
    private void searchContacts(String key) {
        // An empty key changes nothing; handleMessage already sends empty input to loadAllFriends.
        if (!StringUtils.isEmpty(key)) {
            ArrayList items = new ArrayList<>();
            if (!StringUtils.isEmpty(searchKeyword) && key.contains(searchKeyword)) {
                //包含上次搜索词在原来的基础上搜索
                Set filterItems = new HashSet<>();
                for (ContactListItem item : contactItems) {
                    filterItems.add(item.data);
                }
                items.addAll(filterItems);
            } else {
                //重新取所有联系人搜索
                List<ContactInfo> allItems = ChatManager.getInstance().getFriends();
                for (ContactInfo item : allItems) {
                    items.add(item);
                }
            }
            contactItems.clear();
            // SparseArray iterates its keys in ascending order, so groups appear by key; each key
            // becomes the row type and the first row of each group is flagged isFirst.
            SparseArray<ArrayList<ChatItem>> orderedItems = ConversationUtils.search(key, items);
            for (int i = 0; i < orderedItems.size(); i++) {
                int orderType = orderedItems.keyAt(i);
                ArrayList<ChatItem> chatItems = orderedItems.valueAt(i);
                for (int j = 0; j < chatItems.size(); j++) {
                    ContactListItem contactListItem = new ContactListItem();
                    contactListItem.type = orderType;
                    contactListItem.isFirst = j == 0 ? true : false;
                    contactListItem.data = chatItems.get(j);
                    contactItems.add(contactListItem);
                }
            }
            contactAdapter.notifyDataSetChanged();
            // Pull is off while results show, so a refresh cannot start mid-search; loadAllFriends
            // turns it back on.
            contactListView.setPullEnabled(false);
            // Stored only after a search actually runs, for narrowing the next key.
            searchKeyword = key;
        }
    }


    /**
     * Uses the search box's window token; after release searchInput is null and this does nothing.
     */
    public void hideKeyboard() {
        View view = searchInput;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Compares only the touch's Y with the search box's top and bottom, so X is ignored and the
     * edges count as outside; with top 100 and height 50, Y 120 is inside and Y 150 is outside.
     */
    public boolean isTouchOutside(MotionEvent event) {
        boolean isOutside = true;
        View view = searchInput;
        if (view != null) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int top = location[1];
            int bottom = view.getHeight() + top;
            if (event.getY() > top && event.getY() < bottom) {
                isOutside = false;
            }
        }
        return isOutside;
    }

    /**
     * 处理返回键
     *
     * @return true，表示被消费了需要阻断返回键，false，放行
     */
    public boolean handleBackPressed() {
        // When search has focus, back clears the query, restores the full list and returns true to
        // consume the press; otherwise it returns false so back proceeds.
        boolean result = true;
        if (searchFocused) {
            searchInput.setText("");
            loadAllFriends();
            searchInput.clearFocus();
            hideKeyboard();
            searchHandler.removeMessages(MESSAGE_TYPE_SEARCH);
        } else {
            result = false;
        }
        return result;
    }
}
