/*
 * Shows the user's groups in a list with a search box above it and a header row that opens group
 * creation. loadData asks ChatManager for the group list, and on a result refreshGroups refills
 * the shared items list from ChatSessionManager's session list, which ContactListAdapter renders.
 * Search text goes through messageHandler: a non-empty edit cancels any queued what=1 message and
 * posts a new one, whose handling runs searchGroups to filter items and remove the header. Bus
 * events rebuild the list. releaseViews unsubscribes, drops queued messages and nulls the views,
 * so asynchronous callbacks check isViewDestroyed before touching views.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.EditGroupNameEvent;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.adapter.ContactListAdapter;
import com.jalvebex.miroro.im.model.BaseUser;
import com.jalvebex.miroro.im.model.ChatListItem;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.activity.im.IMCreateGroupActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class IMGroupListFragment extends BaseFragment implements View.OnClickListener
{
    private LinearLayout searchContainer;
    private ImageView    searchLeft;
    private EditText     searchInput;
    private TextView     searchCenter;
    private ImageView    searchClear;
    private TextView     searchCancel;
    
    private View            headerView;
    private TextView        groupCountView;
    private ListView        listView;
    private EmptyLoadingView emptyView;
    
    private ContactListAdapter adapter;
    /**
     * Handed to ContactListAdapter when the adapter is built in createView; nothing in this class
     * reassigns it.
     */
    private int                mode  = 0;
    /**
     * Backing list shared with the adapter: refreshGroups and searchGroups clear and refill this
     * same instance and then call notifyDataSetChanged. It is cleared and set to null in
     * releaseViews.
     */
    private List<ChatListItem> items = new ArrayList<>();
    
    /**
     * Mirrors the search field's focus and is set only by its focus listener; dismissSearch reads
     * it to decide whether there is a search to close.
     */
    private boolean searchActive  = false;
    /**
     * Keyword of the last search that ran. refreshGroups resets it to "", and searchGroups uses it
     * to narrow a longer keyword from the current results instead of from the full list.
     */
    private String  searchKeyword = "";
    
    /**
     * Debounces search: message what=1 carries the keyword in obj, and queued copies are removed
     * whenever a newer keyword is posted.
     */
    private MessageHandler messageHandler = new MessageHandler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // Drops any other queued search. For example, when the keyboard's search
                    // action sends one right away, a delayed copy from the last keystroke is
                    // discarded, so that copy does not run the same search again.
                    messageHandler.removeMessages(1);
                    searchGroups((String) msg.obj);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.im_fragment_group_list, container, false);
        
        //search header view
        searchContainer = (LinearLayout) view.findViewById(R.id.ll_search_container);
        searchLeft = (ImageView) view.findViewById(R.id.serch_left);
        searchInput = (EditText) view.findViewById(R.id.search_input);
        searchCenter = (TextView) view.findViewById(R.id.search_center);
        searchClear = (ImageView) view.findViewById(R.id.search_clear);
        searchCancel = (TextView) view.findViewById(R.id.search_cancel);
        
        // Builds the centred placeholder: the search icon sized from im_search_icon_size, a space,
        // then the hint text.
        Spanny builder = new Spanny();
        builder.appendDrawable(context, R.drawable.im_search, R.dimen.im_search_icon_size, R.dimen.im_search_icon_size);
        builder.append(" ");
        builder.append(context.getString(R.string.search_my_groups));
        searchCenter.setText(builder);
        
        headerView = inflater.inflate(R.layout.im_header_group_list, listView, false);
        groupCountView = (TextView) headerView.findViewById(R.id.tv_group_count);
        
        //list view
        listView = (ListView) view.findViewById(R.id.lv_contact_list);
        
        //empty view
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        
        //adapter
        adapter = new ContactListAdapter(context, items, mode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Click positions count header views. With the header shown, tapping the first
                // group gives position 1, which becomes 0. After a search removes the header, the
                // header count is 0 and the position is used as it is.
                position = position - listView.getHeaderViewsCount();
                if (position >= 0 && items != null && items.size() > position)
                {
                    // Relies on every item's contact being a GroupInfo2.
                    GroupInfo2 groupInfo = (GroupInfo2) items.get(position).contact;
                    // Opens the chat by posting an ImEvent on the bus rather than navigating from
                    // here. The group id is passed through ChatSessionManager.toGroupId before it
                    // is sent.
                    ImEvent event = new ImEvent();
                    event.action = 0;
                    event.sessionType = 2;
                    event.targetId = ChatSessionManager.toGroupId(groupInfo.id);
                    event.name = groupInfo.name;
                    event.avatar = groupInfo.image;
                    RxBusHelper.sendEvent(event);
                }
            }
        });
        // The empty view's reload button reruns the whole load, including the network check.
        emptyView.setReloadListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadData();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Reads the trimmed field text rather than s, so whitespace-only input counts as
                // empty and restores the full list.
                String keyword = searchInput.getText().toString().trim();
                if (keyword.length() > 0)
                {
                    searchLeft.setVisibility(View.VISIBLE);
                    searchCenter.setVisibility(View.GONE);
                    searchClear.setVisibility(View.VISIBLE);
                    searchCancel.setVisibility(View.VISIBLE);
                    // Restarts the 300 ms delay on each edit. Typing "a" and then "ab" within 300
                    // ms cancels the "a" search, so only "ab" is searched.
                    messageHandler.removeMessages(1);
                    Message msg = messageHandler.obtainMessage(1);
                    msg.obj = keyword;
                    messageHandler.sendMessageDelayed(msg, 300);
                }
                else
                {
                    searchClear.setVisibility(View.GONE);
                    // An empty field rebuilds the full list at once, with no delay, and also
                    // resets searchKeyword.
                    refreshGroups();
                }
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Gaining focus shows the left icon and the cancel button in place of the centred
                // hint; losing it hides all search controls.
                if (hasFocus)
                {
                    searchLeft.setVisibility(View.VISIBLE);
                    searchCenter.setVisibility(View.GONE);
                    searchCancel.setVisibility(View.VISIBLE);
                    searchActive = true;
                }
                else
                {
                    searchLeft.setVisibility(View.GONE);
                    searchCenter.setVisibility(View.VISIBLE);
                    searchClear.setVisibility(View.GONE);
                    searchCancel.setVisibility(View.GONE);
                    searchActive = false;
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean result = false;
                // IME_NULL is the action id reported for the Enter key, so both a keyboard search
                // action and Enter trigger the search. The event is consumed in both cases.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)
                {
                    result = true;
                    String keyword = searchInput.getText().toString().trim();
                    // An empty keyword does not search. It shows a toast and keeps focus in the
                    // field so the user can type.
                    if (StringUtils.isEmpty(keyword))
                    {
                        ToastUtils.show(context, R.string.search_empty_hint);
                        searchInput.requestFocus();
                    }
                    else
                    {
                        // Sent with no delay. Its handling removes any delayed copy still queued.
                        Message msg = messageHandler.obtainMessage(1);
                        msg.obj = keyword;
                        messageHandler.sendMessage(msg);
                        hideKeyboard();
                    }
                }
                return result;
            }
        });
        searchClear.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        
        headerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Navigator.launchActivity(context, IMCreateGroupActivity.class);
            }
        });
        
        // Paired with the unsubscribe in releaseViews; the @Subscribe methods below receive events
        // only between the two calls.
        RxBusHelper.subscribe(this);
        
        return view;
    }
    
    //获取群列表
    @Override
    protected void loadData()
    {
        // Without a network, status 3 is shown and ChatManager is not called.
        if (!DeviceUtils.isNetworkAvailable())
        {
            showStatus(3);
            return;
        }
        ChatManager.getInstance().getGroupList(new ImListener()
        {
            @Override
            public void onLoaded()
            {
                // The request can finish after the view is released, when every view field is
                // null, so each callback checks isViewDestroyed first.
                if (!IMGroupListFragment.this.isViewDestroyed())
                {
                    showStatus(1);
                }
            }
            
            @Override
            public void onResult(Object result)
            {
                if (!IMGroupListFragment.this.isViewDestroyed())
                {
                    // The result object is not read. The list is rebuilt from ChatSessionManager's
                    // session list.
                    showStatus(2);
                    refreshGroups();
                }
            }
            
            @Override
            public void onError(int state, String msg)
            {
                if (!IMGroupListFragment.this.isViewDestroyed())
                {
                    // Authorization failures open the login screen and leave the current status
                    // unchanged.
                    if (ChatManager.isUnauthorized(state))
                    {
                        LoginHelper.showLogin(context, null);
                    }
                    else
                    {
                        // Other failures are mapped by ErrorMessages to a status code. showStatus
                        // changes the screen only for codes 1 to 6.
                        int tip = ErrorMessages.getMessage(state);
                        showStatus(tip);
                    }
                }
            }
        });
    }
    
    @Override
    protected void releaseViews()
    {
        // Unsubscribes first so that no bus event calls refreshGroups on views that are about to
        // be nulled. It then removes every queued search before the handler is dropped.
        RxBusHelper.unsubscribe(this);
        if (messageHandler != null)
        {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        
        //search
        searchContainer = null;
        searchLeft = null;
        searchInput = null;
        searchCenter = null;
        searchClear = null;
        searchCancel = null;
        //view
        headerView = null;
        groupCountView = null;
        listView = null;
        emptyView = null;
        //list
        if (items != null)
        {
            items.clear();
            items = null;
        }
        adapter = null;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Cancel also removes focus and hides the keyboard. Clear only empties the text, so
            // the field keeps focus.
            case R.id.search_cancel:
                clearSearch();
                break;
            case R.id.search_clear:
                searchInput.setText("");
                refreshGroups();
                // Removes any queued search so that it cannot replace the restored full list
                // afterwards.
                messageHandler.removeMessages(1);
                break;
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // The null check covers calls made before createView has run. On becoming visible, an
        // empty field gives up focus, which through the focus listener hides the search controls
        // and clears searchActive. A field with text takes focus and shows its clear button again.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && searchInput != null)
        {
            String keyword = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(keyword))
            {
                searchInput.clearFocus();
            }
            else
            {
                searchInput.requestFocus();
                searchClear.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Subscribe
    public void onMessageEvent(BusEvent event)
    {
        if (!isViewDestroyed())
        {
            // Only bus types 24, 11 and 12 rebuild the list; every other type is ignored.
            if (event.type == 24
                    || event.type == 11
                    || event.type == 12)
            {
                refreshGroups();
            }
        }
    }
    
    @Subscribe
    public void onEditIMGroupEvent(EditGroupNameEvent event)
    {
        if (!isViewDestroyed())
        {
            refreshGroups();
        }
    }
    
    @Override
    public void showStatus(int loadingTag)
    {
        // Status 2 also refreshes the adapter. Codes 3 to 6 are passed on to the empty view, and
        // any other code changes nothing.
        switch (loadingTag)
        {
            case 1:
                searchContainer.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                searchContainer.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyView.showView(2);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                searchContainer.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.showView(loadingTag);
                break;
        }
    }
    
    //clean search
    private void clearSearch()
    {
        searchInput.setText("");
        refreshGroups();
        searchInput.clearFocus();
        hideKeyboard();
        messageHandler.removeMessages(1);
    }
    
    //refresh groups
    private void refreshGroups()
    {
        // Rebuilds the full list. Every entry gets isTop false and the fixed unreadCount 2.
        items.clear();
        List<GroupInfo2> groupList = ChatSessionManager.getInstance().getSessionList();
        for (int i = 0; i < groupList.size(); i++)
        {
            ChatListItem item = new ChatListItem();
            item.isTop = false;
            item.unreadCount = 2;
            item.contact = groupList.get(i);
            items.add(item);
        }
        
        // Adds the header only when none is attached; searchGroups removes it and this puts it
        // back. The adapter is detached around addHeaderView because older Android releases reject
        // a header added after setAdapter.
        if (listView.getHeaderViewsCount() == 0)
        {
            listView.setAdapter(null);
            listView.addHeaderView(headerView);
            listView.setAdapter(adapter);
        }
        
        int count = items.size();
        groupCountView.setText(context.getString(R.string.im_group_list_count, count));
        adapter.notifyDataSetChanged();
        
        // Resetting the keyword makes the next search start again from the full session list.
        searchKeyword = "";
    }
    
    //search groups
    private void searchGroups(String keyword)
    {
        // An empty keyword does nothing and leaves both items and searchKeyword as they were.
        if (!StringUtils.isEmpty(keyword))
        {
            ArrayList<BaseUser> chats = new ArrayList<>();
            // A keyword containing the previous one can only match a subset, so it is searched
            // within the current results. For example, after "ab" returns 3 groups, "abc" checks
            // only those 3. "a" after "ab" does not contain "ab", so it searches all groups. The
            // HashSet drops contacts that appear in more than one item.
            if (!StringUtils.isEmpty(searchKeyword) && keyword.contains(searchKeyword))
            {
                Set<BaseUser> oldList = new HashSet<>();
                for (ChatListItem item : items)
                {
                    oldList.add(item.contact);
                }
                chats.addAll(oldList);
            }
            else
            {
                List<GroupInfo2> groupList = ChatSessionManager.getInstance().getSessionList();
                for (GroupInfo2 groupInfo : groupList)
                {
                    chats.add(groupInfo);
                }
            }
            
            items.clear();
            // Each map key is stored as unreadCount on every item in its list, and only the first
            // item of each list is flagged isTop.
            Map<Integer, ArrayList<BaseUser>> result = ImUtils.searchChats(keyword, chats);
            for (Map.Entry<Integer, ArrayList<BaseUser>> entry : result.entrySet())
            {
                int unreadCount = entry.getKey();
                ArrayList<BaseUser> list = entry.getValue();
                for (int i = 0; i < list.size(); i++)
                {
                    ChatListItem item = new ChatListItem();
                    item.isTop = i == 0;
                    item.unreadCount = unreadCount;
                    item.contact = list.get(i);
                    items.add(item);
                }
            }
            
            // Results are shown without the header, so the click handler's header offset becomes
            // 0.
            if (listView.getHeaderViewsCount() > 0)
            {
                listView.removeHeaderView(headerView);
            }
            adapter.notifyDataSetChanged();
            
            // Saved only when a search has actually run, so it can narrow the next one.
            searchKeyword = keyword;
        }
    }
    
    //hide soft keyboard
    public void hideKeyboard()
    {
        // Uses the search field's window token. After releaseViews the field is null and the call
        // does nothing.
        View view = searchInput;
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                                                              .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    //move point is beyond search view
    public boolean isOutsideSearchBox(MotionEvent event)
    {
        // Only the vertical band is checked against the field's window position, and X is ignored.
        // With top 100 and height 40, Y values strictly between 100 and 140 count as inside, while
        // 100 and 140 count as outside. Without a field, every touch counts as outside.
        boolean result = true;
        if (searchInput != null)
        {
            int[] location = new int[]{0, 0};
            searchInput.getLocationInWindow(location);
            int top = location[1];
            int bottom = top + searchInput.getHeight();
            if (event.getY() > top && event.getY() < bottom)
            {
                result = false;
            }
        }
        return result;
    }
    
    public boolean dismissSearch()
    {
        // Returns true only when the field had focus, after clearing the search, removing focus
        // and hiding the keyboard.
        boolean result = false;
        if (searchActive)
        {
            result = true;
            clearSearch();
        }
        return result;
    }
}
