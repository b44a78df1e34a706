/*
 * Shows the managers of one room in a pull-to-refresh list. The list has a leading row that opens
 * an add-manager dialog, and each manager row gets a delete icon when the server allows it. init3
 * has to run before any load: it stores the room id, builds the adapter and the shared request
 * callback, wires the listeners and starts the first load through requestData. Replies go from the
 * callback into onDataLoaded, which fills the shared managers list and sets the adapter's row
 * count, or into onRequestError, which shows an empty state or a toast. A successful add or delete
 * calls refreshData, which reloads the whole list.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.constants.PageResult;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.constants.UserInfo2;
import com.jalvebex.miroro.util.ItemViewHolder;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.ui.View_Base_Recycler_Adapter;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * Child views are looked up once in initViews. On detach every view field and the context are set
 * to null, so the request callbacks check the context before they touch anything.
 */
public class View_Manager extends RelativeLayout
{
	public Context				context;
	PullToRefreshRecyclerView	listView;
	protected View_Base_Recycler_Adapter	adapter;
	RelativeLayout				emptyLayout;			// 无数据提示
	ImageView					emptyIcon;
	NestedScrollView			scrollView;
	TextView					emptyText;
	MyLoadingImageView			loadingView;			// 加载过程中显示的动画

	/**
	 * Set by requestData and cleared only by init3, so requestData starts at most one load per
	 * init3 call. Later reloads go through refreshData, which does not check this flag.
	 */
	protected boolean			isRequesting	= false;
	private String				roomId;
	/**
	 * Holds the managers handed to the adapter. The first non-empty reply's list becomes this
	 * field. Later replies are appended to it, or replace its contents on a refresh.
	 */
	private ArrayList<UserInfo2>	managers;
	/**
	 * Holds the server's canDelete flag from the last successful reply, which turns the adapter's
	 * delete icons on or off.
	 */
	private boolean				hasMore			= false;

	public View_Manager(Context context)
	{
		this(context, null);
	}

	public View_Manager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public void setRefreshing(boolean refreshing)
	{
		if (null != listView)
		{
			listView.setRefreshing(refreshing);
		}
	}

	/**
	 * True while a swipe refresh or a reload after an add or delete is in flight. onReload uses it
	 * to restart at pageIndex 0, and finishRefresh uses it to stop the spinner once.
	 */
	protected boolean			refreshing				= false;
	/**
	 * Also serves as the adapter row count: 0 before data, 1 after an empty first reply (header
	 * row only), and managers.size() + 1 after data.
	 */
	protected int				pageIndex				= 0;

	/**
	 * Set by refreshData so the next non-empty reply replaces the list instead of appending to it.
	 * Cleared after every reply or error.
	 */
	private boolean				refreshRequested		= false;							// 下拉刷新

	/**
	 * Inflates the layout into this view and binds the child views. Tapping the empty-state icon
	 * reloads through refreshData.
	 */
	private void initViews()
	{
		View view = LayoutInflater.from(this.context).inflate(R.layout.view_contribute_list, this, true);

		listView = (PullToRefreshRecyclerView) view.findViewById(R.id.lv_list);
		scrollView = (NestedScrollView) view.findViewById(R.id.nsv);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_empty);
		emptyIcon = (ImageView) view.findViewById(R.id.iv_empty);
		emptyIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				refreshData();
			}
		});
		loadingView = (MyLoadingImageView) view.findViewById(R.id.iv_loading);
		emptyText = (TextView) view.findViewById(R.id.tv_empty);
	}

	/**
	 * Resets paging and list state for the given room, then starts a load. The request callback
	 * and both listeners are created once and reused on later calls, while the adapter is replaced
	 * on each call.
	 */
	public void init3(String roomId)
	{
		Logger.debug(VIEW_TAG, "init() <-----");

		this.roomId = roomId;
		this.isRequesting = false;
		this.managers = null;
		this.pageIndex = 0;
		adapter = new ManagerAdapter(this.context);
		if (null == requestCallback)
		{
			requestCallback = new JsonCallback()
			{
				@Override
				public void onStart()
				{
					onReload();
				}

				@Override
				public void onSuccess(String response, JSONObject jo)
				{
					// Replies are dropped once the view is detached (context null) or the activity
					// is finishing. The cast requires this view's context to be an Activity.
					if ((null != View_Manager.this.context) && (!((Activity) View_Manager.this.context).isFinishing()))
					{
						onDataLoaded(jo);
					}
				}

				@Override
				public void onFailure(int errorCode, String msg)
				{
					if ((null != View_Manager.this.context) && (!((Activity) View_Manager.this.context).isFinishing()))
					{
						onRequestError(errorCode, null);
					}
				}
			};
		}
		listView.setEmptyView(scrollView);

		listView.setAdapter(adapter);
		listView.getRecyclerView().setItemAnimator(null);
		if (refreshListener == null)
		{
			refreshListener = new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					refreshing = true;
					refreshData();
				}
			};
		}
		if (loadMoreListener == null)
		{
			loadMoreListener = new PullToRefreshRecyclerView.OnLoadMoreListener()
			{
				@Override
				public void onLoadMore()
				{
					View_Manager.this.onLoadMore();
				}
			};
		}
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadMoreListener(loadMoreListener);

		// Runs last because requestData passes requestCallback to the request and showLoading
		// clears the adapter, so both must already exist.
		requestData();

		Logger.debug(VIEW_TAG, "init() ----->");
	}

	protected JsonCallback				requestCallback;
	protected SwipeRefreshLayout.OnRefreshListener refreshListener;
	protected PullToRefreshRecyclerView.OnLoadMoreListener	loadMoreListener;

	/**
	 * Clears the rows so the empty area shows, then swaps the icon for the loading animation. The
	 * loading text is set but stays hidden.
	 */
	protected void showLoading()
	{
		if (null != adapter)
		{
			adapter.setCount(0);
			adapter.notifyDataSetChanged();
		}
		if (null != loadingView)
		{
			emptyIcon.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyText.setText(this.context.getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * First load: shows loading, then with a network asks RequestManager for the room's managers.
	 * Without a network it goes straight to the no-network empty state.
	 */
	public void requestData()
	{
		if (!isRequesting)
		{
			showLoading();
			isRequesting = true;
			if (NetworkUtils.isNetworkAvailable())
			{
				RequestManager.getInstance().getManagers(requestCallback, roomId);
			}
			else
			{
				showEmptyState(this.context.getString(R.string.s_no_available_network));
			}
		}
	}

	/**
	 * Empties the list and picks the icon by matching str against known message strings: no
	 * network, no data, login needed, or a generic icon otherwise. A null str keeps the previous
	 * text and icon. The text view is always hidden here, so only the icon tells the states apart.
	 */
	protected void showEmptyState(String str)
	{
		if (null != adapter)
		{
			adapter.setCount(0);
			adapter.notifyDataSetChanged();
		}
		if (null != loadingView)
		{
			if (null != str)
			{
				emptyText.setText(str);
				// The no-network branch leaves clickability as it was, while the other branches
				// make the icon tappable so a tap reloads.
				if (str.equals(this.context.getString(R.string.s_no_available_network)))
				{
					emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if ((str.equals(this.context.getString(R.string.str_nodata))) || (str.equals(this.context.getString(R.string.str_nohistory)))
						|| (str.equals(this.context.getString(R.string.str_nolive))) || (str.equals(this.context.getString(R.string.str_nosubscribe))))
				{
					emptyIcon.setClickable(true);
					emptyIcon.setImageResource(R.drawable.no_video_icon);
				}
				else if ((str.equals(this.context.getString(R.string.str_inbox_login_notify))) || (str.equals(this.context.getString(R.string.push_login)))
						|| (str.equals(this.context.getString(R.string.str_login_timeout))))
				{
					emptyIcon.setImageResource(R.drawable.no_login_icon);
					emptyIcon.setClickable(true);
				}
				else
				{
					emptyIcon.setImageResource(R.drawable.unknow_icon);
					emptyIcon.setClickable(true);
				}
			}
			emptyText.setVisibility(View.GONE);
			emptyIcon.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * On the first page (pageIndex 0) an error replaces the list with an empty state. Otherwise
	 * the rows stay, load-more is closed and a toast shows. For example, errorCode -2 with no
	 * message on page 0 gives the no-data text, and any other code gives the network-busy text.
	 */
	protected void onRequestError(int errorCode, String msg)
	{
		if (pageIndex == 0)
		{
			if (StringUtils.isEmpty(msg))
			{
				msg = this.context.getString(R.string.s_network_busy);
				if (errorCode == -2)
				{
					msg = this.context.getString(R.string.str_nodata);
				}
			}
			showEmptyState(msg);
		}
		else
		{
			listView.completeLoadMore(true, true);
			String tip = msg;
			if (StringUtils.isEmpty(msg))
			{
				tip = this.context.getString(R.string.s_network_busy);
			}
			Toast.makeText(View_Manager.this.context, tip, Toast.LENGTH_SHORT).show();
		}
		// Both refresh flags are reset so the next load appends again and the spinner stops.
		refreshRequested = false;
		finishRefresh();
	}

	/**
	 * Parses a managers reply. A zero code with data updates delete mode and the rows. A non-zero
	 * code goes to onRequestError, and 401 also starts a re-login. A null object counts as error
	 * -1.
	 */
	protected void onDataLoaded(JSONObject jo)
	{
		if (null != jo)
		{
			ParseResult pr = ResponseParser.parseManagerList(jo);
			if ((pr.code == 0) && (null != pr.data))
			{
				hasMore = ((PageResult) pr.data).canDelete;
				((ManagerAdapter) adapter).setDeleteMode(hasMore);
				
				ArrayList<UserInfo2> commonInfos = ((PageResult) pr.data).list;
				if ((null == commonInfos) || (commonInfos.size() == 0))
				{
					// An empty page after rows were shown (pageIndex > 0) means there is no more
					// data. An empty first page sets the count to 1, so only the add-manager
					// header row appears.
					if (pageIndex > 0)
					{
						// 翻页时，下面为空，提示已经全部加载
						Toast.makeText(View_Manager.this.context, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
						listView.completeLoadMore(false, false);
					}
					else
					{
						// 重新加载，但返回数据为空
						++pageIndex;
						setAdapterCount(pageIndex);
					}
				}
				else
				{
					if (null == managers)
					{
						managers = commonInfos;
					}
					else
					{
						// On a refresh the old rows are dropped and the new page takes their
						// place; otherwise the page is appended.
						if (refreshRequested)
						{
							// 刷新时清空旧数据
							managers.clear();
							pageIndex = 0;
						}
						managers.addAll(commonInfos);
					}
					
					if (null != managers)
					{
						// One header row plus one row per manager: three managers give pageIndex
						// 4, which is positions 0 to 3.
						pageIndex = managers.size() + 1;
						((ManagerAdapter) adapter).setItems(managers);
					}
					
					setAdapterCount(pageIndex);
					listView.completeLoadMore(false, false);
				}
				
				finishRefresh();
			}
			else
			{
				// The error is shown before re-login starts, and both use the server's message.
				if (pr.code == 401)
				{
					onRequestError(pr.code, pr.message);
					LoginHelper.reLogin(this.context, pr.message);
				}
				else
				{
					// other errors，请求错误
					onRequestError(pr.code, pr.message);
				}
			}
		}
		else
		{
			onRequestError(-1, null);
		}
		refreshRequested = false;
	}

	/**
	 * Adapter with a fixed header at position 0 and a manager row at each later position; position
	 * p reads items.get(p - 1). The row count is set from outside through setCount, not taken from
	 * items.
	 */
	@SuppressWarnings("rawtypes")
	private class ManagerAdapter extends View_Base_Recycler_Adapter<RecyclerView.ViewHolder>
	{
		private boolean isDeleteMode = false;
		/**
		 * Replaced by setItems with the outer managers list, so rows read the same list object the
		 * outer view changes.
		 */
		private ArrayList items = new ArrayList();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createItemHolder(parent, viewType);
		}

		public ManagerAdapter(Context context)
		{
			super(context);
		}
		
		public void setDeleteMode(boolean deleteMode)
		{
			this.isDeleteMode = deleteMode;
		}

		/**
		 * Gives the row full width and a fixed height taken from the given dimension resource.
		 */
		private void setItemHeight(ItemViewHolder itemViewHolder, int resId)
		{
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			param.height = (int) context.getResources().getDimension(resId);
			itemViewHolder.itemView.setLayoutParams(param);
		}

		public void setItems(ArrayList items)
		{
			this.items = items;
		}
		
		/**
		 * Header holders get the add button wired to addListener. Every holder gets a click
		 * handler that maps the position back to a manager, so tapping the header row also opens
		 * the add dialog.
		 */
		public ItemViewHolder createItemHolder(ViewGroup parent, int viewType)
		{
			View view;
			// This has to match the value getItemViewType returns for position 0, or the header
			// would inflate the manager row layout.
			if(viewType == StringUtils.parseInt("-1"))
			{
				view = inflater.inflate(R.layout.manager_header, null);
				view.findViewById(R.id.btn_add).setOnClickListener(addListener);
			}
			else
			{
				view = inflater.inflate(R.layout.list_common_item, null);
			}
			final ItemViewHolder holder = new ItemViewHolder(view);
			holder.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(View view, int position)
				{
					if(position == 0)
					{
						addListener.onClick(view);
					}
					else if(position > 0)
					{
						// Positions are shifted by one for the header, and a position past the end
						// of the list is ignored. The profile opens with a source object built by
						// LoginHelper.buildJson.
						int correctPos = position - 1;
						if(correctPos < items.size())
						{
							UserInfo2 userInfo = (UserInfo2) items.get(correctPos);
							if(userInfo != null)
							{
								JSONObject source = LoginHelper.buildJson("_fromView", "7", "categoryname", "房间管理列表");
								Navigator.showUserProfile(context, source, null, userInfo.uid, null, true);
							}
						}
					}
				}
			});
			return holder;
		}
		

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holderParent, int position)
		{
			// Base binding runs first. The header only gets its height and the add-manager text.
			super.onBindViewHolder(holderParent, position);

			if(position == 0)
			{
				ItemViewHolder holder = (ItemViewHolder)holderParent;
				setItemHeight(holder, R.dimen.subc_list_height);
				TextView contentTv = (TextView) holder.findView(R.id.tv_content);
				contentTv.setText(context.getString(R.string.str_addmanager));
			}
			else
			{
				// Rows beyond the current list are left unbound, which happens when the row count
				// is larger than items.
				if(items != null && (position - 1) < items.size())
				{
					final UserInfo2 userInfo = (UserInfo2) items.get(position - 1);
					ItemViewHolder holder = (ItemViewHolder) holderParent;
					setItemHeight(holder, R.dimen.subc_list_height);
					holder.findView(R.id.rl_icon).setVisibility(View.GONE);

					FrescoThumbnailView userThumbnail = (FrescoThumbnailView) holder.findView(R.id.user_thumbnail);
					holder.findView(R.id.htv_rank_icon).setVisibility(View.GONE);
					holder.findView(R.id.tv_rank_icon).setVisibility(View.GONE);
					holder.findView(R.id.user_right_icon).setVisibility(View.GONE);
					ImageView ivRight = (ImageView) holder.findView(R.id.user_right_iv);
					TextView userName = (TextView) holder.findView(R.id.user_name);
					TextView fans = (TextView) holder.findView(R.id.user_fans);
					if (null != userName)
					{
						userName.setText(userInfo.nickname);
						if ("female".equals(userInfo.gender))
						{
							Drawable drawable = ContextCompat.getDrawable(context, R.drawable.user_female_big);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							userName.setCompoundDrawables(null, null, drawable, null);
						}
						else
						{
							Drawable drawable = ContextCompat.getDrawable(context, R.drawable.user_man_big);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							userName.setCompoundDrawables(null, null, drawable, null);
						}
						userName.setTextColor(context.getResources().getColor(R.color.kas_black));
					}
					if (null != fans)
					{
						fans.setText("ID: " + userInfo.uid);
					}
					// The delete icon carries its UserInfo2 in the tag_node tag, which
					// deleteListener reads back. Outside delete mode the icon is left as the
					// layout or an earlier binding set it.
					if (null != ivRight && isDeleteMode)
					{
						ivRight.setVisibility(View.VISIBLE);
						ivRight.setTag(R.id.tag_node, userInfo);
						ivRight.setOnClickListener(deleteListener);
					}
					if (null != userThumbnail)
					{
						userThumbnail.setAnimated(false);
						userThumbnail.loadImage(userInfo.avatar,(userInfo.gender != null && userInfo.gender.equals("female")) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon);
					}
				}
			}
		}
		
		/**
		 * Two view types: the header at position 0 and manager rows after it.
		 */
		@Override
		public int getItemViewType(int position)
		{
			return position == 0 ? StringUtils.parseInt("-1") : StringUtils.parseInt("-2");
		}
	}

	/**
	 * Load-more is wired to this empty hook, so a load-more gesture starts no request here.
	 */
	protected void onLoadMore()
	{

	}

	/**
	 * Runs from the request callback's onStart. During a refresh it resets pageIndex to 0 so
	 * errors take the first-page path; otherwise it shows the loading view only before any data.
	 */
	protected void onReload()
	{
		if (refreshing)
		{
			pageIndex = 0;
		}
		else if (pageIndex == 0)
		{
			showLoading();
		}
	}

	/**
	 * Reloads without the isRequesting check and marks the reply as a replacement. Without a
	 * network it stops the spinner and shows a toast instead.
	 */
	protected void refreshData()
	{
		if (NetworkUtils.isNetworkAvailable())
		{
			refreshRequested = true;
			RequestManager.getInstance().getManagers(requestCallback, roomId);
		}
		else
		{
			finishRefresh();
			Toast.makeText(View_Manager.this.context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stops the spinner only when a refresh set the flag, then clears the flag.
	 */
	protected void finishRefresh()
	{
		if (refreshing)
		{
			listView.completeRefresh();
			refreshing = false;
		}
	}

	/**
	 * Sets the row count on the adapter and redraws; the header counts as one row.
	 */
	protected void setAdapterCount(int count)
	{
		if (null != adapter)
		{
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Delete icon handler: reads the manager from the view's tag, asks for confirmation with the
	 * nickname in the message, and on confirm sends a delete request with a type-0 callback.
	 * Clicks on views without a UserInfo2 tag do nothing.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Object o = v.getTag(R.id.tag_node);
			if ((null != o) && (o instanceof UserInfo2))
			{
				final UserInfo2 ui = (UserInfo2) o;
				final String name = ui.nickname;
				final String userId = ui.uid;
				String msg = String.format(View_Manager.this.context.getString(R.string.str_dialog_delete_manager), name);

				SweetAlertDialog dialog = new SweetAlertDialog(View_Manager.this.context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sAlertDialog)
					{
						sAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sAlertDialog)
					{
						sAlertDialog.dismissWithAnimation();
						if (NetworkUtils.isNetworkAvailable())
						{
							RequestManager.getInstance().deleteManager(new ManagerActionCallback(0), userId);
						}
						else
						{
							Toast.makeText(View_Manager.this.context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
						}
					}
				});

				dialog.setCancelText(View_Manager.this.context.getString(R.string.alert_dialog_cancel)).setConfirmText(View_Manager.this.context.getString(R.string.alert_dialog_ok));
				dialog.setContentText(msg);
				// The dialog width is the screen width minus the horizontal margin on both sides.
				dialog.getWindow().setLayout(NetworkUtils.getScreenSize(View_Manager.this.context).x - getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.show();
			}
		}
	};
	
	/**
	 * Add handler: opens an input dialog and, on confirm, sends the typed text together with the
	 * room id as an add request with a type-1 callback.
	 */
	private View.OnClickListener addListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 6: 带输入框的对话框
			SweetAlertDialog dialog = new SweetAlertDialog(View_Manager.this.context, 6);
			dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog sAlertDialog)
				{
					if(sAlertDialog.getCurrentFocus() != null)
					{
						KeyboardUtil.hideKeyboard(sAlertDialog.getCurrentFocus());
					}
					sAlertDialog.dismiss();
				}
			}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog sAlertDialog)
				{
					if(sAlertDialog.getCurrentFocus() != null)
					{
						KeyboardUtil.hideKeyboard(sAlertDialog.getCurrentFocus());
					}
					if(NetworkUtils.isNetworkAvailable())
					{
						String content = sAlertDialog.getInputText();
						// An empty input returns before the dismiss call, so the dialog stays open
						// for another try. A missing network still dismisses it after the toast.
						if(StringUtils.isEmpty(content))
						{
							Toast.makeText(View_Manager.this.context, R.string.content_no_null, Toast.LENGTH_SHORT).show();
							return;
						}
						else
						{
							RequestManager.getInstance().addManager(roomId, content, new ManagerActionCallback(1));
						}
					}
					else
					{
						Toast.makeText(View_Manager.this.context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
					}
					sAlertDialog.dismissWithAnimation();
				}
			})
					.setCancelText(View_Manager.this.context.getString(R.string.alert_dialog_cancel)).setConfirmText(View_Manager.this.context.getString(R.string.alert_dialog_ok))
					.setTitleText(View_Manager.this.context.getString(R.string.str_addmanager)).setHintText(View_Manager.this.context.getString(R.string.str_input_nickname1)).setContentText("")
					.show();
		}
	};
	
	/**
	 * Result handler for add and delete requests. Success shows a toast and triggers a full
	 * refresh, 401 starts a re-login, and any other outcome shows the server message or a fallback
	 * failure text.
	 */
	private class ManagerActionCallback implements JsonCallback
	{
		private int requestType;//0：删除，其他：添加

		public ManagerActionCallback(int requestType)
		{
			this.requestType = requestType;
		}

		@Override
		public void onStart()
		{
		}

		@Override
		public void onSuccess(String response, JSONObject jo)
		{
			if ((null != View_Manager.this.context) && (!((Activity) View_Manager.this.context).isFinishing()))
			{
				Logger.debug(VIEW_TAG, "respons=" + response);
				String tip = "";
				// If the reply has no code, or getInt throws, tip stays empty and the failure text
				// for the request type is shown below.
				if(jo.has("code"))
				{
					try
					{
						int code = jo.getInt("code");
						tip = jo.optString("message");
						if(code == 0)
						{
							if(requestType == 0)
							{
								Toast.makeText(View_Manager.this.context, View_Manager.this.context.getString(R.string.str_delete_success), Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(View_Manager.this.context, View_Manager.this.context.getString(R.string.str_add_success), Toast.LENGTH_SHORT).show();
							}
							//下拉刷新
							refreshing = true;
							// With refreshing set just before, onStart resets pageIndex to 0 and
							// the list is rebuilt from the reply.
							refreshData();
							
							return;
						}
						else if(code == 401)
						{
							// After a 401, tip still holds the server message and is shown below
							// once the re-login starts.
							LoginHelper.reLogin(View_Manager.this.context, null);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				if (StringUtils.isEmpty(tip))
				{
					if(requestType == 0)
					{
						tip = View_Manager.this.context.getString(R.string.str_delete_fail);
					}
					else
					{
						tip = View_Manager.this.context.getString(R.string.str_add_fail);
					}
				}
				Toast.makeText(View_Manager.this.context, tip, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Network failures always show the local failure text and ignore msg.
		 */
		@Override
		public void onFailure(int errorCode, String msg)
		{
			if ((null != View_Manager.this.context) && (!((Activity) View_Manager.this.context).isFinishing()))
			{
				if(requestType == 0)
				{
					Toast.makeText(View_Manager.this.context, View_Manager.this.context.getString(R.string.str_delete_fail), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(View_Manager.this.context, View_Manager.this.context.getString(R.string.str_add_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Drops the list, the views and the context on detach. Callbacks that arrive later see the
	 * null context and return without doing anything.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (null != managers)
		{
			managers.clear();
			managers = null;
		}
		context = null;
		listView = null;
		adapter = null;

		emptyLayout = null;
		emptyIcon = null;
		scrollView = null;
		emptyText = null;
		loadingView = null;
	}
	
	private static final String	VIEW_TAG				= "View_Manager";
}
