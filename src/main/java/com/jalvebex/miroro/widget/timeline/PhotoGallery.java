/*
 * Shows a post's pictures as a grid of tiles and, on a tap, expands the tapped tile into a
 * full-screen photo pager with an animation. bindView stores the full list, keeps at most
 * maxShownCount of the pictures, and adds or removes child tiles to match. onMeasure then sizes
 * the tiles from the picture count and display type, and onLayout loads each thumbnail and places
 * it. The tile click in onClick calls openViewer, which animates the activity's pager out from the
 * tile's screen rectangle. A page tap runs computeItemOrigin and animates the pager back into the
 * tile, or fades it out, sharing originRect, lastScale and runningAnimator with openViewer.
 */
package com.jalvebex.miroro.widget.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.constants.TimeLineAttachment;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.bean.PhotoItem;
import com.jalvebex.miroro.widget.photoview.MiroRoPhotoView;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.activity.dynamics.DynamicsDetailActivity;
import com.jalvebex.miroro.ui.Activity_MyRoom;
import com.jalvebex.miroro.view.activity.dynamics.UserDynamicsActivity;
import com.jalvebex.miroro.widget.photoview.DynamicPhotoViewPager;

import java.util.ArrayList;
import java.util.List;
import com.jalvebex.miroro.data.TimelineItem;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.kpswitch.listener.KeyboardPannelListener;

/**
 * The gallery is its own click listener for every tile, and tiles find their index through the
 * Integer tag that obtainItemView sets.
 */
@SuppressWarnings({"unchecked", "ConstantConditions", "WeakerAccess", "FieldCanBeLocal", "unused"})
public class PhotoGallery extends ViewGroup implements View.OnClickListener {


        // In normal mode the styled column count and ratio are used as they are.
        public static final int DISPLAY_TYPE_NORMAL = 0;
        // In timeline mode onMeasure forces two columns for four pictures and three otherwise, and
        // narrows a single picture to two tiles' width.
        public static final int DISPLAY_TYPE_TIMELINE = 1;


        // Starts as 5 dp and is converted to pixels in the constructor; a styled attribute or a
        // positive spacing passed to bindView replaces it.
        private int spacing = 5;
        // A value of 0 or less means no cap, because bindView trims only when this is positive.
        private int maxShownCount;
        // onMeasure rewrites this in timeline mode, and the value stays for later bindView and
        // onLayout calls.
        private int columnCount;
        // Cache of tiles by position; tiles removed from the layout stay here and are reused on
        // the next bind.
        private List<PhotoGalleryItem> itemViews;
        // The shown subset, at most maxShownCount long; it is null until the first non-empty
        // bindView, which is how bindView tells a first bind.
        private List<TimeLineAttachment> attachments;
        // The complete list; the pager pages and the overflow count both come from it.
        private List<TimeLineAttachment> allAttachments;
        private Context context;
        // Fraction of the content width given to a lone picture in normal mode; 0 keeps the full
        // width.
        private float ratio = 0f;
        // Duration in milliseconds of both the open and the close animation.
        private int animDuration = 300;
        private int displayType = DISPLAY_TYPE_NORMAL;
        // When true the viewer's target starts at the very top of the screen rather than below the
        // status bar.
        private boolean shownFullScreen = false;

        public PhotoGallery(Context context) {
            this(context, null, 0);
        }

        public PhotoGallery(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PhotoGallery(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.context = context;
            itemViews = new ArrayList<>();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Converts the 5 dp default to pixels before it serves as the attribute default, e.g.
            // 15 px at density 3.
            spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, dm);
            maxShownCount = 9;
            columnCount = 3;
            // Attributes are read by their index in the styleable: 0 ratio, 1 spacing, 2
            // maxShownCount, 3 columnCount, 4 displayType.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PhotoGallery);
            spacing = ta.getDimensionPixelSize(1, spacing);
            maxShownCount = ta.getInt(2, maxShownCount);
            columnCount = ta.getInt(3, columnCount);
            ratio = ta.getFloat(0, ratio);
            displayType = ta.getInteger(4, DISPLAY_TYPE_NORMAL);
            // The TypedArray must be recycled once read, since it is a shared resource.
            ta.recycle();
        }

        // Tile size in pixels, worked out by onMeasure and read by onLayout; all shown tiles share
        // it.
        private int itemHeight;
        private int itemWidth;
        // Count of all pictures bound, shown or not, used for the overflow label on the last tile.
        private int totalCount; // 总的图片数量
        // Set by bindView, and replaced in onMeasure when timeline mode changes the column count.
        private int rowCount;
        // The view passed to bindView; computeItemOrigin compares a tile's top against its top to
        // decide between shrinking back and fading.
        private View anchorView;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width comes from the spec size whatever its mode; with no pictures the height is
            // 0.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int wSize = MeasureSpec.getSize(widthMeasureSpec);
            int contentWidth = wSize - getPaddingLeft() - getPaddingRight();
            int hSize = 0;
            if (attachments != null && attachments.size() > 0) {
                if (attachments.size() == 1) {
                    if (DISPLAY_TYPE_TIMELINE == displayType) {
                        // Two tiles plus one gap of a three-column grid, e.g. width 300, spacing
                        // 15: (300 - 30) / 3 = 90, then 90 * 2 + 15 = 195.
                        contentWidth = (contentWidth - 2 * spacing) / 3 * 2 + spacing;
                    } else if (ratio > 0) {
                        contentWidth = (int) (contentWidth * ratio);
                    }
                    TimeLineAttachment attachment = attachments.get(0);
                    // The longer side is capped at contentWidth and the other keeps the aspect,
                    // e.g. 1000x500 at width 195 gives 195x97; smaller images keep their own size.
                    if (attachment.mImageWidth != 0 && attachment.mImageHeight != 0) {
                        if (attachment.mImageWidth >= attachment.mImageHeight) {
                            itemWidth = attachment.mImageWidth > contentWidth ? contentWidth : attachment.mImageWidth;
                            itemHeight = (int) (itemWidth * 1.0 * attachment.mImageHeight / attachment.mImageWidth);
                        } else {
                            itemHeight = attachment.mImageHeight > contentWidth ? contentWidth : attachment.mImageHeight;
                            itemWidth = (int) (itemHeight * 1.0 * attachment.mImageWidth / attachment.mImageHeight);
                        }
                    } else {
                        // Unknown dimensions fall back to a square as wide as the content.
                        itemWidth = itemHeight = contentWidth;
                    }
                } else if (attachments.size() == 4) {
                    if (DISPLAY_TYPE_TIMELINE == displayType) {
                        columnCount = 2;
                        rowCount = 2;
                        // Tiles stay one third of the width so a 2x2 grid matches the tile size of
                        // the three-column layouts, e.g. 90 px tiles in a 195 px wide grid.
                        itemWidth = itemHeight = (contentWidth - 2 * spacing) / 3;
                    } else {
                        // Rounds up, e.g. four pictures in three columns need 2 rows.
                        rowCount = attachments.size() / columnCount + (attachments.size() % columnCount == 0 ? 0 : 1);
                        itemWidth = itemHeight = (contentWidth - (columnCount - 1) * spacing) / columnCount;
                    }
                } else {
                    if (DISPLAY_TYPE_TIMELINE == displayType) {
                        columnCount = 3;
                        // Rounds up, e.g. five pictures in three columns give 2 rows; in normal
                        // mode rowCount stays as bindView set it.
                        rowCount = attachments.size() / columnCount + (attachments.size() % columnCount == 0 ? 0 : 1);
                    }
                    itemWidth = itemHeight = (contentWidth - (columnCount - 1) * spacing) / columnCount;
                }

                // With two or more pictures the full column count sets the width, so two pictures
                // in three columns still take three tiles' width.
                int shownColumns = attachments.size() == 1 ? 1 : columnCount;
                wSize = itemWidth * shownColumns + (shownColumns - 1) * spacing + getPaddingLeft() + getPaddingRight();
                // Rows times tile height plus the gaps between rows, then top and bottom padding.
                hSize = rowCount * itemHeight + (rowCount - 1) * spacing + getPaddingTop();
                hSize = hSize + getPaddingBottom();
            }
            setMeasuredDimension(wSize, hSize);
            // Every child is measured at exactly the tile size, matching the bounds onLayout gives
            // it.
            measureChildren(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }


        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (attachments != null) {
                // All tiles share one aspect, so the decode size is worked out once: the shorter
                // side is Resize.maxSize / 3 and the longer side is scaled by the ratio.
                double ratio = (double) itemWidth / itemHeight;
                int shownIamgeWidth;
                int shownImageHeight;
                if (ratio >= 1) {
                    shownImageHeight = Resize.maxSize / 3;
                    shownIamgeWidth = (int) (shownImageHeight * ratio);
                } else {
                    shownIamgeWidth = Resize.maxSize / 3;
                    shownImageHeight = (int) (shownIamgeWidth / ratio);
                }
                // Each layout pass rebinds every shown tile's image, not only the first one.
                for (int i = 0; i < attachments.size(); i++) {
                    PhotoGalleryItem itemView = (PhotoGalleryItem) getChildAt(i);
                    String thumbImageUrl = attachments.get(i).mThumbImageUrl;
                    String imageUrl = attachments.get(i).mImageUrl;
                    // Only the last shown tile carries the total, e.g. 12 pictures with a cap of 9
                    // put 12 on the ninth tile; -1 hides the label.
                    if (totalCount <= maxShownCount || i != attachments.size() - 1) {
                        itemView.bindImage(-1, thumbImageUrl, imageUrl, R.drawable.default_color_bg, shownIamgeWidth, shownImageHeight);
                    } else {
                        itemView.bindImage(totalCount, thumbImageUrl, imageUrl, R.drawable.default_color_bg, shownIamgeWidth, shownImageHeight);
                    }
                    // Row-major placement, e.g. index 4 in three columns sits at row 1, column 1,
                    // one tile and one gap from the left padding.
                    int row = i / columnCount;
                    int col = i % columnCount;
                    int childLeft = getPaddingLeft() + col * (itemWidth + spacing);
                    int childTop = getPaddingTop() + row * (itemHeight + spacing);
                    itemView.layout(childLeft, childTop, childLeft + itemWidth, childTop + itemHeight);
                }
            }
        }

        /** With false, a tap on a picture opens no viewer but goes to this gallery's own listener (the profile header's picture row, a feed's post). */
        private boolean clickableItems = true;

        // The Boolean is unboxed on assignment, so a null argument throws.
        public void setClickableItems(Boolean clickable) {
            clickableItems = clickable;
        }

        /** Shows the pictures of timeline items (their url) under the given anchor. */
        public void setItems(View avView, List<TimelineItem> items, int spacing) {
            // Each item gives one attachment whose thumbnail and full-size url are both the item's
            // url.
            List<TimeLineAttachment> attachments = new ArrayList<>();
            for (TimelineItem item : items) {
                TimeLineAttachment attachment = new TimeLineAttachment();
                attachment.mThumbImageUrl = item.url;
                attachment.mImageUrl = item.url;
                attachments.add(attachment);
            }
            // No timeline and a null typeDataInfo are passed, so the viewer opened from here gets
            // neither.
            bindView(avView, attachments, spacing, null, null);
        }

        @Override
        public void onClick(View v) {
            // Only tiles carry Integer tags, set by obtainItemView to their child index, so the
            // index equals the child position.
            Object tag = v.getTag();
            if (clickableItems && tag instanceof Integer) {
                int index = (int) tag;
                openViewer(getChildAt(index), index);
                if (context != null) {
                    // The reported codes depend on the hosting activity; any other context opens
                    // the viewer and reports nothing.
                    if (context instanceof VideoPlayer || context instanceof Activity_MyRoom) {//直播间，直播界面
                        Analytics.report("36");
                        EventTracker.onEvent(context, KasUtil.buildJsonString(new Object[]{"_fromView", "16"}));
                    } else if (context instanceof UserDynamicsActivity) {//在动态页面查看大图
                        Analytics.report("35");
                        EventTracker.onEvent(context, KasUtil.buildJsonString(new Object[]{"_fromView", "30"}));
                    } else if (context instanceof DynamicsDetailActivity) {//在动态详情页查看大图
                        Analytics.report("38");
                        EventTracker.onEvent(context, KasUtil.buildJsonString(new Object[]{"_fromView", "32"}));
                    }
                }
            } else if (!clickableItems) {
                // Runs this gallery's own click listener in place of opening the viewer.
                performClick();
            }
        }

        // Returns the cached tile for a position or creates one with this gallery as its click
        // listener; the tag is reset every time so onClick reads the current index.
        private PhotoGalleryItem obtainItemView(int position) {
            PhotoGalleryItem viewItem;
            if (position < itemViews.size()) {
                viewItem = itemViews.get(position);
            } else {
                viewItem = new PhotoGalleryItem(getContext());
                viewItem.setOnClickListener(this);
                itemViews.add(viewItem);
            }
            viewItem.setTag(position);
            return viewItem;
        }

        // Tile rectangle in screen coordinates, widened or heightened to the pager's shape at the
        // start scale; the open and close animations both read it.
        private Rect originRect; // 原始位置
        private DynamicPhotoViewPager viewPager;
        private Animator runningAnimator;
        // Pager scale that makes it cover the tile at the start of opening; lastScale keeps it for
        // closing.
        private float scale;        //进入大图的目标图缩放比率
        private TimeLine timeLine;

        // The context must be an Activity whose layout has a DynamicPhotoViewPager with id
        // expanded_image, because it is found and cast here.
        private void openViewer(View itemView, int index) {
            // Stops an open or close still running so two animations do not drive the same pager
            // properties.
            if (runningAnimator != null) {
                runningAnimator.cancel();
            }
            viewPager = (DynamicPhotoViewPager) ((Activity) context).findViewById(R.id.expanded_image);
            if (!viewPager.isInitialized()) {
                viewPager.initView(context);
            }
            // A new adapter per opening, built over allAttachments, so a tile index i opens page i
            // of the full list.
            SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(context);
            viewPager.setAdapter(pagerAdapter);
            // The back button runs the current page's photo click, which is the close animation
            // set up in createPage.
            viewPager.setBackClickListner(new DynamicPhotoViewPager.BackClickListener() {
                @Override
                public void onBackClick() {
                    MiroRoPhotoView currentView = ((SamplePagerAdapter) viewPager.getAdapter()).getCurrentView();
                    if (currentView != null) {
                        currentView.firePhotoClick();
                    }
                }
            });
            if (allAttachments != null) {
                List<String> imgs = new ArrayList<>();
                for (int i = 0; i < allAttachments.size(); i++) {
                    imgs.add(allAttachments.get(i).mImageUrl);
                }
                viewPager.setPicList(imgs);
            }
            viewPager.setTypeDataInfo(typeDataInfo);
            if (timeLine != null) {
                viewPager.bindTimeLine(timeLine);
            }
            viewPager.setCurrentItem(index);


            Point screenSize = AppUtils.getScreenSize(context);
            int statusBarHeight = SystemBarUtil.getStatusBarHeight(context);
            int navigationBarHeight = SystemBarUtil.getNavigationBarHeight(context);
            KeyboardPannelListener listener = null;
            try {
                if (context instanceof KeyboardPannelListener) {
                    listener = (KeyboardPannelListener) context;
                }
            } catch (Exception e) {
            }
            // Only in a VideoPlayer that uses the status bar with a visible navigation bar does
            // the pager get a bottom margin of the bar's height; the cast assumes a RelativeLayout
            // parent.
            if (listener != null && listener.isUseStatusBar() && navigationBarHeight > 0 && context != null &&
                    context instanceof VideoPlayer && SystemBarUtil.isNavigationBarVisible((Activity) context)) {
                ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).bottomMargin = navigationBarHeight;
            }
            Rect endBounds;
            Point startPoint;
            // endBounds is the pager's final area and startPoint the origin that both rectangles
            // are shifted to, so they are measured in the same frame as the x and y animations.
            if (shownFullScreen) {
                endBounds = new Rect(0, 0, screenSize.x, screenSize.y);
                startPoint = new Point(0, 0);
            } else {
                endBounds = new Rect(0, statusBarHeight, screenSize.x, screenSize.y);
                startPoint = new Point(0, statusBarHeight);
            }
            //是否是全屏模式
            Window window = ((Activity) context).getWindow();
            int flag = window.getAttributes().flags;
            int sys = window.getDecorView().getSystemUiVisibility();
            // The status bar counts as immersive when the layout extends under it or it is
            // translucent; a VideoPlayer in full screen counts as immersive as well.
            boolean statusIsImmersive = (sys & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                    || (flag & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
            if (context instanceof VideoPlayer) {
                if (((VideoPlayer) context).isInFullScreen()) {
                    statusIsImmersive = true;
                }
            }

            originRect = new Rect();
            // The tile's visible rectangle in screen coordinates, shifted by startPoint on the
            // next lines.
            itemView.getGlobalVisibleRect(originRect);

            //动画起始位置移动微调
            originRect.offset(-startPoint.x, -startPoint.y);
            endBounds.offset(-startPoint.x, -startPoint.y);

            // Picks the scale at which one side of the scaled pager matches the tile and centres
            // the other side on it, e.g. target 1080x1920 and tile 300x300 go to the else branch:
            // scale 300/1080 = 0.278, scaled height 533, so the top and bottom move out by 116.
            if ((float) endBounds.width() / endBounds.height() > (float) originRect.width() / originRect.height()) {
                // 计算缩放比
                scale = (float) originRect.height() / endBounds.height();
                float startScaleFinalWidth = scale * endBounds.width();
                float startScaleFinalHeight = originRect.width();
                float left = (startScaleFinalWidth - startScaleFinalHeight) / 2;
                originRect.left = (int) (originRect.left - left);
                originRect.right = (int) (originRect.right + left);
            } else {
                //计算缩放比
                scale = (float) originRect.width() / endBounds.width();
                float startScaleFinalWidth = originRect.height();
                float startScaleFinalHeight = scale * endBounds.height();
                float top = (startScaleFinalHeight - startScaleFinalWidth) / 2;
                originRect.top = (int) (originRect.top - top);
                originRect.bottom = (int) (originRect.bottom + top);
            }

            // The 1 ms set puts the pivot at the top-left corner, so x and y place the scaled
            // pager's corner on originRect, and restores full alpha after a faded close.
            viewPager.setVisibility(View.VISIBLE);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(1);
            set.play(ObjectAnimator.ofFloat(viewPager, "pivotX", 0f)).with(ObjectAnimator.ofFloat(viewPager, "pivotY", 0f)).with(ObjectAnimator.ofFloat(viewPager, "alpha", 1.0f));

            set.start();
            AnimatorSet animatorSet = new AnimatorSet();
            // Moves from the adjusted tile corner to the target corner while the scale grows from
            // scale to 1.
            ObjectAnimator changeX = ObjectAnimator.ofFloat(viewPager, "x", originRect.left, endBounds.left);
            ObjectAnimator changeY;
            if (statusIsImmersive) {
                if (shownFullScreen) {
                    changeY = ObjectAnimator.ofFloat(viewPager, "y", originRect.top, endBounds.top);
                } else {
                    // Immersive but not full screen: the pager must sit below the status bar,
                    // which its own layout does not leave room for. Moved down, it ends that much
                    // higher, so its bottom row stays on the screen (a parent that fits the
                    // system windows leaves the room already).
                    changeY = ObjectAnimator.ofFloat(viewPager, "y", originRect.top, endBounds.top + statusBarHeight);
                    ((ViewGroup.MarginLayoutParams) viewPager.getLayoutParams()).bottomMargin = statusBarHeight - ((View) viewPager.getParent()).getPaddingTop();
                }
            } else {
                // Without an immersive status bar the pager's layout already sits below it, so no
                // extra offset is added.
                changeY = ObjectAnimator.ofFloat(viewPager, "y", originRect.top, endBounds.top);
            }

            ObjectAnimator changeScalex = ObjectAnimator.ofFloat(viewPager, "scaleX", scale, 1f);
            ObjectAnimator changeScaley = ObjectAnimator.ofFloat(viewPager, "scaleY", scale, 1f);
            animatorSet.play(changeX).with(changeY).with(changeScalex).with(changeScaley);
            animatorSet.setDuration(animDuration);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            // At the end the pager is laid out again at full size; a cancel only clears
            // runningAnimator, since a newer animation takes over.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    runningAnimator = null;
                    if (viewPager != null) {
                        viewPager.requestLayout();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    runningAnimator = null;
                }
            });

            animatorSet.start();
            // Stored after start so the next open or close can cancel it.
            runningAnimator = animatorSet;
            // The close animation shrinks back to this scale unless computeItemOrigin replaces it.
            lastScale = scale;
        }
        private float lastScale;
        // Recomputes originRect and lastScale for the tile at index, always with the target below
        // the status bar, and returns false when the pager should fade out rather than shrink
        // back.
        private boolean computeItemOrigin(int index) {
            boolean result = false;
            View itemView = getChildAt(index);
            originRect = new Rect();
            Point screenSize = AppUtils.getScreenSize(context);
            int statusBarHeight = SystemBarUtil.getStatusBarHeight(context);
            Rect endBounds = new Rect(0, statusBarHeight, screenSize.x, screenSize.y);
            Point startPoint = new Point(0, statusBarHeight);
            try {
                // A pager position past the shown tiles makes getChildAt return null, so the call
                // throws and the method returns false.
                itemView.getGlobalVisibleRect(originRect);
            }catch (Exception e){
                return result;
            }
            Rect viewPager = new Rect();
            try {
                // A null anchor throws here as well and leads to the fade.
                anchorView.getGlobalVisibleRect(viewPager);
            }catch (Exception e){
                return  result;
            }
            // A tile whose top is above the anchor's top is taken as not on screen, so the close
            // fades out.
            if (originRect.top< viewPager.top){//如果播放器不可见  则动画使用直接淡出 而非收回的形式
                return result;
            }
            result = true;
            originRect.offset(-startPoint.x, -startPoint.y);
            endBounds.offset(-startPoint.x, -startPoint.y);
            // Same shape fit as in openViewer, e.g. a 300x300 tile on a 1080x1920 target gives
            // scale 0.278 and a rectangle 116 px taller at each end.
            if ((float) endBounds.width() / endBounds.height() > (float) originRect.width() / originRect.height()) {
                // 计算缩放比
                scale = (float) originRect.height() / endBounds.height();
                float startScaleFinalWidth = scale * endBounds.width();
                float startScaleFinalHeight = originRect.width();
                float left = (startScaleFinalWidth - startScaleFinalHeight) / 2;
                originRect.left = (int) (originRect.left - left);
                originRect.right = (int) (originRect.right + left);
            } else {
                //计算缩放比
                scale = (float) originRect.width() / endBounds.width();
                float startScaleFinalWidth = originRect.height();
                float startScaleFinalHeight = scale * endBounds.height();
                float top = (startScaleFinalHeight - startScaleFinalWidth) / 2;
                originRect.top = (int) (originRect.top - top);
                originRect.bottom = (int) (originRect.bottom + top);
            }
            lastScale = scale;
            return result;

        }
        // Passed to the pager on each opening; bindView may set it to null.
        private String typeDataInfo = "";

        public void bindView(View avView, List<TimeLineAttachment> attachments, int spacing, TimeLine timeLine, String typeDataInfo) {
            // An empty or null list hides the gallery and keeps all earlier state, including the
            // shown subset.
            if (attachments == null || attachments.isEmpty()) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            anchorView = avView;
            // A spacing of 0 or less keeps the current spacing.
            if (spacing > 0) {
                this.spacing = spacing;
            }
            totalCount = attachments.size();
            allAttachments = attachments;
            this.timeLine = timeLine;
            this.typeDataInfo = typeDataInfo;

            int itemCount = attachments.size();
            List<TimeLineAttachment> imgs ;
            // Only the first maxShownCount pictures get tiles, e.g. 12 pictures with a cap of 9
            // give 9 tiles.
            if (maxShownCount > 0 && itemCount > maxShownCount) {
                itemCount = maxShownCount;
                imgs = attachments.subList(0,maxShownCount);
            }else{
                imgs = attachments;
            }
            // Rounds up, e.g. 7 pictures in three columns give 3 rows.
            rowCount = itemCount / columnCount + (itemCount % columnCount == 0 ? 0 : 1);
            if (this.attachments == null) { //首次显示图片
                for (int i = 0; i < itemCount; i++) {
                    // The LinearLayout params are never read for size; onMeasure and onLayout fix
                    // every tile's bounds.
                    addView(obtainItemView(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            } else { // 已显示的图片重新绑定
                int childCount = getChildCount();
                // Trims or tops up the children so their count equals itemCount, with child i
                // always the cached tile i.
                if (childCount > itemCount) { //绑定的图片比原有的少，移除多余的图片
                    removeViews(itemCount, childCount - itemCount);
                } else if (childCount < itemCount) {
                    for (int i = childCount; i < itemCount; i++) {
                        addView(obtainItemView(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            }
            // Set only after the children are adjusted, since the null check above relies on the
            // previous value.
            this.attachments = imgs;

            // Triggers onMeasure and onLayout, which size the tiles and load the new images.
            requestLayout();
        }

        // Builds one photo page per attachment in the full list and remembers the page on screen
        // so the back button can close through it.
        public class SamplePagerAdapter extends PagerAdapter {
            private Context context;
            private MiroRoPhotoView currentView;

            public SamplePagerAdapter(Context context) {
                this.context = context;
            }

            @Override
            public int getCount() {
                // Counts all pictures, not just the shown tiles, so the viewer can page past the
                // grid.
                return allAttachments == null ? 0 : allAttachments.size();
            }

            public View createPage(final ViewGroup container, final int position) {
                MiroRoPhotoView photoView = new MiroRoPhotoView(context);
                // A position outside the list returns a page that is never added to the container.
                if (allAttachments!=null&&position+1<=allAttachments.size()) {
                    final TimeLineAttachment attachment = allAttachments.get(position);
                    PhotoItem photo = new PhotoItem();
                    photo.url = attachment.mImageUrl;
                    photoView.bindPhotoItem(context, photo);
                    photoView.setPhotoClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Stops an opening still in progress so the close starts from the
                            // pager's current position and scale.
                            if (runningAnimator != null) {
                                runningAnimator.cancel();
                            }
                            // The page position is used as a child index, so pages past the shown
                            // tiles always fade out.
                            boolean rightInScreen = computeItemOrigin(position);

                            AnimatorSet set = new AnimatorSet();
                            if (rightInScreen) {
                                // Single-value animators start from the current x, y and scale, so
                                // the pager shrinks back onto the tile's rectangle.
                                ObjectAnimator changeX = ObjectAnimator.ofFloat(viewPager, "x", originRect.left);
                                ObjectAnimator changeY = ObjectAnimator.ofFloat(viewPager, "y", originRect.top);
                                ObjectAnimator changeScalex = ObjectAnimator.ofFloat(viewPager, "scaleX", lastScale);
                                ObjectAnimator changeScaley = ObjectAnimator.ofFloat(viewPager, "scaleY", lastScale);
                                set.play(changeX).with(changeY).with(changeScalex).with(changeScaley);
                            } else {
                                // The faded pager is hidden at the end; the next opening restores
                                // alpha to 1.
                                set.play(ObjectAnimator.ofFloat(viewPager, "alpha", 0.1f));
                            }
                            set.setDuration(animDuration);
                            set.setInterpolator(new DecelerateInterpolator());
                            set.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // End and cancel both hide the pager; openViewer cancels
                                    // before it shows the pager again, so this does not hide a new
                                    // viewer.
                                    viewPager.clearAnimation();
                                    viewPager.setVisibility(View.GONE);
                                    runningAnimator = null;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    viewPager.clearAnimation();
                                    viewPager.setVisibility(View.GONE);
                                    runningAnimator = null;
                                }
                            });
                            set.start();
                            runningAnimator = set;
                        }
                    });
                    // Index 0 adds the page below the pages already in the container.
                    container.addView(photoView, 0);
                }
                return photoView;

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return createPage(container, position);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Records the page on screen; the back button reads it through getCurrentView.
                currentView = (MiroRoPhotoView) object;
            }

            public MiroRoPhotoView getCurrentView() {
                return currentView;
            }

            /**
             * Pages are not reused; createPage builds a new view each time.
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                container.removeView((View) view);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page object is the view itself.
                return view == o;
            }
        }

        // One tile: a centre-cropped thumbnail, a label with the total count and a GIF badge.
        private static class PhotoGalleryItem extends FrameLayout {
            private FrescoThumbnailView thumbView;
            private TextView sizeText;
            private ImageView gifTag;

            public PhotoGalleryItem(Context context) {
                this(context, null, 0);
            }

            public PhotoGalleryItem(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
            }

            public PhotoGalleryItem(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                LayoutInflater.from(context).inflate(R.layout.item_photo_gallery, this, true);
                thumbView = (FrescoThumbnailView) findViewById(R.id.iv_image);
                thumbView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                sizeText = (TextView) findViewById(R.id.tv_size);
                gifTag = (ImageView) findViewById(R.id.ic_gif_tag);
            }

            public void bindImage(int size, String thumbUrl, String normalUrl, int resIdDef, int w, int h) {
                // Any size of 0 or less hides the label; onLayout passes -1 for every tile but the
                // overflow one.
                if (size <= 0) {
                    sizeText.setVisibility(GONE);
                } else {
                    sizeText.setVisibility(VISIBLE);
                    sizeText.setText(sizeText.getContext().getString(R.string.photo_gallery_size, size));
                }
                // GIFs are spotted by the url's ending in lower or upper case only, e.g. ".gif" or
                // ".GIF" but not ".Gif".
                if (normalUrl.endsWith("gif") || normalUrl.endsWith("GIF")) {
                    gifTag.setVisibility(VISIBLE);
                } else {
                    gifTag.setVisibility(GONE);
                }
                // w and h are the decode size from onLayout, not the tile's size.
                thumbView.loadImage(thumbUrl, resIdDef, w, h);
            }
        }

        // Read by the next onMeasure; no layout is requested here.
        public void setDisplayType(int displayType) {
            this.displayType = displayType;
        }
        // Values of 0 or less are ignored; the cap applies from the next bindView.
        public void setMaxShownCount(int shownCount){
            if(shownCount>0){
                maxShownCount = shownCount;
            }
        }

        // Read when the next viewer opens.
        public void setShownFullScreen(boolean shownFullScreen) {
            this.shownFullScreen = shownFullScreen;
        }

    }
