/*
 * Adds pull-down refresh and scroll-to-end paging to a ListView. A header hidden by negative top
 * padding is revealed by half the finger's drag while the list is at its top. refreshState moves
 * between DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH as the drag grows or shrinks. Releasing
 * once armed sets REFRESHING and calls the refresh listener, and the list stays there until
 * finishRefresh. An internal scroll listener forwards to the caller's own listener and fires the
 * load-more listener once when the last row comes into view, then waits for onLoadMoreComplete
 * before it can fire again.
 */
package com.jalvebex.miroro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.utils.Logger;
import com.jalvebex.miroro.widget.MyLoadingImageView;

/**
 * 说明：下拉刷新的实现
 */
public class PullToRefreshListView extends ListView
{
	/**
	 * The caller's scroll listener: setOnScrollListener stores it here so internalScrollListener
	 * stays installed and forwards every event.
	 */
	AbsListView.OnScrollListener userScrollListener;
	private final AbsListView.OnScrollListener internalScrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (userScrollListener != null)
			{
				userScrollListener.onScrollStateChanged(view, scrollState);
			}
	
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			firstVisiblePos = firstVisibleItem;
			if (userScrollListener != null)
			{
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			int lastItem = firstVisibleItem + visibleItemCount;
			// Lists under ten rows never page; every scroll callback removes the footer and clears
			// the load-more flag.
			if (totalItemCount < 10)
			{
				PullToRefreshListView.this.setFooterEnabled(false);
				loadingMore = false;
				return;
			}
			// Fires once when the last row is visible, and loadingMore stays true until
			// onLoadMoreComplete. Example: first 40, visible 10, total 50 gives lastItem 50 == 50,
			// which fires the listener.
			if (!loadingMore && hasFooter && lastItem == totalItemCount && loadMoreListener != null)
			{
				loadingMore = true;
				loadMoreListener.onLoadMore();
			}
		}
	};

	/**
	 * When false, onTouchEvent falls straight through to ListView, skipping all pull handling.
	 */
	private boolean enabled = true;
	/**
	 * 刷新回调接口
	 *
	 */
	public interface RefreshListener
	{
		/**
		 * 刷新时会调用回调方法
		 */
		public void onRefresh();
	}

	private RefreshListener refreshListener;

	/**
	 * Set when a drag first arms refresh; cleared on up, on cancel, or when the header drops back
	 * to PULL_TO_REFRESH.
	 */
	private boolean justReleased;

	/**
	 * 按下的位置
	 */
	private int touchStartY;

	/**
	 * 首次可见的位置
	 */
	private int firstVisiblePos;

	private ViewGroup headerView;
	private ViewGroup headerContent;
	private ImageView headerArrowView;
	private MyLoadingImageView headerProgressView;
	private TextView headerTipsView;
	private int headerHeight;
	private View headPadView = null;
	private int headerLayoutId;
	private int extraOffset = 0;

	private String pullType = null;
	private int headerWidth;
	private int touchSlop;
	private VelocityTracker velocityTracker;

	private final Rect tempRect = new Rect();

	private final PointF downPoint = new PointF();

	private float downY;

	private LayoutInflater inflater;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	/**
	 * Values of refreshState; DONE is the resting state set by initView and finishRefresh.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	private int refreshState;
	private boolean dragging;
	/**
	 * Half of the drag must reach this distance to arm refresh.
	 */
	private int pullThreshold;
	private LoadMoreListener loadMoreListener;

	/**
	 * Header content padding as left, top, right, bottom, captured at init so DONE can restore it
	 * after REFRESHING adds extraOffset to the top.
	 */
	private Integer[] contentPaddings = new Integer[4];

	private float moveY;



	private View firstItemView = null;

	private boolean loadingMore = false;
	private boolean hasFooter = false;

	private LoadingView footerLoadingView;

	private ScrollDirectionListener scrollListener;

    public interface LoadMoreListener
    {
        public void onLoadMore();
    }

    public interface ScrollDirectionListener {
        public void onScrollUp();
        public void onScrollDown();
    }

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Both attributes are read by index from the pulltype styleable; the header layout used is
		// fixed below regardless of them.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pulltype);
		String sysheadLayoutName = a.getString(0);
		pullType = a.getString(1);
		if (sysheadLayoutName == null || sysheadLayoutName.length() == 0)
		{
			sysheadLayoutName = Integer.toString(0);
		}
		a.recycle();
		// Must be set before initView, which inflates it.
		headerLayoutId = R.layout.online_refresh_head;
		initView(context, sysheadLayoutName);
	}

	public void setOnRefreshListener(RefreshListener listener)
	{
		this.refreshListener = listener;
	}

	public void setOnLoadMoreListener(LoadMoreListener listener)
	{
		this.loadMoreListener = listener;
	}

	/** Turns pull-to-refresh on or off. */
	public void setRefreshEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l)
	{
		// Only the internal listener reaches ListView; any other listener is stored and called
		// from it, so paging keeps working when callers set their own.
		if (l == internalScrollListener)
		{
			super.setOnScrollListener(l);
		} else
		{
			this.userScrollListener = l;
		}

	}

	@SuppressLint("NewApi")
	private void initView(Context context, String sysheadLayoutName)
	{
		loadingMore = false;
		hasFooter = false;
		// Goes through the override above, which hands the internal listener to ListView.
		setOnScrollListener(internalScrollListener);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		inflater = LayoutInflater.from(context);
		headerView = (ViewGroup) inflater.inflate(headerLayoutId, null);
		headerContent = (ViewGroup) headerView.findViewById(R.id.text_contentLayout);
		contentPaddings[0] = headerContent.getPaddingLeft();
		contentPaddings[1] = headerContent.getPaddingTop();
		contentPaddings[2] = headerContent.getPaddingRight();
		contentPaddings[3] = headerContent.getPaddingBottom();
		headerArrowView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		headerProgressView = (MyLoadingImageView) headerView.findViewById(R.id.head_progressBar);
		headerTipsView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		// Measured before layout so its height is known for the hiding padding and the threshold.
		measureView(headerView);
		headerHeight = headerContent.getMeasuredHeight();
		headerWidth = headerContent.getMeasuredWidth();
		// findViewById also matches the view it is called on, so this reads headerContent's own
		// height, the same value as headerHeight.
		pullThreshold = headerContent.findViewById(R.id.text_contentLayout).getMeasuredHeight();
		// A top padding of -headerHeight pushes the header fully above the list.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		Logger.debug("size", "width:" + headerWidth + " height:" + headerHeight);
		// Passed as not selectable, so the header doesn't act as a clickable row.
		addHeaderView(headerView, null, false);
		// Rotations about the arrow's centre that hold their end angle after finishing.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);
		refreshState = DONE;
		setScrollingCacheEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!enabled)
		{
			return super.onTouchEvent(ev);
		}
		// Without a refresh listener the pull logic is skipped entirely.
		if (refreshListener != null)
		{
			switch (ev.getAction())
			{
					case MotionEvent.ACTION_DOWN:
				{
					firstVisiblePos = getFirstVisiblePosition();
					boolean headpading = true;
					// When headPadView exists, a drag may only start if the header's top is at or
					// below the list top.
					if (this.headPadView != null)
					{
						int top = headerView.getTop();
						if (top >= 0)
						{
							headpading = true;
						} else
						{
							headpading = false;
						}
					}
					// A drag starts only when row 0, the header, is the first visible row;
					// touchStartY is the reference for every later offset.
					if (firstVisiblePos == 0 && !dragging && headpading)
					{
						dragging = true;
						touchStartY = (int) ev.getY();
					}
					break;
				}
					case MotionEvent.ACTION_UP:
					{
						// On release, an unarmed pull springs back to DONE and an armed one
						// switches to REFRESHING and calls the listener; nothing changes while
						// already refreshing.
						if (refreshState != REFRESHING && refreshState != LOADING)
						{
							if (refreshState == DONE)
							{
							}
							if (refreshState == PULL_TO_REFRESH)
							{
								refreshState = DONE;
								updateHeaderState();

							}
							if (refreshState == RELEASE_TO_REFRESH)
							{
								refreshState = REFRESHING;
								updateHeaderState();
								// 调用刷新回调
								notifyRefresh();
							}
						}
						if (firstItemView != null && getFirstVisiblePosition() == 1) {
							float move = moveY - downY;
							if (move > 0)
							{
								DelayedHandler h = new DelayedHandler();
								h.post(new Runnable() {
									@Override
									public void run() {
										smoothScrollToPos(1);
									}
								});
							}
							else if (move < 0)
							{
								DelayedHandler h = new DelayedHandler();
								h.post(new Runnable() {
									@Override
									public void run() {
										smoothScrollToPos(2);
									}
								});
							}
						}
						dragging = false;
						justReleased = false;
					}
					break;
					case MotionEvent.ACTION_MOVE:
					{
						moveY = ev.getY();
						int nowY = (int) ev.getY();
						firstVisiblePos = getFirstVisiblePosition();
						boolean headpading = true;
						if (this.headPadView != null)
						{
							int top = headerView.getTop();
							if (top >= 0)
							{
								headpading = true;
							} else
							{
								headpading = false;
							}
						}
						// A drag can also start in the middle of a gesture, once the list reaches
						// its top, so the pull is measured from that point rather than from the
						// touch-down.
						if (!dragging && firstVisiblePos == 0 && headpading)
						{
							dragging = true;
							touchStartY = nowY;
						}
						// 未处于刷新状态，更新箭头
						if (refreshState != REFRESHING && dragging && refreshState != LOADING)
						{
							// Pull distance is half the finger movement, in integer maths. Example
							// with pullThreshold 120: 300px below touchStartY gives 150, which
							// arms RELEASE_TO_REFRESH. Moving back to 200px gives 100 and disarms
							// it, and going back to the start or above returns to DONE.
							if (refreshState == RELEASE_TO_REFRESH)
							{
								// Keeps the list pinned at the top while the header is being
								// pulled.
								setSelection(0);
								if (((nowY - touchStartY) / 2 < pullThreshold) && (nowY - touchStartY) > 0)
								{
									refreshState = PULL_TO_REFRESH;
									updateHeaderState();
								} else if (nowY - touchStartY <= 0)
								{
									refreshState = DONE;
									updateHeaderState();
								}
							}
							if (refreshState == PULL_TO_REFRESH)
							{
								setSelection(0);
								if ((nowY - touchStartY) / 2 >= pullThreshold)
								{
									refreshState = RELEASE_TO_REFRESH;
									justReleased = true;
									updateHeaderState();
								} else if (nowY - touchStartY <= 0)
								{
									refreshState = DONE;
									updateHeaderState();
								}
							}
							// done状态下
							if (refreshState == DONE)
							{
								// Any downward drag from the rest state begins a pull.
								if (nowY - touchStartY > 0 && firstVisiblePos == 0)
								{
									refreshState = PULL_TO_REFRESH;
									updateHeaderState();
								}
							}

							// 更新headview的paddingTop
							if (refreshState == PULL_TO_REFRESH)
							{
								// Header padding follows half the drag from its hidden
								// -headerHeight; with headerHeight 120 and a 100px drag it is -120
								// + 50 = -70.
								headerView.setPadding(0, -1 * headerHeight + (nowY - touchStartY) / 2, 0, 0);
								if (headPadView != null)
								{
									int padding = (headerHeight - (nowY - touchStartY) / 2) * extraOffset / headerHeight;
									headPadView.setPadding(0, padding, 0, 0);
								}
							}
							if (refreshState == RELEASE_TO_REFRESH)
							{
								// Same formula as above, so the header keeps following the finger
								// past the threshold.
								headerView.setPadding(0, (nowY - touchStartY) / 2 - headerHeight, 0, 0);
								if (headPadView != null)
								{
									headPadView.setPadding(0, 0, 0, 0);
								}
							}
						}
					}
					break;
					case MotionEvent.ACTION_CANCEL:
					{
						// A cancelled gesture drops any pull, armed or not, without calling the
						// listener.
						if (refreshState == PULL_TO_REFRESH || refreshState == RELEASE_TO_REFRESH)
						{
							refreshState = DONE;
							updateHeaderState();
						}
						dragging = false;
						justReleased = false;
					}
					break;
				default:
					break;
			}
		}
		if (scrollListener != null) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);
			switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					velocityTracker.computeCurrentVelocity(1000);
					float yVelocity = velocityTracker.getYVelocity();
					if (yVelocity > 100) {
						if (scrollListener != null) {
							scrollListener.onScrollUp();
						}
					} else if (yVelocity < -100) {
						if (scrollListener != null && getChildAt(0) != null && getChildAt(0).getTop() <= -extraOffset) {
							scrollListener.onScrollDown();
						}
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
				case MotionEvent.ACTION_DOWN:
				{
					downY = ev.getY();
					moveY = downY;
					break;
				}
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("NewApi")
	private void smoothScrollToPos(int down)
	{
		// Chooses the scroll call by API level; below 8 it jumps with no animation.
		if (android.os.Build.VERSION.SDK_INT >= 11)
		{
			smoothScrollToPositionFromTop(down, 0);
		} else if (android.os.Build.VERSION.SDK_INT >= 8)
		{
			int first = getFirstVisiblePosition();
			if (down > first)
			{
				smoothScrollToPosition(down);
			} else
			{
				smoothScrollToPosition(first - down);
			}
		} else
		{
			setSelectionFromTop(down, 0);
		}
	}

	/**
	 * 更新头部
	 */
	private void updateHeaderState()
	{
		// The padding set here for REFRESHING and DONE replaces the drag padding from
		// onTouchEvent.
		switch (refreshState)
		{
			case RELEASE_TO_REFRESH:
				headerArrowView.setVisibility(View.VISIBLE);
				headerProgressView.setVisibility(View.GONE);
				headerTipsView.setVisibility(View.VISIBLE);
				headerTipsView.setText(getContext().getString(R.string.release_to_refresh));
				Logger.debug("PullToRefreshListView", "当前状态，松开刷新");
			break;
			case PULL_TO_REFRESH:
				headerProgressView.setVisibility(View.GONE);
				headerTipsView.setVisibility(View.VISIBLE);
				headerArrowView.setVisibility(View.VISIBLE);
				if (justReleased)
				{
					justReleased = false;
					headerTipsView.setText(getContext().getString(R.string.pulldown_to_refresh));
				} else
				{
					headerTipsView.setText(getContext().getString(R.string.pulldown_to_refresh));
				}
				Logger.debug("PullToRefreshListView", "当前状态，下拉刷新");
			break;
			case REFRESHING:
				// pullThreshold and headerHeight are both the content height, so this padding is 0
				// and the whole header shows while refreshing.
				headerView.setPadding(0, pullThreshold - headerHeight, 0, 0);
				headerProgressView.setVisibility(View.VISIBLE);
				headerArrowView.setVisibility(View.GONE);
				if (headPadView != null)
				{
					headPadView.setPadding(0, 0, 0, 0);
					headerContent.setPadding(contentPaddings[0], contentPaddings[1] + extraOffset, contentPaddings[2], contentPaddings[3]);
				}
				headerTipsView.setText(getContext().getString(R.string.refreshing));
				Logger.debug("PullToRefreshListView", "当前状态正在刷新...");
			break;
			case DONE:
			// Hides the header again and resets the arrow and text for the next pull.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			if (headPadView != null)
			{
				headPadView.setPadding(0, extraOffset, 0, 0);
				headerContent.setPadding(contentPaddings[0], contentPaddings[1], contentPaddings[2], contentPaddings[3]);
			}
			headerProgressView.setVisibility(View.GONE);
			headerArrowView.setImageResource(R.drawable.zues_pull2refresh_normal);
			headerTipsView.setText(getContext().getString(R.string.pulldown_to_refresh));
			Logger.debug("PullToRefreshListView", "当前状态，done");
			break;
			default:
			break;
		}
	}

	/**
	 * 刷新结束时调用，恢复头部状态
	 */
	public void finishRefresh()
	{
		// The owner must call this when its refresh ends; until then refreshState stays REFRESHING
		// and new pulls are ignored.
		refreshState = DONE;
		updateHeaderState();
		invalidateViews();
		setSelection(0);

	}

	/**
	 * 加载更多结束时调用
	 *
	 * @param hasMore 还有下一页时保留底部加载视图（不足10项时同 onScroll 一样不保留），滚到底部时再次加载
	 * @param failed  本次加载失败；列表保持原样，滚到底部时重新加载
	 */
	public void onLoadMoreComplete(boolean hasMore, boolean failed)
	{
		// Clearing loadingMore lets the next arrival at the bottom request again, which is also
		// how a failed load is retried.
		loadingMore = false;
		// Footer stays only when more pages exist and there are at least ten rows, the same
		// cut-off onScroll uses; getCount includes header and footer rows.
		setFooterEnabled(hasMore && getCount() >= 10);
	}

	/**
	 * 调用刷新回调
	 */
	private void notifyRefresh()
	{
		if (refreshListener != null)
		{
			refreshListener.onRefresh();
		}

	}

	/**
	 * 测量VIEW，注意传进去的View，高宽只能是自适应或者匹配
	 */
	private void measureView(View child)
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null)
		{
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed height is measured exactly; any other height is unspecified, so the view reports
		// its natural height.
		if (lpHeight > 0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	synchronized private void setFooterEnabled(boolean hasfooter)
	{
		hasFooter = hasfooter;
		if (!this.hasFooter)
		{
			if (footerLoadingView != null)
			{
				removeFooterView(footerLoadingView);
			}
			return;
		}

		// A view with the loading_view id already in the list means a footer is present, so none
		// is added twice.
		if (null != findViewById(R.id.loading_view))
		{
			return;
		} else
		{
			footerLoadingView = new LoadingView(getContext());
			addFooterView(footerLoadingView);
			// Setting the wrapped adapter again makes ListView rebuild its header and footer
			// wrapper so the new footer shows. The cast holds because initView added a header, so
			// the adapter is already wrapped.
			setAdapter(((HeaderViewListAdapter) getAdapter()).getWrappedAdapter());
		}
	}
}
