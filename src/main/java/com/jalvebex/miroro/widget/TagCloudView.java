/*
 * Lays out a list of strings as clickable tag views, either wrapped over several rows or collapsed
 * to one row ending in a more view and an arrow. setTags rebuilds the tag children, marking each
 * with the Integer tag 1 and making it report its list index on click. onMeasure measures the
 * children, adds the more view and the arrow in collapsed mode, then positions the children itself
 * through layoutCollapsed or layoutWrapped. The bottom that helper returns becomes the height
 * unless the height spec is EXACTLY.
 */
package com.jalvebex.miroro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import java.util.List;

/**
 * 标签列表
 */
public class TagCloudView extends ViewGroup {
    private static final String TAG = TagCloudView.class.getSimpleName();
    private ImageView arrowView = null;
    /**
     * These hold the measured size of the more view; both stay 0 until it is added, and moreWidth
     * is set back to 0 when the tags fit.
     */
    private int moreWidth = 0, moreHeight = 0;
    private TextView moreView = null;
    private List<String> tags;
    private float textSize;
    private int textColor;
    private int tagBackground;
    private int itemSpacing;  // 水平间距
    private int itemPadding;  // 间距padding
    private int lineSpacing;  //行间距
    private boolean collapsible, collapsed, showArrow, showMore;
    private int arrowResId;
    /**
     * width is the measure spec size saved for the layout helpers; the arrow size stays 0 while no
     * arrow has been added.
     */
    private int height, width, arrowWidth, arrowHeight;
    private OnTagClickListener tagClickListener;
    private LayoutInflater inflater;
    private String moreText;
    private int itemLayoutResId;
    
    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        // Attributes are read by their position in the TagCloudView styleable, so each index must
        // match the declared order; the defaults are raw pixels, and textSize is a plain integer
        // later applied as sp.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, defStyleAttr);
        textSize = ta.getInteger(3, 14);
        textColor = ta.getColor(1, 0xffffffff);
        tagBackground = ta.getResourceId(0, R.drawable.tag_background);
        itemSpacing = ta.getDimensionPixelSize(2, 6);
        itemPadding = ta.getDimensionPixelSize(6, 8);
        lineSpacing = ta.getDimensionPixelSize(5, 5);

        collapsible = ta.getBoolean(12, true);
        arrowResId = ta.getResourceId(11, R.drawable.arrow_right);
        collapsed = ta.getBoolean(7, false);
        showArrow = ta.getBoolean(9, true);
        showMore = ta.getBoolean(8, true);
        moreText = ta.getString(10);
        itemLayoutResId = ta.getResourceId(13, R.layout.item_tag);;
        ta.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A non-collapsible collapsed view takes every touch event, so clicks never reach the
        // tags, the more view or the arrow.
        if (collapsible == false && collapsed == true) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        width = widthSize;
        height = heightSize;
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        addArrowAndMore(widthMeasureSpec, heightMeasureSpec);

        // With no children layoutWrapped returns lineSpacing + itemSpacing, e.g. 5 + 6 = 11px;
        // otherwise the first child resets the top.
        int h = lineSpacing;
        h = collapsed ? layoutCollapsed(0, h) : layoutWrapped(0, h);
        setMeasuredDimension(widthSize, heightMode == MeasureSpec.EXACTLY ? heightSize : h);
    }

    /**
     * Only in collapsed mode, once after each setTags: while the last child is not a tag they are
     * already there. The arrow and more view are added after the tags, so the tag children keep
     * indices 0..n-1. A click on the more view reports -1.
     */
    private void addArrowAndMore(int widthMeasureSpec, int heightMeasureSpec) {
        View last = getChildAt(getChildCount() - 1);
        if (collapsed && (last == null || (last.getTag() != null && ((Integer) last.getTag()) == 1))) {
            if (showArrow) {
                arrowView = new ImageView(getContext());
                arrowView.setImageResource(arrowResId);
                arrowView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                measureChild(arrowView, widthMeasureSpec, heightMeasureSpec);
                arrowWidth = arrowView.getMeasuredWidth();
                arrowHeight = arrowView.getMeasuredHeight();
                addView(arrowView);
            }
            if (showMore) {
                moreView = (TextView) inflater.inflate(itemLayoutResId, null);
                if (itemLayoutResId == R.layout.item_tag) {
                    moreView.setBackgroundResource(tagBackground);
                    moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    moreView.setTextColor(textColor);
                }
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                moreView.setLayoutParams(params);
                // An empty or missing moreText falls back to an ellipsis label.
                moreView.setText(moreText == null || moreText.equals("") ? " … " : moreText);
                measureChild(moreView, widthMeasureSpec, heightMeasureSpec);
                moreHeight = moreView.getMeasuredHeight();
                moreWidth = moreView.getMeasuredWidth();
                addView(moreView);
                moreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tagClickListener != null) {
                            tagClickListener.onTagClick(-1);
                        }
                    }
                });
            }
        }
    }

    private int layoutCollapsed(int l, int t) {
        int left = l;
        int top = t;
        left += itemSpacing;
        // If every tag fits beside the arrow, the more view is dropped: e.g. tags totalling 334px
        // in a 500px row with a 40px arrow need no more view, and it then stays a child but is not
        // positioned.
        if (computeTagsWidth() < (width - arrowWidth)) {
            moreView = null;
            moreWidth = 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (i == 0) {
                left += cw;
                top = ch + itemSpacing;
            } else {
                left = left + cw + itemPadding;
            }
            // Only tags are positioned in the loop; the arrow and the more view are placed after
            // it.
            if (child.getTag() == null || ((Integer) child.getTag()) != 1) continue;
            // Stops before a tag that would leave no room for the spacings, the more view and the
            // arrow: with width 500, padding 8, spacing 6, a 50px more view and a 40px arrow, a
            // tag whose running edge reaches 390 is not positioned, and neither is any tag after
            // it.
            if (left + itemPadding + itemSpacing + itemSpacing + moreWidth + arrowWidth >= width) {
                left -= cw + itemSpacing;
                break;
            }
            child.layout(left - cw + lineSpacing, top - ch, lineSpacing + left, top);
        }
        if (moreView != null) {
            moreView.layout(itemSpacing + left + lineSpacing, top - moreHeight,
                    left + itemSpacing + lineSpacing + moreWidth, top);
        }
        top += itemSpacing;
        if (arrowView != null) {
            // The arrow hugs the right edge inside itemSpacing and is centred in the returned
            // height: e.g. a top of 50 and an arrow of 20 give 15..35.
            arrowView.layout(width - arrowWidth - itemSpacing, (top - arrowHeight) / 2, width - itemSpacing,
                    (top - arrowHeight) / 2 + arrowHeight);
        }
        return top;
    }

    private int layoutWrapped(int l, int t) {
        int left = l;
        int top = t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            left += itemSpacing + cw;
            if (i == 0) top = ch + itemSpacing;
            // Wraps when the tag plus padding and spacing would pass width: with width 300,
            // spacing 6, padding 8 and 100px tags, the third tag reaches 318 and moves to the next
            // row at 14..114.
            if (left + itemPadding + itemSpacing > width) {
                int x = itemSpacing;
                // Each wrap lowers the row bottom by the wrapping tag's height plus lineSpacing.
                top += ch + lineSpacing;
                child.layout(x + itemPadding, top - ch, x + cw + itemPadding, top);
                left = x + cw;
            } else {
                child.layout(left - cw + itemPadding, top - ch, left + itemPadding, top);
            }
        }
        // The returned height adds itemSpacing below the last row.
        return top + itemSpacing;
    }

    /**
     * Sums the width plus itemSpacing of every tag and adds itemPadding on both sides, e.g. three
     * 100px tags give 3 * 106 + 16 = 334; zero children give 0.
     */
    private int computeTagsWidth() {
        int count = getChildCount();
        if (count == 0) return 0;
        int w = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getTag() == null || ((Integer) child.getTag()) != 1) continue;
            w += child.getMeasuredWidth() + itemSpacing;
        }
        return w + itemPadding * 2;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Keeps the ViewGroup default, so children declared in XML get plain
        // ViewGroup.LayoutParams.
        return super.generateLayoutParams(attrs);
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        // Removing all children also removes the arrow and the more view, so the next collapsed
        // measure adds them again after the new tags.
        removeAllViews();
        if (this.tags != null && this.tags.size() > 0) {
        	for (int i = 0; i < this.tags.size(); i++) {
        		TextView tv = (TextView) inflater.inflate(itemLayoutResId, null);
        		// Styling is applied only for the default item layout; a custom item layout keeps
        		// its own look.
        		if (itemLayoutResId == R.layout.item_tag) {
        			tv.setBackgroundResource(tagBackground);
        			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        			tv.setTextColor(textColor);
        		}
        		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		tv.setLayoutParams(params);
        		tv.setText(this.tags.get(i));
        		// The Integer tag 1 is how the layout code tells tags apart from the arrow and the
        		// more view.
        		tv.setTag(1);
        		final int position = i; 
        		tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (tagClickListener != null) {
                            tagClickListener.onTagClick(position);
                        }
					}
				});
        		addView(tv);
        	}
        }
        postInvalidate();
    }

    public void setOnTagClickListener(final OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    /**
     * Receives the index into the list passed to setTags, or -1 for the more view.
     */
    public interface OnTagClickListener {
        void onTagClick(int position);
    }

	/**
	 * Children are positioned during onMeasure, so nothing is done here and a layout pass without
	 * a new measure keeps the earlier positions.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
