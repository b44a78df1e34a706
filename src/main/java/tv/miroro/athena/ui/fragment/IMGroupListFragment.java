/*
 * Shows the user's groups in a list with a header that shows the group count and opens group
 * creation, plus a search box that filters the list. loadData asks ChatApi to load the group list,
 * and on success rebuilds the rows from ChatManager.getInstance().getGroupList() rather than from
 * the response. Typing queues MSG_SEARCH on searchHandler with a 300 ms delay, and the handler
 * then runs either searchGroups or refreshGroupList. Both methods rewrite groupItems in place and
 * notify groupAdapter. lastSearchKeyword links one search to the next, and RxBus group events
 * trigger a full rebuild. releaseViews unregisters from the bus, drops queued searches and nulls
 * every view.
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

import tv.miroro.athena.ChatApi;
import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.helper.ChatNavigator;
import tv.miroro.athena.helper.ConversationUtils;
import tv.miroro.athena.model.ChatListItem;
import tv.miroro.athena.model.bean.ChatItem;
import tv.miroro.athena.model.bean.GroupInfo2;
import tv.miroro.athena.model.event.EditGroupEvent;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.ui.activity.IMCreateGroupActivity;
import tv.miroro.athena.ui.adapter.GroupListAdapter;
import tv.miroro.athena.ui.base.ErrorCodeMapper;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * <pre>
 * Class: 查询群
 * <p>
 * </pre>
 */
public class IMGroupListFragment extends IMBaseFragment implements View.OnClickListener {
    //============for search
    private LinearLayout searchContainer;
    private ImageView searchLeftIcon;
    private EditText searchInput;
    private TextView searchCenterLabel;
    private ImageView searchClearButton;
    private TextView searchCancelButton;
    private View headerView;
    private TextView groupCountLabel;
    private SwipRefreshRecyclerView groupListView;
    private IMEmptyLoadingView emptyLoadingView;

    /**
     * Passed by value to GroupListAdapter once in initView, so reassigning this field later would
     * not reach the adapter.
     */
    private int currentMode = 0;
    /**
     * The same list instance is handed to the adapter, and it is only ever changed in place with
     * clear and add, each time followed by notifyDataSetChanged.
     */
    private List<ChatListItem> groupItems = new ArrayList<ChatListItem>();
    private boolean searchFocused = false;
    private GroupListAdapter groupAdapter;
    /**
     * Keyword of the last searchGroups run. refreshGroupList resets it to "", so the next search
     * starts again from the full group list.
     */
    private String lastSearchKeyword = "";

    /**
     * The handler re-reads the current input rather than trusting msg.obj alone. If the box was
     * emptied while a search was queued, the full list is restored instead of searching a stale
     * keyword. For example, if "ab" is typed and then deleted within 300 ms, the pending "ab"
     * message ends in refreshGroupList.
     */
    private DelayedHandler searchHandler = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    if (StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                        refreshGroupList();
                    } else {
                        searchGroups((String) msg.obj);
                    }
                    break;
            }
            return true;
        }
    });
    /**
     * Only used as msg.what, so removeMessages(MSG_SEARCH) can drop every queued search at once.
     */
    private static final int MSG_SEARCH = 1;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.im_fragment_group_list, container, false);
        searchContainer = (LinearLayout) contentView.findViewById(R.id.ll_search_container);
        searchLeftIcon = (ImageView) contentView.findViewById(R.id.serch_left);
        searchInput = (EditText) contentView.findViewById(R.id.search_input);
        searchCenterLabel = (TextView) contentView.findViewById(R.id.search_center);
        searchClearButton = (ImageView) contentView.findViewById(R.id.search_clear);
        searchCancelButton = (TextView) contentView.findViewById(R.id.search_cancel);
        // Builds the unfocused hint as icon, space and text in one spannable, shown centred until
        // the box gains focus.
        Spanny builder = new Spanny();
        builder.appendIcon(context, R.drawable.im_search, R.dimen.im_search_icon_size, R.dimen.im_search_icon_size);
        builder.append(" ");
        builder.append(context.getString(R.string.im_search_my_groups));
        searchCenterLabel.setText(builder);

        // The header is inflated detached. refreshGroupList adds it and searchGroups removes it,
        // so it only appears with the full, unfiltered list.
        headerView = inflater.inflate(R.layout.im_header_group_list, groupListView, false);
        groupCountLabel = (TextView) headerView.findViewById(R.id.tv_group_count);
        emptyLoadingView = (IMEmptyLoadingView) contentView.findViewById(R.id.empty_view);
        groupListView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.lv_contact_list);
        groupListView.setDefaultLayoutManager();
        groupListView.setPullEnabled(false);
        // A tap on the view with id iv_detail opens the group profile. A tap anywhere else posts
        // an IMEvent built from the group's id, name and avatar on RxBus for subscribers to
        // handle.
        groupAdapter = new GroupListAdapter(context, groupItems, currentMode, new ListItemClickListener<ChatListItem>() {
            @Override
            public void onItemClick(View view, ChatListItem item) {
                int vId = view.getId();
                GroupInfo2 group = (GroupInfo2) item.data;
                if (vId == R.id.iv_detail) {
                    ChatNavigator.showGroupProfile(context, group.id);
                } else {
                    IMEvent event = new IMEvent();
                    event.action = 0;
                    event.chatType = 2;
                    event.targetId = ChatManager.toGroupTargetId(group.id);
                    event.targetName = group.name;
                    event.targetAvatar = group.avatar;
                    RxBusHelper.post(event);
                }
            }
        });
        groupListView.bindAdapter(groupAdapter);

        // Retry simply reruns the whole load, including the network check.
        emptyLoadingView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // A non-empty trimmed keyword shows the search controls and queues a delayed search
            // carrying that keyword. Earlier queued messages are not removed, so each keystroke's
            // search runs in order. Empty or whitespace-only text hides the clear button and
            // rebuilds the full list at once.
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = searchInput.getText().toString().trim();
                if (keyword.length() > 0) {
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchCenterLabel.setVisibility(View.GONE);
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchCancelButton.setVisibility(View.VISIBLE);
                    Message msg = searchHandler.obtainMessage(MSG_SEARCH);
                    msg.obj = keyword;
                    searchHandler.sendMessageDelayed(msg, 300L);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                    refreshGroupList();
                }
            }
        });

        // Focus switches between the centred hint (unfocused) and the left icon plus cancel button
        // (focused). Losing focus also hides the clear button.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchCenterLabel.setVisibility(View.GONE);
                    searchCancelButton.setVisibility(View.VISIBLE);
                    searchFocused = true;
                } else {
                    searchLeftIcon.setVisibility(View.GONE);
                    searchCenterLabel.setVisibility(View.VISIBLE);
                    searchClearButton.setVisibility(View.GONE);
                    searchCancelButton.setVisibility(View.GONE);
                    searchFocused = false;
                }
            }
        });

        // The search key or IME_NULL (for example a hardware Enter) searches at once with no 300
        // ms delay and hides the keyboard. Empty input instead shows a hint toast and keeps focus.
        // Returning true consumes the action only for these two ids.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String content = searchInput.getText().toString().trim();
                    if (StringUtils.isEmpty(content)) {
                        ToastUtils.show(context, R.string.im_search_empty_hint);
                        searchInput.requestFocus();
                    } else {
                        Message msg = searchHandler.obtainMessage(MSG_SEARCH);
                        msg.obj = content;
                        searchHandler.sendMessage(msg);
                        hideKeyboard();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        searchClearButton.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatNavigator.startActivity(context, IMCreateGroupActivity.class);
            }
        });
        // Registration makes the @Subscribe methods below receive events. It is undone first thing
        // in releaseViews.
        RxBusHelper.register(this);
        return contentView;
    }

    @Override
    protected void loadData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            ChatApi.getInstance().loadGroupList(new ApiCallback() {
                @Override
                public void onStart() {
                    if (!isViewDestroyed()) {
                        showState(1);
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    if (!isViewDestroyed()) {
                        showState(2);
                        refreshGroupList();
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (!isViewDestroyed()) {
                        if (ChatApi.isLoginRequired(errorCode)) {
                            ChatApi.showLogin(context, null);
                        } else {
                            showState(ErrorCodeMapper.toState(errorCode));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void releaseViews() {
        RxBusHelper.unregister(this);
        if (searchHandler != null) {
            searchHandler.removeCallbacksAndMessages(null);
        }
        searchContainer = null;
        searchLeftIcon = null;
        searchInput = null;
        searchCenterLabel = null;
        searchClearButton = null;
        searchCancelButton = null;
        headerView = null;
        groupCountLabel = null;
        groupListView = null;
        emptyLoadingView = null;
        if (groupItems != null) {
            groupItems.clear();
        }
        groupAdapter = null;
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.search_cancel) {
            resetSearch();
        } else if (vId == R.id.search_clear) {
            searchInput.setText("");
            refreshGroupList();
            searchHandler.removeMessages(MSG_SEARCH);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && searchInput != null) {
            String keyword = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(keyword)) {
                searchInput.clearFocus();
            } else {
                searchInput.requestFocus();
                searchClearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(GroupEvent event) {
        if (!isViewDestroyed() && (event.type == 24
                || event.type == 3
                || event.type == 4)) {
            refreshGroupList();
        }
    }

    @Subscribe
    public void onEditIMGroupEvent(EditGroupEvent event) {
        if (!isViewDestroyed()) {
            refreshGroupList();
        }
    }

    @Override
    public void showState(int newState) {
        switch (newState) {
            case 1:
                searchContainer.setVisibility(View.GONE);
                groupListView.setVisibility(View.GONE);
                emptyLoadingView.setState(1);
                break;

            case 2:
                searchContainer.setVisibility(View.VISIBLE);
                groupListView.setVisibility(View.VISIBLE);
                emptyLoadingView.setState(2);
                groupAdapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                searchContainer.setVisibility(View.GONE);
                groupListView.setVisibility(View.GONE);
                emptyLoadingView.setState(newState);
                break;
        }
    }

    /**
     * Order matters. setText triggers the watcher's rebuild, clearFocus triggers the focus
     * listener that hides the controls, and removing messages last drops any search queued before
     * or during these steps.
     */
    private void resetSearch() {
        searchInput.setText("");
        refreshGroupList();
        searchInput.clearFocus();
        hideKeyboard();
        searchHandler.removeMessages(MSG_SEARCH);
    }

    /**
     * Wraps every cached group as a non-first item of type 2, in cache order. The
     * containsHeaderView check keeps repeated calls from adding the header twice. The count label
     * is formatted with the row count, so 5 groups give im_group_list_count with 5. All views must
     * be alive, which callers ensure with isViewDestroyed or by running only while the view
     * exists.
     */
    private void refreshGroupList() {
        groupItems.clear();
        List<GroupInfo2> groupList = ChatManager.getInstance().getGroupList();
        for (int i = 0; i < groupList.size(); i++) {
            ChatListItem groupItem = new ChatListItem();
            groupItem.isFirst = false;
            groupItem.type = 2;
            groupItem.data = groupList.get(i);
            groupItems.add(groupItem);
        }
        if (!groupListView.containsHeaderView(headerView)) {
            groupListView.addHeaderView(headerView);
        }
        int count = groupItems.size();
        groupCountLabel.setText(context.getString(R.string.im_group_list_count, count));
        groupAdapter.notifyDataSetChanged();
        lastSearchKeyword = "";
    }

    /**
     * When the new keyword contains the previous one, only the current results are searched.
     * Otherwise the full cached list is used. For example, "ab" after "a" searches within the "a"
     * results, while "b" after "a" starts from all groups. The HashSet keeps each data object once
     * even if it appeared in several sections, but its iteration order is unspecified.
     */
    private void searchGroups(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        ArrayList groupList = new ArrayList();
        // a longer keyword only narrows the previous result, so search within it
        if (StringUtils.isEmpty(lastSearchKeyword) || !keyword.contains(lastSearchKeyword)) {
            for (GroupInfo2 groupInfo : ChatManager.getInstance().getGroupList()) {
                groupList.add(groupInfo);
            }
        } else {
            Set alreadyList = new HashSet();
            for (ChatListItem item : groupItems) {
                alreadyList.add(item.data);
            }
            groupList.addAll(alreadyList);
        }
        groupItems.clear();
        // Results come back grouped by section key. SparseArray iterates keys in ascending order,
        // and within each section only the first row gets isFirst, so for a section of 3 items the
        // flags are true, false, false.
        SparseArray<ArrayList<ChatItem>> groupResults = ConversationUtils.search(keyword, groupList);
        for (int i = 0; i < groupResults.size(); i++) {
            int key = groupResults.keyAt(i);
            ArrayList<ChatItem> sectionItems = groupResults.valueAt(i);
            for (int j = 0; j < sectionItems.size(); j++) {
                ChatListItem chatItem = new ChatListItem();
                chatItem.isFirst = j == 0;
                chatItem.type = key;
                chatItem.data = sectionItems.get(j);
                groupItems.add(chatItem);
            }
        }
        // The create-group header is hidden while results are filtered, and refreshGroupList adds
        // it back.
        if (groupListView.containsHeaderView(headerView)) {
            groupListView.removeHeaderView(headerView);
        }
        groupAdapter.notifyDataSetChanged();
        lastSearchKeyword = keyword;
    }

    /**
     * Uses the search box's window token. It does nothing once releaseViews has nulled
     * searchInput.
     */
    public void hideKeyboard() {
        if (searchInput != null) {
            View view = searchInput;
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
