/*
 * Shows a news feed for a room, or for an anchor when hosted in Activity_MyRoom, as a RecyclerView
 * with a room header at row 0, a tab bar at row 1 and feed items after them. loadData and
 * loadNextPage send requests through MyHttpMgr with dataCallback. The reply arrives in onResponse,
 * which parses it, writes the items into the DBManager_TimeLine table named by timeLineKey, raises
 * dataCount and notifies the adapter. The adapter then reads each item back from that table by
 * index. The Otto bus links the parts: a successful delete, a reply or certain activity results
 * post AddNewsCommitSuccessEvent, and this fragment reloads the first page when it receives that
 * event. The host type chooses between anchor endpoints with a user timeline table and room
 * endpoints with a room timeline table.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.AddNewsCommitSuccessEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.base.bus.events.ShowEditBarEvent;
import com.jalvebex.miroro.base.bus.events.ShowHisNewsDetailMenuEvent;
import com.jalvebex.miroro.base.bus.events.UpdateRoomInfoEvent;
import com.jalvebex.miroro.base.bus.events.UpdateSubscriberEvent;
import com.jalvebex.miroro.constants.CommonBean;
import com.jalvebex.miroro.constants.FansMessageBean;
import com.jalvebex.miroro.constants.FansMessageItem;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.data.UserProfile;
import tv.miroro.hades.model.ShareInfo;
import com.jalvebex.miroro.database.DBManager_TimeLine;
import com.jalvebex.miroro.im.bean.KasImGroup;
import tv.miroro.zues.utils.NumberUtils;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Room;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.player.dialog.ReportRoomDialog;
import com.jalvebex.miroro.player.ui.miniview.TitleMiniView;
import com.jalvebex.miroro.ui.Activity_MyRoom;
import com.jalvebex.miroro.ui.View_Base;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.constants.NoDoubleClickListener;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;
import com.jalvebex.miroro.widget.VideoItemPhotoBar;
import com.jalvebex.miroro.widget.editbar.EditBar;
import com.jalvebex.miroro.widget.editbar.TimeLineExtraObject;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.gridphoto.RecyclerGridPhoto;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.json.JSONObject;

import tv.miroro.record.ui.onlinelive.AnnounceActivity;

/**
 * 类说明：直播间信息页的动态tab
 */
@EFragment public class View_RoomDetail_Simple extends View_Base {

	/**
	 * Pull-to-refresh list holding the feed. A successful page ends with completeLoadMore(true,
	 * false), an empty or restarted feed with (false, false), and a failure with (true, true).
	 */
	private PullToRefreshRecyclerView newsList;
	/**
	 * Created once by setupAdapter and kept when the room changes, so the same adapter is attached
	 * again.
	 */
	private RecyclerView.Adapter newsAdapter;
	/**
	 * Stays null until the adapter creates the view holder for row 1, so every use outside the
	 * adapter checks it for null first.
	 */
	public TitleMiniView titleMiniView;
	/**
	 * Points at the header's like button once row 0 is created, so onUpdateSubscriberEvent can
	 * restyle it from outside the adapter.
	 */
	public TextView likeButton;
	ReportRoomDialog reportDialog;
	/**
	 * Read and cleared the first time row 1 is bound. That first empty bind reports status -100 to
	 * the tab bar, and any later empty bind reports -2.
	 */
	private boolean firstLoad = true;
	@FragmentArg public RoomInfo roomInfo;
	@FragmentArg public String anchorId = "-1";
	/**
	 * Filled in by setupAdapter from roomInfo.roomId. It is the room used for room news requests,
	 * subscribe calls, profile links and the header's room id text.
	 */
	public String roomId;
	/**
	 * Width in pixels that the photo grid gets in each feed row, computed in initViews.
	 */
	private int itemWidth;
	/**
	 * Name of the DBManager_TimeLine table for this feed, set in initViews. onResponse and
	 * onResume select it on the shared database instance.
	 */
	private String timeLineKey;
	/**
	 * Tab filter sent with every request. The tab listener sets it to "0", "1" or "2" and defaults
	 * it to "0".
	 */
	private String tabType;
	private TitleMiniView.OnTabSelectedListener switchTabListener;
	/**
	 * Set only by reload. It makes onResponse clear the table and restart dataCount, and both
	 * onResponse and onError clear it again.
	 */
	private boolean refreshing;

	/**
	 * Request code for AnnounceActivity. onActivityResult matches on it to take the edited
	 * announcement.
	 */
	private final int requestCodeAnnounce = 11;
	private boolean isOwner = false;
	/**
	 * Stops loadData from sending a second first-page request while one is pending. It is cleared
	 * at the end of onResponse and in onError; only loadData checks and sets it.
	 */
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// This registration is undone by unbindBus in onDestroy. Between the two calls, the
		// @Subscribe methods below can run whenever a matching event is posted.
		BusProvider.register(this);

		// anchorId defaults to "-1". An empty or "-1" value falls back to roomInfo.creatorUid, so when a
		// roomInfo is given it decides the anchor.
		if (roomInfo != null && (KasUtil.isEmpty(anchorId) || anchorId.equals("-1"))) {
			anchorId = roomInfo.creatorUid;
		}
		// Ownership is decided once isRefreshing creation, from the logged-in user's id compared as a
		// string. A later login change is not reflected here.
		if (!KasUtil.isEmpty(anchorId)) {
			if (LoginManager.getInstance().getUserInfo() != null) {
				if (anchorId.equals(String.valueOf(LoginManager.getInstance().getUserInfo().userId))) {
					isOwner = true;
				}
			}
		}
	}

	/**
	 * Only a successful subscribe in toggleSubscribe posts this event. An unsubscribe restyles the
	 * button directly.
	 */
	@Subscribe public void onUpdateSubscriberEvent(UpdateSubscriberEvent event) {
		this.updateLikeButton(event.subscribed, this.likeButton);
	}

	/**
	 * This fragment's own delete and reply handlers post this event after success, and so does
	 * onActivityResult for request codes 12 and 1. Each of these restarts the feed from the first
	 * page.
	 */
	@Subscribe public void onAddNewsCommitSuccessEvent(AddNewsCommitSuccessEvent event) {
		this.reload();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView is kept so that afterViews can pass it to initViews once the injected fields
		// are set.
		contentView = inflater.inflate(R.layout.view_room_detail_full, null);
		return contentView;
	}

	/**
	 * @Description: 网络数据请求
	 */
	@Override protected void loadData() {
		if (KasUtil.isNetworkAvailable()) {
			if (!loading) {
				loading = true;
				if (context instanceof Activity_MyRoom) {
					// A null breakpoint with true asks for the first page. loadNextPage passes the
					// table's last breakpoint with false instead.
					MyHttpMgr.getInstance().getAnchorNews(dataCallback, anchorId, tabType, null, true);
				} else {
					MyHttpMgr.getInstance().getRoomNews(dataCallback, roomId, tabType, null, true);
				}
			}
		} else {
			// The offline branch ends the pull animation without touching loading, so a later call
			// can still send a request.
			stopRefreshing();
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Zeroing dataCount and notifying isRefreshing once removes the old rows before the new tab's data arrives.
	 */
	private void refresh() {
		// Tab switches come here. The refreshing flag stays false, but because dataCount is 0
		// onResponse still clears the table before inserting, so the previous tab's items do not
		// stay.
		dataCount = 0;
		if (newsAdapter != null) {
			newsAdapter.notifyDataSetChanged();
		}
		this.newsList.completeLoadMore(false, false);
		this.loadData();
	}

	/**
	 * Like refresh, the adapter is notified after zeroing dataCount, so the old rows are removed
	 * before the new page arrives. The refreshing flag makes onResponse reset the count before
	 * adding the new page.
	 */
	private void reload() {
		dataCount = 0;
		if (newsAdapter != null) {
			newsAdapter.notifyDataSetChanged();
		}
		refreshing = true;
		this.newsList.completeLoadMore(false, false);
		this.loadData();
	}

	/**
	 * The dialog is built on first use and reused after that, but the room profile is rebuilt on
	 * every call. roomInfo must be non-null here. The header avatar click is what opens it.
	 */
	public void showReportDialog() {
		if (reportDialog == null) {
			reportDialog = new ReportRoomDialog(this.getActivity());
		}

		UserProfile room = new UserProfile();
		room.nickname = roomInfo.roomId;
		room.avatar = roomInfo.creator;
		reportDialog.setRoom(room);
		if (!reportDialog.isShowing()) {
			reportDialog.show();
		}
	}

	private void shareRoom() {
		// A room without a share title cannot be shared, and a toast reports the failure.
		// Otherwise the share goes out with type "1", the room id as target key and a title
		// formatted from the creator's name.
		if (roomInfo == null || roomInfo.shareInfo == null || TextUtils.isEmpty(roomInfo.shareInfo.mTitle)) {
			Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
		} else {
			ShareInfo bean = new ShareInfo();
			bean.mThumbnail = roomInfo.avatar;//缩略图
			bean.mTitle = String.format(context.getString(R.string.share_room_title), roomInfo.creator);//名称
			bean.mContent = roomInfo.content;//描述
			bean.mShareType = "1";
			bean.mTargetKey = roomInfo.roomId;//房间roomid
			LoginHelper.share(context, roomInfo.shareInfo, bean, null, false);
		}
	}

	/**
	 * 初始化视图
	 */
	@Override public void initViews(View layout) {
		// The order of steps matters here: timeLineKey, tabType and switchTabListener are set
		// before setupAdapter. setupAdapter can call loadData, which sends tabType, and the row 1
		// holder picks up switchTabListener when it is created.
		KasLog.info("View_RoomDetail_Simple", "init() <-----");
		this.contentView = layout;

		// The timeline table depends on the host. In Activity_MyRoom it is keyed by anchor id,
		// otherwise by roomInfo.roomId, so roomInfo must be set in that case. loadNextPage builds the
		// same key again.
		if (context instanceof Activity_MyRoom) {
			//个人主页,该值为主播id
			timeLineKey = DBManager_TimeLine.userTimelineTableName(anchorId);
		} else {
			timeLineKey = DBManager_TimeLine.timelineTableName(roomInfo.roomId);
		}
		//0:综合，1,文字,2,图片
		tabType = "0";
		// Any position other than 0, 1 or 2 falls back to the combined tab "0". Every selection
		// then restarts the feed through refresh.
		switchTabListener = new TitleMiniView.OnTabSelectedListener() {
			@Override public void onTabSelected(View view, int position) {
				if (position == 0) {
					tabType = "0";
				} else if (position == 1) {
					tabType = "1";
				} else if (position == 2) {
					tabType = "2";
				} else {
					tabType = "0";
				}
				refresh();
			}
		};
		newsList = (PullToRefreshRecyclerView) contentView.findViewById(R.id.room_detail_listview);
		// setupAdapter may already have started the first request, and newsList is assigned before
		// it, so the adapter has a list to attach to.
		setupAdapter();
		newsList.setOnLoadMoreListener(recyclerLoadMoreListener);
		newsList.completeLoadMore(true, false);

		// Each dimension is cast to int separately, so each fraction is dropped before the
		// subtraction. For example, a 1080 px screen with 45 px side padding, a 126 px thumbnail
		// and a 30 px right margin gives 1080 - 90 - 126 - 30 = 834 px.
		itemWidth = KasUtil.getScreenSize(context).x - (int) (context.getResources().getDimension(R.dimen.subc_list_h_def)) * 2 //两边对齐
				- (int) (context.getResources().getDimension(R.dimen.subc_user_thumb_width_42))//图片的宽度
				- (int) (context.getResources().getDimension(R.dimen.parent_margin_right));//图片距离父容器右侧的距离
		KasLog.info("View_RoomDetail_Simple", "init() ----->");
	}

	@AfterViews void afterViews() {
		// Views are only set up once the app has initialized and the context is not finishing.
		if (MiroRoTVApp.mbInited) {
			// context is cast to Activity here, so the fragment assumes an Activity host. A
			// finishing host skips view setup entirely.
			if (context != null && !((Activity) context).isFinishing()) {
				KasLog.info("View_RoomDetail_Simple", "afterView");
				initViews(contentView);
			}
		}
	}

	/**
	 * When the base class's isRefreshing flag is set, the count is zeroed before the reply comes
	 * in. Otherwise an empty list shows the tab bar's loading state while the request runs.
	 */
	@Override protected void onRequestStart() {
		if (isRefreshing) {
			dataCount = 0;
		} else if (dataCount == 0 && titleMiniView != null) {
			titleMiniView.showLoading();
		}
	}

	@Override public void onResume() {
		super.onResume();
		// getItem takes no table name, so bindItem reads whichever table the singleton has
		// selected. Selecting this feed's table again on resume points those reads back at this
		// feed.
		if (!KasUtil.isEmpty(this.timeLineKey)) {
			((DBManager_TimeLine) DBManager_TimeLine.getInstance()).setTableName(this.timeLineKey);
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		unbindBus();
	}

	/**
	 * @brief 隐藏列表
	 */
	@UiThread public void hideList() {
		if (newsList != null) {
			newsList.setVisibility(View.GONE);
		}
	}

	/**
	 * @brief 显示列表
	 */
	@UiThread public void showList() {
		if (newsList != null) {
			newsList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @Description: 网络请求失败
	 */
	@Override protected void onRequestFailed(int status, String msg) {
		// Base-class failure callback. It shares the empty-versus-loaded error display with the
		// parse failures in onResponse.
		onError(status, msg);
	}

	private void onError(int status, String msg) {
		// With nothing loaded yet the error is shown inside the tab bar. Once rows exist, the list
		// keeps them, the footer is switched by newsList.completeLoadMore(true, true), and the message appears as
		// a toast. An empty message falls back to the busy text, or to the no-data text for status
		// -2.
		if (dataCount == 0) {
			if (KasUtil.isEmpty(msg)) {
				msg = context.getString(R.string.s_network_busy);
				if (status == -2) {
					msg = context.getString(R.string.str_nodata);
				}
			}
			if (titleMiniView != null) {
				titleMiniView.showError(status, msg);
			}
		} else {
			newsList.completeLoadMore(true, true);
			if (KasUtil.isEmpty(msg)) {
				msg = context.getString(R.string.s_network_busy);
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		// Both flags are cleared so that the next reload or loadData call is not blocked by this
		// failed request.
		refreshing = false;
		loading = false;
	}

	/**
	 * @Description: 网络请求数据返回
	 */
	@Override protected void onDataLoaded(JSONObject response) {
		onResponse(response);
	}

	private void onResponse(JSONObject response) {
		// A gone host returns before anything else runs, including the flag reset at the end of
		// this method.
		if (isActivityGone()) {
			return;
		}
		String id = roomId;
		boolean hasRoomInfo = true;
		//roomid为所在房间ID
		if (context instanceof Activity_MyRoom) {
			//我的主页,ID为主播ID
			id = anchorId;
			hasRoomInfo = false;
		}

		// Parsing yields a code and a list of FansMessageItem. A null result is reported as status
		// -1, and a nonzero code is reported with the server's code and message.
		ParserRet ret = Parser_Room.parseFansMessages(response);
		if (ret != null) {
			if (ret.code == 0 && ret.data != null) {
				if (ret.data != null) {
					ArrayList<FansMessageItem> childItem = (ArrayList<FansMessageItem>) ret.data;
					// An empty page after earlier rows means the end of the feed, so it toasts and
					// marks the list with no more to load. An empty first page goes to onError
					// with -2, which shows the no-data text in the tab bar.
					if (childItem == null || childItem.size() == 0) {
						if (dataCount > 0) {
							Toast.makeText(context, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
							newsList.completeLoadMore(false, false);
						} else {
							onError(-2, null);
						}
					} else {
						DBManager_TimeLine db = (DBManager_TimeLine) DBManager_TimeLine.getInstance();
						// Clearing on refresh or on the first page keeps database index i in line
						// with list position i + 2, because bindItem reads index position - 2.
						if (refreshing || dataCount == 0) {
							db.clearTable(timeLineKey);
						}
						db.insertItems(timeLineKey, childItem);
						// Inserted items are read back by getItem, which uses the selected table,
						// so this feed's table is selected again after each insert.
						db.setTableName(timeLineKey);
						int length = childItem.size();
						// A pull-to-refresh replaces the list rather than appending to it. With dataCount
						// = 20 and a 10-item reply, a refresh leaves 10 rows while a next page
						// leaves 30.
						if (refreshing) {
							dataCount = 0;
						}
						dataCount = length + dataCount;
						if (titleMiniView != null) {
							titleMiniView.hideEmpty();
						}
						newsAdapter.notifyDataSetChanged();
						newsList.completeLoadMore(true, false);
					}
					// Reached for both empty and non-empty successful pages, so the pull animation
					// always stops once a valid list arrives.
					stopRefreshing();
				} else {
					onError(ret.code, ret.message);
				}
			} else {
				onError(ret.code, ret.message);
			}
		} else {
			onError(-1, null);
		}
		refreshing = false;
		loading = false;
	}

	/**
	 * @Description: 加载下一页
	 */
	@Override protected void loadMore() {
		loadNextPage();
	}

	/**
	 * Used for paging. It rebuilds the same table key as initViews and takes the last stored
	 * breakpoint as the cursor, and onResponse appends the reply because refreshing is false.
	 * Outside Activity_MyRoom, roomInfo must be non-null.
	 */
	private void loadNextPage() {
		KasLog.info("View_RoomDetail_Simple", "nextpage");
		if (KasUtil.isNetworkAvailable()) {
			String key;
			if (context instanceof Activity_MyRoom) {
				key = DBManager_TimeLine.userTimelineTableName(anchorId);
			} else {
				key = DBManager_TimeLine.timelineTableName(roomInfo.roomId);
			}
			String lastPoint = ((DBManager_TimeLine) DBManager_TimeLine.getInstance()).getLastBreakPoint(key);
			if (context instanceof Activity_MyRoom) {
				MyHttpMgr.getInstance().getAnchorNews(dataCallback, anchorId, tabType, lastPoint, false);
			} else {
				MyHttpMgr.getInstance().getRoomNews(dataCallback, roomId, tabType, lastPoint, false);
			}
		} else {
			// The offline branch uses the same footer state as a failed page while the rows
			// already loaded stay shown.
			newsList.completeLoadMore(true, true);
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override public void release() {
	}

	/**
	 * 注销事件
	 */
	public void unbindBus() {
		BusProvider.unregister(this);
	}

	/**
	 * Posting to the list queues the header rebind until the list finishes its current layout
	 * pass. A change notified during layout is rejected by RecyclerView.
	 */
	@Subscribe public void onUpdateRoomInfoEvent(UpdateRoomInfoEvent event) {
		KasLog.info("View_RoomDetail_Simple", "onUpdateRoomInfoEvent()");
		if (newsAdapter != null && newsList != null) {
			//通知公告更新 (the event may come while the list lays itself out: the change waits for it)
			newsList.post(new Runnable() {
				@Override
				public void run() {
					newsAdapter.notifyItemChanged(0);
				}
			});
		}
	}

	/**
	 * 更新订阅状态
	 */
	private void updateLikeButton(boolean subscribed, TextView likeTextButton1) {
		// Subscribed and unsubscribed states each set a text color, background and left icon. The
		// text is only changed when fansCount is non-empty. A null view leaves everything
		// unchanged.
		if (likeTextButton1 != null) {
			Drawable drawable;
			if (subscribed == true) {
				likeTextButton1.setTextColor(context.getResources().getColor(R.color.like_already_btn_text));
				likeTextButton1.setBackgroundResource(R.drawable.like_already_button_background_selector);
				drawable = context.getResources().getDrawable(R.drawable.btn_like_alreay_icon);
				if (roomInfo.fansCount != null && roomInfo.fansCount.length() > 0) {
					likeTextButton1.setText(context.getString(R.string.like_already));
				}
			} else {
				likeTextButton1.setTextColor(context.getResources().getColor(R.color.like_btn_text));
				likeTextButton1.setBackgroundResource(R.drawable.like_button_background_selector);
				drawable = context.getResources().getDrawable(R.drawable.btn_like_icon);
				if (roomInfo.fansCount != null && roomInfo.fansCount.length() > 0) {
					likeTextButton1.setText(context.getString(R.string.like));
				}
			}

			// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
			// its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			likeTextButton1.setCompoundDrawables(drawable, null, null, null);
		}
	}

	//删除动态
	protected MyHttpHandler deleteHandler = new MyHttpHandler() {
		@Override public void onStart() {

		}

		@Override public void onSuccess(String url, JSONObject response) {
			if (isActivityGone()) {
				return;
			}
			if (response == null) {
				return;
			}
			int code = response.optInt("code");
			String message = response.optString("message");
			if (code == 0) {
				BusProvider.post(new AddNewsCommitSuccessEvent());
			} else if (code == 401) {
				KasUtil.relogin(context, message);
			} else {
				message = KasUtil.isEmpty(message) ? context.getString(R.string.str_operate_fail) : message;
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override public void onFailure(int status, String msg) {
			if (isActivityGone()) {
				return;
			}
			Toast.makeText(context, View_RoomDetail_Simple.this.getString(R.string.str_delete_fail), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 动态回复
	 */
	protected MyHttpHandler commitHandler = new MyHttpHandler() {
		@Override public void onStart() {

		}

		@Override public void onSuccess(String url, JSONObject response) {
			if (isActivityGone()) {
				return;
			}
			if (response == null) {
				return;
			}
			int code = response.optInt("code");
			String message = response.optString("message");
			if (code == 0) {
				BusProvider.post(new AddNewsCommitSuccessEvent());
			} else if (code == 401) {
				KasUtil.relogin(context, message);
			} else {
				message = KasUtil.isEmpty(message) ? context.getString(R.string.str_operate_fail) : message;
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override public void onFailure(int status, String msg) {
			if (isActivityGone()) {
				return;
			}
			Toast.makeText(context, View_RoomDetail_Simple.this.getString(R.string.commit_failed), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Maps list positions to rows: 0 is the room header, 1 is the TitleMiniView tab bar, and every
	 * later position shows the timeline item at position - 2, read from DBManager_TimeLine.
	 */
	class RoomDetailMainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		protected Context context = null;
		protected LayoutInflater inflater;
		private DeleteClick deleteClick;

		class DeleteClick implements View.OnClickListener {

			@Override public void onClick(View v) {
				// The tag is the news id that bindItem stored on the delete text of this row.
				String id = (String) v.getTag(R.id.tag_position);
				showDeleteDialog(id);
			}
		}

		private LookMoreClick lookMoreClick;

		class LookMoreClick implements View.OnClickListener {

			@Override public void onClick(View v) {
				ShowHisNewsDetailMenuEvent event = new ShowHisNewsDetailMenuEvent();
				// bindItem sets tag_node to the room id and tag_position to the news id when the
				// row has more than three replies.
				event.roomId = (String) v.getTag(R.id.tag_node);
				event.newsId = (String) v.getTag(R.id.tag_position);
				BusProvider.post(event);
			}
		}

		public RoomDetailMainListAdapter(Context context) {
			super();
			this.context = context;
			this.lookMoreClick = new LookMoreClick();
			this.deleteClick = new DeleteClick();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemViewType(int position) {
			// Each position is its own view type, so onCreateViewHolder receives the position as
			// its type argument, and no holder is ever reused at a different position.
			return position;
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			RecyclerView.ViewHolder vh;
			if (position == 0) {
				final View view = inflater.inflate(R.layout.view_room_detail_list_header, null);
				vh = new RoomDetailViewHolder(view, position);
			} else if (position == 1) {
				View view = new TitleMiniView(context, null);
				// The shared field is updated whenever this row's holder is created, so the
				// fragment's loading and error calls reach the current tab bar.
				titleMiniView = (TitleMiniView) view;
				titleMiniView.setMyNews(isOwner);
				titleMiniView.tabSelectedListener = switchTabListener;
				vh = new RoomDetailViewHolder(view, position);
			} else {
				final View view = inflater.inflate(R.layout.view_news_room_item, null);
				vh = new ItemViewHolder(view, position);
			}
			return vh;
		}

		@Override public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
			if (position == 0) {
				RoomDetailViewHolder viewHolder = (RoomDetailViewHolder) vh;
				bindHeader(viewHolder, roomInfo);
			} else if (position == 1) {
				// An empty feed shows the no-data text in the tab bar. Status -100 is used only on
				// the first bind of this row and -2 after that; a non-empty feed hides the
				// message.
				if (dataCount == 0) {
					String msg = context.getString(R.string.str_nodata);
					if (titleMiniView != null) {
						//第一次加载
						if (firstLoad) {
							titleMiniView.showError(-100, msg);
						} else {
							titleMiniView.showError(-2, msg);
						}
					}
				} else {
					if (titleMiniView != null) {
						titleMiniView.hideEmpty();
					}
				}
				firstLoad = false;
			} else {
				ItemViewHolder viewHolder = (ItemViewHolder) vh;
				this.bindItem(viewHolder, position);
			}
		}

		private void bindItem(final ItemViewHolder holder, int position) {
			FansMessageItem msgInfo;
			CommonBean adapterBean;
			// The two fixed rows come first, so position 5 reads timeline index 3. Positions at or
			// beyond dataCount + 2 and items without a main message are left unbound.
			int index = position - 2;
			if (index < dataCount) {
				msgInfo = ((DBManager_TimeLine) DBManager_TimeLine.getInstance()).getItem(index);
				if (msgInfo != null && msgInfo.mainMessage != null) {
					if (holder == null) {
						return;
					}
					holder.deleteText.setTag(R.id.tag_position, msgInfo.mainMessage.id);
					// The delete action appears only when the logged-in user owns this anchor, as
					// decided once in onCreate.
					if (isOwner) {
						holder.deleteText.setVisibility(View.VISIBLE);
					} else {
						holder.deleteText.setVisibility(View.GONE);
					}
					if (msgInfo.shareInfo != null) {
						//分享给好友
						holder.shareIcon.setVisibility(View.VISIBLE);
						// The whole item is stored as the share icon's plain tag, and the click
						// handler in ItemViewHolder reads it from there.
						holder.shareIcon.setTag(msgInfo);
					} else {
						holder.shareIcon.setVisibility(View.GONE);
					}
					bindMessage(msgInfo.mainMessage, holder.avatar, holder.nameText, holder.contentText, holder.timeText, false);
					int len;
					//关联内容处理
					TimeLineExtraObject obj = new TimeLineExtraObject();
					// A null replyId marks a reply to the news item itself. The reply rows below
					// carry the id of the reply they answer.
					obj.replyId = null;
					obj.targetId = msgInfo.mainMessage.id;
					obj.userName = msgInfo.mainMessage.creatorName;
					holder.replyNumText.setTag(R.id.tag_position, obj);
					if (msgInfo.mainMessage.attachments != null && (len = msgInfo.mainMessage.attachments.size()) > 0) {
						adapterBean = (CommonBean) msgInfo.mainMessage.attachments.get(0);
						// A single attachment of type 1 uses the photo grid. A single attachment
						// of type 0 uses the video bar and rewrites the content text with the
						// attachment's name. Any other count or type falls back to the photo grid.
						if (len == 1 && adapterBean.type == 1) {
							holder.gridPhoto.setPhotos(context, (ArrayList) msgInfo.mainMessage.attachments, newsList, itemWidth);
							holder.gridPhoto.setVisibility(View.VISIBLE);
							holder.videoBar.setVisibility(View.GONE);
						} else if (len == 1 && adapterBean.type == 0) {
							holder.gridPhoto.setVisibility(View.GONE);
							holder.videoBar.setVisibility(View.VISIBLE);
							holder.contentText.setVisibility(View.VISIBLE);
							holder.contentText.setText(context.getString(R.string.video_content, msgInfo.mainMessage.content, adapterBean.data.name));
							holder.videoBar.bind(context, (ArrayList) msgInfo.mainMessage.attachments);
						} else {
							holder.gridPhoto.setPhotos(context, (ArrayList) msgInfo.mainMessage.attachments, newsList, itemWidth);
							holder.gridPhoto.setVisibility(View.VISIBLE);
							holder.videoBar.setVisibility(View.GONE);
						}
					} else {
						holder.gridPhoto.setVisibility(View.GONE);
						holder.videoBar.setVisibility(View.GONE);
					}

					/**
					 * 回复内容处理
					 */
					//如果是0或者没有设置，则没有回复--->隐藏回复两个字
					if (msgInfo.replies != null && msgInfo.replies.size() > 0 && !TextUtils.isEmpty(msgInfo.mainMessage.replyCount)) {
						int replyNum = Integer.valueOf(msgInfo.mainMessage.replyCount);
						if (replyNum > 0) {
							// Movement methods are cleared because bindMessage puts a link
							// movement method back only on the reply rows that get spans. A reused
							// row therefore keeps no stale handling.
							holder.firstTopText.setMovementMethod(null);
							holder.secondTopText.setMovementMethod(null);
							holder.thirdTopText.setMovementMethod(null);
							holder.replyLayout.setVisibility(View.VISIBLE);

							// At most three replies are shown. One reply fills the first row, two
							// replies fill two rows, and three or more fill all three. Each shown
							// row gets a tag with the reply id, news id, author name and author
							// id.
							int replySize = msgInfo.replies.size();
							//回复一条
							final FansMessageBean bean = msgInfo.replies.get(0);
							bindMessage(bean, null, holder.firstTopText, null, null, true);
							holder.firstTopText.setVisibility(View.VISIBLE);
							if (replySize == 1) {
								TimeLineExtraObject objReply = new TimeLineExtraObject();
								objReply.replyId = bean.id;
								objReply.targetId = msgInfo.mainMessage.id;
								objReply.userName = bean.creatorName;
								objReply.userId = bean.creatorId;
								holder.firstTopText.setTag(R.id.tag_position, objReply);
								//只有一条回复
								holder.secondTopText.setVisibility(View.GONE);
								holder.thirdTopText.setVisibility(View.GONE);
							} else if (replySize == 2) {
								//回复两条
								TimeLineExtraObject objReply = new TimeLineExtraObject();
								objReply.replyId = bean.id;
								objReply.targetId = msgInfo.mainMessage.id;
								objReply.userName = bean.creatorName;
								objReply.userId = bean.creatorId;
								holder.firstTopText.setTag(R.id.tag_position, objReply);
								holder.secondTopText.setVisibility(View.VISIBLE);
								holder.thirdTopText.setVisibility(View.GONE);
								if (replySize > 1) {
									TimeLineExtraObject objReply1 = new TimeLineExtraObject();
									objReply1.replyId = msgInfo.replies.get(1).id;
									objReply1.targetId = msgInfo.mainMessage.id;
									objReply1.userName = msgInfo.replies.get(1).creatorName;
									objReply1.userId = msgInfo.replies.get(1).creatorId;
									holder.secondTopText.setTag(R.id.tag_position, objReply1);
								}
								if (replySize > 1) {
									bindMessage(msgInfo.replies.get(1), null, holder.secondTopText, null, null, true);
								}
							} else if (replySize >= 3) {
								TimeLineExtraObject objReply = new TimeLineExtraObject();
								objReply.replyId = msgInfo.replies.get(0).id;
								objReply.targetId = msgInfo.mainMessage.id;
								objReply.userName = msgInfo.replies.get(0).creatorName;
								objReply.userId = msgInfo.replies.get(0).creatorId;
								holder.firstTopText.setTag(R.id.tag_position, objReply);
								holder.secondTopText.setVisibility(View.VISIBLE);
								holder.thirdTopText.setVisibility(View.VISIBLE);
								if (replySize > 1) {
									TimeLineExtraObject objReply1 = new TimeLineExtraObject();
									objReply1.replyId = msgInfo.replies.get(1).id;
									objReply1.targetId = msgInfo.mainMessage.id;
									objReply1.userName = msgInfo.replies.get(1).creatorName;
									objReply1.userId = msgInfo.replies.get(1).creatorId;
									holder.secondTopText.setTag(R.id.tag_position, objReply1);
									TimeLineExtraObject objReply2 = new TimeLineExtraObject();
									objReply2.replyId = msgInfo.replies.get(2).id;
									objReply2.targetId = msgInfo.mainMessage.id;
									objReply2.userName = msgInfo.replies.get(2).creatorName;
									objReply2.userId = msgInfo.replies.get(2).creatorId;
									holder.thirdTopText.setTag(R.id.tag_position, objReply2);
								}
								if (replySize > 1) {
									bindMessage(msgInfo.replies.get(1), null, holder.secondTopText, null, null, true);
									bindMessage(msgInfo.replies.get(2), null, holder.thirdTopText, null, null, true);
								}
							}
							//查看更多
							if (replyNum > 3) {
								holder.lookMoreText.setVisibility(View.VISIBLE);
								holder.lookMoreText.setText(context.getString(R.string.look_more, String.valueOf(replyNum)));
								holder.lookMoreText.setTag(R.id.tag_position, msgInfo.mainMessage.id);
								holder.lookMoreText.setTag(R.id.tag_node, roomId);
							} else {
								holder.lookMoreText.setVisibility(View.GONE);
							}
						} else {
							holder.replyLayout.setVisibility(View.GONE);
						}
					} else {
						holder.replyLayout.setVisibility(View.GONE);
					}
				}
			}
		}

		// 绑定用户信息
		private void bindMessage(FansMessageBean content, FrescoThumbnailView mIsrm, TextView name, TextView message,
				TextView time, boolean isReply) {
			if (content != null) {
				if (!isReply) {
					mIsrm.setAnimated(false);
					mIsrm.setBorderColor(this.context.getResources().getColor(R.color.kas_white));
					String headPic = content.creatorAvatar;
					String uri = KasUtil.getThumbnailUrl(headPic);
					mIsrm.loadImage(headPic, uri, R.drawable.default_user_icon);
					TimeLineExtraObject objMsg = new TimeLineExtraObject();
					objMsg.replyId = content.id;
					objMsg.userId = content.creatorId;
					// The avatar and the name share one tag object, so either click opens the same
					// target with content.creatorId.
					mIsrm.setTag(R.id.tag_position, objMsg);
					mIsrm.setOnClickListener(new NoDoubleClickListener() {
						@Override public void onSingleClick(View v) {
							TimeLineExtraObject obj = (TimeLineExtraObject) v.getTag(R.id.tag_position);
							String fromView = null;
							boolean isFromPcRoom;
							if (context instanceof VideoPlayer) {
								fromView = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
										new Object[]{"_fromView", "16", "_fromPos", "12"});
								// Inside VideoPlayer the profile opens with the last flag false
								// when the room has a liveId. In any other host the flag is true.
								isFromPcRoom = !KasUtil.isEmpty(roomInfo.liveId);
							} else {
								isFromPcRoom = false;
							}
							// The user id comes from the view's tag at click time and not from the
							// captured content.
							Navigator.showUserProfile(context, null, roomId, obj.userId, anchorId, !isFromPcRoom);
						}
					});

					String time1 = NumberUtils.formatTime(content.createTime);
					time.setText(time1);
					if (!TextUtils.isEmpty(content.creatorName)) {
						name.setText(content.creatorName);
					} else {
						name.setText("");
					}
					name.setTag(R.id.tag_position, objMsg);
					name.setOnClickListener(new NoDoubleClickListener() {
						@Override public void onSingleClick(View v) {
							TimeLineExtraObject obj = (TimeLineExtraObject) v.getTag(R.id.tag_position);
							String fromView = null;
							boolean isFromPcRoom;
							if (context instanceof VideoPlayer) {
								fromView = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
										new Object[]{"_fromView", "16", "_fromPos", "12"});
								isFromPcRoom = !KasUtil.isEmpty(roomInfo.liveId);
							} else {
								isFromPcRoom = false;
							}

							Navigator.showUserProfile(context, null, roomId, obj.userId, anchorId, !isFromPcRoom);
						}
					});

					if (!TextUtils.isEmpty(content.content)) {
						message.setText(content.content);
					} else {
						message.setText("");
					}
				} else {
					Spanny spanny = new Spanny();
					if (!KasUtil.isEmpty(content.creatorName)) {
						// For example, creatorName "Ann" with content "hi" gives "Ann: hi". The
						// name span covers characters 0 to 5 and the reply span covers 5 to 7.
						String from = content.creatorName + ": ";
						spanny.append(from);
						MyClickableSpan.ClickableData fromClick = new MyClickableSpan.ClickableData(from,
								this.context.getResources().getColor(R.color.room_detail_name_bule),
								new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The view here is the reply TextView, so the tag is the reply
								// object that bindItem stored, and the profile opened is the reply
								// author's.
								TimeLineExtraObject object = (TimeLineExtraObject) v.getTag(R.id.tag_position);
								String fromView = null;
								boolean isFromPcRoom = false;
								if (context instanceof VideoPlayer) {
									fromView = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
											new Object[]{"_fromView", "16", "_fromPos", "12"});
									isFromPcRoom = !KasUtil.isEmpty(roomInfo.liveId);
								}

								Navigator.showUserProfile(context, null, roomId, object.userId, anchorId, !isFromPcRoom);
							}
						});
						MyClickableSpan fromSpan = new MyClickableSpan(this.context, fromClick);
						spanny.setSpan(fromSpan, 0, from.length(), 17);
					}
					//回复
					if (!KasUtil.isEmpty(content.content)) {
						String reply = content.content;
						// The reply span starts where the name prefix ended, or isRefreshing 0 when no name
						// was added.
						int length = spanny.length();
						spanny.append(reply);
						MyClickableSpan.ClickableData toClick = new MyClickableSpan.ClickableData(reply,
								this.context.getResources().getColor(R.color.room_detail_content),
								new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String fromView = null;
								if (context instanceof VideoPlayer) {
									fromView = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
											new Object[]{"_fromView", "16", "_fromPos", "12"});
								}
								// Replying needs a login. The edit bar event carries the clicked
								// reply's tag, so editResultListener can send the comment with
								// that reply's target and reply ids.
								if (KasUtil.checkLogin(context, fromView)) {
									TimeLineExtraObject object = (TimeLineExtraObject) v.getTag(R.id.tag_position);
									ShowEditBarEvent event = new ShowEditBarEvent();
									event.listener = editResultListener;
									event.data = object;
									event.replyName = object.userName;
									BusProvider.post(event);
								}
							}
						});
						MyClickableSpan toSpan = new MyClickableSpan(this.context, toClick);
						spanny.setSpan(toSpan, length, spanny.length(), 17);
					}
					// The link movement method is what makes the spans respond to taps. The view
					// is then made non-focusable again.
					name.setMovementMethod(MyLinkMovementMethod.getInstance());
					name.setFocusable(false);
					name.setText(spanny);
				}
			}
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Two fixed rows, the header isRefreshing 0 and the tab bar isRefreshing 1, always come before the feed. For
		 * example, dataCount = 20 gives 22 rows, and positions 2..21 map to timeline indices 0..19.
		 */
		@Override public int getItemCount() {
			return dataCount == 0 ? 2 : dataCount + 2;
		}

		private void bindHeader(final RoomDetailViewHolder holder, RoomInfo roomInfo1) {
			// The full header is shown unless roomId is exactly "-1", and an empty roomId also
			// gets the full header. With "-1", the user block, text block, post icon, room id and
			// lower sections are all hidden.
			if (KasUtil.isEmpty(roomId) || !roomId.equals("-1")) {
				if (context instanceof VideoPlayer) {
					// In the player, a room with no liveId hides the user block and shows the post
					// icon only to the owner. A room with a liveId shows the user block and room
					// id and hides the post icon. Activity_MyRoom uses the first layout.
					if (KasUtil.isEmpty(roomInfo.liveId)) {
						holder.userLayout.setVisibility(View.GONE);
						holder.userLine.setVisibility(View.GONE);
						holder.postIcon.setVisibility(isOwner ? View.VISIBLE : View.GONE);
						holder.roomIdText.setVisibility(View.GONE);
					} else {
						holder.userLayout.setVisibility(View.VISIBLE);
						holder.userLine.setVisibility(View.VISIBLE);
						holder.postIcon.setVisibility(View.GONE);
						holder.roomIdText.setVisibility(View.VISIBLE);
					}
				} else if (context instanceof Activity_MyRoom) {
					holder.userLayout.setVisibility(View.GONE);//我的主页不显示头像信息
					holder.userLine.setVisibility(View.GONE);//我的主页不显示头像信息
					holder.postIcon.setVisibility(isOwner ? View.VISIBLE : View.GONE);
					holder.roomIdText.setVisibility(View.GONE);
				}
				holder.roomIdText.setText(roomId);

				holder.avatar.setBorderColor(context.getResources().getColor(R.color.kas_white));
				holder.avatar.setAnimated(false);
				String coverPic = roomInfo1.avatar;
				String url = KasUtil.getThumbnailUrl(coverPic);
				int id = R.drawable.default_user_icon;
				// A female gender switches both the default avatar and the gender icon next to the
				// creator's name. Any other value, including null, keeps the male defaults.
				if (roomInfo1.gender != null && roomInfo1.gender.equals("female")) {
					id = R.drawable.default_user_icon_f;
				}
				holder.avatar.loadImage(coverPic, url, id);

				int drawableId = R.drawable.user_man_big;
				if (roomInfo.gender != null && roomInfo.gender.equals("female")) {
					drawableId = R.drawable.user_female_big;
				}
				holder.topText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						context.getResources().getDrawable(drawableId),
						null);
				holder.topText.setText(roomInfo.creator);

				if (roomInfo.verified == 1) {
					holder.levelIcon.setVisibility(View.VISIBLE);
				} else {
					holder.levelIcon.setVisibility(View.GONE);
				}
				// 显示在线人数和粉丝数
				if (roomInfo.onlineCount != null && roomInfo.onlineCount.length() > 0) {
					holder.numText.setText(Html.fromHtml(context.getString(R.string.online_count, KasUtil.formatCount(roomInfo.onlineCount))));
				}
				// The fan count text falls back to "0" when empty. The online count text is left
				// unchanged when its value is empty.
				if (roomInfo.fansCount != null && roomInfo.fansCount.length() > 0) {
					holder.gameText.setText(Html.fromHtml(context.getString(R.string.fan_count, KasUtil.formatCount(roomInfo.fansCount))));
				} else {
					holder.gameText.setText(Html.fromHtml(context.getString(R.string.fan_count, "0")));
				}

				if (roomInfo == null || roomInfo.shareInfo == null || TextUtils.isEmpty(roomInfo.shareInfo.mTitle)) {
					holder.shareButton.setVisibility(View.GONE);
				} else {
					holder.shareButton.setVisibility(View.VISIBLE);
				}

				updateLikeButton(roomInfo.subscribed, holder.likeTextButton);

				if (roomInfo.intro != null && roomInfo.intro.length() > 0) {
					holder.noticeText.setText(roomInfo.intro);
				}

				final KasImGroup group = roomInfo.group;
				// The group section shows only when the room has a group. The apply text is shown
				// only for group type -1. Its three click targets open the group apply page, the
				// creator's group list and the group detail page.
				if (group == null) {
					holder.groupLayout.setVisibility(View.GONE);
				} else {
					holder.groupLayout.setVisibility(View.VISIBLE);

					holder.groupImage.loadImage(group.avatarUrl, KasUtil.getThumbnailUrl(group.avatarUrl), R.drawable.im_default_group_icon);
					holder.groupNameText.setText(group.nickname);
					holder.groupCountText.setText(context.getString(R.string.room_group_count, group.memberCount, group.maxMembers));
					if (group.type == -1) {
						holder.groupApplyText.setVisibility(View.VISIBLE);
					} else {
						holder.groupApplyText.setVisibility(View.GONE);
					}
					holder.groupApplyText.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							Navigator.openGroupApply(RoomDetailMainListAdapter.this.context, group.userId, group.nickname);
						}
					});

					holder.groupMoreText.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							Navigator.openHisGroups(RoomDetailMainListAdapter.this.context, roomInfo.creatorUid);
						}
					});

					holder.groupLayout.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							Navigator.openGroupDetail(RoomDetailMainListAdapter.this.context, group.userId);
						}
					});
				}
			} else {
				holder.userLayout.setVisibility(View.GONE);
				holder.userLine.setVisibility(View.GONE);
				holder.textContainer.setVisibility(View.GONE);
				holder.postIcon.setVisibility(View.GONE);
				holder.roomIdText.setVisibility(View.GONE);
				holder.moreLayout.setVisibility(View.GONE);
				holder.lastLine.setVisibility(View.GONE);
			}
		}

		/**
		 * Holder for both fixed rows. Only the row 0 holder looks up its views, so every field
		 * stays null in the row 1 holder that wraps the TitleMiniView.
		 */
		class RoomDetailViewHolder extends RecyclerView.ViewHolder {
			public LinearLayout textContainer;
			public View contentLayout;
			public FrescoThumbnailView avatar;
			public TextView roomIdText;
			public TextView topText;
			public ImageView levelIcon;
			public TextView gameText;
			public TextView numText;
			public ImageView postIcon;
			public RelativeLayout userLayout;
			public LinearLayout moreLayout;
			public View lastLine;
			public View userLine;
			//直播间的公告
			public TextView noticeText;
			public ImageView shareButton;
			public TextView likeTextButton;
			public RelativeLayout bottomButtonLayout;
			// 公告是否收起
			private boolean expanded = true;
			private View.OnClickListener toggleListener = new View.OnClickListener() {
				@Override public void onClick(View view) {
					expanded = !expanded;
					if (expanded) {
						noticeText.setMaxLines(2);
					} else {
						noticeText.setMaxLines(Integer.MAX_VALUE);
					}
				}
			};
			private LinearLayout groupLayout;
			private FrescoThumbnailView groupImage;
			private TextView groupNameText;
			private TextView groupCountText;
			private TextView groupApplyText;
			private TextView groupMoreText;

			public RoomDetailViewHolder(View itemView, int position) {
				super(itemView);
				if (position == 0) {
					textContainer = (LinearLayout) itemView.findViewById(R.id.rl_text);
					contentLayout = itemView.findViewById(R.id.ll_content);
					avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_head_icon);
					roomIdText = (TextView) itemView.findViewById(R.id.tv_room_id);
					topText = (TextView) itemView.findViewById(R.id.tv_top);
					levelIcon = (ImageView) itemView.findViewById(R.id.user_level);
					gameText = (TextView) itemView.findViewById(R.id.tv_bottom_game);
					numText = (TextView) itemView.findViewById(R.id.tv_bottom_num);
					postIcon = (ImageView) itemView.findViewById(R.id.iv_post);
					postIcon.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// The current announcement is passed to the editor. The edited text
							// comes back through onActivityResult under requestCodeAnnounce, where
							// it replaces roomInfo.intro and rebinds row 0.
							Intent intent = new Intent(View_RoomDetail_Simple.this.getActivity(), AnnounceActivity.class);
							if (roomInfo != null) {
								intent.putExtra("announce", roomInfo.intro);
							}
							startActivityForResult(intent, requestCodeAnnounce);
							KasUtil.onActivityFinish(getActivity(), true);
						}
					});

					userLayout = (RelativeLayout) itemView.findViewById(R.id.rl_user);
					moreLayout = (LinearLayout) itemView.findViewById(R.id.kongge);
					lastLine = itemView.findViewById(R.id.last_line);
					userLine = itemView.findViewById(R.id.user_line);
					noticeText = (TextView) itemView.findViewById(R.id.tv_notice);
					noticeText.setMaxLines(2);
					noticeText.setEllipsize(TextUtils.TruncateAt.END);
					shareButton = (ImageView) itemView.findViewById(R.id.share_button);

					likeTextButton = (TextView) itemView.findViewById(R.id.tv_like_button);
					likeButton = likeTextButton;

					bottomButtonLayout = (RelativeLayout) itemView.findViewById(R.id.llBottomButton);
					noticeText.setOnClickListener(toggleListener);
					this.avatar.setOnClickListener(new NoDoubleClickListener() {
						@Override public void onSingleClick(View v) {
							showReportDialog();
						}
					});
					shareButton.setOnClickListener(new NoDoubleClickListener() {
						@Override public void onSingleClick(View v) {
							shareRoom();
						}
					});
					likeTextButton.setOnClickListener(new NoDoubleClickListener() {
						@Override public void onSingleClick(View v) {
							onLikeClick();
						}
					});

					groupLayout = (LinearLayout) itemView.findViewById(R.id.ll_group);
					groupImage = (FrescoThumbnailView) itemView.findViewById(R.id.group_image);
					groupNameText = (TextView) itemView.findViewById(R.id.tv_group_name);
					groupCountText = (TextView) itemView.findViewById(R.id.tv_group_count);
					groupApplyText = (TextView) itemView.findViewById(R.id.tv_group_apply);
					groupMoreText = (TextView) itemView.findViewById(R.id.tv_group_more);
				}
			}

			/**
			 * Toggling needs a login. The current roomInfo.subscribed value decides whether the
			 * request subscribes or unsubscribes.
			 */
			public void onLikeClick() {
				String fromView = null;
				if (context instanceof VideoPlayer) {
					fromView = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
							new Object[]{"_fromView", "16", "_fromPos", "10"});
				}

				if (KasUtil.checkLogin(context, fromView)) {
					toggleSubscribe(roomInfo.subscribed);
				}
			}

			private void toggleSubscribe(final boolean subscribed) {
				MyHttpHandler handler = new MyHttpHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String url, JSONObject response) {
						if (isActivityGone()) {
							return;
						}
						// A missing code counts as -1 and shows the failure toast. On code 0 the
						// local state flips and fansCount moves by one, for example "12" becomes
						// "11" after an unsubscribe or "13" after a subscribe, and an empty count
						// starts from 0.
						int code = response.optInt("code", -1);
						if (code == 0) {
							roomInfo.subscribed = !subscribed;
							int subsCount = 0;
							if (roomInfo.fansCount != null && roomInfo.fansCount.length() > 0) {
								subsCount = Integer.valueOf(roomInfo.fansCount);
							}
							if (subscribed) {
								subsCount--;
								roomInfo.fansCount = String.valueOf(subsCount);
								BusProvider.postAsync(new RefreshSubscribeEvent());
								updateLikeButton(roomInfo.subscribed, likeTextButton);
								Toast.makeText(context, R.string.unsubscribe_success, Toast.LENGTH_SHORT).show();
							} else {
								subsCount++;
								roomInfo.fansCount = String.valueOf(subsCount);
								BusProvider.postAsync(new RefreshSubscribeEvent());
								updateLikeButton(roomInfo.subscribed, likeTextButton);
								Toast.makeText(context, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
								// Only a subscribe posts this synchronous event, and
								// onUpdateSubscriberEvent restyles likeButton again from it. Both
								// paths post RefreshSubscribeEvent asynchronously.
								UpdateSubscriberEvent event = new UpdateSubscriberEvent();
								event.subscribed = roomInfo.subscribed;
								BusProvider.post(event);
							}
						} else if (code == 401) {
							KasUtil.startLogin(context, null);
						} else {
							Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int status, String msg) {
						if (isActivityGone()) {
							return;
						}
						Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
					}
				};

				String fromView = null;
				if (context instanceof VideoPlayer) {
					fromView = ((VideoPlayer) context).getPlayInfo().source;
				}

				if (subscribed) {
					MyHttpMgr.getInstance().unsubscribe(handler, roomId, null, fromView);
				} else {
					MyHttpMgr.getInstance().subscribe(handler, roomId, null, fromView);
				}
			}
		}

		/**
		 * news room item视图类
		 */
		class ItemViewHolder extends RecyclerView.ViewHolder {
			public FrescoThumbnailView avatar;
			public TextView deleteText;
			public TextView nameText;
			public TextView contentText;
			public TextView timeText;
			public TextView replyNumText;
			public LinearLayout replyLayout;
			public TextView firstTopText;
			public TextView secondTopText;
			public TextView thirdTopText;
			public TextView lookMoreText;
			public RecyclerGridPhoto gridPhoto;
			public VideoItemPhotoBar videoBar;
			public LinearLayout attachmentLayout;
			public ImageView shareIcon;

			/**
			 * Views are looked up and listeners attached once per holder. Data that depends on the
			 * item reaches the listeners only through the view tags that bindItem sets.
			 */
			public ItemViewHolder(View itemView, int position) {
				super(itemView);
				initViews(itemView, position);
			}

			public void initViews(View layout, int position) {
				deleteText = (TextView) layout.findViewById(R.id.tv_delete);
				attachmentLayout = (LinearLayout) layout.findViewById(R.id.rlAttachment);
				videoBar = (VideoItemPhotoBar) layout.findViewById(R.id.videoItembar);
				gridPhoto = (RecyclerGridPhoto) layout.findViewById(R.id.gp);
				avatar = (FrescoThumbnailView) layout.findViewById(R.id.iv_thumb);
				nameText = (TextView) layout.findViewById(R.id.tv_name);
				contentText = (TextView) layout.findViewById(R.id.tv_content);
				timeText = (TextView) layout.findViewById(R.id.tv_time);
				replyNumText = (TextView) layout.findViewById(R.id.tvReplyNum);
				replyLayout = (LinearLayout) layout.findViewById(R.id.rlReplyContent);
				firstTopText = (TextView) layout.findViewById(R.id.tv_first_top);
				secondTopText = (TextView) layout.findViewById(R.id.tv_second_top);
				thirdTopText = (TextView) layout.findViewById(R.id.tv_third_top);
				lookMoreText = (TextView) layout.findViewById(R.id.tvLookMore);
				lookMoreText.setOnClickListener(lookMoreClick);
				shareIcon = (ImageView) layout.findViewById(R.id.iv_share);
				// Tapping the reply count opens the edit bar after a login check. Its tag holds a
				// null replyId, so the comment goes to the news item itself.
				replyNumText.setOnClickListener(new NoDoubleClickListener() {
					@Override public void onSingleClick(View v) {
						String fromView = null;
						if (context instanceof VideoPlayer) {
							fromView = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
									new Object[]{"_fromView", "16", "_fromPos", "12"});
						}
						if (KasUtil.checkLogin(context, fromView)) {
							TimeLineExtraObject object = (TimeLineExtraObject) v.getTag(R.id.tag_position);
							ShowEditBarEvent event = new ShowEditBarEvent();
							event.listener = editResultListener;
							event.data = object;
							event.replyName = object.userName;
							BusProvider.post(event);
						}
					}
				});
				deleteText.setOnClickListener(deleteClick);
				// The share uses type "8" with the news id as target. The text is built from the
				// item's content, or an empty string when it has none, and the title from the room
				// creator's name.
				shareIcon.setOnClickListener(new NoDoubleClickListener() {
					@Override public void onSingleClick(View v) {
						Object object = v.getTag();
						if (object != null && object instanceof FansMessageItem) {
							FansMessageItem iListItem = (FansMessageItem) object;
							if (iListItem.shareInfo != null) {
								ShareInfo info = new ShareInfo();
								//图片
								info.mThumbnail = roomInfo.avatar;
								String content = iListItem.mainMessage.content;
								content = KasUtil.isEmpty(content) ? "" : content;
								info.mContent = String.format(context.getString(R.string.share_timeline_content), content);
								info.mTargetKey = iListItem.mainMessage.id;
								info.mShareType = "8";
								info.mTitle = String.format(context.getString(R.string.share_timeline_title), roomInfo.creator);
								LoginHelper.share(context, null, info, null, false);
							}
						}
					}
				});
			}
		}
	}
	/**
	 * 隐藏软键盘
	 */
	@UiThread
	public void hideKeyboard() {
		KasUtil.hideSoftInput((Activity) context);
	}

	/**
	 * 显示删除动态提示框
	 */
	private void showDeleteDialog(final String newsId) {
		// Confirming dismisses the dialog and sends the delete only when the network is up. The
		// result goes to deleteHandler.
		String deleteInfo = String.format(getString(R.string.str_dialog_delete_news));
		SweetAlertDialog dialog = new SweetAlertDialog(context)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
						if (KasUtil.isNetworkAvailable()) {
							deleteNews(newsId);
						} else {
							Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setCancelText(getString(R.string.alert_dialog_cancel))
				.setConfirmText(getString(R.string.alert_dialog_ok))
				.setContentText(deleteInfo);
		int screenWidth = KasUtil.getScreenSize(context).x;
		int margin = context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h);
		// The dialog is as wide as the screen minus the margin on both sides, so a 1080 px screen
		// with a 40 px margin gives a 1000 px wide dialog.
		dialog.getWindow().setLayout(screenWidth - margin * 2, -2);
		dialog.show();
	}

	/**
	 * 删除某一动态
	 */
	public void deleteNews(String newsId) {
		MyHttpMgr.getInstance().deleteNews(deleteHandler, newsId);
	}

	public void setupAdapter() {
		// Runs only for a new room: when roomInfo is null, roomId is empty, or roomId differs from
		// roomInfo.roomId. For example, roomId null with roomInfo.roomId "123" sets roomId to
		// "123" and loads, while a second call with the same roomInfo does nothing. A null
		// roomInfo keeps the current roomId and still loads.
		if (roomInfo == null || TextUtils.isEmpty(this.roomId)
				|| !this.roomId.equals(roomInfo.roomId)) {/**换房间*/
			roomId = roomInfo != null ? roomInfo.roomId : roomId;
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			this.showList();
			if (newsAdapter == null) {
				newsAdapter = new RoomDetailMainListAdapter(context);
			}
			if (newsList != null) {
				newsList.setAdapter(newsAdapter);
			}
			loadData();
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The keyboard is hidden whenever the announcement editor returns, whatever the result
		// code.
		if (requestCode == requestCodeAnnounce) {
			hideKeyboard();
		}
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == requestCodeAnnounce) {
				// On success the announcement editor returns its text as the intent's data URI,
				// and its string form becomes the new intro.
				String announce = data.getData().toString();
				roomInfo.intro = announce;
				newsAdapter.notifyItemChanged(0);
			} else if (requestCode == 12 || requestCode == 1) {
				// Request codes 12 and 1 restart the feed by posting the same event that follows a
				// delete or a reply.
				BusProvider.post(new AddNewsCommitSuccessEvent());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the text typed in the edit bar, with the tag object that the reply click put into
	 * ShowEditBarEvent. After a login check it hides the keyboard and sends the comment for that
	 * target and reply id, and commitHandler handles the result.
	 */
	private EditBar.ResultListener editResultListener = new EditBar.ResultListener() {
		@Override public void onResult(String content, Object object) {
			String fromView = null;
			if (context instanceof VideoPlayer) {
				fromView = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
						new Object[]{"_fromView", "16", "_fromPos", "12"});
			}
			if (KasUtil.checkLogin(context, fromView)) {
				KasUtil.hideSoftInput((Activity) context);
				TimeLineExtraObject commit = (TimeLineExtraObject) object;
				MyHttpMgr.getInstance().commitNewsReply(commitHandler, commit.targetId, commit.replyId, content);
			}
		}
	};
}
