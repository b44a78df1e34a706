/*
 * Shows the logged-in user's reply messages in a pull-to-refresh list, requesting pages through
 * MyHttpMgr with the base httpHandler; onDataLoaded merges each parsed page and onError shows
 * failures. Loading starts from onResume via checkLogin, guarded by dataRequested so only the
 * first resume after init fetches; a logged-out user gets a login prompt on the empty view
 * instead. Pages accumulate in replyItems, and the list adapter takes a copy of it in setCount.
 * Tapping a row opens a three-action dialog: open the target, reply through an edit dialog, or
 * view the sender's profile.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.ReplyMessageItem;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_GameZoom;
import com.jalvebex.miroro.myhttp.Parser_Message;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ViewHolder;
import com.jalvebex.miroro.widget.KasDownloadDialog;
import com.jalvebex.miroro.widget.KasEditBarDialog;
import com.jalvebex.miroro.widget.PullToRefreshListView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

@EFragment
public class View_Reply_Message extends View_Base implements
		AdapterView.OnItemClickListener {
	/**
	 * All pages loaded so far: the first non-empty page becomes this list, later pages are
	 * appended, and a refresh clears it before appending; loadMore reads its last element's
	 * breakpoint as the next page cursor.
	 */
	private ArrayList<ReplyMessageItem> replyItems;
	/**
	 * True between a pull-to-refresh request and its response, so onDataLoaded replaces rather
	 * than appends.
	 */
	private boolean refreshing = false;

	private View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String statInfo = KasUtil.buildJsonString(new Object[]{"_fromView", "17"});
			LoginManager.getInstance().login(false, context, statInfo);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_list, null);
		init(view);
		return view;
	}

	@Override
	public void init(View v) {
		KasLog.debug(TAG, "init() <-----");
		super.init(v);
		// Reset so the next checkLogin after a new view is created fetches again.
		dataRequested=false;
		contentView= v;
		listView = (PullToRefreshListView) v.findViewById(R.id.lv_list);
		listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.c_page_spac_v_10));
		adapter = new ReplyMessageListAdapter(context);
		listView.bindAdapter(adapter);
		listView.setEmptyView(v.findViewById(R.id.rl_empty));
		// add listeners of Pulling to refresh
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadMoreListener(loadMoreListener);
		listView.setOnItemClickListener(this);

		KasLog.debug(TAG, "init() ----->");
	}

	/**
	 * dataRequested is set before the network check, so without network the empty text stays until
	 * a refresh or a new init.
	 */
	private void loadReplies() {
		if (!dataRequested) {
			dataRequested = true;
			if (AppUtils.isNetworkAvailable()) {
				MyHttpMgr.getInstance().getReplyMessageList(httpHandler, null);
			} else {
				showEmptyText(context.getString(R.string.s_no_available_network));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkLogin();
	}

	public void checkLogin() {
		if (LoginManager.getInstance().isLoggedIn()) {
			if (!dataRequested) {
				loadReplies();
			}
		} else {
			// Logged out: show the login prompt as a 401 error, then make the empty view open
			// login; the listener is set after onError because onError installs the retry
			// listener.
			onError(401, getString(R.string.push_login));
			emptyView.setOnClickListener(loginListener);
			KasUtil.clearLoginInfo();
		}
	}

	// while user click the myreply item
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// The row's ReplyMessageItem is read from the tag getView stored under tag_position; a row
		// without it does nothing.
		final ReplyMessageItem item = (ReplyMessageItem) view.getTag(R.id.tag_position);
		if (null == item) {
			return;
		}
		
		// Each row is {action id, label string}; the dialog callback switches on the selected
		// position, so row order must match cases 0, 1 and 2.
		final Integer itemValues[][] = new Integer[3][3];
		itemValues[0][0] = 0;
		itemValues[0][1] = R.string.look_main;
		itemValues[1][0] = 1;
		itemValues[1][1] = R.string.reply_main;
		itemValues[2][0] = 2;
		itemValues[2][1] = R.string.profile_detail;
		showActionDialog(itemValues, item);
	}
	
	private void handleItemClick(final ReplyMessageItem item) {
		// Type "2" opens the message detail, "1" and "3" open a ListItem of the same type keyed by
		// targetId or extraId, and any other type opens item.url as an H5 page or, with no URL,
		// shows a toast.
		if (item.type.equals("2")) {
			Activities.openMessageDetail(context, item.targetId, item.referId);
		} else if (item.type.equals("1")) {
			ListItem lstNode = new ListItem();
			lstNode.type = "1";
			lstNode.creator = item.nickname;
			lstNode.targetKey = item.targetId;
			JSONObject json = KasUtil.buildJson(new Object[]{"_fromView", "17"});
			KasUtil.openListItem(context, lstNode, json);
		} else if (item.type.equals("3")) {
			ListItem lstNode = new ListItem();
			lstNode.type = "3";
			lstNode.creator = item.nickname;
			lstNode.targetKey = item.extraId;
			JSONObject json = KasUtil.buildJson(new Object[]{"_fromView", "17"});
			KasUtil.openListItem(context, lstNode, json);
		} else {
			if (!KasUtil.isEmpty(item.url)) {
				Navigator.openH5(context, item.url, getString(R.string.app_name));
			} else {
				Toast.makeText(context, R.string.str_getnewversion,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void showReplyDialog(final ReplyMessageItem item) {
		final KasEditBarDialog editDialog = new KasEditBarDialog(context);
		String title = getString(R.string.reply_main) + " " + item.nickname;
		editDialog.setHint(title);
		KasEditBarDialog.OnKasEditorCancelClickListener leftListener = new KasEditBarDialog.OnKasEditorCancelClickListener() {
			
			@Override
			public void onCancelClick(View v) {
				editDialog.setText("");
			}
		};
		String bLeft = getString(R.string.alert_dialog_cancel);
		editDialog.setLeftButton(leftListener, bLeft);
		
		KasEditBarDialog.OnKasEditorOkClickListener rightListener = new KasEditBarDialog.OnKasEditorOkClickListener() {
			
			@Override
			public void onOkClick(View v) {
				String content = editDialog.getText();
				// The text is sent as typed, even if empty, and the dialog closes before the
				// response arrives; success shows nothing.
				sendReply(item, content);
				editDialog.dismiss();
			}
		};
		String bRight = getString(R.string.alert_dialog_ok);
		editDialog.setRightButton(rightListener, bRight);
		editDialog.hideExtraFields();
		editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				editDialog.setText("");
			}

		});
		editDialog.show();
	}
	
	private void sendReply(final ReplyMessageItem item, String content) {
		MyHttpHandler handler = new MyHttpHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String url, JSONObject json) {
				// Responses can arrive after the view is gone; the check avoids toasts and relogin
				// on a detached screen.
				if (!isViewDestroyed()) {
					String retMsg;
					ParserRet ret = Parser_GameZoom.parseResult(json);
					retMsg = ret.message;
					// Only a non-zero code is reported: 401 goes to relogin with the server
					// message, any other code shows the server message or a generic send failure.
					if (ret.code != 0) {
						if (ret.code == 401) {
							KasUtil.relogin(context, retMsg);
						} else {
							if (KasUtil.isEmpty(retMsg)) {
								retMsg = context.getString(R.string.str_send_fail);
							}
							Toast.makeText(context, retMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}

			@Override
			public void onFailure(int errorCode, String reason) {
				if (!isViewDestroyed()) {
					Toast.makeText(context, context.getString(R.string.str_send_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		String user = item.replyId;
		String referId = item.referId;
		// The request takes referId first, then the item's replyId as the user argument.
		MyHttpMgr.getInstance().replyMessage(handler, referId, user, content);
	}
	
	private void showActionDialog(final Integer actions[][], final ReplyMessageItem item) {
		final KasDownloadDialog dialog = new KasDownloadDialog(context);
		KasDownloadDialog.DialogDownloadCallBack callBack = new KasDownloadDialog.DialogDownloadCallBack() {

			@Override
			public void onItemSelected(int pos, int action) {
				// pos is the row index from the table built in onItemClick; the dialog is
				// dismissed after any choice, including an unmatched position.
				switch (pos) {
				case 0:
					handleItemClick(item);
					break;
				case 1:
					String statInfo = KasUtil.buildJsonString(new Object[]{"_fromView", "17"});
					// Opens the reply editor only if KasUtil.checkLogin passes with this screen's
					// source info.
					if (KasUtil.checkLogin(context, statInfo)) {
						showReplyDialog(item);
					}
					break;
				case 2:
					ListItem user = new ListItem();
					user.targetKey = item.userId;
					user.type = "5";
					JSONObject json = KasUtil.buildJson(new Object[]{"_fromView", "17"});
					KasUtil.openListItem(context, user, json);
					break;
				}
				dialog.dismiss();
			}

		};
		dialog.setCallBack(callBack);
		dialog.showItems(actions, 0);
	}

	@Override
	protected void onLoadStart() {
		// A reset zeroes itemCount so the response is handled as a first page; otherwise the
		// loading indicator shows only while the list is empty.
		if (needReset) {
			itemCount = 0;
		} else {
			if (itemCount == 0) {
				showLoading();
			}
		}
	}

	@Override
	protected void onError(int error_no, String error) {
        emptyView.setOnClickListener(retryListener);
		// With nothing shown yet the error goes to the empty view; with rows present the rows stay
		// and a toast appears instead.
		if (itemCount==0)
		{
			String errorMsg_tmp=error;
			if (KasUtil.isEmpty(errorMsg_tmp)) {
				errorMsg_tmp=context.getString(R.string.s_network_busy);
				//显示没有数据
				if(error_no==-2)
					errorMsg_tmp=context.getString(R.string.str_nodata);
			}
			showEmptyText(errorMsg_tmp);
		}
		else
		{
			//重置终止加载更多
			listView.setLoadMoreState(true, true);
			String errorMsg_tmp=error;
			if (KasUtil.isEmpty(errorMsg_tmp)) {
				errorMsg_tmp=getString(R.string.s_network_busy);
			}
			Toast.makeText(context, errorMsg_tmp,Toast.LENGTH_SHORT).show();
		}
		refreshing = false;
	}

	@Override
	protected void onDataLoaded(JSONObject json) {
		if (null != json) {
			// request ok
			((Activity_System_Message) getActivity()).forwardPageResult(0, 0);
			ParserRet ret = Parser_Message.parseReplyList(json);
			if (ret.code == 0 && null != ret.data) {
				emptyView.setOnClickListener(retryListener);
				@SuppressWarnings("unchecked")
				ArrayList<ReplyMessageItem> replies = (ArrayList<ReplyMessageItem>) ret.data;
				// An empty page after rows exist ends paging with a toast; an empty first page
				// becomes error -2.
				if (null == replies || replies.size() == 0) {
					if (itemCount > 0) {
						Toast.makeText(context, R.string.str_nomoredata,
								Toast.LENGTH_SHORT).show();
						listView.setLoadMoreState(false, false);
					} else {
						onError(-2, null);
					}
				} else {
					// The first page's list is adopted directly, so replyItems is the parsed list
					// object itself.
					if (replyItems == null) {
						replyItems = replies;
					} else {
						if (refreshing) {
							replyItems.clear();
						}
						replyItems.addAll(replies);
					}

					if (replyItems != null) {
						// Example: a refresh with 20 stored and 10 returned clears first, giving
						// itemCount 10; a load-more would give 30.
						itemCount = replyItems.size();
					}
					updateList(itemCount);
					// 更新数据状态
					listView.setLoadMoreState(true, false);
				}

				// Reached for any successful parse, empty page or not; failure paths below go
				// through onError instead.
				completeRefresh();
			}
			else
			{
				// 401 clears stored login and points the empty view at login, set after onError
				// because onError installs the retry listener.
				if (ret.code == 401) {
					onError(ret.code,ret.message);
					emptyView.setOnClickListener(loginListener);
					KasUtil.clearLoginInfo();
				} else {
					onError(ret.code, ret.message);
					emptyView.setOnClickListener(retryListener);
				}
			}
		} else {
			onError(-1, null);
			emptyView.setOnClickListener(retryListener);
		}
		// Cleared on every outcome so a later load-more appends instead of replacing.
		refreshing = false;
	}

	@Override
	protected void loadMore() {
		if (AppUtils.isNetworkAvailable()) {
			// request the page after the last loaded item
			String pt = replyItems.get(replyItems.size() - 1).breakpoint;
			MyHttpMgr.getInstance().getReplyMessageList(httpHandler, pt);
		} else {
			// 重置终止加载更多
			listView.setLoadMoreState(true, true);
			Toast.makeText(context, R.string.s_no_available_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void refresh() {
		if (AppUtils.isNetworkAvailable()) {
			// Set before the request so the response replaces replyItems; without network the pull
			// indicator is closed at once.
			refreshing = true;
			MyHttpMgr.getInstance().getReplyMessageList(httpHandler, null);
		} else {
			completeRefresh();
			Toast.makeText(context, R.string.s_no_available_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void clearData() {
		if (null != replyItems) {
			replyItems.clear();
			// Nulled so the next response is adopted as a fresh list rather than appended.
			replyItems = null;
		}
	}

	private class ReplyMessageListAdapter extends View_Base_Adapter {

		/**
		 * A private copy of replyItems, replaced on each setCount, so the ListView only sees
		 * changes after that call; the count argument itself is ignored.
		 */
		private ArrayList<ReplyMessageItem> items = new ArrayList<ReplyMessageItem>();

		@Override
		public Object getItem(int position) {
			return getReplyItem(position);
		}

		public ReplyMessageListAdapter(Context c) {
			super(c);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public void setCount(int count) {
			if (null != replyItems) {
				items = new ArrayList<ReplyMessageItem>(replyItems);
			}
		}

		public ReplyMessageItem getReplyItem(final int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.reply_msg_list_item, null);
			}
			final ReplyMessageItem item = getReplyItem(position);
			// The tag is set before binding; onItemClick reads it to find the tapped reply.
			convertView.setTag(R.id.tag_position, item);
			if (position < items.size()) {
				FrescoThumbnailView imageView = (FrescoThumbnailView) ViewHolder.get(convertView,
						R.id.iv_thumb);
				TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_name);
				TextView tvContent = (TextView) ViewHolder.get(convertView, R.id.tv_content);
				TextView tvTime = (TextView) ViewHolder.get(convertView, R.id.tv_time);
				TextView tvFirstTop = (TextView)ViewHolder.get(convertView, R.id.tv_first_top);
				imageView.setTapToRetry(false);
				final String url = item.avatar;
				imageView.loadImage(url, KasUtil.getThumbnailUrl(url), R.drawable.default_user_icon);
				if (item.nickname != null && item.nickname.length() > 0) {
					tvName.setText(item.nickname);
				} else {
					tvName.setText("");
				}
				if (item.content != null && item.content.length() > 0) {
					// Content is rendered as HTML, so markup in the reply shows as formatting.
					tvContent.setText(Html.fromHtml(item.content));
				} else {
					tvContent.setText("");
				}
				// A time of 0 means no time is known and shows an empty text.
				if (item.time != 0L) {
					tvTime.setText(KasUtil.formatTime(item.time));
				} else {
					tvTime.setText("");
				}
				if (!TextUtils.isEmpty(item.topText)) {
					tvFirstTop.setVisibility(View.VISIBLE);
					tvFirstTop.setText(item.topText);
				} else {
					tvFirstTop.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}
}
