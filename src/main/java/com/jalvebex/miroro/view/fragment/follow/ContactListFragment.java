/*
 * Shows the signed-in user's contacts in a pull-to-refresh list, loaded page by page from
 * HttpManager.getContactList with a breakpoint cursor, and adds a search bar whose typing is
 * debounced through a WeakHandler. initView builds the views, wires every listener and registers
 * on RxBus. initData, setUserVisibleHint and two bus events lead into checkRefresh or refresh,
 * which call loadContacts. The loadContacts callbacks share the contacts list, the breakpoint and
 * the refreshing flag with those callers and check isViewDestroyed before touching views. release
 * unregisters from the bus and nulls the handler, views and list, so nothing that uses them may
 * run afterwards.
 */
package com.jalvebex.miroro.view.fragment.follow;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.bus.events.model.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.ContactItem;
import com.jalvebex.miroro.constants.NavItem;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.helper.ItemHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.net.HttpManager;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.JsonParser;
import com.jalvebex.miroro.session.SessionManager;
import com.jalvebex.miroro.view.adapter.ContactListAdapter;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.record.microom.MicRoomNavigator;
import com.jalvebex.miroro.utils.WeakHandler;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 用户通讯录
 *
 */

public class ContactListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The only message code the handler acts on; onClick, cancelSearch and the text listeners
     * remove it by this code to drop a pending search.
     */
    private static final int MSG_SEARCH = 1;
    /**
     * Debounce delay in milliseconds: each text change removes the pending message and reposts it,
     * so typing "a" then "b" 300 ms apart yields one search for "b"'s text 500 ms after the second
     * key.
     */
    private static final int SEARCH_DELAY = 500;
    private LinearLayout searchContainer;
    private ImageView searchLeftIcon;
    private EditText searchInput;
    private TextView searchCenter;
    private ImageView searchClear;
    private TextView searchCancel;
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private TextView emptyText;
    /**
     * Passed to the adapter's constructor; loadContacts clears and fills this list in place and
     * then calls notifyDataSetChanged.
     */
    private List<Object> contacts = new ArrayList<>();
    private ContactListAdapter adapter;
    /**
     * True while a pull or refresh() load is in flight; onStart then skips showStatus(1), and
     * onSuccess replaces the old rows and stops the spinner.
     */
    private boolean refreshing = false;
    /**
     * Follows the focus of searchInput; cancelSearch acts only while it is true.
     */
    private boolean searching = false;//记录是否启用了搜索状态

    /**
     * Zero means no load has happened yet; checkRefresh sets it on the first load, and
     * setUserVisibleHint resets it each time the fragment is hidden.
     */
    private long lastActiveTime = 0; // 记录fragment超过5分钟不可见之后，刷新数据
    /**
     * Paging cursor; an empty string means the first page, and each successful response replaces
     * it with the parsed breakpoint.
     */
    private String breakpoint = "";
    private long lastClickTime = 0; // 与互动之前的限制时间（1s）
    /**
     * Runs search messages on the main thread after the debounce delay.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_SEARCH: {
                    // Reads the live field instead of msg.obj, so a message posted before the
                    // field was emptied resets the search instead of searching stale text.
                    if (StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                        resetSearch();
                    } else {
                        search((String) msg.obj);
                    }
                }
                break;

                default:
                    break;
            }
            // Every message is reported as handled, including unknown codes.
            return true;
        }
    });

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        searchContainer = (LinearLayout) view.findViewById(R.id.ll_search_container);
        // The search container starts hidden; nothing else in this class makes it visible.
        searchContainer.setVisibility(View.GONE);
        searchLeftIcon = (ImageView) view.findViewById(R.id.serch_left);
        searchInput = (EditText) view.findViewById(R.id.search_input);
        searchCenter = (TextView) view.findViewById(R.id.search_center);
        searchClear = (ImageView) view.findViewById(R.id.search_clear);
        searchCancel = (TextView) view.findViewById(R.id.search_cancel);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        emptyText.setOnClickListener(this);

        // Hint shown centred in the empty bar: the search drawable, a space, then the localized
        // word for search.
        Spanny searchIcon = new Spanny();
        searchIcon.appendDrawable(mContext, R.drawable.contact_search, R.dimen.search_icon_size,
                R.dimen.search_icon_size);
        searchIcon.append(" ");
        searchIcon.append(mContext.getString(R.string.search));
        searchCenter.setText(searchIcon);

        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.lv_contact_list);
        recyclerView.setDefaultLayoutManager();
        // Load-more starts off; refresh() turns it on and onSuccess turns it off again when a
        // later page comes back empty.
        recyclerView.setCanLoadMore(false);
        adapter = new ContactListAdapter(mContext, contacts,
                new OnItemClickListener<ContactItem>() {

                    @Override
                    public void onItemClick(View v, ContactItem contact) {
                        int viewId = v.getId();
                        long time = System.currentTimeMillis();
                        // Throttles item taps to one per second, counted from the last accepted
                        // tap: taps at 1000 and 1600 ms drop the second, and one at 2100 ms
                        // passes.
                        if (time - lastClickTime >= 1000) {
                            //限制点击频率为1次／秒
                            lastClickTime = time;
                        } else {
                            //点击频率超出限制，直接返回，不响应指令
                            return;
                        }
                        try {
                            // Taps on the detail, state or game views route by contact.state; a
                            // tap anywhere else opens the user profile.
                            if ((viewId == R.id.iv_detail) || (viewId == R.id.tv_state) || (viewId == R.id.tv_game)) {
                                String status = contact.state;
                                // States other than "1" to "4" do nothing.
                                switch (status) {
                                    // States "1" and "2" log event "34" and open the navigator
                                    // with type 8 for the contact's uid.
                                    case "1":
                                    case "2":
                                        CSFeedbackMgr.getInstance().onEvent("34");
                                        Navigator.openWithType(getContext(), 8, contact.uid);
                                        break;
                                    case "3":
                                        CSFeedbackMgr.getInstance().onEvent("41");
                                        // targetKey is parsed as a room id; isLiveRoom chooses
                                        // between entering a mic room and LoginHelper.open with
                                        // the raw key.
                                        int roomId = StringUtils.parseInt(contact.targetKey);
                                        if (!contact.isLiveRoom) {
                                            MicRoomNavigator.enterRoom(roomId);
                                        } else {
                                            LoginHelper.open(getActivity(), "1", contact.targetKey, null, null);
                                        }
                                        break;
                                    case "4":
                                        // State "4" opens targetKey through ItemHelper with an
                                        // empty type.
                                        NavItem to = new NavItem();
                                        to.targetKey = contact.targetKey;
                                        to.type = "";

                                        JSONObject pj = ItemHelper.buildJson();
                                        ItemHelper.openItem(mContext, to, pj);
                                        break;
                                }
                            } else {
                                JSONObject pj = ItemHelper.buildJson();
                                // The current user's uid is passed alongside the contact's uid.
                                Navigator.showUserProfile(mContext, pj, null, contact.uid, String
                                        .valueOf(SessionManager.getInstance().getUser().uid), false);
                            }
                        } catch (Exception e) {
                        }

                    }
                });
        recyclerView.setDefaultLayoutManager();
        recyclerView.setAdapter(adapter);

        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loading so onStart leaves the pull spinner visible and onSuccess
                // replaces the list.
                ContactListFragment.this.refreshing = true;
                loadContacts(true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the breakpoint stored by the last successful page, so this fetches the page
                // after it.
                loadContacts(false);
            }
        });
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so onStart can show status 1 again while the list is empty.
                refreshing = false;
                loadContacts(true);
            }
        });
        //监听输入变化定时筛选数据
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty trimmed text shows the search controls and reschedules the debounced
                // search; empty text hides the clear button and resets at once, and any message
                // still pending hits the handler's empty check.
                String searchName = searchInput.getText().toString().trim();
                if (searchName.length() > 0) {
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchCenter.setVisibility(View.GONE);
                    searchClear.setVisibility(View.VISIBLE);
                    searchCancel.setVisibility(View.VISIBLE);
                    // Dropping the earlier message ensures only the text present 500 ms after the
                    // last change is searched.
                    handler.removeMessages(MSG_SEARCH);
                    Message msg = handler.obtainMessage(MSG_SEARCH);
                    msg.obj = searchName;
                    handler.sendMessageDelayed(msg, SEARCH_DELAY);
                } else {
                    searchClear.setVisibility(View.GONE);
                    resetSearch();
                }
            }
        });


        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus drives the icon layout and the searching flag; losing focus hides the
                // clear and cancel buttons whatever the text is.
                if (hasFocus) {
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchCenter.setVisibility(View.GONE);
                    searchCancel.setVisibility(View.VISIBLE);
                    searching = true;
                } else {
                    searchLeftIcon.setVisibility(View.GONE);
                    searchCenter.setVisibility(View.VISIBLE);
                    searchClear.setVisibility(View.GONE);
                    searchCancel.setVisibility(View.GONE);
                    searching = false;
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is also accepted so the Enter key counts as submitting the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String searchName = searchInput.getText().toString().trim();
                    if (StringUtils.isEmpty(searchName)) {
                        ToastUtils.show(mContext, R.string.search_empty_hint);
                        searchInput.requestFocus();
                    } else {
                        // Sent without delay, after removing any delayed copy so the same query is
                        // not searched twice.
                        handler.removeMessages(MSG_SEARCH);
                        Message msg = handler.obtainMessage(MSG_SEARCH);
                        msg.obj = searchName;
                        handler.sendMessage(msg);
                        hideKeyboard();
                    }
                    // Consumes the search action so the default editor handling does not also run.
                    return true;
                }
                return false;
            }
        });
        searchClear.setOnClickListener(this);
        searchCancel.setOnClickListener(this);

        // Needed for the @Subscribe methods below to receive events; release undoes it.
        RxBusHelper.register(this);
        return view;
    }

    @Override
    protected void initData() {
        checkRefresh();
    }

    /**
     * 访问网络请求数据
     */
    protected void loadContacts(boolean isRefresh) {
        // A refresh restarts paging from the first page.
        if (isRefresh) {
            breakpoint = "";
        }
        HttpManager.getInstance().getContactList(breakpoint, new JsonCallback() {

            @Override
            public void onStart() {
                if (isViewDestroyed()) {
                    return;
                }
                // Status 1 is shown only for a first-page, non-pull load on an empty list, so a
                // visible spinner or existing rows are not replaced.
                if (!refreshing && StringUtils.isEmpty(breakpoint)) {
                    if (contacts.isEmpty()) {
                        showStatus(1);
                    }
                }
            }

            @Override
            public void onSuccess(String url, JSONObject jo) {
                if (isViewDestroyed()) {
                    return;
                }
                showStatus(2);
                // Old rows are cleared when the response arrives rather than at request time, so
                // they stay visible during the refresh; this branch and the next test breakpoint
                // before it is overwritten below.
                if (refreshing) {
                    contacts.clear();
                    recyclerView.stopRefreshing();
                    refreshing = false;
                } else if (StringUtils.isEmpty(breakpoint)) {
                    contacts.clear();
                }
                ParseResult ret = JsonParser.parseContacts(jo);
                int errcode = ret.code;
                String errmsg = ret.message;
                // Success needs code 0 and non-null data; anything else goes to onFailure with the
                // parsed code and message.
                if (errcode == 0 && ret.data != null) {
                    List<Object> data = (List<Object>) ret.data;
                    // An empty page on an empty list shows status 6 with the empty text; on a
                    // non-empty list it disables load-more and shows a no-more-data toast.
                    if (StringUtils.isEmptyList(data)) {
                        if (StringUtils.isEmptyList(contacts)) {
                            showStatus(6);
                        } else {
                            recyclerView.setCanLoadMore(false);
                            ToastUtils.show(mContext, R.string.str_nomoredata);
                        }
                    } else {
                        contacts.addAll(data);
                    }
                    // The cursor is stored even after an empty page.
                    breakpoint = ret.breakpoint;
                    adapter.notifyDataSetChanged();
                } else {
                    onFailure(errcode, errmsg);
                }
            }

            @Override
            public void onFailure(int errno, String errmsg) {
                if (isViewDestroyed()) {
                    return;
                }
                // Only a pull or refresh() load has a spinner to stop.
                if (refreshing) {
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                showStatus(2);
                // Passes whether the list is empty together with the error code and message.
                showError(contacts.isEmpty(), errno, errmsg);
            }
        });
    }

    @Override
    protected void release() {
        // Unregistering first keeps bus events from calling refresh after the views are nulled;
        // the null token removes every pending message.
        RxBusHelper.unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages((Object) null);
            handler = null;
        }

        searchContainer = null;
        searchLeftIcon = null;
        searchInput = null;
        searchCenter = null;
        searchClear = null;
        searchCancel = null;
        recyclerView = null;
        emptyView = null;
        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }
        adapter = null;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.search_cancel:
                // setText("") also fires afterTextChanged, which resets on its own; cancel then
                // drops focus, hides the keyboard and removes any pending search.
                searchInput.setText("");
                resetSearch();
                searchInput.clearFocus();
                hideKeyboard();
                handler.removeMessages(MSG_SEARCH);
                break;
            case R.id.search_clear:
                // Unlike cancel, clear keeps focus and the keyboard open.
                searchInput.setText("");
                resetSearch();
                handler.removeMessages(MSG_SEARCH);
                break;
            case R.id.tv_empty:
                // The empty-state text opens the contact entry screen.
                Navigator.openContactEntry(mContext, false);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null checks skip this work for calls before initView has run.
        if (isVisibleToUser && searchInput != null) {
            // Becoming visible with an empty query drops focus and may reload; with a query it
            // restores focus and the clear button.
            String search = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(search)) {
                searchInput.clearFocus();
                checkRefresh();
            } else {
                searchInput.requestFocus();
                searchClear.setVisibility(View.VISIBLE);
            }
        } else if (!isVisibleToUser && searchInput != null) {
            // Starts the five-minute window that checkRefresh measures.
            lastActiveTime = System.currentTimeMillis();
        }
    }


    @Override
    public void showStatus(int state) {
        // Values 1 and 3 to 6 hide the list and pass the value to emptyView, and 2 shows the list
        // and refreshes the adapter; only 6 shows the empty text, and any other value changes
        // nothing.
        switch (state) {
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(1);
                emptyText.setVisibility(View.GONE);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.showView(2);
                emptyText.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state);
                emptyText.setVisibility(View.GONE);
                break;
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state);
                emptyText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void resetSearch() {
    }

    private void search(String searchName) {
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // Uses the search field's window token; after release the field is null and this does
        // nothing.
        final View view = searchInput;
        if (view != null) {
            InputMethodManager ims = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            ims.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断点击的位置，是否是在搜索框内<br/>
     * 如果点击的位置在搜索框内返回false，反之返回true
     *
     * @param ev
     */
    public boolean isTouchOutsideSearch(MotionEvent ev) {
        // Compares only the touch's Y with the field's vertical span in window coordinates; X is
        // ignored. With the field at y 200 and height 80, Y 250 returns false, and Y 200, 280 or
        // 300 returns true, as both bounds are exclusive.
        if (searchInput != null) {
            int[] location = {0, 0};
            searchInput.getLocationInWindow(location);
            int left = location[1];
            int top = left + searchInput.getHeight();
            if (ev.getY() > left && ev.getY() < top) {
                return false;
            } else {
                return true;
            }
        }
        // With no search field every touch counts as outside.
        return true;
    }

    /**
     * 通知该fragment取消搜索状态
     *
     * @return 消耗该返回事件
     */
    public boolean cancelSearch() {
        // Acts only while the search field has focus, so callers can pass the back event on when
        // this returns false.
        if (searching) {
            searchInput.setText("");
            resetSearch();
            searchInput.clearFocus();
            hideKeyboard();
            handler.removeMessages(MSG_SEARCH);
            return true;
        }
        return false;
    }

    /**
     * 刷新通讯录好友
     */
    public void refresh() {
        // Runs only when the list exists, is not already refreshing and allows pull; it scrolls to
        // the top, shows the spinner, re-enables load-more and reloads the first page.
        if (null != this.recyclerView && !this.recyclerView.isRefreshing()
                && this.recyclerView.isPullEnabled()) {
            this.refreshing = true;
            this.recyclerView.scrollToPosition(0);
            this.recyclerView.setRefreshing(true);
            this.recyclerView.setCanLoadMore(true);
            this.loadContacts(true);
        }
    }

    /**
     * 显示通讯录列表
     */
    public void checkRefresh() {
        // Loads only for a logged-in session; the first call loads without a spinner and stamps
        // the time.
        if (SessionManager.getInstance().isLoggedIn()) {
            long time = System.currentTimeMillis();
            if (lastActiveTime == 0) {
                this.loadContacts(true);
                this.lastActiveTime = time;
            } else if ((time - lastActiveTime) > 5 * 60 * 1000) {
                this.refresh();
            }
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(RefreshSubscribeEvent event) {
        // Bus events are ignored once the view is destroyed.
        if (!isViewDestroyed()) {
            refresh();
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (!isViewDestroyed()) {
            int state = event.type;
            // Only type 0 carrying Boolean true triggers a refresh; other types, false or
            // non-Boolean data are ignored.
            if (state == 0) {
                Object obj = event.data;
                if (obj instanceof Boolean) {
                    boolean isFollow = (boolean) obj;
                    if (isFollow) {
                        refresh();
                    }
                }
            }
        }
    }
}
