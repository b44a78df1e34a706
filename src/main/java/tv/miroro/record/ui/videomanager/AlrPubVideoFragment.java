/*
 * Shows the account's videos in one list with two sections: unpublished videos, fetched in a
 * single request, followed by published videos, fetched page by page with a cursor. refreshData
 * starts both requests. The two ApiCallback fields copy results into the shared lists, tell the
 * adapter what changed, and report loaded or empty state to the hosting activity through
 * VideoManagerCallback. Scrolling to the end asks for the next published page. Pull-to-refresh,
 * becoming visible and an OK result from the edit screen each restart from the first page. The
 * adapter maps positions onto unpublished rows, then published rows, then an optional loading row,
 * supplies sticky section headers, and offers per-row menus to edit or delete.
 */
package tv.miroro.record.ui.videomanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.customview.dialog.AlertDialogBuilder;
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider.DividerBuilder;
import tv.miroro.record.datastruct.LocalVideoInfo;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.VideoUploadActivity;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.NetworkUtils;
import tv.miroro.record.utils.ToastUtils;
import com.jalvebex.miroro.widget.adapterview.refreshheader.CustomRefreshHeader;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class AlrPubVideoFragment extends Fragment
{
	private ArrayList<LocalVideoInfo> allVideos = null;
	/**
	 * Rows 0 to size-1 of the adapter; the published list follows, so published row i sits at
	 * position reviewingVideos.size() + i.
	 */
	private ArrayList<LocalVideoInfo> reviewingVideos = null;
	private ArrayList<LocalVideoInfo> publishedVideos = null;
	private RecyclerView recyclerView = null;
	private VideoListAdapter adapter = null;
	/**
	 * Blocks further scroll-triggered page requests until publishedCallback resets it on success
	 * or failure.
	 */
	private boolean loadingMore = false;
	/**
	 * Server-side count of published videos, read from the first published item; it decides
	 * whether a loading row is shown and whether another page may be requested.
	 */
	private int totalCount = 0;
	/**
	 * Set by refreshData so publishedCallback replaces the published rows instead of appending
	 * them and closes the pull-to-refresh header; only publishedCallback clears it.
	 */
	private boolean refreshing = false;
	/**
	 * Breakpoint of the last published item loaded, passed to the next page request.
	 */
	private String lastCursor = null;
	protected  PtrClassicFrameLayout refreshLayout;
	private StickyRecyclerHeadersDecoration stickyDecoration;
	/**
	 * Header id for the unpublished section; all other rows get TYPE_LOADING as their header id,
	 * so the sticky decoration draws a new header where the id changes.
	 */
	private final int TYPE_HEADER = 1;
	/**
	 * View types returned by getItemViewType and switched on in onCreateViewHolder.
	 */
	public final int TYPE_PUBLISHED = 0;
	public final int TYPE_REVIEWING = 1;
	public final int TYPE_LOADING = 2;
	public final String TAG = "AlrPubVideoFragment";
	/**
	 * Replaces the whole unpublished list with the server result.
	 */
	private ApiCallback<ArrayList<LocalVideoInfo>> reviewingCallback =  new ApiCallback<ArrayList<LocalVideoInfo>>()
	{


		@Override
		public void onSuccess(ArrayList<LocalVideoInfo> reviewings)
		{
			// getActivity() is null once the fragment is detached, and the lists are nulled in
			// onDetach, so results arriving then are only logged.
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing())
			{
				reviewingVideos.clear();
				if (null != reviewings)
				{
					reviewingVideos.addAll(reviewings);
					// The adapter is notified only when a list came back; a null result leaves the
					// list cleared.
					adapter.notifyDataSetChanged();
				}
				updateEmptyView();
			}
			else
			{
				LogUtils.error(TAG, "getVideoListHandler isFinishing");
			}
		}

		// A failure leaves the current unpublished rows and the refresh state as they were.
		@Override
		public void onFailure(int code, String msgError)
		{

		}
	};

	/**
	 * Handles both the first page, after refreshData, and every later page requested by loadMore.
	 */
	private ApiCallback<ArrayList<LocalVideoInfo>> publishedCallback = new ApiCallback<ArrayList<LocalVideoInfo>>()
	{

		@Override
		public void onSuccess(ArrayList<LocalVideoInfo> published)
		{
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing())
			{
				if (refreshing)
				{
					// On refresh the first page replaces the old rows, so originSize becomes 0 and
					// the whole list is rebuilt below.
					publishedVideos.clear();
				}
				final int originSize = publishedVideos.size();
				if (null != published)
				{
					publishedVideos.addAll(published);
				}

				// When rows were appended to a list that already had rows, only the new range is
				// announced. Inserted rows start after all reviewing rows and the old published
				// rows: with 3 reviewing, 20 old and 20 new, the range starts at 23 with a count
				// of 20. The loading row stood at 23: it moves down while more remain, and goes
				// with the last page. Every other case rebuilds the whole list.
				if (originSize > 0 && originSize < publishedVideos.size())
				{
					// totalCount here still holds the value from the earlier page, since it is
					// updated only further down.
					if (publishedVideos.size() >= totalCount)
					{
						adapter.notifyItemRemoved(reviewingVideos.size() + originSize);
					}
					adapter.notifyItemRangeInserted(reviewingVideos.size() + originSize, publishedVideos.size() - originSize);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
				if (publishedVideos.size() > 0)
				{
					// The total is read from item 0, and the cursor from the last item, which came with
					// the page just appended.
					totalCount = publishedVideos.get(0).total;
				    lastCursor = publishedVideos.get(publishedVideos.size() - 1).breakpoint;

				}

				// Lets the scroll listener request the next page again.
				loadingMore = false;
				if (refreshing)
				{
					finishRefresh();
					refreshing = false;
				}
				updateEmptyView();
			}
			else
			{
				LogUtils.error(TAG, "getVideoListHandler isFinishing");
			}
		}

		// Resets the same flags as a success so a later scroll or pull can retry; unlike onSuccess
		// it does not check the activity.
		@Override
		public void onFailure(int code, String msgError)
		{
			loadingMore = false;
			if (refreshing)
			{
				finishRefresh();
				refreshing = false;
			}
			updateEmptyView();
			ToastUtils.show(msgError);
		}
	};

	public AlrPubVideoFragment()
	{
	}

	public static AlrPubVideoFragment newInstance()
	{
		return new AlrPubVideoFragment();
	}

	/**
	 * The lists are created here, before any view exists, because the callbacks and the adapter
	 * read them directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		allVideos = new ArrayList<LocalVideoInfo>();
		publishedVideos = new ArrayList<LocalVideoInfo>();
		reviewingVideos = new ArrayList<LocalVideoInfo>();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return LayoutInflater.from(getActivity()).inflate(R.layout.csrec_alr_no_publish_video_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (RecyclerView) view.findViewById(R.id.csrec_video_info_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		adapter = new VideoListAdapter();
		recyclerView.setAdapter(adapter);

		// The adapter also implements StickyRecyclerHeadersAdapter, which supplies header ids and
		// header views; updateEmptyView invalidates this decoration's headers after data changes.
		stickyDecoration = new StickyRecyclerHeadersDecoration(adapter);
		recyclerView.addItemDecoration(stickyDecoration);
		final int paddingLefAndRight = getResources().getDimensionPixelOffset(R.dimen.csrec_w_2);

		recyclerView.addItemDecoration(new DividerBuilder(getActivity())
				.colorResId(R.color.csrec_division_bg_title).sizeResId(R.dimen.csrec_divider_height).build());
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				switch (newState)
				{
					// The item count includes the loading row, so decrementing it gives the index
					// of the last row. With 3 unpublished, 20 published and a total of 50, the
					// count is 24 and a page is requested once position 23 is visible.
					case RecyclerView.SCROLL_STATE_IDLE:
						// load the next page once the last item is visible
						LinearLayoutManager manager = (LinearLayoutManager) AlrPubVideoFragment.this.recyclerView
								.getLayoutManager();
						int visibleItemCount = manager.getItemCount();
						int lastVisibleItem = manager.findLastVisibleItemPosition();
						LogUtils.debug(TAG, " last visible item coming " + lastVisibleItem + " totale count == " + visibleItemCount);
						if (!loadingMore && lastVisibleItem >= (--visibleItemCount) && publishedVideos.size() < totalCount)
						{
							LogUtils.debug(TAG, " last visible item coming ");
							// The cursor comes from the last published item, so no page is
							// requested before the first page has arrived.
							if (publishedVideos.size() > 0)
							{
								loadMore(lastCursor);
								// The flag stays set until publishedCallback runs, so idle scroll
								// events in between do not request the same page twice.
								loadingMore = true;
							}
						}
						break;
				}
			}
		});
		// Needs getView(), so it must run after the view exists.
		initRefreshLayout();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Callbacks already passed to ApiClient still refer to their objects; the activity check in
	 * each onSuccess keeps them from touching the nulled lists.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		allVideos = null;
		reviewingVideos = null;
		publishedVideos = null;
		recyclerView = null;
		adapter = null;
		lastCursor = null;
		refreshLayout = null;
		reviewingCallback = null;
		publishedCallback =  null;
	}

	protected void initRefreshLayout()
	{

		refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.csrec_refresh_layout);

			// A pull is allowed only when the list content is at its top.
			refreshLayout.setPtrHandler(new PtrHandler(){

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

					return PtrDefaultHandler.checkContentCanBePulledDown(frame,content,header);
				}

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// Closes the header after 5000 ms even when no callback has done so, for
					// example when a request never returns.
					frame.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishRefresh();
						}
					}, 5000);
					refreshData();
				}
			});

		// Keys the header's last-updated time to this fragment.
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setResistance(1.0f);
		// The header must be pulled to 1.2 times its height to start a refresh; with
		// pull-to-refresh off, the refresh starts on release rather than when that point is
		// crossed.
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		// Both durations are in milliseconds.
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setPullToRefresh(false);
		// Keeps the header on screen while the refresh runs.
		refreshLayout.setKeepHeaderWhenRefresh(true);

		// header
		final CustomRefreshHeader header = new CustomRefreshHeader(getActivity());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		// Registering the header as a UI handler lets it follow pull and refresh states;
		// setHeaderView puts it on screen.
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setHeaderView(header);




		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {

			}
		}, 150);


	}

	/**
	 * listener is set only when the activity implements VideoManagerCallback; otherwise it stays
	 * null and every loading or empty report is skipped.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof VideoManagerCallback)
		{
			listener = (VideoManagerCallback) activity;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			// Request code 1 is the one used when the edit screen is opened from the row menu, so
			// a saved edit reloads both sections.
			if (requestCode == 1)
			{
				refreshData();
				if (null != listener)
				{
					listener.showLoading();
				}
			}
		}
	}

	/**
	 * Starts two independent requests: up to 90 unpublished videos and the first 20 published
	 * ones, both with a null cursor. Only publishedCallback clears refreshing.
	 */
	public void refreshData()
	{
		refreshing = true;
		ApiClient.getInstance().getVideoList(LocalVideoInfo.STATUS_UNPUBLISHED, 90, null, reviewingCallback);
		ApiClient.getInstance().getVideoList(LocalVideoInfo.STATUS_PUBLISHED, 20, null, publishedCallback);
	}

	/**
	 * refreshLayout may already be null when the delayed runnable from initRefreshLayout fires
	 * after onDetach.
	 */
	protected void finishRefresh()
	{
		if (null != refreshLayout)
		{
			refreshLayout.refreshComplete();
		}
	}

	/**
	 * Uses the same page size of 20 as the first page; the parameter shadows the field of the same
	 * name.
	 */
	private void loadMore(String lastCursor)
	{
		ApiClient.getInstance().getVideoList(LocalVideoInfo.STATUS_PUBLISHED, 20, lastCursor, publishedCallback);
	}

	private VideoManagerCallback listener;

	/**
	 * Each time the page becomes visible to the user both sections are reloaded and the activity
	 * is asked to show its loading state.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			refreshData();
			if (null != listener)
			{
				listener.showLoading();
			}
		}
	}
	/**
	 * Headers are cached by the decoration, so invalidating them makes titles and counts rebind.
	 * The item count includes the loading row, so with no unpublished and no published videos it
	 * is 0 and showEmpty is called.
	 */
	private void updateEmptyView()
	{
		if(stickyDecoration!=null){
			stickyDecoration.invalidateHeaders();
		}

		if (null != listener)
		{
			if (null != adapter && adapter.getItemCount() > 0)
			{
				listener.hideLoading();
			}
			else
			{
				listener.showEmpty();
			}
		}
	}

	/**
	 * The instanceof test fails only for null. A null video or any status other than unpublished
	 * gets the three-item menu, whose first item opens the edit screen; unpublished videos get
	 * only delete.
	 */
	private void showItemMenu(Context context, final LocalVideoInfo video)
	{
		if (!(video instanceof LocalVideoInfo) || video.status != LocalVideoInfo.STATUS_UNPUBLISHED)
		{
			AlertDialog.Builder builder = AlertDialogBuilder.create(context).setItems(R.array.csrec_arr_video_more_three_items, new DialogInterface
					.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case 0:
							Intent intent = new Intent(getActivity(), VideoUploadActivity.class);
							intent.putExtra("mode", VideoUploadActivity.MODE_FROM_RECORD);
							intent.putExtra("videoInfo", video);
							// Category extras are added only when categoryId is 0 or more.
							if (video.categoryId >= 0)
							{
								intent.putExtra("categoryId", String.valueOf(video.categoryId));
								intent.putExtra("categoryName", video.categoryName);
							}
							// Request code 1 makes onActivityResult reload the lists on an OK
							// result.
							startActivityForResult(intent, 1);
							break;
						case 1:
							ApiClient.getInstance().deleteVideo(String.valueOf(video.id), new ApiCallback<JSONObject>()
							{
								@Override
								public void onSuccess(JSONObject result)
								{
									ToastUtils.show(getString(R.string.csrec_delete_video_success));
									// remove matches through equals. totalCount is lowered only
									// for a published video, so the loading row and the published
									// header count stay in line with the shortened list.
									if (publishedVideos.remove(video))
									{
										totalCount -= 1;
										adapter.notifyDataSetChanged();
									}
									else if (reviewingVideos.remove(video))
									{
										adapter.notifyDataSetChanged();
									}

								}

								@Override
								public void onFailure(int code, String msgError)
								{
									if (!TextUtils.isEmpty(msgError))
									{
										ToastUtils.show(msgError);
									}
								}
							});
							break;
						default:
							break;
					}
				}
			});
			builder.show();
		}
		else
		{
			// Item 0 of this menu is delete, handled as in the three-item menu.
			AlertDialog.Builder builder = AlertDialogBuilder.create(context).setItems(R.array.csrec_arr_video_more_two_items, new DialogInterface
					.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case 0:
							ApiClient.getInstance().deleteVideo(String.valueOf(video.id), new ApiCallback<JSONObject>()
							{
								@Override
								public void onSuccess(JSONObject result)
								{
									ToastUtils.show(getString(R.string.csrec_delete_video_success));
									if (publishedVideos.remove(video))
									{
										totalCount -= 1;
										adapter.notifyDataSetChanged();
									}
									else if (reviewingVideos.remove(video))
									{
										adapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onFailure(int code, String msgError)
								{
									if (!TextUtils.isEmpty(msgError))
									{
										ToastUtils.show(msgError);
									}
								}
							});
							break;
						default:
							break;
					}
				}
			});
			builder.show();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView
			.ViewHolder>
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Both video types inflate the same layout; they differ in holder class and in how the
			// row is bound.
			if (viewType == TYPE_PUBLISHED)
			{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_already_publish_video_item,
						parent, false);
				return new VideoHolder(view);
			}else if (viewType ==  TYPE_REVIEWING)
			{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_already_publish_video_item,
						parent, false);

				return new VerifyVideoHolder(view);
			}
			else
			{
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.csrec_loading_more_layout, parent, false);
				return new LoadingHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
		{
			if (holder instanceof VideoHolder)
			{
				 // Published rows follow the unpublished ones: with 3 unpublished, position 5 maps
				 // to published index 2.
				 final LocalVideoInfo video = publishedVideos.get(position - reviewingVideos.size());
				 VideoHolder viewHolder = (VideoHolder) holder;
				// Shows the gift and comment counts and hides the tips line when the row's layout
				// has them hidden.
				if (viewHolder.giftCommentLayout.getVisibility() == View.GONE)
				{
					viewHolder.giftCommentLayout.setVisibility(View.VISIBLE);
					viewHolder.tipsText.setVisibility(View.GONE);
				}
				viewHolder.delayTimeText.setText(ToastUtils.formatTime(video.time));
				viewHolder.verifyStatus.setVisibility(View.GONE);
				viewHolder.titleText.setText(video.title);
				viewHolder.descText.setText(video.description);
				viewHolder.giftCountText.setText(ToastUtils.formatCount(String.valueOf(video.giftCount)));
				viewHolder.playCountText.setText(ToastUtils.formatCount(String.valueOf(video.playCount)));
				viewHolder.commentCountText.setText(ToastUtils.formatCount(String.valueOf(video.commentCount)));
				viewHolder.thumbnail.loadImage(video.coverUrl, 0, 250, 250);
				// The row click listener set in VideoHolder reads the video back from this tag.
				viewHolder.itemView.setTag(video);
				viewHolder.moreButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showItemMenu(getActivity(), video);
					}
				});
			}
			else if(holder instanceof VerifyVideoHolder) {

				VerifyVideoHolder viewHolder = (VerifyVideoHolder) holder;
				// Unpublished rows come first, so the position is their index directly.
				final LocalVideoInfo video = reviewingVideos.get(position);
				viewHolder.titleText.setText(video.title);
				viewHolder.thumbnail.loadImage(video.coverUrl, 0, 250, 250);

				viewHolder.giftCommentLayout.setVisibility(View.GONE);
				viewHolder.delayTimeText.setText(ToastUtils.formatTime(video.time));

				// Unpublished and returned videos get the failure style: red tips text with an
				// icon, the server's fail reason or a default tip, and a status label. Any other
				// status is shown as under review.
				if (video.status == LocalVideoInfo.STATUS_UNPUBLISHED || video.status == LocalVideoInfo.STATUS_RETURNED)
				{
					viewHolder.titleText.setText(video.title);
					viewHolder.giftCommentLayout.setVisibility(View.GONE);
					viewHolder.tipsText.setVisibility(View.VISIBLE);
					Resources res = getResources();
					Drawable drawableLeft = res.getDrawable(R.drawable.csrec_upload_failed_icon);
					drawableLeft.setBounds(0, 0, res.getDimensionPixelSize(R.dimen.csrec_upload_status_icon_w_h),
							res.getDimensionPixelSize(R.dimen.csrec_upload_status_icon_w_h));
					viewHolder.tipsText.setCompoundDrawables(drawableLeft, null, null, null);
					viewHolder.tipsText.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen
							.csrec_upload_status_icon_padding));
					if (TextUtils.isEmpty(video.failReason))
					{
						viewHolder.tipsText.setText(getString(R.string.csrec_record_verify_failed_tip));
					}
					else
					{
						viewHolder.tipsText.setText(video.failReason);
					}

					viewHolder.verifyStatus.setBackgroundResource(R.drawable.csrec_record_verify_failed);
					viewHolder.descText.setText(video.description);
					viewHolder.tipsText.setTextColor(Color.parseColor("#ff5959"));
					// Returned and plainly unpublished videos differ only in the status label
					// text.
					if (video.status == LocalVideoInfo.STATUS_RETURNED)
					{
						viewHolder.verifyStatus.setText(getString(R.string.csrec_record_give_back));
					}
					else
					{
						viewHolder.verifyStatus.setText(getString(R.string.csrec_record_verify_failed));
					}

				}
				else
				{
					viewHolder.giftCommentLayout.setVisibility(View.GONE);
					viewHolder.verifyStatus.setBackgroundResource(R.drawable.csrec_record_verify_ing);
					viewHolder.descText.setText(video.description);
					viewHolder.verifyStatus.setText(getString(R.string.csrec_record_verify_ing));
					viewHolder.tipsText.setVisibility(View.GONE);
				}

				viewHolder.moreButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showItemMenu(getActivity(), video);
					}
				});

				// Tapping an unpublished row asks for confirmation before deleting it.
				final long videoId = video.id;
				viewHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(
								getString(R.string.csrec_cancel), getString(R.string.csrec_confirm),
								getString(R.string.csrec_delete_video_dlg_tip));
						dialog.setButtonListener(new MiroRoDialog.ButtonListener()
						{
							@Override
							public void onNegative()
							{
								dialog.dismissAllowingStateLoss();
							}

							@Override
							public void onPositive()
							{
								// Without a network no request is made; the user is told and the
								// dialog closes.
								if (NetworkUtils.isNetworkAvailable())
								{
									ApiClient.getInstance().deleteVideo(String.valueOf(videoId), new ApiCallback<JSONObject>()
									{
										@Override
										public void onSuccess(JSONObject result)
										{
											// Removes the row at the position captured when this
											// row was bound.
											if (null != reviewingVideos && reviewingVideos.size() > 0)
											{
												reviewingVideos.remove(position);
											}
											ToastUtils.show(getString(R.string.csrec_delete_video_success));
											adapter.notifyDataSetChanged();
											dialog.dismissAllowingStateLoss();
										}

										@Override
										public void onFailure(int code, String msgError)
										{
											dialog.dismissAllowingStateLoss();
										}
									});
								}
								else
								{
									ToastUtils.show(getString(R.string.csrec_s_no_available_network));
									dialog.dismissAllowingStateLoss();
								}
							}
						});
						FragmentManager fragmentManager = getFragmentManager();
						dialog.show(fragmentManager, "");
					}
				});

			}else if(holder instanceof LoadingHolder){
				// loading footer
			}
		}

		/**
		 * With 3 unpublished and 20 published: positions 0-2 are unpublished, 3-22 published, and
		 * 23 the loading row.
		 */
		@Override
		public int getItemViewType(int position)
		{
			int viewType;
			if (position < reviewingVideos.size())
			{
				viewType = TYPE_REVIEWING;
			}else if(position == reviewingVideos.size() + publishedVideos.size()){
				viewType = TYPE_LOADING;
			}
			else
			{
				viewType = TYPE_PUBLISHED;
			}
			return viewType;
		}

		@Override
		public int getItemCount()
		{
			// one extra row for the loading footer while more published videos remain
			return publishedVideos.size() > 0 && publishedVideos.size() < totalCount ? publishedVideos.size() + reviewingVideos.size() + 1 : publishedVideos.size() + reviewingVideos.size();
		}

		/**
		 * Paint for a divider in the shared divider colour and thickness.
		 */
		public Paint getDividerPaint(int position, RecyclerView recyclerView) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.csrec_division_bg_title));
			paint.setStrokeWidth(getResources().getDimension(R.dimen.csrec_divider_height));
			return  paint;
		}

		/**
		 * Returns true only for the last unpublished row, the boundary between the two sections;
		 * with no unpublished rows no position matches -1.
		 */
		public boolean shouldHideDivider(int position, RecyclerView recyclerView) {
			if(position == reviewingVideos.size()-1){
				return true;
			}
			return false;

		}

		/**
		 * Unpublished rows share one header id and all later rows another, giving at most two
		 * sections.
		 */
		@Override
		public long getHeaderId(int bin) {
			return   bin < reviewingVideos.size() ? TYPE_HEADER : TYPE_LOADING;

		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {

			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.csrec_publish_video_header_layout,
					viewGroup, false);

			return new HeaderHolder(view);
		}

		/**
		 * i is the position of the first row in the section. At 0 the header describes whichever
		 * section starts the list; a published section that follows unpublished rows has its
		 * header view set to GONE.
		 */
		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

			if (viewHolder instanceof HeaderHolder) {
				HeaderHolder headerHolder = (HeaderHolder) viewHolder;
				TextView headerText =  headerHolder.titleText;
				TextView headCountText = headerHolder.countText;
				ImageView headerImage = headerHolder.iconImage;
				if (i == 0 && reviewingVideos.size() > 0) {
					headerText.setText(getString(R.string.csrec_no_publish));
					headerImage.setImageResource(R.drawable.csrec_nopublish_tag);
					headCountText.setText(String.valueOf(reviewingVideos.size()));
				} else if(i==0 && reviewingVideos.size()==0){
					headerText.setText(getString(R.string.csrec_published));
					headerImage.setImageResource(R.drawable.csrec_publish_tag);
					headCountText.setText(String.valueOf(totalCount));
				}else {
					viewHolder.itemView.setVisibility(View.GONE);
					headerText.setText(getString(R.string.csrec_published));
					headerImage.setImageResource(R.drawable.csrec_publish_tag);
					headCountText.setText(String.valueOf(totalCount));

				}
			}
		}
	}

	/**
	 * Holder for published rows; tapping the row plays the video whose id is taken from the tagged
	 * LocalVideoInfo.
	 */
	private class VideoHolder extends RecyclerView.ViewHolder
	{
		TextView verifyStatus = null;
		FrescoThumbnailView thumbnail = null;
		TextView titleText = null;
		TextView descText = null;
		TextView giftCountText = null;
		TextView playCountText = null;
		TextView commentCountText = null;
		TextView tipsText = null;
		View giftCommentLayout = null;
		View moreButton = null;
		TextView delayTimeText;

		public VideoHolder(View itemView)
		{
			super(itemView);
			thumbnail = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_video_thumbnail);
			thumbnail.getOptions().setPlaceholder(R.drawable.csrec_record_video_info_defaul_icon);
			verifyStatus = (TextView) itemView.findViewById(R.id.csrec_verify_status);
			titleText = (TextView) itemView.findViewById(R.id.csrec_video_title);
			descText = (TextView) itemView.findViewById(R.id.csrec_video_desc);
			giftCountText = (TextView) itemView.findViewById(R.id.csrec_video_gift_count);
			playCountText = (TextView) itemView.findViewById(R.id.csrec_video_play_count);
			commentCountText = (TextView) itemView.findViewById(R.id.csrec_video_comment_count);
			tipsText = (TextView) itemView.findViewById(R.id.csrec_video_tips);
			giftCommentLayout = itemView.findViewById(R.id.csrec_video_gift_comment_layout);
			delayTimeText = (TextView) itemView.findViewById(R.id.csrec_tv_delay_time);
			moreButton = itemView.findViewById(R.id.csrec_video_more);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					LocalVideoInfo video = (LocalVideoInfo) v.getTag();
					Bundle extras = new Bundle();
					extras.putString("videoid", String.valueOf(video.id));
					AccountManager.getVideoHandler().playVideo(getActivity(), extras);
				}
			});
		}
	}

	/**
	 * Static because it needs nothing from the fragment.
	 */
	private static class HeaderHolder extends RecyclerView.ViewHolder{

        TextView titleText;
		TextView countText;
		ImageView iconImage;
		public HeaderHolder(View itemView){

			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.csrec_header_tv);
            countText =  (TextView) itemView.findViewById(R.id.csrec_count_tv);
            iconImage = (ImageView) itemView.findViewById(R.id.csrec_head_img);

		}

	}


	/**
	 * Same views as VideoHolder, but with no row click here; the delete-confirm click is attached
	 * while binding.
	 */
	private class VerifyVideoHolder extends RecyclerView.ViewHolder
	{
		TextView verifyStatus = null;
		FrescoThumbnailView thumbnail = null;
		TextView titleText = null;
		TextView descText = null;
		TextView giftCountText = null;
		TextView playCountText = null;
		TextView commentCountText = null;
		TextView tipsText = null;
		View giftCommentLayout = null;
		View moreButton = null;
		TextView delayTimeText;

		public VerifyVideoHolder(View itemView)
		{
			super(itemView);
			thumbnail = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_video_thumbnail);
			thumbnail.getOptions().setPlaceholder(R.drawable.csrec_record_video_info_defaul_icon);
			verifyStatus = (TextView) itemView.findViewById(R.id.csrec_verify_status);
			titleText = (TextView) itemView.findViewById(R.id.csrec_video_title);
			descText = (TextView) itemView.findViewById(R.id.csrec_video_desc);
			giftCountText = (TextView) itemView.findViewById(R.id.csrec_video_gift_count);
			playCountText = (TextView) itemView.findViewById(R.id.csrec_video_play_count);
			commentCountText = (TextView) itemView.findViewById(R.id.csrec_video_comment_count);
			tipsText = (TextView) itemView.findViewById(R.id.csrec_video_tips);
			giftCommentLayout = itemView.findViewById(R.id.csrec_video_gift_comment_layout);
			delayTimeText = (TextView) itemView.findViewById(R.id.csrec_tv_delay_time);
			moreButton = itemView.findViewById(R.id.csrec_video_more);

		}
	}


		/**
		 * Holder for the loading row; it binds no data.
		 */
		private class LoadingHolder extends RecyclerView.ViewHolder{


		public LoadingHolder(View itemView){

			super(itemView);


		}
	}
}
