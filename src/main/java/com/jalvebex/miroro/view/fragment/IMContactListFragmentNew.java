/*
 * Shows the user's IM contacts in a pull-to-refresh list, with a search box that filters them and
 * a tap that asks for a chat with the chosen contact by posting an ImEvent on the bus. ChatManager
 * fetches contacts over the network, after which the list is rebuilt from ChatSessionManager's
 * contact list into the shared contacts list that the adapter renders. Typed text is searched
 * after a 500 ms pause through a WeakHandler message, and the search keyboard action runs it at
 * once. setPageStatus switches between the loading, content and error views. createView registers
 * the fragment on the bus and onDestroy unregisters it and drops any pending search.
 */
package com.jalvebex.miroro.view.fragment;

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
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.adapter.KasImUserAdapter;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.im.bean.KasImUser;
import com.jalvebex.miroro.im.bean.KasImUserBean;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.utils.WeakHandler;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PullToRefreshListView;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMContactListFragmentNew extends BaseFragment implements View.OnClickListener {
    private LinearLayout searchContainer;
    private ImageView searchLeftIcon;
    private EditText searchInput;
    private TextView searchCenterText;
    private ImageView searchClearIcon;
    private TextView searchCancelText;
    private PullToRefreshListView contactListView;
    private EmptyLoadingView emptyLoadingView;

    /**
     * Backing list shared with userAdapter; every rebuild clears and refills it in place, so the
     * adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<KasImUserBean> contacts = new ArrayList<>();
    private KasImUserAdapter userAdapter;
    /**
     * True while a pull-to-refresh drives loadContacts, so the fetch skips the full-screen loading
     * status and ends the refresh animation; the reload button sets it false.
     */
    private boolean refreshing = false;

    /**
     * Mirrors the search box focus from the focus listener; closeSearch reads it to decide whether
     * a back action is consumed.
     */
    private boolean searchFocused = false;
    /**
     * Keyword of the last completed search; reloadSessionContacts resets it to empty so the next
     * search scans the full contact list again.
     */
    private String keyword = "";
    private WeakHandler searchHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RUN_SEARCH:
                    // Drops any other queued search so only this text is searched.
                    searchHandler.removeMessages(RUN_SEARCH);
                    searchContacts((String) msg.obj);
                    break;
            }
            return true;
        }
    });
    private static final int RUN_SEARCH = 0x1;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_contact_list, container, false);
        searchContainer = (LinearLayout) view.findViewById(R.id.ll_search_container);
        searchLeftIcon = (ImageView) view.findViewById(R.id.serch_left);
        searchInput = (EditText) view.findViewById(R.id.search_input);
        searchCenterText = (TextView) view.findViewById(R.id.search_center);
        searchClearIcon = (ImageView) view.findViewById(R.id.search_clear);
        searchCancelText = (TextView) view.findViewById(R.id.search_cancel);

        contactListView = (PullToRefreshListView) view.findViewById(R.id.lv_contact_list);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        Spanny spanny = new Spanny();
        spanny.appendDrawable(context, R.drawable.im_search, R.dimen.im_search_icon_size, R.dimen.im_search_icon_size);
        spanny.append(" ");
        spanny.append(context.getString(R.string.search_my_friends));
        searchCenterText.setText(spanny);

        userAdapter = new KasImUserAdapter(context, contacts);
        contactListView.setListAdapter(userAdapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows; for example, position 3 with one header
                // gives index 2, and negative or out-of-range indexes are ignored.
                int realPos = position - contactListView.getHeaderViewsCount();
                if (realPos < 0 || contacts == null || contacts.size() <= realPos) {
                    return;
                }
                // The cast holds for entries built by reloadSessionContacts, which come from
                // ChatSessionManager's KasImContact list.
                KasImContact contact = (KasImContact) contacts.get(realPos).user;
                String userId = null;
                if (LoginManager.getInstance().getUser() != null) {
                    userId = LoginManager.getInstance().getUser().uid + "";
                }
                // No chat request is posted when the tapped contact's uid equals the logged-in
                // user's uid; with nobody logged in, userId stays null and every tap posts.
                if (userId == null || !userId.equals(contact.uid)) {
                    ImEvent event = new ImEvent();
                    event.action = 0;
                    event.chatType = 1;
                    event.uid = contact.uid;
                    event.nickname = contact.nickname;
                    event.avatar = contact.avatar;
                    BusProvider.post(event);
                } else {
                    KasLog.d("IMContactListFragmentOld", "can not talk to myself!");
                }
            }
        });
        contactListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // Clearing the text fires the TextWatcher, which rebuilds the list from the
                // session contacts before the network fetch starts.
                searchInput.setText("");
                searchInput.clearFocus();
                hideSoftInput();
                loadContacts();
            }
        });

        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Trimming means text of only spaces takes the empty branch.
                String text = searchInput.getText().toString().trim();
                if (text.length() > 0) {
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchCenterText.setVisibility(View.GONE);
                    searchClearIcon.setVisibility(View.VISIBLE);
                    searchCancelText.setVisibility(View.VISIBLE);
                    // Each keystroke replaces the pending search and restarts the 500 ms delay;
                    // typing "a" then "an" within that time runs only the "an" search.
                    searchHandler.removeMessages(RUN_SEARCH);
                    Message message = searchHandler.obtainMessage(RUN_SEARCH);
                    message.obj = text;
                    searchHandler.sendMessageDelayed(message, 500);
                } else {
                    searchClearIcon.setVisibility(View.GONE);
                    searchHandler.removeMessages(RUN_SEARCH);
                    // Empty text cancels any pending search and shows the whole contact list
                    // again.
                    reloadSessionContacts();
                }
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchCenterText.setVisibility(View.GONE);
                    searchCancelText.setVisibility(View.VISIBLE);
                    searchFocused = true;
                } else {
                    searchLeftIcon.setVisibility(View.GONE);
                    searchCenterText.setVisibility(View.VISIBLE);
                    searchClearIcon.setVisibility(View.GONE);
                    searchCancelText.setVisibility(View.GONE);
                    searchFocused = false;
                }

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers an Enter key press as well as the keyboard's search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String text = searchInput.getText().toString().trim();
                    if (KasUtil.isEmpty(text)) {
                        T.show(context, R.string.search_empty_hint);
                        searchInput.requestFocus();
                    } else {
                        // Sent without delay, replacing any pending debounced search.
                        searchHandler.removeMessages(RUN_SEARCH);
                        Message message = searchHandler.obtainMessage(RUN_SEARCH);
                        message.obj = text;
                        searchHandler.sendMessage(message);
                        hideSoftInput();
                    }
                    // Returning true consumes the action so the keyboard does not run its default
                    // handling.
                    return true;
                }
                return false;
            }
        });
        searchClearIcon.setOnClickListener(this);
        searchCancelText.setOnClickListener(this);

        BusProvider.register(this);
        BusProvider.registerAsync(this);
        return view;
    }

    @Override
    protected void loadContacts() {
        if (!KasUtil.isNetworkAvailable()) {
            setPageStatus(3);
            return;
        }
        ChatManager.getInstance().fetchContacts(new KasImCallback() {

            @Override
            public void onStart() {
                // Each callback checks isViewDestroyed first because the fetch can finish after
                // the view is gone.
                if (isViewDestroyed()) {
                    return;
                }
                if (!refreshing) {
                    setPageStatus(1);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (isViewDestroyed()) {
                    return;
                }
                if (refreshing) {
                    contactListView.onRefreshComplete();
                }
                setPageStatus(2);
                // The list shown after a fetch is always rebuilt from ChatSessionManager, not
                // taken from the callback data.
                reloadSessionContacts();
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (isViewDestroyed()) {
                    return;
                }
                if (refreshing) {
                    contactListView.onRefreshComplete();
                }
                // Auth failures send the user to login instead of showing an error page; other
                // codes are mapped by PageStatus.fromCode.
                if (ChatManager.isAuthError(statusCode)) {
                    KasUtil.startLogin(context, null);
                } else {
                    setPageStatus(PageStatus.fromCode(statusCode));
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        BusProvider.unregisterAsync(this);
        // A null token removes every pending message, so no search runs after destruction.
        searchHandler.removeCallbacksAndMessages((Object) null);
        searchHandler = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                // Cancel leaves search mode completely: it clears the text, restores the full
                // list, drops focus and the keyboard, and cancels any pending search.
                searchInput.setText("");
                reloadSessionContacts();
                searchInput.clearFocus();
                hideSoftInput();
                searchHandler.removeMessages(RUN_SEARCH);
                break;
            case R.id.search_clear:
                // Clear empties the text and restores the full list but keeps focus, so the user
                // can type again.
                searchInput.setText("");
                reloadSessionContacts();
                searchHandler.removeMessages(RUN_SEARCH);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && searchInput != null) {
            String text = searchInput.getText().toString().trim();
            // When the page becomes visible again, focus is given back only if a search term is
            // still in the box, and the clear icon is shown for it.
            if (KasUtil.isEmpty(text)) {
                searchInput.clearFocus();
            } else {
                searchInput.requestFocus();
                searchClearIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.type == 20) {
            reloadSessionContacts();
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(RefreshSubscribeEvent event) {
        loadContacts();
    }

    @Override
    public void setPageStatus(int status) {
        // Status 2 shows the search box and the list; 1 and 3 to 6 hide both and let
        // emptyLoadingView show that status; any other code changes nothing.
        switch (status) {
            case 2:
                searchContainer.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(2);
                userAdapter.notifyDataSetChanged();
                break;
            case 1:
                searchContainer.setVisibility(View.GONE);
                contactListView.setVisibility(View.GONE);
                emptyLoadingView.showView(1);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                searchContainer.setVisibility(View.GONE);
                contactListView.setVisibility(View.GONE);
                emptyLoadingView.showView(status);
                break;
        }
    }

    /**
     * Rebuilds the unfiltered list: every row gets type 1 and only the first row is marked
     * isFirst. An empty session list gives status 6, otherwise 2. It also turns pull-to-refresh
     * back on and resets keyword.
     */
    private void reloadSessionContacts() {
        contacts.clear();
        List<KasImContact> sessionList = ChatSessionManager.getInstance().getContactList();
        for (int index = 0; index < sessionList.size(); index++) {
            KasImUserBean bean = new KasImUserBean();
            bean.type = 1;
            bean.isFirst = index == 0;
            bean.user = sessionList.get(index);
            contacts.add(bean);
        }
        if (KasUtil.isEmpty(contacts)) {
            setPageStatus(6);
        } else {
            setPageStatus(2);
        }
        userAdapter.notifyDataSetChanged();
        contactListView.setRefreshEnabled(true);
        keyword = "";
    }

    /**
     * Builds filtered rows from IMUtils.searchUsers, one group per map key. Each row's type is its
     * key, and the first row of each group is marked isFirst. Pull-to-refresh is turned off while
     * results are shown.
     */
    private void searchContacts(String keyword) {
        if (KasUtil.isEmpty(keyword)) {
            return;
        }
        ArrayList<KasImUser> destinationList = new ArrayList<>();
        // a keyword that extends the previous one only needs to filter the current results
        if (KasUtil.isEmpty(this.keyword) || !keyword.contains(this.keyword)) {
            for (KasImContact contact : ChatSessionManager.getInstance().getContactList()) {
                destinationList.add(contact);
            }
        } else {
            // The set keeps one copy of a user who appears in several result groups, as judged by
            // KasImUser's equals and hashCode; HashSet order is unspecified, so the previous order
            // is not kept.
            Set<KasImUser> userSet = new HashSet<>();
            for (KasImUserBean bean : contacts) {
                userSet.add(bean.user);
            }
            destinationList.addAll(userSet);
        }

        // Cleared only after the current results have been copied above, because the narrowing
        // branch reads them.
        contacts.clear();
        Map<Integer, ArrayList<KasImUser>> resultMap = IMUtils.searchUsers(keyword, destinationList);
        for (Map.Entry<Integer, ArrayList<KasImUser>> entity : resultMap.entrySet()) {
            int category = entity.getKey();
            ArrayList<KasImUser> entityList = entity.getValue();
            for (int index = 0; index < entityList.size(); index++) {
                KasImUserBean bean = new KasImUserBean();
                bean.type = category;
                bean.isFirst = index == 0;
                bean.user = entityList.get(index);
                contacts.add(bean);
            }
        }
        userAdapter.notifyDataSetChanged();
        contactListView.setRefreshEnabled(false);

        // Stored last so that the contains test above compares against the previous search.
        this.keyword = keyword;
    }

    /**
     * hide soft input
     */
    public void hideSoftInput() {
        View view = searchInput;
        if (view == null) {
            return;
        }
        InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * is Touch Outside input edittext
     */
    public boolean isTouchOutside(MotionEvent event) {
        // Only the vertical axis is checked. With top 100 and height 48, a y of 120 is inside
        // (false), while 100 or 148 counts as outside because the bounds are strict; a missing
        // view also counts as outside.
        View view = searchInput;
        if (view == null) {
            return true;
        }
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int top = location[1];
        int bottom = top + view.getHeight();
        if (event.getY() > top && event.getY() < bottom) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when a focused search was closed, so the caller can treat the back action as
     * handled; otherwise it does nothing and returns false.
     */
    public boolean closeSearch() {
        if (searchFocused) {
            searchInput.setText("");
            reloadSessionContacts();
            searchInput.clearFocus();
            hideSoftInput();
            searchHandler.removeMessages(RUN_SEARCH);
            return true;
        }
        return false;
    }
}
