/*
 * Shows the comment list for the current game video beneath a header with the title, counts,
 * collapsible detail text, gift ticker and share button. When the view is ready, init2 resets
 * paging state, builds the adapter and binds the header once from the player helper's info.
 * onResume then asks for the first page unless a request is already pending. onDataLoaded appends
 * the replies, or replaces them while reloading, advances loadedCount and signals the list, while
 * onRequestError shows the empty view on the first page and a toast on later ones. Pull-to-refresh
 * restarts from page one, and load-more pages by the cursor of the last loaded message.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ShowEditBarEvent;
import com.jalvebex.miroro.constants.FansMessageBean;
import com.jalvebex.miroro.constants.FansMessageItem;
import com.jalvebex.miroro.constants.GamePlayerInfo;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.ShareInfo;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Room;
import com.jalvebex.miroro.player.PlayerViewHelper;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.ui.View_Base;
import com.jalvebex.miroro.ui.View_Base_Adapter;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.constants.NoDoubleClickListener;
import com.jalvebex.miroro.utils.ViewHolder;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import com.jalvebex.miroro.widget.PullToRefreshListView;
import com.jalvebex.miroro.widget.autotext.AutoTextLayout;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class View_Game_Comment extends View_Base {
	/**
	 * Taken from the hosting VideoPlayer activity; its player info supplies the commentId for
	 * requests, the videoId and the counts shown in the header.
	 */
	private PlayerViewHelper playerHelper;
	@ViewById
	PullToRefreshListView listView;
	@FragmentArg
	public String videoId;
	View rootView = null;
	private ArrayList<FansMessageBean> messages;
	private TextView titleView, commentNumView, watchNumView, giftNumView, detailView;
	private LinearLayout giftLineBar;
	private AutoTextLayout autoText;
	public Context context;
	/**
	 * Ensures the header is inflated and added to the list at most once per init2 call, which
	 * resets it.
	 */
	private boolean headerAdded = false;
	/**
	 * While true, the next successful response replaces messages instead of appending to them;
	 * every response handler clears it afterwards.
	 */
	private boolean reloading = false;
	/**
	 * True when the next tap should expand the detail text; bindHeader starts it true with the
	 * text clipped to two lines.
	 */
	private boolean detailExpanded = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = activity;
		BusProvider.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the same view is later handed to init2 by onAfterViews.
		rootView = inflater.inflate(R.layout.view_game_banrrage_page, null);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only set on API 14 and later, so it may still be null here.
		if (autoText != null) {
			autoText.release();
		}
	}

	@Override
	protected void init2(View viewBase) {
		KasLog.debug("View_Game_Comment", "init() <-----");
		// Requires the host activity to be a VideoPlayer, otherwise this cast throws.
		playerHelper = ((VideoPlayer) activity).getPlayerViewHelper();
		requesting = false;
		headerAdded = false;
		refreshListView = listView;
		// Set so the first response replaces any messages left from an earlier view.
		reloading = true;
		if (messages != null) {
			messages.clear();
		}
		loadedCount = 0;
		baseView = viewBase;

		adapter = new Game_Comment_Adapter(activity);
		// The header and its empty/loading views are bound before the adapter and listeners are
		// installed on the list.
		bindHeader(playerHelper.getPlayerInfo());
		refreshListView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(refreshListener);
		refreshListView.setOnLoadMoreListener(loadMoreListener);
		KasLog.debug("View_Game_Comment", "init() ----->");
	}

	private void bindHeader(GamePlayerInfo room) {
		if (room != null) {
			// Locks the fragment so checking and setting headerAdded and building the header
			// happen as one step.
			synchronized (this) {
				if (!headerAdded) {
					headerAdded = true;
					RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(activity).inflate(
							R.layout.videoplayer_game_comment_header, null);
					bindEmptyViews(headerView);
					titleView = (TextView) headerView.findViewById(R.id.tvVideoInfoTitle);
					commentNumView = (TextView) headerView.findViewById(R.id.tvVideoInfoCommentNum);
					watchNumView = (TextView) headerView.findViewById(R.id.tvVideoInfoWatchNum);
					giftNumView = (TextView) headerView.findViewById(R.id.tvVideoInfoGiftNum);
					detailView = (TextView) headerView.findViewById(R.id.tv_detail);
					giftLineBar = (LinearLayout) headerView.findViewById(R.id.gift_line_bar);
					if (TextUtils.isEmpty(room.detail)) {
						detailView.setVisibility(View.GONE);
					} else {
						detailView.setMaxLines(2);
						detailExpanded = true;
						detailView.setEllipsize(TextUtils.TruncateAt.END);
						// tapping the detail text toggles between two lines and full text
						detailView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (detailExpanded) {
									detailView.setMaxLines(Integer.MAX_VALUE);
								} else {
									detailView.setMaxLines(2);
								}
								detailExpanded = !detailExpanded;
							}
						});
						detailView.setVisibility(View.VISIBLE);
						detailView.setText(room.detail);
					}
					// The gift ticker is used only from API 14; below that autoText stays null and
					// setGiftNum skips updating it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						autoText = (AutoTextLayout) headerView.findViewById(R.id.autotext);
						// The gift bar is visible only while the ticker is showing text.
						autoText.setListener(new AutoTextLayout.Listener() {
							@Override
							public void onShow() {
								giftLineBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onHide() {
								giftLineBar.setVisibility(View.GONE);
							}
						});
					}
					TextView shareButton = (TextView) headerView.findViewById(R.id.share_button);
					if (room.share != null && !KasUtil.isEmpty(room.share.url)) {
						shareButton.setVisibility(View.VISIBLE);
						// The room is stored on the button, so the click handler reads it back
						// from the view rather than capturing it.
						shareButton.setTag(room);
						shareButton.setOnClickListener(new NoDoubleClickListener() {
							@Override
							public void onNoDoubleClick(View v) {
								Object tag = v.getTag();
								if (tag != null && (tag instanceof GamePlayerInfo)) {
									share((GamePlayerInfo) tag);
								}

							}
						});
					} else {
						shareButton.setVisibility(View.GONE);
					}
					refreshListView.addHeaderView(headerView);
				}
				// These fields are refreshed on every call, including calls after the header
				// already exists.
				titleView.setText(room.title);
				setCommentNum(room.commentCount);
				watchNumView.setText(KasUtil.formatCount(room.watchCount));
				setGiftNum(room.giftCount);
			}
		}

	}

	private void bindEmptyViews(View mBaseView) {
		emptyView = mBaseView.findViewById(R.id.rl_empty);
		emptyImage = (ImageView) mBaseView.findViewById(R.id.iv_empty);
		emptyImage.setOnClickListener(emptyClickListener);
		emptyText = (TextView) mBaseView.findViewById(R.id.tv_empty);
		loadingView = (MyLoadingImageView) mBaseView.findViewById(R.id.iv_loading);
	}

	/**
	 * Assumes bindHeader has already created giftNumView; then asks the ticker to update for the
	 * current video.
	 */
	public void setGiftNum(String giftNum) {
		giftNumView.setText(KasUtil.formatCount(giftNum));
		if (autoText != null) {
			autoText.update(playerHelper.getPlayerInfo().videoId);
		}
	}

	@Override
	protected void resetPageIndex() {
		// Paging is restarted only while a refresh is in progress.
		if (refreshing) {
			loadedCount = 0;
		}
	}

	@AfterViews
	void onAfterViews() {
		// Runs init2 only once the app is initialised and the activity is still alive.
		if (MiroRoTVApp.mbInited && activity != null && !((Activity) activity).isFinishing()) {
			init2(rootView);
		}
	}

	public void requestComments() {
		requesting = true;
		if (KasUtil.isNetworkAvailable()) {
			// A null cursor asks for the first page of comments.
			MyHttpMgr.getInstance().getGameComments(requestTag, playerHelper.getPlayerInfo().commentId, null);
		} else {
			showMessage(activity.getString(R.string.s_no_available_network));
		}
	}

	private void setVideoId(String vid) {
		this.videoId = vid;
		// Avoids a second request while one started here is still pending.
		if (!requesting) {
			requestComments();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (playerHelper != null && playerHelper.getPlayerInfo() != null) {
			setVideoId(playerHelper.getPlayerInfo().videoId);
		}
	}

	@Override
	protected void onRequestError(int status, String raw) {
		// loadedCount of zero means nothing is shown yet, so the empty view carries the message.
		// With no message, status -2 (used by onDataLoaded for an empty first page) gives
		// str_nodata and any other status gives s_network_busy.
		if (loadedCount == 0) {
			if (KasUtil.isEmpty(raw)) {
				raw = activity.getString(R.string.s_network_busy);
				if (status == -2) {
					raw = activity.getString(R.string.str_nodata);
				}
			}
			emptyView.setVisibility(View.VISIBLE);
			showMessage(raw);
		} else {
			refreshListView.onLoadComplete(true, true);
			if (KasUtil.isEmpty(raw)) {
				raw = activity.getString(R.string.s_network_busy);
			}
			Toast.makeText(activity, raw, Toast.LENGTH_SHORT).show();
		}
		reloading = false;
	}

	@Override
	protected void onDataLoaded(JSONObject jObj) {
		if (jObj != null) {
			emptyView.setVisibility(View.GONE);
			ParserRet rt = Parser_Room.parseFansMessages(jObj);
			if (rt.code == 0 && rt.data != null) {
				ArrayList<FansMessageItem> messageList = (ArrayList<FansMessageItem>) rt.data;
				// Only the replies of the first returned item are used; an empty reply list means
				// there are no further comments.
				if (messageList == null || messageList.get(0).replies.size() == 0) {
					if (loadedCount > 0) {
						Toast.makeText(activity, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
						refreshListView.onLoadComplete(false, false);
					} else {
						// 没有数据也显示出来没有数据的界面
						onRequestError(-2, null);
					}

					finishLoading();
				} else {
					if (messages == null) {
						// The first successful response adopts the parsed reply list itself as
						// messages.
						messages = messageList.get(0).replies;
					} else {
						// Set by init2 or refreshData, so a fresh load drops the old rows before
						// appending.
						if (reloading) {
							messages.clear();
						}
						messages.addAll(messageList.get(0).replies);
					}
					if (messageList.get(0).mainMessage != null) {
						setCommentNum(messageList.get(0).mainMessage.commentCount);
					}
					if (messages != null) {
						// Example: with 20 comments already loaded and 15 new replies, loadedCount
						// becomes 35 and is passed to setPageCount.
						loadedCount += messageList.get(0).replies.size();
					}
					setPageCount(loadedCount);
					refreshListView.onLoadComplete(true, false);
					finishLoading();
				}
			} else {
				onRequestError(rt.code, rt.message);
			}

		} else {
			onRequestError(-1, null);
		}
		reloading = false;
	}

	@Override
	protected void loadMore() {
		if (KasUtil.isNetworkAvailable()) {
			// Needs at least one loaded message; the last message's cursor requests the replies
			// that come before it.
			if (messages.size() - 1 >= 0) {
				String beforeId = messages.get(messages.size() - 1).cursor;
				MyHttpMgr.getInstance().getGameComments(requestTag, playerHelper.getPlayerInfo().commentId, beforeId);
			}
		} else {
			refreshListView.onLoadComplete(true, true);
			Toast.makeText(activity, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the count back into the shared player info as well; commentNumView may still be null
	 * before the header is bound.
	 */
	public void setCommentNum(String commentNum) {
		if (playerHelper != null && playerHelper.getPlayerInfo() != null) {
			playerHelper.getPlayerInfo().commentCount = commentNum;
		}
		if (commentNumView != null) {
			commentNumView.setText(commentNum);
		}
	}

	public void refresh() {
		refreshData();
	}

	@Override
	protected void refreshData() {
		// Clears the list and page count, then asks for the first page again; reloading is set
		// only when the request is really sent.
		refreshing = true;
		loadedCount = 0;
		if (messages != null) {
			messages.clear();
		}
		if (KasUtil.isNetworkAvailable()) {
			reloading = true;
			MyHttpMgr.getInstance().getGameComments(requestTag, playerHelper.getPlayerInfo().commentId, null);
		} else {
			finishLoading();
			Toast.makeText(activity, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	private class Game_Comment_Adapter extends View_Base_Adapter implements View.OnClickListener {
		/**
		 * Snapshot of messages that getCount and getView read; it changes only when updateItems
		 * copies messages again.
		 */
		private ArrayList<FansMessageBean> items = new ArrayList<FansMessageBean>();

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		private View.OnClickListener tagClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag(R.id.tag_node);
				if (tag != null && tag instanceof FansMessageBean) {
					FansMessageBean message = (FansMessageBean) tag;
					KasUtil.openUserPage(context, null, null, message.userId, null, false);
				}
			}
		};

		public Game_Comment_Adapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public void updateItems(int color) {
			if (messages != null) {
				items = new ArrayList<FansMessageBean>(messages);
			}
		}

		public FansMessageBean getMessage(int position) {

			return items.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.game_comment_item, null);
			}

			// Guards positions beyond the snapshot, returning the recycled or new row without
			// binding data.
			if (position < items.size()) {
				FrescoThumbnailView uIcon = ViewHolder.get(itemView, R.id.iv_thumb);
				uIcon.setAnimated(false);
				TextView uName = ViewHolder.get(itemView, R.id.tv_top);
				TextView sContent = ViewHolder.get(itemView, R.id.tv_bottom);
				TextView sTime = ViewHolder.get(itemView, R.id.tv_time);

				FansMessageBean item = getMessage(position);

				uIcon.setPlaceholderColor(context.getResources().getColor(R.color.kas_white));
				String imgUrl = item.avatar;
				uIcon.loadImage(imgUrl, KasUtil.getThumbnailUrl(imgUrl), R.drawable.default_user_icon);
				// The avatar and name carry the message under tag_node, so tapping either opens
				// that user's page.
				uIcon.setTag(R.id.tag_node, item);
				uIcon.setOnClickListener(tagClickListener);

				Drawable drawable = null;
				// 设置性别
				if (item.gender != null && item.gender.equals("female")) {
					drawable = context.getResources().getDrawable(R.drawable.user_female_small);
				} else {
					drawable = context.getResources().getDrawable(R.drawable.user_man_small);
				}
				uName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				if (item.nickname != null && item.nickname.length() > 0) {
					uName.setText(item.nickname);
				} else {
					uName.setText("");
				}
				uName.setTag(R.id.tag_node, item);
				uName.setOnClickListener(tagClickListener);

				if (item.content != null && item.content.length() > 0) {
					sContent.setText(item.content);
				} else {
					sContent.setText("");
				}

				// A time of zero leaves the time field blank.
				if (item.time != 0) {
					sTime.setText(KasUtil.formatTime(item.time));
				} else {
					sTime.setText("");
				}
				itemView.setOnClickListener(this);
				// tag_position holds the message object, which onClick reads back to fill the
				// reply event.
				itemView.setTag(R.id.tag_position, item);
			}
			return itemView;
		}

		@Override
		public void onClick(View v) {

			// Posts the tapped message's id and nickname on the bus as a ShowEditBarEvent.
			FansMessageBean item = (FansMessageBean) v.getTag(R.id.tag_position);
			ShowEditBarEvent event = new ShowEditBarEvent();
			event.replyId = item.messageId;
			event.replyName = item.nickname;
			BusProvider.post(event);
		}
	}

	private void share(GamePlayerInfo anchorInfo) {
		if (anchorInfo != null && anchorInfo.share != null && !KasUtil.isEmpty(anchorInfo.share.url)) {
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.thumbnail = anchorInfo.thumbnail;
			// The share title is share_video_title formatted with the author, and the content is
			// the video title.
			shareInfo.title = String.format(activity.getString(R.string.share_video_title), anchorInfo.author);
			shareInfo.content = anchorInfo.title;
			shareInfo.type = "3";
			shareInfo.targetId = videoId;
			KasUtil.share(activity, anchorInfo.share, shareInfo);
		}
	}
}
