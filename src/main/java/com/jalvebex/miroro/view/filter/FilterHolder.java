/*
 * Lays out up to six category labels from a Packet in a fixed-height coloured banner of up to
 * three rows with two slots each. Each label gets a random margin, and in image mode it is set
 * drifting with looping translation animators. The constructor sizes the banner from the screen
 * width and, depending on useImageViews, wires either six TextViews or six ImageViews to one click
 * listener that opens the CategoryItem stored in the clicked view's tag. In image mode, bindView
 * writes each label into an off-screen TextView, captures it as a bitmap kept per slot, shows it
 * in an ImageView and then calls startFloating. startFloating keeps one AnimatorSet per view in a
 * map and cancels the previous set before starting a new one.
 */
package com.jalvebex.miroro.view.filter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.prefs.LoginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import tv.miroro.zues.OnViewClickListener;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;

/**
 * View holder whose child views are looked up once in the constructor; bindView can run again on
 * the same instance, which is why the per-slot bitmaps and the per-view animator map carry state
 * from one bind to the next.
 */
class FilterHolder extends RecyclerView.ViewHolder
{

	/**
	 * Background palette of hex colour strings; bindView parses one chosen at random on every
	 * bind, so a rebound holder can change colour.
	 */
	private static String[] COLORS = { "#b45a6e", "#796499", "#a4635e", "#9e6e43", "#357762", "#316e7c" };
	private View rootView;
	private View filterLayout;
	private Context context;
	/**
	 * Fixed at construction. Only the matching set of child views (ImageViews or TextViews) is
	 * looked up, so bindView branches on this same flag to touch only non-null views.
	 */
	private boolean useImageViews;
	/**
	 * One slot per possible item index 0 to 5, pre-filled with null so bindView can get and set by
	 * index; each slot holds the bitmap last shown at that position so it can be recycled before
	 * being replaced.
	 */
	private ArrayList<Bitmap> bitmaps;

	private LinearLayout row1;
	private LinearLayout row2;
	private LinearLayout row3;

	/**
	 * Off-screen TextView shared by all image slots. Each label's text is written into it and
	 * captured right away, so one capture must finish before the next bindImageItem overwrites the
	 * text.
	 */
	private TextView measureView;

	private TextView text11;
	private TextView text12;
	private TextView text21;
	private TextView text22;
	private TextView text31;
	private TextView text32;

	private ImageView image11;
	private ImageView image12;
	private ImageView image21;
	private ImageView image22;
	private ImageView image31;
	private ImageView image32;
	private Random random;
	/**
	 * Row width available for labels: screen width minus sideMargin on each side. Half of it is
	 * the horizontal budget for one label in a two-label row.
	 */
	private int contentWidth;
	/**
	 * Exclusive upper bound for each random top margin; it is 10dp in pixels and is used directly
	 * as a Random.nextInt bound, which must be positive.
	 */
	private int maxTopOffset;
	private JSONObject statsParams;
	private int sideMargin;

	/**
	 * fromView is stored in the stats JSON that accompanies every item opened from this holder.
	 */
	FilterHolder(View itemView, boolean useImageViews, String fromView)
	{
		super(itemView);
		context = itemView.getContext();
		// Built once and shared by every click, so all items opened through this holder carry the
		// same _fromView and _fromPos values.
		statsParams = LoginHelper.buildJson("_fromView", fromView, "_fromPos", "24");
		// One listener for all six clickable children. The item comes from the clicked view's tag,
		// which bindTextItem or bindImageItem sets, so a click opens whatever item was bound to
		// that slot most recently.
		clickListener = new OnViewClickListener()
		{
			@Override
			public void onViewClick(View v)
			{
				CategoryItem info = (CategoryItem)v.getTag();
				LoginHelper.openItem(context, info, statsParams);
			}
		};

		this.useImageViews = useImageViews;
		rootView = itemView.findViewById(R.id.rl_root);
		filterLayout = itemView.findViewById(R.id.ll_filter);
		// Banner height keeps a 720:288 ratio to the screen width; for example, a 1080px-wide
		// screen gives 1080 * 288 / 720 = 432px. The negative side margins push the banner outward
		// by home_live_space on each side.
		Point size = DeviceUtils.getScreenSize(context);
		int width = size.x;
		int height = width * 288 / 720;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
		lp.leftMargin = -margin;
		lp.rightMargin = -margin;
		rootView.setLayoutParams(lp);
		// 30dp in pixels. At density 3 that is 90px, so a 1080px screen gives contentWidth = 1080
		// - 180 = 900, or 450px per half-row.
		sideMargin = (int)DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, context);
		contentWidth = width - sideMargin * 2;

		random = new Random();
		maxTopOffset = (int)DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context);
		if (this.useImageViews)
		{
			// Pre-filling six nulls lets the bind code call bitmaps.get(i) before anything was
			// ever stored at i, and treat null as nothing to recycle.
			bitmaps = new ArrayList<>();
			for (int i = 0; i < 6; i++)
			{
				bitmaps.add(null);
			}
			// The image mode looks up the ImageView slots; the TextView fields stay null in this
			// branch.
			row1 = (LinearLayout)rootView.findViewById(R.id.ll_1);
			row2 = (LinearLayout)rootView.findViewById(R.id.ll_2);
			row3 = (LinearLayout)rootView.findViewById(R.id.ll_3);
			image11 = (ImageView)rootView.findViewById(R.id.im_11);
			image11.setOnClickListener(clickListener);
			image12 = (ImageView)rootView.findViewById(R.id.im_12);
			image12.setOnClickListener(clickListener);
			image21 = (ImageView)rootView.findViewById(R.id.im_21);
			image21.setOnClickListener(clickListener);
			image22 = (ImageView)rootView.findViewById(R.id.im_22);
			image22.setOnClickListener(clickListener);
			image31 = (ImageView)rootView.findViewById(R.id.im_31);
			image31.setOnClickListener(clickListener);
			image32 = (ImageView)rootView.findViewById(R.id.im_32);
			image32.setOnClickListener(clickListener);

			// The measuring view gets 10dp horizontal and 2dp vertical padding, a single line,
			// white 14sp text and the item background. A capture therefore includes background and
			// padding, and measureTextWidth adds this same padding to the text width.
			measureView = new TextView(context);
			LinearLayout.LayoutParams textLP =
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(context, 27));
			measureView.setPadding(DeviceUtils.dpToPx(context, 10), DeviceUtils.dpToPx(context, 2), DeviceUtils.dpToPx(context, 10),
					DeviceUtils.dpToPx(context, 2));
			measureView.setMaxLines(1);
			measureView.setGravity(Gravity.CENTER_VERTICAL);
			measureView.setBackgroundResource(R.drawable.home_filter_item_bg);
			measureView.setTextColor(Color.WHITE);
			measureView.setTextSize(14);
			measureView.setLayoutParams(textLP);

		}
		else
		{
			// Text mode looks up the TextView slots; the ImageViews, bitmaps and measureView stay
			// null here.
			row1 = (LinearLayout)rootView.findViewById(R.id.ll_1);
			row2 = (LinearLayout)rootView.findViewById(R.id.ll_2);
			row3 = (LinearLayout)rootView.findViewById(R.id.ll_3);
			text11 = (TextView)rootView.findViewById(R.id.tv_11);
			text11.setOnClickListener(clickListener);
			text12 = (TextView)rootView.findViewById(R.id.tv_12);
			text12.setOnClickListener(clickListener);
			text21 = (TextView)rootView.findViewById(R.id.tv_21);
			text21.setOnClickListener(clickListener);
			text22 = (TextView)rootView.findViewById(R.id.tv_22);
			text22.setOnClickListener(clickListener);
			text31 = (TextView)rootView.findViewById(R.id.tv_31);
			text31.setOnClickListener(clickListener);
			text32 = (TextView)rootView.findViewById(R.id.tv_32);
			text32.setOnClickListener(clickListener);
		}
	}

	/**
	 * startFloating picks one of these at random for the horizontal animator on each call; the
	 * vertical animator keeps its default interpolator.
	 */
	private TimeInterpolator[] interpolators = new TimeInterpolator[] { new LinearInterpolator(),
			new AccelerateInterpolator(), new AccelerateDecelerateInterpolator(), new DecelerateInterpolator(),
			new OvershootInterpolator(), new BounceInterpolator() };

	public void bindView(Packet data)
	{
		// Items past the sixth are ignored. rowSize is totalSize / 2 rounded up; for example, 5
		// items give 2 + 1 = 3 rows and 4 items give 2 rows.
		int totalSize = Math.min(6, data.items.size());
		int rowSize;
		if (totalSize % 2 == 0)
		{
			rowSize = totalSize / 2;
		}
		else
		{
			rowSize = totalSize / 2 + 1;
		}

		// A new random background is chosen on every bind, independent of the items.
		rootView.setBackgroundColor(Color.parseColor(COLORS[random.nextInt(COLORS.length)]));

		if (this.useImageViews)
		{
			// rlen is row1's inner width from its last measure pass. The image branches also use
			// it as the row width when computing leftover space for rows 2 and 3.
			int rpl = row1.getPaddingLeft();
			int rpr = row1.getPaddingRight();
			int rlen = row1.getMeasuredWidth() - rpl - rpr;
			// lin1
			if (rowSize == 1)
			{
				row1.setVisibility(View.VISIBLE);
				if (totalSize == 1)
				{
					// A single item is centred vertically with all margins cleared and given a
					// fixed 10dp drift box, which startFloating clamps to 6dp vertically and 8dp
					// horizontally; the second slot is hidden.
					bindImageItem(measureView, image11, data, 0);
					// Capture pattern used for every slot: the previous bitmap in this slot is
					// recycled, the new result is stored at the same index and shown. If the
					// capture comes back null, the ImageView is hidden instead.
					Bitmap drawingCache = captureBitmap(measureView);
					if (drawingCache != null)
					{
						Bitmap b = bitmaps.get(0);
						if (b != null)
						{
							b.recycle();
						}
						Bitmap tmp = Bitmap.createBitmap(drawingCache);
						int w = tmp.getWidth();
						bitmaps.set(0, tmp);
						image11.setImageBitmap(tmp);
					}
					else
					{
						image11.setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams)image11.getLayoutParams();
					slp.gravity = Gravity.CENTER_VERTICAL;
					slp.setMargins(0, 0, 0, 0);
					image11.setLayoutParams(slp);
					startFloating(image11, DeviceUtils.dpToPx(context, 10), DeviceUtils.dpToPx(context, 10), 0,
							DeviceUtils.dpToPx(context, 10));
					image12.setVisibility(View.GONE);
				}
				else if (totalSize == 2)
				{
					// len1 starts as the text-plus-padding estimate and is replaced by the
					// captured bitmap's width when the capture succeeds, so the margin maths uses
					// the drawn width.
					int len1 = bindImageItem(measureView, image11, data, 0);
					Bitmap drawingCache = captureBitmap(measureView);
					if (drawingCache != null)
					{
						Bitmap b = bitmaps.get(0);
						if (b != null)
						{
							b.recycle();
						}
						Bitmap tmp = Bitmap.createBitmap(drawingCache);
						len1 = tmp.getWidth();
						bitmaps.set(0, tmp);
						image11.setImageBitmap(tmp);
					}
					else
					{
						image11.setVisibility(View.GONE);
					}

					int len2 = bindImageItem(measureView, image12, data, 1);
					drawingCache = captureBitmap(measureView);
					if (drawingCache != null)
					{
						Bitmap b = bitmaps.get(1);
						if (b != null)
						{
							b.recycle();
						}
						Bitmap tmp = Bitmap.createBitmap(drawingCache);
						len2 = tmp.getWidth();
						bitmaps.set(1, tmp);
						image12.setImageBitmap(tmp);
					}
					else
					{
						image12.setVisibility(View.GONE);
					}

					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)image11.getLayoutParams();
					// nextInt needs a positive bound, so the bound is kept at 1 or more and a label
					// as wide as half of contentWidth gets a zero margin. The left margin falls in
					// [0, contentWidth/2 - len1).
					lp.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - len1));
					lp.gravity = Gravity.TOP;
					// The right margin fills the rest of the first half-row and adds a random part
					// of the second half's slack, which places image12 at a random point in the
					// right half. Example: contentWidth 900, len1 200, len2 150, and leftMargin
					// drawn as 100. rightMargin = 450 - 200 - 100 + r with r in [0, 300); if r is
					// 50, image12 starts at 100 + 200 + 200 = 500.
					lp.rightMargin = (contentWidth) / 2 - len1 - lp.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2
							- len2));
					// Saved before lp is reassigned to image12's params, because image12's drift
					// range is derived from image11's final placement.
					int oLeftMargin1 = lp.leftMargin;
					int oRightMargin1 = lp.rightMargin;
					lp.topMargin = random.nextInt(maxTopOffset);
					image11.setLayoutParams(lp);

					// Arguments are the free space above, below, left and right of the label. The
					// space below is row height minus label height minus top margin, and any of
					// these can be negative before startFloating takes absolute values.
					startFloating(image11, lp.topMargin, row1.getMeasuredHeight() - image11.getMeasuredHeight()
							- lp.topMargin, lp.leftMargin, rlen - lp.leftMargin - len1);

					lp = (LinearLayout.LayoutParams)image12.getLayoutParams();
					lp.gravity = Gravity.TOP;
					lp.topMargin = random.nextInt(maxTopOffset);
					image12.setLayoutParams(lp);
					// For image12, left is the row width remaining from image12's start and right
					// is the space after it; startFloating clamps both to 8dp, so they matter only
					// when small.
					startFloating(image12, lp.topMargin, row1.getMeasuredHeight() - image12.getMeasuredHeight()
							- lp.topMargin, rlen - oLeftMargin1 - len1 - oRightMargin1, rlen - oLeftMargin1
							- len1 - oRightMargin1 - len2);
				}

				// lin2
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
			}
			else if (rowSize == 2)
			{
				// lin1
				row1.setVisibility(View.VISIBLE);
				// The first row of the two-row case repeats the two-item placement of the
				// single-row case.
				int len1 = bindImageItem(measureView, image11, data, 0);
				Bitmap drawingCache = captureBitmap(measureView);
				if (drawingCache != null)
				{
					Bitmap b = bitmaps.get(0);
					if (b != null)
					{
						b.recycle();
					}
					Bitmap tmp = Bitmap.createBitmap(drawingCache);
					len1 = tmp.getWidth();
					bitmaps.set(0, tmp);
					image11.setImageBitmap(tmp);
				}
				else
				{
					image11.setVisibility(View.GONE);
				}

				int len2 = bindImageItem(measureView, image12, data, 1);
				drawingCache = captureBitmap(measureView);
				if (drawingCache != null)
				{
					Bitmap b = bitmaps.get(1);
					if (b != null)
					{
						b.recycle();
					}
					Bitmap tmp = Bitmap.createBitmap(drawingCache);
					len2 = tmp.getWidth();
					bitmaps.set(1, tmp);
					image12.setImageBitmap(tmp);
				}
				else
				{
					image12.setVisibility(View.GONE);
				}
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)image11.getLayoutParams();

				lp.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - len1));
				lp.gravity = Gravity.TOP;
				lp.rightMargin = (contentWidth) / 2 - len1 - lp.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2 - len2));
				lp.topMargin = random.nextInt(maxTopOffset);

				int oRightMargin1 = lp.rightMargin;
				int oLeftMargin1 = lp.leftMargin;

				image11.setLayoutParams(lp);

				// Same drift box as in the single-row case: left extent is image11's left margin,
				// right extent is the row width remaining after it.
				startFloating(image11, lp.topMargin, row1.getMeasuredHeight() - image11.getMeasuredHeight()
						- lp.topMargin, oLeftMargin1, rlen - lp.leftMargin - len1);

				lp = (LinearLayout.LayoutParams)image12.getLayoutParams();
				lp.gravity = Gravity.TOP;
				lp.topMargin = random.nextInt(maxTopOffset);
				image12.setLayoutParams(lp);

				startFloating(image12, lp.topMargin, row1.getMeasuredHeight() - image12.getMeasuredHeight()
						- lp.topMargin, rlen - oLeftMargin1 - len1 - oRightMargin1, rlen - oLeftMargin1 - len1
						- oRightMargin1 - len2);

				// lin2
				row2.setVisibility(View.VISIBLE);

				// With an odd count, the last item sits alone in row 2, centred with zero margins
				// and a 10dp drift box.
				if (totalSize == 3)
				{
					bindImageItem(measureView, image21, data, 2);
					Bitmap drawingCache2 = captureBitmap(measureView);
					if (drawingCache2 != null)
					{
						Bitmap b = bitmaps.get(2);
						if (b != null)
						{
							b.recycle();
						}
						Bitmap tmp = Bitmap.createBitmap(drawingCache2);
						int w = tmp.getWidth();
						bitmaps.set(2, tmp);
						image21.setImageBitmap(tmp);
					}
					else
					{
						image21.setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams)image21.getLayoutParams();
					plp.gravity = Gravity.CENTER_VERTICAL;
					plp.setMargins(0, 0, 0, 0);

					image21.setLayoutParams(plp);
					startFloating(image21, DeviceUtils.dpToPx(context, 10), DeviceUtils.dpToPx(context, 10), 0,
							DeviceUtils.dpToPx(context, 10));
					image22.setVisibility(View.GONE);

				}
				else if (totalSize == 4)
				{
					// lin2
					// 0  1
					int l1 = bindImageItem(measureView, image21, data, 2);
					// Row 2 repeats row 1's capture-then-measure sequence for items 2 and 3 using
					// slots 2 and 3 of the bitmap list.
					Bitmap drawingCache2 = captureBitmap(measureView);

					if (drawingCache2 != null)
					{
						Bitmap b = bitmaps.get(2);
						if (b != null)
						{
							b.recycle();
						}
						Bitmap tmp = Bitmap.createBitmap(drawingCache2);
						l1 = tmp.getWidth();
						bitmaps.set(2, tmp);
						image21.setImageBitmap(tmp);
					}
					else
					{
						image21.setVisibility(View.GONE);
					}

					int l2 = bindImageItem(measureView, image22, data, 3);
					drawingCache2 = captureBitmap(measureView);
					if (drawingCache2 != null)
					{
						Bitmap b = bitmaps.get(3);
						if (b != null)
						{
							b.recycle();
						}
						Bitmap tmp = Bitmap.createBitmap(drawingCache2);
						l2 = tmp.getWidth();
						bitmaps.set(3, tmp);
						image22.setImageBitmap(tmp);
					}
					else
					{
						image22.setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)image21.getLayoutParams();

					lp1.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - l1));
					lp1.gravity = Gravity.TOP;
					lp1.rightMargin = (contentWidth) / 2 - l1 - lp1.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2
							- l2));
					lp1.topMargin = random.nextInt(maxTopOffset);

					int t21 = lp1.leftMargin;
					int t22 = lp1.rightMargin;

					image21.setLayoutParams(lp1);
					// The right drift is a fixed 10dp here, which startFloating reduces to 8dp, so
					// the right side does not depend on the leftover space.
					startFloating(image21, lp1.topMargin, row2.getMeasuredHeight() - image21.getMeasuredHeight()
							- lp1.topMargin, t21, DeviceUtils.dpToPx(context, 10));

					lp1 = (LinearLayout.LayoutParams)image22.getLayoutParams();

					lp1.gravity = Gravity.TOP;
					lp1.topMargin = random.nextInt(maxTopOffset);

					image22.setLayoutParams(lp1);
					// image22's left drift is a fixed 10dp (clamped to 8dp); its right drift is
					// what row1's width leaves after row 2's margins and both labels.
					startFloating(image22, lp1.topMargin, row2.getMeasuredHeight() - image22.getMeasuredHeight()
							- lp1.topMargin, DeviceUtils.dpToPx(context, 10), rlen - t21 - l1 - t22 - l2);
				}

				// lin3
				row3.setVisibility(View.GONE);
			}
			else
			{
				// lin1
				row1.setVisibility(View.VISIBLE);

				// The three-row case fills rows 1 and 2 with two items each and row 3 with the
				// fifth and, if present, the sixth item.
				int len1 = bindImageItem(measureView, image11, data, 0);
				Bitmap drawingCache = captureBitmap(measureView);
				if (drawingCache != null)
				{
					Bitmap b = bitmaps.get(0);
					if (b != null)
					{
						b.recycle();
					}
					Bitmap tmp = Bitmap.createBitmap(drawingCache);
					len1 = tmp.getWidth();
					bitmaps.set(0, tmp);
					image11.setImageBitmap(tmp);
				}
				else
				{
					image11.setVisibility(View.GONE);
				}

				int len2 = bindImageItem(measureView, image12, data, 1);
				drawingCache = captureBitmap(measureView);
				if (drawingCache != null)
				{
					Bitmap b = bitmaps.get(1);
					if (b != null)
					{
						b.recycle();
					}
					Bitmap tmp = Bitmap.createBitmap(drawingCache);
					len2 = tmp.getWidth();
					bitmaps.set(1, tmp);
					image12.setImageBitmap(tmp);
				}
				else
				{
					image12.setVisibility(View.GONE);
				}

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)image11.getLayoutParams();

				lp.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - len1));
				lp.gravity = Gravity.TOP;
				lp.rightMargin = (contentWidth) / 2 - len1 - lp.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2 - len2));
				lp.topMargin = random.nextInt(maxTopOffset);

				int oLeftMargin1 = lp.leftMargin;
				int oRightMargin1 = lp.rightMargin;

				image11.setLayoutParams(lp);
				Logger.debug("FilterHolder", "bindView: testbindview im11 top=" + lp.topMargin);
				// The right drift here is 8dp, the same as the clamp limit, so it passes through
				// startFloating unchanged.
				startFloating(image11, lp.topMargin, row1.getMeasuredHeight() - image11.getMeasuredHeight()
						- lp.topMargin, oLeftMargin1, DeviceUtils.dpToPx(context, 8));

				lp = (LinearLayout.LayoutParams)image12.getLayoutParams();
				lp.gravity = Gravity.TOP;
				lp.topMargin = random.nextInt(maxTopOffset);
				image12.setLayoutParams(lp);
				Logger.debug("FilterHolder", "bindView: testbindview im12 top=" + lp.topMargin);

				startFloating(image12, lp.topMargin, row1.getMeasuredHeight() - image12.getMeasuredHeight()
						- lp.topMargin, DeviceUtils.dpToPx(context, 8), rlen - oLeftMargin1 - len1 - oRightMargin1
						- len2);
				// lin2
				row2.setVisibility(View.VISIBLE);
				// bindImageItem's estimate is not kept here. len1 and len2 change only when a
				// capture succeeds; after a failed capture they still hold row 1's widths when row
				// 2's margins are computed.
				bindImageItem(measureView, image21, data, 2);
				Bitmap drawingCache2 = captureBitmap(measureView);
				if (drawingCache2 != null)
				{
					Bitmap b = bitmaps.get(2);
					if (b != null)
					{
						b.recycle();
					}
					Bitmap tmp = Bitmap.createBitmap(drawingCache2);
					len1 = tmp.getWidth();
					bitmaps.set(2, tmp);
					image21.setImageBitmap(tmp);
				}
				else
				{
					image21.setVisibility(View.GONE);
				}

				bindImageItem(measureView, image22, data, 3);
				drawingCache2 = captureBitmap(measureView);
				if (drawingCache2 != null)
				{
					Bitmap b = bitmaps.get(3);
					if (b != null)
					{
						b.recycle();
					}
					Bitmap tmp = Bitmap.createBitmap(drawingCache2);
					len2 = tmp.getWidth();
					bitmaps.set(3, tmp);
					image22.setImageBitmap(tmp);
				}
				else
				{
					image22.setVisibility(View.GONE);
				}

				LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)image21.getLayoutParams();
				// Row 2 repeats the half-row margin scheme with row 2's widths, and its drift
				// heights are measured against row2.
				lp1.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - len1));
				lp1.gravity = Gravity.TOP;

				lp1.rightMargin = (contentWidth) / 2 - len1 - lp1.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2
						- len2));
				lp1.topMargin = random.nextInt(maxTopOffset);
				int oLeftMargin2 = lp1.leftMargin;
				int oRightMargin2 = lp1.rightMargin;

				image21.setLayoutParams(lp1);
				startFloating(image21, lp1.topMargin, row2.getMeasuredHeight() - image21.getMeasuredHeight()
						- lp1.topMargin, oLeftMargin2, DeviceUtils.dpToPx(context, 8));

				lp1 = (LinearLayout.LayoutParams)image22.getLayoutParams();
				lp1.gravity = Gravity.TOP;
				lp1.topMargin = random.nextInt(maxTopOffset);

				image22.setLayoutParams(lp1);

				startFloating(image22, lp1.topMargin, row2.getMeasuredHeight() - image22.getMeasuredHeight()
						- lp1.topMargin, DeviceUtils.dpToPx(context, 8), rlen - oLeftMargin2 - len1 - oRightMargin2
						- len2);

				row3.setVisibility(View.VISIBLE);
				// Five items: the fifth is centred alone in row 3 with an 8dp drift box and the
				// sixth slot hidden.
				if (totalSize == 5)
				{
					bindImageItem(measureView, image31, data, 4);
					Bitmap drawingCache3 = captureBitmap(measureView);
					if (drawingCache3 != null)
					{
						Bitmap b = bitmaps.get(4);
						if (b != null)
						{
							b.recycle();
						}
						Bitmap tmp = Bitmap.createBitmap(drawingCache3);
						bitmaps.set(4, tmp);
						image31.setImageBitmap(tmp);
					}
					else
					{
						image31.setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams spl = (LinearLayout.LayoutParams)image31.getLayoutParams();
					spl.gravity = Gravity.CENTER_VERTICAL;
					spl.setMargins(0, 0, 0, 0);
					image31.setLayoutParams(spl);
					startFloating(image31, DeviceUtils.dpToPx(context, 8), DeviceUtils.dpToPx(context, 8), 0,
							DeviceUtils.dpToPx(context, 8));

					image32.setVisibility(View.GONE);

				}
				else if (totalSize == 6)
				{
					// Six items: row 3 takes items 4 and 5; as in row 2, len1 and len2 change only
					// when the corresponding capture succeeds.
					bindImageItem(measureView, image31, data, 4);
					Bitmap drawingCache3 = captureBitmap(measureView);
					if (drawingCache3 != null)
					{
						Bitmap b = bitmaps.get(4);
						if (b != null)
						{
							b.recycle();
						}
						Bitmap tmp = Bitmap.createBitmap(drawingCache3);
						len1 = tmp.getWidth();
						bitmaps.set(4, tmp);
						image31.setImageBitmap(tmp);
					}
					else
					{
						image31.setVisibility(View.GONE);
					}

					bindImageItem(measureView, image32, data, 5);
					drawingCache3 = captureBitmap(measureView);
					if (drawingCache3 != null)
					{
						Bitmap b = bitmaps.get(5);
						if (b != null)
						{
							b.recycle();
						}
						Bitmap tmp = Bitmap.createBitmap(drawingCache3);
						len2 = tmp.getWidth();
						bitmaps.set(5, tmp);
						image32.setImageBitmap(tmp);
					}
					else
					{
						image32.setVisibility(View.GONE);
					}

					LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams)image31.getLayoutParams();
					plp.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - len1));
					plp.gravity = Gravity.TOP;
					plp.rightMargin = (contentWidth) / 2 - len1 - plp.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2
							- len2));
					plp.topMargin = random.nextInt(maxTopOffset);

					int t31 = plp.leftMargin;
					int t32 = plp.rightMargin;

					image31.setLayoutParams(plp);

					// Right drift fixed at 10dp, clamped to 8dp by startFloating; only image32's
					// right drift comes from the leftover row width.
					startFloating(image31, plp.topMargin, row3.getMeasuredHeight() - image31.getMeasuredHeight() - plp.topMargin,
							t31, DeviceUtils.dpToPx(context, 10));

					plp = (LinearLayout.LayoutParams)image32.getLayoutParams();
					plp.gravity = Gravity.TOP;
					plp.topMargin = random.nextInt(maxTopOffset);

					image32.setLayoutParams(plp);

					// Here the leftover is computed as rlen minus both label widths and both
					// margins of image31.
					startFloating(image32, plp.topMargin, row3.getMeasuredHeight() - image32.getMeasuredHeight()
							- plp.topMargin, DeviceUtils.dpToPx(context, 10), rlen - len1 - len2 - t31 - t32);
				}
			}

		}
		else
		{
			// lin1
			if (rowSize == 1)
			{
				row1.setVisibility(View.VISIBLE);
				if (totalSize == 1)
				{
					// In text mode the layout params objects are edited in place to set gravity
					// and margins, and no floating animation is started for any text slot.
					bindTextItem(text11, data, 0);
					LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams)text11.getLayoutParams();
					slp.gravity = Gravity.CENTER_VERTICAL;
					slp.setMargins(0, 0, 0, 0);
					text12.setVisibility(View.GONE);
				}
				else if (totalSize == 2)
				{
					// Widths come from measureTextWidth alone, since no bitmap is captured in text
					// mode.
					int len1 = bindTextItem(text11, data, 0);
					int len2 = bindTextItem(text12, data, 1);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text11.getLayoutParams();
					// Same half-row margin scheme as the image mode: leftMargin falls in [0,
					// contentWidth/2 - len1), and at least 0 when the label fills its half.
					lp.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - len1));
					lp.gravity = Gravity.TOP;
					lp.rightMargin = (contentWidth) / 2 - len1 - lp.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2
							- len2));
					lp.topMargin = random.nextInt(maxTopOffset);
					lp = (LinearLayout.LayoutParams)text12.getLayoutParams();
					lp.gravity = Gravity.TOP;
					lp.topMargin = random.nextInt(maxTopOffset);
				}

				// lin2
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
			}
			else if (rowSize == 2)
			{
				// lin1
				row1.setVisibility(View.VISIBLE);
				int len1 = bindTextItem(text11, data, 0);
				int len2 = bindTextItem(text12, data, 1);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text11.getLayoutParams();
				lp.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - len1));
				lp.gravity = Gravity.TOP;
				lp.rightMargin = (contentWidth) / 2 - len1 - lp.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2
						- len2));
				lp.topMargin = random.nextInt(maxTopOffset);
				lp = (LinearLayout.LayoutParams)text12.getLayoutParams();
				lp.gravity = Gravity.TOP;
				lp.topMargin = random.nextInt(maxTopOffset);
				// lin2
				row2.setVisibility(View.VISIBLE);
				if (totalSize == 3)
				{
					// An odd count puts the last item alone in row 2, centred vertically with zero
					// margins; the other row-2 slot is hidden.
					bindTextItem(text21, data, 2);
					LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams)text21.getLayoutParams();
					slp.gravity = Gravity.CENTER_VERTICAL;
					slp.setMargins(0, 0, 0, 0);
					text22.setVisibility(View.GONE);
				}
				else if (totalSize == 4)
				{
					// lin2
					// 0  1
					int t21 = bindTextItem(text21, data, 2);
					int t22 = bindTextItem(text22, data, 3);
					LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)text21.getLayoutParams();
					lp1.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - t21));
					lp1.gravity = Gravity.TOP;
					lp1.rightMargin = (contentWidth) / 2 - t21 - lp1.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2
							- t22));
					lp1.topMargin = random.nextInt(maxTopOffset);
					lp1 = (LinearLayout.LayoutParams)text22.getLayoutParams();
					lp1.gravity = Gravity.TOP;
					lp1.topMargin = random.nextInt(maxTopOffset);

				}

				// lin3
				row3.setVisibility(View.GONE);

			}
			else
			{
				// lin1
				row1.setVisibility(View.VISIBLE);

				int len1 = bindTextItem(text11, data, 0);
				int len2 = bindTextItem(text12, data, 1);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text11.getLayoutParams();
				lp.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - len1));
				lp.gravity = Gravity.TOP;
				lp.rightMargin = (contentWidth) / 2 - len1 - lp.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2
						- len2));
				lp.topMargin = random.nextInt(maxTopOffset);
				lp = (LinearLayout.LayoutParams)text12.getLayoutParams();
				lp.gravity = Gravity.TOP;
				lp.topMargin = random.nextInt(maxTopOffset);

				// lin2
				row2.setVisibility(View.VISIBLE);
				// In the three-row text case rows 1 and 2 always hold two items each; only row 3
				// depends on whether there are five or six.
				int l1 = bindTextItem(text21, data, 2);
				int l2 = bindTextItem(text22, data, 3);
				LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)text21.getLayoutParams();
				lp1.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - l1));
				lp1.gravity = Gravity.TOP;
				lp1.rightMargin = (contentWidth) / 2 - l1 - lp1.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2 - l2));
				lp1.topMargin = random.nextInt(maxTopOffset);
				lp1 = (LinearLayout.LayoutParams)text22.getLayoutParams();
				lp1.gravity = Gravity.TOP;
				lp1.topMargin = random.nextInt(maxTopOffset);

				row3.setVisibility(View.VISIBLE);
				if (totalSize == 5)
				{
					// Five items: the last sits alone in row 3, centred, and text32 is hidden.
					bindTextItem(text31, data, 4);
					LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams)text31.getLayoutParams();
					slp.gravity = Gravity.CENTER_VERTICAL;
					slp.setMargins(0, 0, 0, 0);
					text32.setVisibility(View.GONE);

				}
				else if (totalSize == 6)
				{
					// Six items: row 3 uses the same margin formula with t31 and t32.
					int t31 = bindTextItem(text31, data, 4);
					int t32 = bindTextItem(text32, data, 5);

					LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams)text31.getLayoutParams();
					plp.leftMargin = random.nextInt(Math.max(1, (contentWidth) / 2 - t31));
					plp.gravity = Gravity.TOP;
					plp.rightMargin = (contentWidth) / 2 - t31 - plp.leftMargin + random.nextInt(Math.max(1, (contentWidth) / 2
							- t32));
					plp.topMargin = random.nextInt(maxTopOffset);
					plp = (LinearLayout.LayoutParams)text32.getLayoutParams();
					plp.gravity = Gravity.TOP;
					plp.topMargin = random.nextInt(maxTopOffset);
				}

			}

		}

	}

	/**
	 * The view is measured with UNSPECIFIED specs in both directions so it takes its natural
	 * single-line size, then laid out at the origin so the drawing cache has exactly that size.
	 * The returned bitmap may be null, and callers hide the slot in that case.
	 */
	private Bitmap captureBitmap(TextView view)
	{
		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view.getDrawingCache();

	}

	/**
	 * Shows the slot, sets its text and stores the CategoryItem as the tag that the click listener
	 * reads. The return value estimates the label width in pixels from the text and the view's own
	 * padding.
	 */
	private int bindTextItem(TextView view, Packet data, int index)
	{
		view.setVisibility(View.VISIBLE);
		CategoryItem item = data.items.get(index);
		String title = item.body;
		view.setText(title);
		view.setTag(item);
		return measureTextWidth(view, title);

	}

	/**
	 * The text goes into the shared measuring view, while visibility and the CategoryItem tag go
	 * on the ImageView, so a click on the image opens this item. The width is measured with the
	 * measuring view's paint and padding.
	 */
	private int bindImageItem(TextView view, ImageView image, Packet data, int index)
	{
		image.setVisibility(View.VISIBLE);
		CategoryItem item = data.items.get(index);
		String title = item.body;
		view.setText(title);
		image.setTag(item);
		return measureTextWidth(view, title);
	}

	/**
	 * Replaces any running drift on target with a new looping pair of translation animators. Each
	 * extent is made non-negative and clamped to 6dp vertically or 8dp horizontally. Example at
	 * density 3: left 100px becomes 24px, and left 20px stays 20px.
	 */
	private void startFloating(View target, int top, int bottom, int left, int right)
	{
		// clearAnimation affects only view Animations, not property animators, so the previous
		// AnimatorSet is removed from the map and its children cancelled explicitly.
		target.clearAnimation();
		AnimatorSet old = floatAnimations.remove(target);
		if (old != null)
		{
			for (Animator a : old.getChildAnimations())
			{
				a.cancel();
			}
			old.cancel();
		}
		Random rnd = new Random();
		// A fresh Random picks the interpolator, so labels bound together can drift with different
		// horizontal easing.
		TimeInterpolator ti = interpolators[rnd.nextInt(interpolators.length)];

		List<Animator> animatorList = new ArrayList<>();

		int verticalOffset = DeviceUtils.dpToPx(context, 6);
		int horizontalOffset = DeviceUtils.dpToPx(context, 8);
		// Absolute values are needed because callers pass raw leftovers such as row height minus
		// label height minus top margin, which can be negative.
		top = Math.abs(top);
		bottom = Math.abs(bottom);
		left = Math.abs(left);
		right = Math.abs(right);

		if (top > verticalOffset)
		{
			top = verticalOffset;
		}
		if (bottom > verticalOffset)
		{
			bottom = verticalOffset;
		}
		if (left > horizontalOffset)
		{
			left = horizontalOffset;
		}
		if (right > horizontalOffset)
		{
			right = horizontalOffset;
		}

		// Translations are offsets from the laid-out position, so the margins from bindView remain
		// the resting point. The keyframes start and end at -left, so each 8.5s repeat begins
		// where the previous one ended.
		ObjectAnimator pa = ObjectAnimator.ofFloat(target, "translationX", new float[] { -left, right, -left });//设置不停的在X轴上的移动的动画
		pa.setDuration(8500);
		pa.setRepeatCount(ValueAnimator.INFINITE);
		pa.setInterpolator(ti);
		pa.start();

		animatorList.add(pa);

		// The vertical path also ends where it starts. Its 8s period differs from the 8.5s
		// horizontal one, so the combined movement does not repeat the same path on every loop.
		ObjectAnimator pa2 = ObjectAnimator.ofFloat(target, "translationY", new float[] { -top, bottom, 0, -top });//设置不停的在Y轴上的移动的动画
		pa2.setDuration(8000);
		pa2.setRepeatCount(ValueAnimator.INFINITE);
		pa2.start();

		animatorList.add(pa2);
		pa.start();

		// Grouping both animators lets the next startFloating call for this view find them in
		// floatAnimations and cancel them together.
		AnimatorSet as = new AnimatorSet();//设置AnimatorSet来播放动画
		as.playTogether(animatorList);
		as.start();
		floatAnimations.put(target, as);
	}

	/**
	 * The text width is truncated to int before the padding is added; for example, 84.7px of text
	 * with 30px padding per side gives 84 + 60 = 144.
	 */
	private int measureTextWidth(TextView view, String text)
	{
		return (int)view.getPaint().measureText(text) + view.getPaddingLeft() + view.getPaddingRight();
	}

	/**
	 * Assigned in the constructor before any child view receives it.
	 */
	private OnViewClickListener clickListener;

	/**
	 * Keyed by view; startFloating removes the old entry before putting the new one, so each view
	 * has at most one AnimatorSet recorded.
	 */
	private final Map<View, AnimatorSet> floatAnimations = new HashMap<>();
}
