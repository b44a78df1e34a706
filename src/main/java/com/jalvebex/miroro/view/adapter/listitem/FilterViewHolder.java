/*
 * Lays out up to six named items of a panel as a three-row, two-per-row cloud inside a recycler
 * item. The cloud's height follows the screen width. The mode is fixed at construction: either
 * each label goes into its own TextView, or each is rendered offscreen by one shared TextView into
 * a bitmap shown in an ImageView. Each bindView picks a random background color and random margins
 * for each pair, and in image mode restarts an endless floating animation on each image. Bitmaps
 * and animators are kept per slot or view so that the next bind can recycle or cancel them. A tap
 * on a slot reads the ListItem stored as its tag and opens it with fixed extras.
 */
package com.jalvebex.miroro.view.adapter.listitem;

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
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.utils.AppUtils;
import tv.miroro.zues.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.constants.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Holds the three row layouts and their two slots each. Only the slot set of the chosen mode is
 * looked up in the constructor, so the text fields stay null in image mode and the image fields
 * stay null in text mode.
 */
public class FilterViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Looked up in the constructor but not read anywhere in this class.
     */
    private View filterView;
    /**
     * Row containers shown or hidden on every bind; rows 2 and 3 are hidden when the panel has too
     * few items to fill them.
     */
    private LinearLayout row1;
    private LinearLayout row2;
    private LinearLayout row3;
    private View rootView;
    /**
     * Text-mode slots, named row then column: text21 is the first slot of row 2.
     */
    private TextView text11;
    private TextView text12;
    private TextView text21;
    private TextView text22;
    private TextView text31;
    private TextView text32;

    /**
     * Shared by bindView for the background color and all margin draws.
     */
    private Random random;
    /**
     * Row width left for items after horizontalMargin on each side. Half of it is the budget used
     * by the margin formula for each item of a pair.
     */
    private int contentWidth;
    /**
     * Set once in the constructor from 30 in COMPLEX_UNIT_DIP units.
     */
    private int horizontalMargin;
    /**
     * Exclusive upper bound for the random top margins. It must stay above zero, since
     * Random.nextInt throws on a bound of zero or less.
     */
    private int maxTopMargin;

    // used to change bg color
    private static String[] colors = new String[]{"#b45a6e","#796499","#a4635e","#9e6e43","#357762","#316e7c"};
    /**
     * One listener is shared by every slot; the clicked view's tag tells it which item to open.
     */
    private NoDoubleClickListener clickListener;
    private Context context;
    /**
     * Built once per holder, so every item opened from this holder carries the same origin view
     * and the fixed "_fromPos" value.
     */
    private JSONObject clickExtras;

    // whether the items are drawn as bitmaps into image views
    private boolean useImages;
    /**
     * Image-mode slots, named like the text slots. Each shows a bitmap of its label, and its tag
     * holds the ListItem for the click listener.
     */
    private ImageView image11;
    private ImageView image12;
    private ImageView image21;
    private ImageView image22;
    private ImageView image31;
    private ImageView image32;
    /**
     * Offscreen TextView that is never added to the layout. Each label is set on it, measured and
     * rendered to a bitmap in turn, so its style decides how every image looks.
     */
    private TextView measureView;
    /**
     * Six slots, one per item index 0 to 5. Each holds the bitmap last shown for that index, or
     * null before the first draw, so the next bind can recycle it.
     */
    private ArrayList<Bitmap> bitmaps;

    /**
     * Six interpolators; startFloatAnimation picks one at random for each view's horizontal drift.
     */
    private TimeInterpolator[] interpolators = new TimeInterpolator[]{new LinearInterpolator(), new AccelerateInterpolator(), new AccelerateDecelerateInterpolator(), new DecelerateInterpolator(), new OvershootInterpolator(), new BounceInterpolator()};

    /**
     * The floating animators last started on each view, cancelled when that view is animated again.
     */
    private HashMap<View, List<Animator>> floatAnimators = new HashMap<>();

    /**
     * Builds the click handling, sizes the root, and looks up the slots of one mode. useImages
     * cannot change later, because the slots of the other mode are never looked up.
     */
    public FilterViewHolder(View itemView, boolean useImages, String fromView)
    {
        super(itemView);

        this.context = itemView.getContext();
        // The extras travel with every openListItem call made by this holder's listener.
        clickExtras = KasUtil.buildJson(new Object[]{"_fromView", fromView, "_fromPos", "24"});
        clickListener = new NoDoubleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                // The tag is set by bindTextItem or bindTextItemWithImage to the ListItem at that
                // slot's index, so a slot that has been bound opens its own item.
                ListItem item = (ListItem) view.getTag();
                KasUtil.openListItem(context, item, clickExtras);
            }
        };

        this.useImages = useImages;

        // rl_root takes the background color and the computed size; ll_filter is looked up but not
        // used further.
        rootView = itemView.findViewById(R.id.rl_root);
        filterView = itemView.findViewById(R.id.ll_filter);

        // calculate root height each screen
        Point size = AppUtils.getScreenSize(context);
        // The height keeps a 720:288 ratio to the width. For a width of 1080 px: 1080 * 288 / 720
        // = 432 px, with integer division.
        int screenWidth = size.x;
        int screenHeight = size.x * 288 / 720;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        // Negative side margins of home_live_space let the root reach past its parent's horizontal
        // inset by that amount on each side.
        int exceedingMargin = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        param.leftMargin = -exceedingMargin;
        param.rightMargin = -exceedingMargin;
        rootView.setLayoutParams(param);

        // contentWidth subtracts this margin twice. If it came to 90 px on a 1080 px screen,
        // contentWidth would be 1080 - 180 = 900.
        horizontalMargin = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context);
        contentWidth = screenWidth - 2 * horizontalMargin;

        random = new Random();

        // 10 in COMPLEX_UNIT_DIP units, so top margins fall in [0, maxTopMargin).
        maxTopMargin = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context);

        if (useImages)
        {
            // Filled with six nulls so that bitmaps.get and bitmaps.set work for any index from 0
            // to 5 on the first bind.
            bitmaps = new ArrayList<>();

            for (int i = 0; i < 6; i++)
            {
                bitmaps.add(null);
            }

            row1 = (LinearLayout) rootView.findViewById(R.id.ll_1);
            row2 = (LinearLayout) rootView.findViewById(R.id.ll_2);
            row3 = (LinearLayout) rootView.findViewById(R.id.ll_3);
            image11 = (ImageView) rootView.findViewById(R.id.im_11);
            image11.setOnClickListener(clickListener);
            image12 = (ImageView) rootView.findViewById(R.id.im_12);
            image12.setOnClickListener(clickListener);
            image21 = (ImageView) rootView.findViewById(R.id.im_21);
            image21.setOnClickListener(clickListener);
            image22 = (ImageView) rootView.findViewById(R.id.im_22);
            image22.setOnClickListener(clickListener);
            image31 = (ImageView) rootView.findViewById(R.id.im_31);
            image31.setOnClickListener(clickListener);
            image32 = (ImageView) rootView.findViewById(R.id.im_32);
            image32.setOnClickListener(clickListener);

            // The padding, single line, background, white 14 sp text and centered gravity set here
            // are what each rendered bitmap contains, because drawTextToBitmap draws this view as
            // it is.
            measureView = new TextView(context);
            LinearLayout.LayoutParams measureParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.dipToPx(context, 27));
            measureView.setPadding(AppUtils.dipToPx(context, 10), AppUtils.dipToPx(context, 2), AppUtils.dipToPx(context, 10), AppUtils.dipToPx(context, 2));
            measureView.setMaxLines(1);
            measureView.setGravity(Gravity.CENTER_VERTICAL);
            measureView.setBackgroundResource(R.drawable.home_filter_item_bg);
            measureView.setTextColor(Color.WHITE);
            measureView.setTextSize(14);
            measureView.setLayoutParams(measureParams);
        } else
        {
            row1 = (LinearLayout) rootView.findViewById(R.id.ll_1);
            row2 = (LinearLayout) rootView.findViewById(R.id.ll_2);
            row3 = (LinearLayout) rootView.findViewById(R.id.ll_3);
            text11 = (TextView) rootView.findViewById(R.id.tv_11);
            text11.setOnClickListener(clickListener);
            text12 = (TextView) rootView.findViewById(R.id.tv_12);
            text12.setOnClickListener(clickListener);
            text21 = (TextView) rootView.findViewById(R.id.tv_21);
            text21.setOnClickListener(clickListener);
            text22 = (TextView) rootView.findViewById(R.id.tv_22);
            text22.setOnClickListener(clickListener);
            text31 = (TextView) rootView.findViewById(R.id.tv_31);
            text31.setOnClickListener(clickListener);
            text32 = (TextView) rootView.findViewById(R.id.tv_32);
            text32.setOnClickListener(clickListener);
        }
    }

    /**
     * Shows the first six items of the panel. Odd counts leave the last row with one centered item
     * and its second slot hidden. The other rows get two items with random spacing, and in image
     * mode each shown image starts floating. Rows and slots are shown or hidden on every call,
     * because a recycled holder still carries the state of its previous panel.
     */
    public void bindView(PannelItem item)
    {
        int listCount;

        // only bind 6 item to UI
        int count = Math.min(6, item.items.size());

        // Rounds count / 2 up to get the number of rows. For 5 items: 5 / 2 = 2, plus 1 gives 3
        // rows; for 4 items it is 2.
        if (count % 2 == 0)
        {
            listCount = count / 2;
        } else
        {
            listCount = count / 2 + 1;
        }

        // random change bg color
        rootView.setBackgroundColor(Color.parseColor(colors[random.nextInt(colors.length)]));

        // For each slot, bindTextItemWithImage loads the label into measureView, drawTextToBitmap
        // renders it, and the result is copied into bitmaps at the item's index before it is
        // shown.
        if (useImages)
        {
            // content width of a row
            int rowWidth = row1.getMeasuredWidth() - row1.getPaddingLeft() - row1.getPaddingRight();

            // One row: row1 holds one or two items, and rows 2 and 3 are hidden at the end of this
            // branch.
            if (listCount == 1)
            {
                row1.setVisibility(View.VISIBLE);

                if (count == 1)
                {

                    // The returned width is not needed here, because a lone item is centered with
                    // zero margins.
                    bindTextItemWithImage(measureView, image11, item, 0);

                    // The drawing cache belongs to measureView, so it is copied below before the
                    // next label is drawn into it.
                    Bitmap bitmap11 = drawTextToBitmap(measureView);
                    if (bitmap11 != null)
                    {
                        // recycle bitmap
                        Bitmap oldMap = bitmaps.get(0);
                        // The bitmap shown for this index on the previous bind is recycled before
                        // the new one takes its slot.
                        if (oldMap != null)
                        {
                            oldMap.recycle();
                        }

                        // keep a copy of the bitmap
                        Bitmap copyMap = Bitmap.createBitmap(bitmap11);
                        copyMap.getWidth();
                        // Storing the copy keeps it reachable for recycling on the next bind of
                        // the same index.
                        bitmaps.set(0, copyMap);

                        image11.setImageBitmap(copyMap);
                    } else
                    {
                        // When the cache could not be built, the slot is hidden instead of showing
                        // stale or empty content.
                        image11.setVisibility(View.GONE);
                    }

                    // set gravity
                    LinearLayout.LayoutParams imageParams1 = (LinearLayout.LayoutParams) image11.getLayoutParams();
                    // A lone item is centered vertically with no margins, which clears any random
                    // margins left from an earlier bind of this holder.
                    imageParams1.gravity = Gravity.CENTER_VERTICAL;
                    imageParams1.setMargins(0, 0, 0, 0);
                    image11.setLayoutParams(imageParams1);

                    // A fixed small drift; startFloatAnimation clamps these values to its own
                    // limits.
                    startFloatAnimation(image11, AppUtils.dipToPx(context, 10), AppUtils.dipToPx(context, 10), 0, AppUtils.dipToPx(context, 10));

                    // Hides the second slot that a previous bind of this holder may have shown.
                    image12.setVisibility(View.GONE);
                } else if (count == 2)
                {
                    // set margin for orderly display
                    int widthI11 = bindTextItemWithImage(measureView, image11, item, 0);

                    // After a successful draw, the bitmap's width replaces the measured text
                    // width, so the margin math uses the pixels actually shown.
                    Bitmap bitmap11 = drawTextToBitmap(measureView);
                    if (bitmap11 != null)
                    {
                        // recycle bitmap
                        Bitmap oldMap = bitmaps.get(0);
                        if (oldMap != null)
                        {
                            oldMap.recycle();
                        }

                        // keep a copy of the bitmap
                        Bitmap copyMap = Bitmap.createBitmap(bitmap11);
                        widthI11 = copyMap.getWidth();
                        bitmaps.set(0, copyMap);

                        image11.setImageBitmap(copyMap);
                    } else
                    {
                        image11.setVisibility(View.GONE);
                    }

                    // Reuses measureView, so the first label's bitmap must already be copied by
                    // this point.
                    int widthI12 = bindTextItemWithImage(measureView, image12, item, 1);

                    Bitmap bitmap12 = drawTextToBitmap(measureView);
                    if (bitmap12 != null)
                    {
                        // recycle bitmap
                        Bitmap oldMap = bitmaps.get(1);
                        if (oldMap != null)
                        {
                            oldMap.recycle();
                        }

                        // keep a copy of the bitmap
                        Bitmap copyMap = Bitmap.createBitmap(bitmap12);
                        widthI12 = copyMap.getWidth();
                        bitmaps.set(1, copyMap);

                        image12.setImageBitmap(copyMap);
                    } else
                    {
                        image12.setVisibility(View.GONE);
                    }

                    // set gravity
                    LinearLayout.LayoutParams imageParams1 = (LinearLayout.LayoutParams) image11.getLayoutParams();
                    // random.nextInt needs a positive bound, so the bound is kept at 1 or more and
                    // a label as wide as half of contentWidth gets a zero margin.
                    // The left margin falls in [0, half - widthI11).
                    imageParams1.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI11));
                    // With TOP gravity the random topMargin below moves the image down inside the
                    // row.
                    imageParams1.gravity = Gravity.TOP;
                    // The first term uses the rest of the first half, and the random term pushes
                    // the second item into the second half. With contentWidth 1000, w11 200, w12
                    // 300: left could be 120, right = 500 - 200 - 120 + r with r in [0, 200). The
                    // second item then starts at 500 + r and ends before 1000. If w11 exceeds
                    // half, the left margin is 0 and the right margin can be negative.
                    imageParams1.rightMargin = contentWidth / 2 - widthI11 - imageParams1.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI12));
                    // Copied out because the second image's float range below is computed from the
                    // first image's final margins.
                    int rightMargin11 = imageParams1.rightMargin;
                    int leftMargin11 = imageParams1.leftMargin;
                    imageParams1.topMargin = random.nextInt(maxTopMargin);

                    // The params are assigned back so the view takes the new margins.
                    image11.setLayoutParams(imageParams1);

                    // The vertical value is the room under the image in row1, and the horizontal
                    // value the room to its right in the row. Both are clamped inside
                    // startFloatAnimation, which also turns negative values positive.
                    startFloatAnimation(image11, imageParams1.topMargin, row1.getMeasuredHeight() - image11.getMeasuredHeight() - imageParams1.topMargin, imageParams1.leftMargin, rowWidth - imageParams1.leftMargin - widthI11);

                    // The second image gets no horizontal margins of its own; its position follows
                    // from the first image's left and right margins.
                    LinearLayout.LayoutParams imageParams2 = (LinearLayout.LayoutParams) image12.getLayoutParams();
                    imageParams2.gravity = Gravity.TOP;
                    imageParams2.topMargin = random.nextInt(maxTopMargin);
                    image12.setLayoutParams(imageParams2);

                    // The horizontal values measure from where image12 starts. With rowWidth 900,
                    // left11 120, w11 200, right11 230: 900 - 550 = 350, and subtracting w12 = 300
                    // leaves 50 of room on its right.
                    startFloatAnimation(image12, imageParams2.topMargin, row1.getMeasuredHeight() - image12.getMeasuredHeight() - imageParams2.topMargin, rowWidth - leftMargin11 - widthI11 - rightMargin11, rowWidth - leftMargin11 - widthI11 - rightMargin11 - widthI12);
                }

                // Hides rows a previous bind may have shown.
                row2.setVisibility(View.GONE);
                row3.setVisibility(View.GONE);
            } else if (listCount == 2)
            {
                // Two rows: row1 always holds two items, and row2 holds the third item alone or
                // the third and fourth as a pair.
                row1.setVisibility(View.VISIBLE);
                int widthI11 = bindTextItemWithImage(measureView, image11, item, 0);

                Bitmap bitmap11 = drawTextToBitmap(measureView);
                if (bitmap11 != null)
                {
                    // recycle bitmap
                    Bitmap oldMap = bitmaps.get(0);
                    if (oldMap != null)
                    {
                        oldMap.recycle();
                    }

                    // keep a copy of the bitmap
                    Bitmap copyMap = Bitmap.createBitmap(bitmap11);
                    widthI11 = copyMap.getWidth();
                    bitmaps.set(0, copyMap);

                    image11.setImageBitmap(copyMap);
                } else
                {
                    image11.setVisibility(View.GONE);
                }

                int widthI12 = bindTextItemWithImage(measureView, image12, item, 1);

                Bitmap bitmap12 = drawTextToBitmap(measureView);
                if (bitmap12 != null)
                {
                    // recycle bitmap
                    Bitmap oldMap = bitmaps.get(1);
                    if (oldMap != null)
                    {
                        oldMap.recycle();
                    }

                    // keep a copy of the bitmap
                    Bitmap copyMap = Bitmap.createBitmap(bitmap12);
                    widthI12 = copyMap.getWidth();
                    bitmaps.set(1, copyMap);

                    image12.setImageBitmap(copyMap);
                } else
                {
                    image12.setVisibility(View.GONE);
                }

                // set gravity
                LinearLayout.LayoutParams imageParams1 = (LinearLayout.LayoutParams) image11.getLayoutParams();
                // Same half-width margin rule as in the two-item case; Math.max keeps the nextInt
                // bound positive.
                imageParams1.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI11));
                imageParams1.gravity = Gravity.TOP;
                imageParams1.rightMargin = contentWidth / 2 - widthI11 - imageParams1.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI12));
                imageParams1.topMargin = random.nextInt(maxTopMargin);
                int rightMargin11 = imageParams1.rightMargin;
                int leftMargin11 = imageParams1.leftMargin;

                image11.setLayoutParams(imageParams1);

                // Row1's measured height bounds the vertical drift of image11.
                startFloatAnimation(image11, imageParams1.topMargin, row1.getMeasuredHeight() - image11.getMeasuredHeight() - imageParams1.topMargin, leftMargin11, rowWidth - imageParams1.leftMargin - widthI11);

                LinearLayout.LayoutParams imageParams2 = (LinearLayout.LayoutParams) image12.getLayoutParams();
                imageParams2.gravity = Gravity.TOP;
                imageParams2.topMargin = random.nextInt(maxTopMargin);
                image12.setLayoutParams(imageParams2);

                // The vertical value here is computed from row2's measured height.
                startFloatAnimation(image12, imageParams2.topMargin, row2.getMeasuredHeight() - image12.getMeasuredHeight() - imageParams2.topMargin, rowWidth - leftMargin11 - widthI11 - rightMargin11, rowWidth - leftMargin11 - widthI11 - rightMargin11 - widthI12);

                // Shown before its slots are filled so that a row hidden on an earlier bind
                // returns.
                row2.setVisibility(View.VISIBLE);

                // count is 3 or 4 here, since listCount 2 only arises from those counts.
                if (count == 3)
                {
                    // A lone third item is centered like the single-item case, so its width is not
                    // kept.
                    bindTextItemWithImage(measureView, image21, item, 2);

                    Bitmap bitmap21 = drawTextToBitmap(measureView);
                    if (bitmap21 != null)
                    {
                        // recycle bitmap
                        Bitmap oldMap = bitmaps.get(2);
                        if (oldMap != null)
                        {
                            oldMap.recycle();
                        }

                        // keep a copy of the bitmap
                        Bitmap copyMap = Bitmap.createBitmap(bitmap21);
                        copyMap.getWidth();
                        bitmaps.set(2, copyMap);

                        image21.setImageBitmap(copyMap);
                    } else
                    {
                        image21.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams imageParams3 = (LinearLayout.LayoutParams) image21.getLayoutParams();
                    imageParams3.gravity = Gravity.CENTER_VERTICAL;
                    imageParams3.setMargins(0, 0, 0, 0);
                    image21.setLayoutParams(imageParams3);

                    // Fixed small drift, clamped inside startFloatAnimation.
                    startFloatAnimation(image21, AppUtils.dipToPx(context, 10), AppUtils.dipToPx(context, 10), 0, AppUtils.dipToPx(context, 10));

                    // Hides the fourth slot that a previous four-item bind may have shown.
                    image22.setVisibility(View.GONE);
                } else if (count == 4)
                {
                    // Width of the third item, replaced by its bitmap width after a successful
                    // draw.
                    int widthI21 = bindTextItemWithImage(measureView, image21, item, 2);

                    Bitmap bitmap21 = drawTextToBitmap(measureView);
                    if (bitmap21 != null)
                    {
                        // recycle bitmap
                        Bitmap oldMap = bitmaps.get(2);
                        if (oldMap != null)
                        {
                            oldMap.recycle();
                        }

                        // keep a copy of the bitmap
                        Bitmap copyMap = Bitmap.createBitmap(bitmap21);
                        widthI21 = copyMap.getWidth();
                        bitmaps.set(2, copyMap);

                        image21.setImageBitmap(copyMap);
                    } else
                    {
                        image21.setVisibility(View.GONE);
                    }

                    int widthI22 = bindTextItemWithImage(measureView, image22, item, 3);

                    Bitmap bitmap22 = drawTextToBitmap(measureView);
                    if (bitmap22 != null)
                    {
                        // recycle bitmap
                        Bitmap oldMap = bitmaps.get(3);
                        if (oldMap != null)
                        {
                            oldMap.recycle();
                        }

                        // keep a copy of the bitmap
                        Bitmap copyMap = Bitmap.createBitmap(bitmap22);
                        widthI22 = copyMap.getWidth();
                        bitmaps.set(3, copyMap);

                        image22.setImageBitmap(copyMap);
                    } else
                    {
                        image22.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams imageParams3 = (LinearLayout.LayoutParams) image21.getLayoutParams();
                    // The row-2 pair uses the same half-width margin rule as row 1, with the row-2
                    // widths.
                    imageParams3.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI21));
                    imageParams3.gravity = Gravity.TOP;
                    // Same two-term formula: the rest of the first half plus a random gap that
                    // keeps image22 inside contentWidth.
                    imageParams3.rightMargin = contentWidth / 2 - widthI21 - imageParams3.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI22));
                    imageParams3.topMargin = random.nextInt(maxTopMargin);
                    int rightMargin21 = imageParams3.rightMargin;
                    int leftMargin21 = imageParams3.leftMargin;

                    image21.setLayoutParams(imageParams3);

                    // The horizontal end value is fixed rather than computed from the remaining
                    // row width.
                    startFloatAnimation(image21, imageParams3.topMargin, row2.getMeasuredHeight() - image21.getMeasuredHeight() - imageParams3.topMargin, leftMargin21, AppUtils.dipToPx(context, 10));

                    LinearLayout.LayoutParams imageParams4 = (LinearLayout.LayoutParams) image22.getLayoutParams();
                    imageParams4.gravity = Gravity.TOP;
                    imageParams4.topMargin = random.nextInt(maxTopMargin);
                    image22.setLayoutParams(imageParams4);

                    // The start value is fixed and the end value is the row-2 room right of
                    // image22; both are clamped inside startFloatAnimation.
                    startFloatAnimation(image22, imageParams4.topMargin, row2.getMeasuredHeight() - image22.getMeasuredHeight() - imageParams4.topMargin, AppUtils.dipToPx(context, 10), rowWidth - leftMargin21 - widthI21 - rightMargin21 - widthI22);
                }

                // Three or more items are needed for row3, so it is hidden here.
                row3.setVisibility(View.GONE);
            } else
            {
                // Three rows, for five or six items. Rows 1 and 2 always hold pairs, and row 3
                // holds the fifth item alone or the fifth and sixth.
                row1.setVisibility(View.VISIBLE);
                // set margin for orderly display
                int widthI11 = bindTextItemWithImage(measureView, image11, item, 0);

                Bitmap bitmap11 = drawTextToBitmap(measureView);
                if (bitmap11 != null)
                {
                    // recycle bitmap
                    Bitmap oldMap = bitmaps.get(0);
                    if (oldMap != null)
                    {
                        oldMap.recycle();
                    }

                    // keep a copy of the bitmap
                    Bitmap copyMap = Bitmap.createBitmap(bitmap11);
                    widthI11 = copyMap.getWidth();
                    bitmaps.set(0, copyMap);

                    image11.setImageBitmap(copyMap);
                } else
                {
                    image11.setVisibility(View.GONE);
                }

                int widthI12 = bindTextItemWithImage(measureView, image12, item, 1);

                Bitmap bitmap12 = drawTextToBitmap(measureView);
                if (bitmap12 != null)
                {
                    // recycle bitmap
                    Bitmap oldMap = bitmaps.get(1);
                    if (oldMap != null)
                    {
                        oldMap.recycle();
                    }

                    // keep a copy of the bitmap
                    Bitmap copyMap = Bitmap.createBitmap(bitmap12);
                    widthI12 = copyMap.getWidth();
                    bitmaps.set(1, copyMap);

                    image12.setImageBitmap(copyMap);
                } else
                {
                    image12.setVisibility(View.GONE);
                }

                // set gravity
                LinearLayout.LayoutParams imageParams1 = (LinearLayout.LayoutParams) image11.getLayoutParams();
                // Same half-width margin rule as the other pairs.
                imageParams1.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI11));
                imageParams1.gravity = Gravity.TOP;
                // The first term fills the rest of half the width; the random term decides how far
                // into the second half image12 starts.
                imageParams1.rightMargin = contentWidth / 2 - widthI11 - imageParams1.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI12));
                imageParams1.topMargin = random.nextInt(maxTopMargin);
                int rightMargin11 = imageParams1.rightMargin;
                int leftMargin11 = imageParams1.leftMargin;

                image11.setLayoutParams(imageParams1);

                // Debug log of the random top margins chosen for row 1.
                KasLog.d("FilterHolder", "bindView: testbindview im11 top=" + imageParams1.topMargin);

                // The horizontal end value is fixed here, unlike the two-row layout, which uses
                // the remaining row width.
                startFloatAnimation(image11, imageParams1.topMargin, row1.getMeasuredHeight() - image11.getMeasuredHeight() - imageParams1.topMargin, leftMargin11, AppUtils.dipToPx(context, 8));

                LinearLayout.LayoutParams imageParams2 = (LinearLayout.LayoutParams) image12.getLayoutParams();
                imageParams2.gravity = Gravity.TOP;
                imageParams2.topMargin = random.nextInt(maxTopMargin);
                image12.setLayoutParams(imageParams2);

                KasLog.d("FilterHolder", "bindView: testbindview im12 top=" + imageParams2.topMargin);

                // The end value is the room to the right of image12 in row 1, clamped later.
                startFloatAnimation(image12, imageParams2.topMargin, row1.getMeasuredHeight() - image12.getMeasuredHeight() - imageParams2.topMargin, AppUtils.dipToPx(context, 8), rowWidth - leftMargin11 - widthI11 - rightMargin11 - widthI12);

                // Row 2 is always a full pair in this branch.
                row2.setVisibility(View.VISIBLE);

                // the widths of the first row are kept unless a bitmap was drawn
                bindTextItemWithImage(measureView, image21, item, 2);

                // Same draw, copy and recycle sequence, stored at index 2.
                Bitmap bitmap21 = drawTextToBitmap(measureView);
                if (bitmap21 != null)
                {
                    // recycle bitmap
                    Bitmap oldMap = bitmaps.get(2);
                    if (oldMap != null)
                    {
                        oldMap.recycle();
                    }

                    // keep a copy of the bitmap
                    Bitmap copyMap = Bitmap.createBitmap(bitmap21);
                    // The width of the third item's bitmap goes into widthI11, which the row-2
                    // margin math below reads.
                    widthI11 = copyMap.getWidth();
                    bitmaps.set(2, copyMap);

                    image21.setImageBitmap(copyMap);
                } else
                {
                    image21.setVisibility(View.GONE);
                }

                bindTextItemWithImage(measureView, image22, item, 3);

                Bitmap bitmap22 = drawTextToBitmap(measureView);
                if (bitmap22 != null)
                {
                    // recycle bitmap
                    Bitmap oldMap = bitmaps.get(3);
                    if (oldMap != null)
                    {
                        oldMap.recycle();
                    }

                    // keep a copy of the bitmap
                    Bitmap copyMap = Bitmap.createBitmap(bitmap22);
                    // Likewise, widthI12 now carries the fourth item's bitmap width for row 2.
                    widthI12 = copyMap.getWidth();
                    bitmaps.set(3, copyMap);

                    image22.setImageBitmap(copyMap);
                } else
                {
                    image22.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams imageParams3 = (LinearLayout.LayoutParams) image21.getLayoutParams();
                // Reads widthI11 and widthI12 as they stand after the row-2 draws. When a draw
                // returned null, the row-1 value is still in that variable.
                imageParams3.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI11));
                imageParams3.gravity = Gravity.TOP;
                // Keeps image22 inside contentWidth by the same two-term formula.
                imageParams3.rightMargin = contentWidth / 2 - widthI11 - imageParams3.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI12));
                imageParams3.topMargin = random.nextInt(maxTopMargin);
                int rightMargin21 = imageParams3.rightMargin;
                int leftMargin21 = imageParams3.leftMargin;

                image21.setLayoutParams(imageParams3);

                // Vertical room is taken from row2's measured height; the horizontal end value is
                // fixed.
                startFloatAnimation(image21, imageParams3.topMargin, row2.getMeasuredHeight() - image21.getMeasuredHeight() - imageParams3.topMargin, leftMargin21, AppUtils.dipToPx(context, 8));

                LinearLayout.LayoutParams imageParams4 = (LinearLayout.LayoutParams) image22.getLayoutParams();
                imageParams4.gravity = Gravity.TOP;
                imageParams4.topMargin = random.nextInt(maxTopMargin);
                image22.setLayoutParams(imageParams4);

                // The end value subtracts the row-2 margins and the widths held in widthI11 and
                // widthI12.
                startFloatAnimation(image22, imageParams4.topMargin, row2.getMeasuredHeight() - image22.getMeasuredHeight() - imageParams4.topMargin, AppUtils.dipToPx(context, 8), rowWidth - leftMargin21 - widthI11 - rightMargin21 - widthI12);

                // Row 3 is shown before it is filled, since both five and six items use it.
                row3.setVisibility(View.VISIBLE);

                // count is 5 or 6 here, because listCount 3 arises from those counts.
                if (count == 5)
                {
                    bindTextItemWithImage(measureView, image31, item, 4);

                    Bitmap bitmap31 = drawTextToBitmap(measureView);
                    if (bitmap31 != null)
                    {
                        // recycle bitmap
                        Bitmap oldMap = bitmaps.get(4);
                        if (oldMap != null)
                        {
                            oldMap.recycle();
                        }

                        // keep a copy of the bitmap
                        Bitmap copyMap = Bitmap.createBitmap(bitmap31);
                        // The width of this bitmap is not read, since a lone item gets zero
                        // margins.
                        bitmaps.set(4, copyMap);

                        image31.setImageBitmap(copyMap);
                    } else
                    {
                        image31.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams imageParams5 = (LinearLayout.LayoutParams) image31.getLayoutParams();
                    imageParams5.gravity = Gravity.CENTER_VERTICAL;
                    imageParams5.setMargins(0, 0, 0, 0);
                    image31.setLayoutParams(imageParams5);

                    // Fixed small drift, clamped inside startFloatAnimation.
                    startFloatAnimation(image31, AppUtils.dipToPx(context, 8), AppUtils.dipToPx(context, 8), 0, AppUtils.dipToPx(context, 8));

                    image32.setVisibility(View.GONE);
                } else if (count == 6)
                {
                    // The sixth-item path reuses widthI11 and widthI12 for the row-3 pair.
                    bindTextItemWithImage(measureView, image31, item, 4);

                    Bitmap bitmap31 = drawTextToBitmap(measureView);
                    if (bitmap31 != null)
                    {
                        // recycle bitmap
                        Bitmap oldMap = bitmaps.get(4);
                        if (oldMap != null)
                        {
                            oldMap.recycle();
                        }

                        // keep a copy of the bitmap
                        Bitmap copyMap = Bitmap.createBitmap(bitmap31);
                        // widthI11 now holds the fifth item's bitmap width for the row-3 margins.
                        widthI11 = copyMap.getWidth();
                        bitmaps.set(4, copyMap);

                        image31.setImageBitmap(copyMap);
                    } else
                    {
                        image31.setVisibility(View.GONE);
                    }

                    bindTextItemWithImage(measureView, image32, item, 5);

                    Bitmap bitmap32 = drawTextToBitmap(measureView);
                    if (bitmap32 != null)
                    {
                        // recycle bitmap
                        Bitmap oldMap = bitmaps.get(5);
                        if (oldMap != null)
                        {
                            oldMap.recycle();
                        }

                        // keep a copy of the bitmap
                        Bitmap copyMap = Bitmap.createBitmap(bitmap32);
                        widthI12 = copyMap.getWidth();
                        bitmaps.set(5, copyMap);

                        image32.setImageBitmap(copyMap);
                    } else
                    {
                        image32.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams imageParams5 = (LinearLayout.LayoutParams) image31.getLayoutParams();
                    // The row-3 pair follows the same half-width rule as rows 1 and 2.
                    imageParams5.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI11));
                    imageParams5.gravity = Gravity.TOP;
                    imageParams5.rightMargin = contentWidth / 2 - widthI11 - imageParams5.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI12));
                    imageParams5.topMargin = random.nextInt(maxTopMargin);
                    int rightMargin31 = imageParams5.rightMargin;
                    int leftMargin31 = imageParams5.leftMargin;

                    image31.setLayoutParams(imageParams5);

                    // Row3's measured height bounds the vertical drift of image31.
                    startFloatAnimation(image31, imageParams5.topMargin, row3.getMeasuredHeight() - image31.getMeasuredHeight() - imageParams5.topMargin, leftMargin31, AppUtils.dipToPx(context, 10));

                    LinearLayout.LayoutParams imageParams6 = (LinearLayout.LayoutParams) image32.getLayoutParams();
                    imageParams6.gravity = Gravity.TOP;
                    imageParams6.topMargin = random.nextInt(maxTopMargin);
                    image32.setLayoutParams(imageParams6);

                    // The end value is the row-3 room right of image32, clamped later.
                    startFloatAnimation(image32, imageParams6.topMargin, row3.getMeasuredHeight() - image32.getMeasuredHeight() - imageParams6.topMargin, AppUtils.dipToPx(context, 10), rowWidth - widthI11 - widthI12 - leftMargin31 - rightMargin31);
                }
            }
        } else
        {
            // Text mode uses the same row and slot choices as image mode, but margins go straight
            // onto the TextViews' params and nothing is animated.
            if (listCount == 1)
            {
                row1.setVisibility(View.VISIBLE);

                if (count == 1)
                {
                    // A lone item's width is not needed, since it is centered with zero margins.
                    bindTextItem(text11, item, 0);

                    // set gravity
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text11.getLayoutParams();
                    // Zero margins clear any random margins left on text11 by an earlier bind of a
                    // pair.
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(0, 0, 0, 0);

                    // Hides the second slot a previous bind may have shown.
                    text12.setVisibility(View.GONE);
                } else if (count == 2)
                {
                    // set margin for orderly display
                    int widthI11 = bindTextItem(text11, item, 0);
                    // Both widths are text width plus padding, measured with each TextView's own
                    // paint.
                    int widthI12 = bindTextItem(text12, item, 1);

                    // The params object returned by getLayoutParams is changed in place here,
                    // without a setLayoutParams call.
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) text11.getLayoutParams();
                    // Left margin falls in [0, contentWidth / 2 - widthI11), with Math.max keeping
                    // the bound at 1 or more.
                    params1.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI11));
                    params1.gravity = Gravity.TOP;
                    // The rest of the first half plus a random gap below contentWidth / 2 -
                    // widthI12, so text12 ends inside contentWidth.
                    params1.rightMargin = contentWidth / 2 - widthI11 - params1.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI12));
                    // Random drop of up to maxTopMargin minus one pixel under TOP gravity.
                    params1.topMargin = random.nextInt(maxTopMargin);

                    // text12 gets only a top margin; its horizontal place comes from text11's
                    // margins.
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) text12.getLayoutParams();
                    params2.gravity = Gravity.TOP;
                    params2.topMargin = random.nextInt(maxTopMargin);

                }

                // Rows 2 and 3 are hidden because one row is enough for one or two items.
                row2.setVisibility(View.GONE);
                row3.setVisibility(View.GONE);
            } else if (listCount == 2)
            {
                // Row 1 always holds a pair when there are three or four items.
                row1.setVisibility(View.VISIBLE);
                int widthI11 = bindTextItem(text11, item, 0);
                int widthI12 = bindTextItem(text12, item, 1);

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) text11.getLayoutParams();
                // Same half-width margin rule as the single-row pair.
                params1.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI11));
                params1.gravity = Gravity.TOP;
                params1.rightMargin = contentWidth / 2 - widthI11 - params1.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI12));
                params1.topMargin = random.nextInt(maxTopMargin);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) text12.getLayoutParams();
                params2.gravity = Gravity.TOP;
                params2.topMargin = random.nextInt(maxTopMargin);

                // Row 2 is shown before its slots are filled.
                row2.setVisibility(View.VISIBLE);

                // count is 3 or 4 in this branch.
                if (count == 3)
                {
                    // A lone third item is centered, so its width is dropped.
                    bindTextItem(text21, item, 2);

                    // set gravity
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text21.getLayoutParams();
                    // Zero margins clear values a previous four-item bind left on text21.
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(0, 0, 0, 0);

                    // Hides the fourth slot a previous bind may have shown.
                    text22.setVisibility(View.GONE);

                } else if (count == 4)
                {
                    // Widths of the row-2 pair feed the margin rule below.
                    int widthI21 = bindTextItem(text21, item, 2);
                    int widthI22 = bindTextItem(text22, item, 3);

                    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) text21.getLayoutParams();
                    // Left margin of the row-2 pair, drawn the same way as row 1's.
                    params3.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI21));
                    params3.gravity = Gravity.TOP;
                    // Keeps text22 within contentWidth by the same two-term formula.
                    params3.rightMargin = contentWidth / 2 - widthI21 - params3.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI22));
                    params3.topMargin = random.nextInt(maxTopMargin);

                    LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) text22.getLayoutParams();
                    params4.gravity = Gravity.TOP;
                    params4.topMargin = random.nextInt(maxTopMargin);
                }

                // Row 3 is only needed for five or six items.
                row3.setVisibility(View.GONE);
            } else
            {
                // Five or six items: rows 1 and 2 are full pairs, and row 3 takes the rest.
                row1.setVisibility(View.VISIBLE);
                int widthI11 = bindTextItem(text11, item, 0);
                int widthI12 = bindTextItem(text12, item, 1);

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) text11.getLayoutParams();
                // Row-1 margins use the same half-width rule.
                params1.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI11));
                params1.gravity = Gravity.TOP;
                params1.rightMargin = contentWidth / 2 - widthI11 - params1.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI12));
                params1.topMargin = random.nextInt(maxTopMargin);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) text12.getLayoutParams();
                params2.gravity = Gravity.TOP;
                params2.topMargin = random.nextInt(maxTopMargin);

                // Row 2 is always a pair here.
                row2.setVisibility(View.VISIBLE);

                // Text mode has its own width variables for row 2, unlike the image branch, which
                // reuses widthI11 and widthI12.
                int widthI21 = bindTextItem(text21, item, 2);
                int widthI22 = bindTextItem(text22, item, 3);

                LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) text21.getLayoutParams();
                // Same half-width rule for the row-2 pair.
                params3.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI21));
                params3.gravity = Gravity.TOP;
                params3.rightMargin = contentWidth / 2 - widthI21 - params3.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI22));
                params3.topMargin = random.nextInt(maxTopMargin);

                // text22 gets only a top margin, set inside the block below.
                LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) text22.getLayoutParams();
                {
                    params4.gravity = Gravity.TOP;
                    params4.topMargin = random.nextInt(maxTopMargin);
                }

                // Row 3 holds the fifth item, or the fifth and sixth.
                row3.setVisibility(View.VISIBLE);

                // count is 5 or 6 in this branch.
                if (count == 5)
                {
                    // A lone fifth item is centered, so its width is dropped.
                    bindTextItem(text31, item, 4);

                    {
                        // Zero margins and centered gravity clear values left by an earlier
                        // six-item bind.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text31.getLayoutParams();
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.setMargins(0, 0, 0, 0);
                    }

                    // Hides the sixth slot a previous bind may have shown.
                    text32.setVisibility(View.GONE);

                } else if (count == 6)
                {
                    // Widths of the row-3 pair for the margin rule below.
                    int widthI31 = bindTextItem(text31, item, 4);
                    int widthI32 = bindTextItem(text32, item, 5);

                    LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) text31.getLayoutParams();
                    // Same half-width rule for the row-3 pair.
                    params5.leftMargin = random.nextInt(Math.max(1, contentWidth / 2 - widthI31));
                    params5.gravity = Gravity.TOP;
                    params5.rightMargin = contentWidth / 2 - widthI31 - params5.leftMargin + random.nextInt(Math.max(1, contentWidth / 2 - widthI32));
                    params5.topMargin = random.nextInt(maxTopMargin);

                    // text32 gets only a top margin; its horizontal place follows text31's
                    // margins.
                    LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) text32.getLayoutParams();
                    params6.gravity = Gravity.TOP;
                    params6.topMargin = random.nextInt(maxTopMargin);
                }
            }
        }
    }

    /**
     * Renders the TextView at its natural size and returns its drawing cache. Callers hide the
     * slot when the result is null and copy it otherwise, because the cache belongs to the
     * TextView and is redrawn for the next label.
     */
    private Bitmap drawTextToBitmap(TextView textView)
    {
        // The cache must be enabled before getDrawingCache can return a bitmap.
        textView.setDrawingCacheEnabled(true);
        // UNSPECIFIED in both directions lets the view size itself to its text, padding and
        // background, with no width or height limit imposed.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        // A detached view is never laid out by a parent, so layout is called here with the
        // measured size to give the cache its dimensions.
        textView.layout(0, 0, textView.getMeasuredWidth(),
                textView.getMeasuredHeight());
        // getDrawingCache builds the bitmap at the laid-out size; its width is what bindView uses
        // for the margin math.
        return textView.getDrawingCache();
    }

    /**
     * Fills a text-mode slot with the item at pos and returns the label's width plus horizontal
     * padding. pos must be below item.items.size(), which bindView keeps by never going past count
     * - 1.
     */
    private int bindTextItem(TextView textView, PannelItem item, int pos)
    {
        // Visibility is reset here because a previous bind may have hidden this slot.
        textView.setVisibility(View.VISIBLE);
        // The element is cast to ListItem, so every element of item.items read here must be a
        // ListItem.
        ListItem listItem = (ListItem) item.items.get(pos);
        String text = listItem.name;
        textView.setText(text);
        // The tag is what the shared click listener reads to know which item to open.
        textView.setTag(listItem);
        // Measured with this TextView's own paint and padding, before any layout pass.
        return measureTextWidth(textView, text);
    }

    /**
     * The image-mode counterpart of bindTextItem. The label goes into the shared measureView for
     * drawing, while the tag and visibility go on the ImageView that will show it.
     */
    private int bindTextItemWithImage(TextView textView, ImageView imageView, PannelItem item, int pos)
    {
        // Undoes a GONE set by an earlier bind whose bitmap could not be drawn.
        imageView.setVisibility(View.VISIBLE);
        ListItem listItem = (ListItem) item.items.get(pos);
        String text = listItem.name;
        // Sets the label that drawTextToBitmap will render next, so each call must be followed by
        // its draw before the next label is set.
        textView.setText(text);
        // The ImageView carries the tag because it is the view that receives the click.
        imageView.setTag(listItem);
        // The width is measured on measureView, so it includes measureView's padding.
        return measureTextWidth(textView, text);
    }

    /**
     * Width as the paint measures the text, truncated to int, plus left and right padding. For a
     * 84.7 px label with 30 px of padding per side: 84 + 60 = 144.
     */
    private int measureTextWidth(TextView textView, String text)
    {
        return (int) textView.getPaint().measureText(text) + textView.getPaddingLeft() + textView.getPaddingRight();
    }

    /**
     * Starts an endless floating animation on the view, with the offsets clamped to a few dips.
     */
    private void startFloatAnimation(View view, int fromTop, int toTop, int fromLeft, int toLeft)
    {
        // clearAnimation stops only view Animations, not property animators, so the stored
        // animators are cancelled separately below.
        view.clearAnimation();

        // Cancelling the animators from this view's previous call stops the old drift from
        // fighting the new one on the same properties.
        List<Animator> oldAnimators = floatAnimators.get(view);
        if (oldAnimators != null)
        {
            for (Animator oldAnimator : oldAnimators)
            {
                oldAnimator.cancel();
            }
        }

        // A fresh Random local to this call, separate from the field.
        Random random = new Random();

        // Applied only to the horizontal animator; the vertical one keeps ObjectAnimator's default
        // interpolator.
        TimeInterpolator timeInterpolator = interpolators[random.nextInt(6)];

        // Vertical and horizontal limits in px from AppUtils.dipToPx. Every offset is capped at
        // these, so the computed spans from bindView only matter when they are smaller.
        int maxVertical = AppUtils.dipToPx(context, 6);
        int maxHorizontal = AppUtils.dipToPx(context, 8);

        // Callers can pass negative spans, such as a row height minus an image height before
        // either has been measured. abs turns them into distances before clamping.
        fromTop = Math.abs(fromTop);
        toTop = Math.abs(toTop);
        fromLeft = Math.abs(fromLeft);
        toLeft = Math.abs(toLeft);

        // Clamp example: if the vertical limit is 18 and fromTop arrives as -25, abs gives 25 and
        // the clamp gives 18.
        if (fromTop > maxVertical)
        {
            fromTop = maxVertical;
        }
        if (toTop > maxVertical)
        {
            toTop = maxVertical;
        }
        if (fromLeft > maxHorizontal)
        {
            fromLeft = maxHorizontal;
        }
        // The four caps are independent, so up and down, and left and right, can end with
        // different amplitudes.
        if (toLeft > maxHorizontal)
        {
            toLeft = maxHorizontal;
        }

        // Collects the started animators so they can be stored and cancelled together.
        List<Animator> animatorList = new ArrayList<>();

        // The keyframes start and end at -fromLeft, so each repeat begins where the last cycle
        // ended, with no jump.
        ObjectAnimator translationX1 = ObjectAnimator.ofFloat(view, "translationX", -fromLeft, toLeft, -fromLeft);
        // 8.5 s horizontally against 8 s vertically keeps the two motions from repeating in step,
        // which makes the path wander.
        translationX1.setDuration(8500);
        translationX1.setRepeatCount(ValueAnimator.INFINITE);
        // The randomly chosen interpolator shapes only the horizontal drift.
        translationX1.setInterpolator(timeInterpolator);
        translationX1.start();
        animatorList.add(translationX1);

        // Goes up to -fromTop, down to toTop, back through 0 and ends at -fromTop, so repeats join
        // without a jump.
        ObjectAnimator translationY1 = ObjectAnimator.ofFloat(view, "translationY", -fromTop, toTop, 0, -fromTop);
        // Repeats until the next call for this view cancels it.
        translationY1.setDuration(8000);
        translationY1.setRepeatCount(ValueAnimator.INFINITE);
        translationY1.start();
        animatorList.add(translationY1);

        // 启动动画
        translationX1.start();
        // 用AnimatorSet执行动画
        AnimatorSet animatorSet = new AnimatorSet();
        // The set is built from the same two animators that were started above.
        animatorSet.playTogether(animatorList);
        animatorSet.start();

        // The list holds both animators and the set, so the cancel loop at the start of the next
        // call stops all three.
        List<Animator> startedAnimators = new ArrayList<>(animatorList);
        startedAnimators.add(animatorSet);
        // Replaces this view's previous entry; the map keeps at most one list per view.
        floatAnimators.put(view, startedAnimators);
    }
}
