/*
 * Shows the user's chat groups in a list and lets the user search them, then opens a group chat
 * when a row is tapped. The full list is rebuilt from ChatSessionManager's cached groups by
 * loadGroups, either after the network fetch in loadData succeeds or when certain bus events
 * arrive. Search text goes through a WeakHandler message so that typing is debounced, and
 * filterGroups replaces the same groupUsers list the adapter shows. The list header, which opens
 * group creation and shows the group count, is present only while the full list is shown and is
 * removed while filtered results are shown. Bus registration happens when the view is created and
 * is undone in onDestroy.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.adapter.KasImUserAdapter;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImUser;
import com.jalvebex.miroro.im.bean.KasImUserBean;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.utils.WeakHandler;
import com.jalvebex.miroro.view.activity.IMCreateGroupActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *群组列表
 *
 */
public class IMGroupListFragmentNew extends BaseFragment implements View.OnClickListener
{
	private ListView groupListView;
	private EmptyLoadingView emptyLoadingView;//页面处于loading状态

    private LinearLayout searchContainer;// 搜索框
	private ImageView searchLeftIcon;// 搜索框左边放大镜
	private EditText searchInput;// 搜索框
	private TextView searchHintText;// 搜索框提示
	private ImageView searchClearButton;// 清除输入
	private TextView searchCancelButton;// 取消搜索

    private KasImUserAdapter userAdapter;// 数据适配器

	/**
	 * Shared with userAdapter by reference, so every rebuild clears and refills this same list and
	 * then calls notifyDataSetChanged rather than creating a new list.
	 */
	private List<KasImUserBean> groupUsers = new ArrayList<>();// 群组列表数据

	/**
	 * Set and cleared only by the focus listener and read by handleBackPress to decide whether
	 * Back should close the search.
	 */
	private boolean searchFocused = false;// 是否处于焦点
	/**
	 * Keyword of the last finished filter, or "" after loadGroups; filterGroups uses it to narrow
	 * the current results instead of starting again from every group.
	 */
	private String searchKeyword = "";// 搜索内容

    private View headerView;

	/**
	 * Message what=1 carries a trimmed search string in obj; both the text watcher and the
	 * keyboard search action post it here.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Drops any other pending what=1 message, so a delayed request queued earlier
					// cannot run a second filter after this one.
					handler.removeMessages(1);// 去掉后续重复请求
					filterGroups((String) msg.obj);
					break;
			}
			return true;
		}
	});

	@Override
	protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_group_list, container, false);
		searchContainer = (LinearLayout) view.findViewById(R.id.ll_search_container);
		searchLeftIcon = (ImageView) view.findViewById(R.id.serch_left);
		searchInput = (EditText) view.findViewById(R.id.search_input);
		searchHintText = (TextView) view.findViewById(R.id.search_center);
		searchClearButton = (ImageView) view.findViewById(R.id.search_clear);
		searchCancelButton = (TextView) view.findViewById(R.id.search_cancel);

        // Builds the centred hint as the search icon, a space, then the localized hint text, all
        // in one spannable.
        Spanny s = new Spanny();
        s.appendDrawable(context, R.drawable.im_search, R.dimen.im_search_icon_size, R.dimen.im_search_icon_size);
        s.append(" ");
        s.append(context.getString(R.string.search_my_groups));
		searchHintText.setText(s);

        headerView = inflater.inflate(R.layout.im_header_group_list, groupListView, false);
        groupCountView = (TextView) headerView.findViewById(R.id.tv_group_count);

        groupListView = (ListView) view.findViewById(R.id.lv_contact_list);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        userAdapter = new KasImUserAdapter(context, groupUsers);
        groupListView.setAdapter(userAdapter);
        // Tapping a row posts an ImEvent with action 0 and chatType 2 built from the group's id,
        // name and avatar; this fragment does not open the chat screen itself.
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so the header count is subtracted;
                // tapping the header gives -1 and is ignored here because the header has its own
                // click listener.
                int selected = position - groupListView.getHeaderViewsCount();
                if (selected >= 0 && groupUsers != null && groupUsers.size() > selected) {
                    KasImGroup group = (KasImGroup) groupUsers.get(selected).data;
                    ImEvent event = new ImEvent();
                    event.action = 0;
                    event.chatType = 2;
                    event.sessionId = ChatSessionManager.getGroupSessionId(group.id);
                    event.name = group.name;
                    event.avatar = group.avatar;
                    BusProvider.post(event);
                }
            }
        });
		emptyLoadingView.setReloadListener(new View.OnClickListener() {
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

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the trimmed text, so input made only of spaces counts as empty and
				// restores the full list.
				String content = searchInput.getText().toString().trim();
				// Debounce: each edit cancels the pending filter and queues a new one 300 ms
				// later, so typing "a", "ab" and "abc" quickly runs a single filter for "abc".
				handler.removeMessages(1);// 只保留最新的搜索请求
				if (content.length() > 0) {
					searchLeftIcon.setVisibility(View.VISIBLE);
					searchHintText.setVisibility(View.GONE);
					searchClearButton.setVisibility(View.VISIBLE);
					searchCancelButton.setVisibility(View.VISIBLE);

					Message msg = handler.obtainMessage(1);
					msg.obj = content;
					handler.sendMessageDelayed(msg, 300);

				} else {
					// Empty input shows the full group list at once, and loadGroups resets
					// searchKeyword so the next search starts from all groups.
					searchClearButton.setVisibility(View.GONE);
                    loadGroups();
			}
			}
		});

		// With focus, the icon, hint and cancel button switch to editing mode; without focus, the
		// collapsed hint comes back, and searchFocused tracks the state for the Back key.
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchLeftIcon.setVisibility(View.VISIBLE);
					searchHintText.setVisibility(View.GONE);
					searchCancelButton.setVisibility(View.VISIBLE);
					searchFocused = true;

				} else {
					searchLeftIcon.setVisibility(View.GONE);
					searchHintText.setVisibility(View.VISIBLE);
					searchClearButton.setVisibility(View.GONE);
					searchCancelButton.setVisibility(View.GONE);
					searchFocused = false;
				}
			}
		});

		// The IME search action, and IME_NULL (sent for a hardware Enter key), filter at once
		// without the 300 ms delay and close the keyboard; empty input shows a toast and keeps
		// focus instead.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//修改回车键功能
				if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_NULL) {
					String content = searchInput.getText().toString().trim();
					if (KasUtil.isEmpty(content)) {
						T.show(context, R.string.search_empty_hint);
						searchInput.requestFocus();

					} else {
						Message msg = handler.obtainMessage(1);
						msg.obj = content;
						handler.sendMessage(msg);
						hideKeyboard();
					}
					return true;
				}
				return false;
			}
		});

		searchClearButton.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);

        headerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Navigator.launchActivity(context, IMCreateGroupActivity.class);
            }
        });

		// Registered once the views exist so that onMessageEvent can refresh the list; onDestroy
		// unregisters.
		BusProvider.register(this);
		return view;
	}

	@Override
	protected void loadData() {
		// With no network, status 3 is shown and no fetch starts; the reload button on
		// emptyLoadingView calls loadData again.
		if (!KasUtil.isNetworkAvailable()) {
			showStatus(3);

		} else {
			ChatManager.getInstance().fetchGroups(new KasImCallback() {
				@Override
				public void onStart() {
					// Each callback returns early once the view is gone, because every status
					// change touches views that no longer exist.
					if (isViewDestroyed()) {
						return;
					}
					showStatus(1);
				}

				@Override
				public void onSuccess(Object args) {
					if (isViewDestroyed()) {
						return;
					}
					showStatus(2);
					// The fetch only refreshes ChatSessionManager's cache; loadGroups then reads
					// that cache into groupUsers.
					loadGroups();
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					if (isViewDestroyed()) {
						return;
					}
					// A login error sends the user to login and leaves the page in its current
					// status instead of showing an error page.
					if(ChatManager.isLoginError(errorCode)){
						KasUtil.startLogin(IMGroupListFragmentNew.this.context, null);
						return;
					}
					showStatus(PageStatus.fromErrorCode(errorCode));
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.unregister(this);
        // Removes every pending search message before the handler is dropped, so no delayed filter
        // runs after destruction.
        handler.removeCallbacksAndMessages((Object)null);
        handler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_clear:// 清除
				searchInput.setText("");
                loadGroups();// 搜索已清空，显示群列表
				// Removes a filter queued by the text watcher so it cannot overwrite the full list
				// just restored.
				handler.removeMessages(1);
				break;

			case R.id.search_cancel:// 取消
				clearSearch();
				break;

			default:
				break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			String content = searchInput.getText().toString().trim();
			if (KasUtil.isEmpty(content)) {
				// 第一次进入搜索时输入框不要自动获得输入焦点
				searchInput.clearFocus();

			} else {
				// 输入框内容不为空时获得输入焦点
				searchInput.requestFocus();
				searchClearButton.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Rebuilds the full list for event types 24, 10, 11 and 12, which also ends any search in
     * progress because loadGroups resets the results.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.type == 24
                || event.type == 10
                || event.type == 11
                || event.type == 12) {
            loadGroups();
        }
    }

	@Override
	public void showStatus(int status) {
		switch (status) {
			case 1:
				searchContainer.setVisibility(View.GONE);
				groupListView.setVisibility(View.GONE);
				emptyLoadingView.showView(status);
				break;
			case 2:// 加载成功
				searchContainer.setVisibility(View.VISIBLE);
				groupListView.setVisibility(View.VISIBLE);
				emptyLoadingView.showView(status);
				userAdapter.notifyDataSetChanged();
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				searchContainer.setVisibility(View.GONE);
				groupListView.setVisibility(View.GONE);
				emptyLoadingView.showView(status);
				break;
		}
	}

	/**
	 * 清空搜索
	 */
	private void clearSearch() {
		searchInput.setText("");
        loadGroups();// 搜索已清空，显示群列表
		// Clearing focus also fires the focus listener, which collapses the search bar and sets
		// searchFocused to false.
		searchInput.clearFocus();
		hideKeyboard();
		handler.removeMessages(1);
	}

    /**
     * Rebuilds groupUsers with one type-2 entry per cached group, adds the create-group header if
     * it is missing, and updates the group count in the header.
     */
    private void loadGroups(){
        groupUsers.clear();

        List<KasImGroup> groups = ChatSessionManager.getInstance().getGroups();
        for (int i = 0; i < groups.size(); i++) {
            KasImUserBean userBean = new KasImUserBean();
            userBean.isFirst = false;
            userBean.type = 2;
            userBean.data = groups.get(i);
            groupUsers.add(userBean);
        }

        // On older platform versions a header can only be added while the ListView has no adapter,
        // so the adapter is detached, the header added, and the adapter set again.
        if (groupListView.getHeaderViewsCount() == 0){
            // 设置分组信息
            groupListView.setAdapter(null);
            groupListView.addHeaderView(headerView);
            groupListView.setAdapter(userAdapter);
        }
        // The count is the number of rows just built, for example "3" when the cache holds three
        // groups.
        groupCountView.setText(context.getString(R.string.im_group_list_count,groupUsers.size()));

        userAdapter.notifyDataSetChanged();

        searchKeyword = "";
    }

	/**
	 * 搜索群组
	 *
	 * @param keyword 关键字
	 */
	private void filterGroups(String keyword) {
		// An empty keyword does nothing, because the empty-text case is already handled by
		// loadGroups.
		if (KasUtil.isEmpty(keyword)) {
			return;
		}

        ArrayList users = new ArrayList<>();

        // Refinement: if the new keyword contains the last one, for example "abc" after "ab", only
        // the current results can match, so they become the candidates; otherwise every cached
        // group is searched.
        if (!KasUtil.isEmpty(searchKeyword) && keyword.contains(searchKeyword)) {
            // 在上次搜索结果中继续过滤
            Set imUsers = new HashSet<>();
            for (KasImUserBean imUserBean : groupUsers) {
                imUsers.add(imUserBean.data);
            }

            users.addAll(imUsers);

        } else {
            List<KasImGroup> groups = ChatSessionManager
                    .getInstance().getGroups();
            for (KasImGroup group : groups) {
                users.add(group);
            }
        }

		groupUsers.clear();
        // Results come back grouped by match type; each group's first row gets isFirst so the
        // adapter can mark where a section begins.
        Map<Integer, ArrayList<KasImUser>> map = IMUtils.searchUsers(keyword, users);
        for (Iterator<Map.Entry<Integer, ArrayList<KasImUser>>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Integer, ArrayList<KasImUser>> entry = iterator.next();
            int type = entry.getKey();
            ArrayList<KasImUser> result = entry.getValue();
            for (int i = 0; i < result.size(); i++) {
                KasImUserBean userBean = new KasImUserBean();
                userBean.isFirst = i == 0;
                userBean.type = type;
                userBean.data = result.get(i);
                groupUsers.add(userBean);
            }
        }

		// Filtered results are shown without the header, so row positions in onItemClick line up
		// with groupUsers.
		if (groupListView.getHeaderViewsCount() > 0) {
			groupListView.removeHeaderView(headerView);
		}

		userAdapter.notifyDataSetChanged();

		// Stored only after the filter finishes, so the next call can refine from these results.
		searchKeyword = keyword;
    }

    /**
     * Hides the soft input keyboard.
     */
    public void hideKeyboard() {
        View view = searchInput;
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) view.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Determines whether a touch lies outside the vertical bounds of the search input.
     * @param event - touch event to check
     * @return false if the touch is within the search input's vertical bounds, true otherwise
     */
    public boolean isTouchOutsideSearch(MotionEvent event) {
        // Compares only the touch's Y against the input's top and bottom in window coordinates;
        // the X position is ignored.
        View view = searchInput;
        if (null != view) {
            int location[] = {0, 0};
            view.getLocationInWindow(location);
            int viewX = location[1];
            int viewY = location[1] + view.getHeight();
            if (event.getY() > viewX && event.getY() < viewY) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 处理返回键，搜索框获得焦点时清空搜索
     * @return 是否已处理
     */
    public boolean handleBackPress() {
        // Returns true to tell the caller that Back was used to close the search and should not go
        // further.
        if (searchFocused) {
            clearSearch();
            return true;
        }

        return false;
    }

	/**
	 * Set in onCreateContentView from the header layout; loadGroups writes the group count into
	 * it.
	 */
	private TextView groupCountView;
}
