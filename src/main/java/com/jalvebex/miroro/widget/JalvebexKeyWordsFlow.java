/*
 * Lays out up to eight keywords as colored circles in a grid of 4 rows by 3 columns, animating
 * each new set in while the previous set animates out. Two layers of eight reusable word views
 * take turns: currentLayer is the one on screen, and a background LayoutTask fills 1 -
 * currentLayer. The task picks random slots, sizes and positions for the words, spreads apart rows
 * whose words overlap, and builds translate animations for each word. When the task finishes,
 * setAnimationMode swaps the layers, running exit animations on the old words and entry animations
 * on the newly styled ones. The loading, layoutDone, pendingAnimation and keywordsPending flags
 * keep one task at a time and hold keyword lists that arrive while a task runs.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.Keyword;

import java.util.ArrayList;
import java.util.Random;

import tv.miroro.zues.utils.Logger;

public class JalvebexKeyWordsFlow extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener
{
	private int width, height;
	private int columnWidth, rowHeight;
	private ArrayList<Keyword> keywords = new ArrayList<Keyword>();
	private float offset = 0;
	private WordView[][] wordViews = null;
	/**
	 * Index, 0 or 1, of the visible layer in wordViews. It is flipped to 1 - currentLayer after
	 * each swap.
	 */
	private int currentLayer = 1;
	private AlphaAnimation fadeIn, fadeOut;
	private int lineHeight = 0;
	private int animationMode = 0;
	private int centerX, centerY;
    /**
     * How many words the visible layer shows, so that exactly those are animated out on the next
     * swap.
     */
    private int prevWordCount;

	private ArrayList<WordSlot> slots = null;

    /**
     * Four translate animations per word position, indexed like scaleAnimations and merged into
     * that word's animation sets. Indices 0 and 2 slide into place, and 1 and 3 slide away from
     * it.
     */
    private Animation[][] offsetAnimations;
	private int wordCount;

	/**
	 * All WordViews share these. Mode 0 enters with 2 (grow from nothing) and exits with 1 (grow
	 * to triple size). Mode 1 enters with 0 (shrink from double size) and exits with 3 (shrink to
	 * nothing).
	 */
	private ScaleAnimation[] scaleAnimations = {
			new ScaleAnimation(2, 1, 2, 1),
			new ScaleAnimation(1, 3, 1, 3), new ScaleAnimation(0, 1, 0, 1),
			new ScaleAnimation(1, 0, 1, 0) };

	private boolean layoutDone = false;
	private boolean pendingAnimation = true;
	private boolean loading = false;
	private boolean keywordsPending = false;
	private ArrayList<Keyword> pendingKeywords = null;

	private Random random;
	/**
	 * Round-robin cursor into keywords, so that a list longer than eight is cycled through over
	 * successive layouts. reset sets it back to 0.
	 */
	private int nextKeywordIndex = 0;

	private int minWordWidth =0;
	private int maxWordWidth =0;

	/**
	 * Each pair is the circle fill color followed by the text color.
	 */
	private static String[][] colorPairs = { { "#FFB64F", "#FFFFFF" },
		{ "#B56A65", "#FFFFFF" }, { "#76E6E8", "#FFFFFF" },
		{ "#F8D730", "#FF7200" }, { "#FAE0A5", "#FF5959" },
		{ "#FFC2D4", "#FF6190" }, { "#FF9999", "#FF0000" },
		{ "#69E3AE", "#FFFFFF" } };

	public JalvebexKeyWordsFlow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public JalvebexKeyWordsFlow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public JalvebexKeyWordsFlow(Context context)
	{
		this(context, null);
	}

	private void init()
	{

		minWordWidth = getContext().getResources().getDimensionPixelSize(
				R.dimen.min_keywordbg_width);
		maxWordWidth = getContext().getResources().getDimensionPixelSize(
				R.dimen.max_keywordbg_width);

		// Both layers are created once and added up front; later code only moves, restyles, shows
		// and hides these views.
		wordViews = new WordView[2][8];
		offsetAnimations = new Animation[8][4];

		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(600);
		fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(600);

		for (int i = 0; i < 2; ++i)
		{
			for (int j = 0; j < 8; ++j)
			{
				wordViews[i][j] = new WordView();
				addView(wordViews[i][j].container);
				wordViews[i][j].container.setVisibility(View.GONE);
			}
		}

		for (int i = 0; i < 4; ++i)
		{
			scaleAnimations[i].setDuration(400);
		}

		wordCount = 0;
        prevWordCount = 0;
		random = new Random();

		// The first layout pass calls onGlobalLayout, which starts loading once the view has a
		// size.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * Runs on every layout pass, so geometry is recomputed whenever the size changes, and slots
	 * too unless a layout is loading.
	 * startLoading does nothing while a layout is loading or already done.
	 */
	@Override
	public void onGlobalLayout()
	{
		width = getWidth();
		height = getHeight();
		centerX = width / 2;
		centerY = height / 2;
		// Three columns remain after 35 px of margins. For a width of 1080, columnWidth is (1080 -
		// 35) / 3 = 348.
		columnWidth = (width - 5 - 30) / 3;
		// One thirteenth of the height is held back and four rows share the rest. For a height of
		// 1305, lineHeight is 100 and rowHeight is (1300 - 100) / 4 = 300.
		lineHeight = (height - 5) / 13;
		rowHeight = (height - 5 - lineHeight) / 4;
		// Slots are not rebuilt while a task runs, because the task registers word views in the
		// current slot list.
		if (!loading)
		{
			layoutSlots();
		}
		if (keywords == null || keywords.size() == 0 || width == 0)
		{
			return;
		}
		startLoading();
	}

	private void layoutSlots()
	{
		if (slots != null)
		{
			slots.clear();
		} else
		{
			slots = new ArrayList<WordSlot>();
		}

		for (int row = 0; row < 4; ++row)
		{
			for (int col = 0; col < 3; ++col)
			{
				// Twelve slots, one per grid cell, each anchored 20 px right of and 5 px below the
				// cell's top-left corner; place then adds random jitter inside the cell.
				slots.add(new WordSlot(col * columnWidth + 5 + 15, row
						* rowHeight + 5));
			}
		}
	}

	/**
	 * Hides every word and clears the flags so the new list is laid out and animated in right
	 * away. While a layout is loading, the list is applied once it finishes.
	 */
	public void setKeywords(ArrayList<Keyword> keywords)
	{
		if (loading)
		{
			pendingKeywords = keywords;
			keywordsPending = true;
			return;
		}
		this.keywords = keywords;
		layoutDone = false;
		pendingAnimation = true;
		reset();
		// With layoutDone now false, this recomputes the geometry and starts a fresh layout task.
		onGlobalLayout();
		invalidate();
	}

	/**
	 * Picks {@code pick} distinct random indices from [0, size).
	 *
	 * @return the picked indices, or null if size is less than pick
	 */
	private static int[] pickRandomIndices(int size, int pick, Random random)
	{
		if (size < pick)
		{
			return null;
		}

		int r;
		int[] pool = new int[size];
		int[] ret = new int[pick];
		for (int i = 0; i < size; ++i)
		{
			pool[i] = i;
		}
		// Partial Fisher-Yates shuffle: each pick comes from the not-yet-chosen prefix and is
		// swapped to the end, so no index repeats. For size 3 and draws of 1, 0, 0 on pool
		// [0,1,2], the picks are 1 (pool [0,2,1]), then 0 (pool [2,0,1]), then 2.
		for (int i = 0; i < pick; ++i)
		{
			r = random.nextInt(size - i);
			ret[i] = pool[r];
			pool[r] = pool[size - i - 1];
			pool[size - i - 1] = ret[i];
		}
		return ret;
	}

	public void setAnimationMode(int mode)
	{
		if (wordViews == null)
		{
			return;
		}

		animationMode = mode;
		// Layers are swapped only after a task has filled the hidden one. Otherwise the mode is
		// remembered and applied when the task completes.
		if (layoutDone)
		{
			layoutDone = false;
			for (int i = 0; i < prevWordCount; ++i)
			{
				switch (mode)
				{
				case 0:
					wordViews[currentLayer][i].startAnimation(1);
					wordViews[currentLayer][i].hideOnAnimationEnd(1);
					break;
				case 1:
					wordViews[currentLayer][i].startAnimation(3);
					wordViews[currentLayer][i].hideOnAnimationEnd(3);
					break;
				}
			}
			// The palette is copied fresh on each swap, and applyStyle removes every color it
			// uses. Since there are eight pairs, the up to eight new words always get distinct
			// colors.
			ArrayList<String[]> colors = new ArrayList<String[]>();
			for (int i = 0; i < colorPairs.length; ++i)
			{
				colors.add(colorPairs[i]);
			}

			for (int i = 0; i < wordCount; ++i)
			{
				wordViews[1 - currentLayer][i].applyStyle(colors);
				// The offset animation is merged into each set before it starts, so entering words
				// also slide in relative to the view's center.
				wordViews[1 - currentLayer][i].addOffsetAnimations(offsetAnimations[i]);
				switch (mode)
				{
				case 0:
					wordViews[1 - currentLayer][i].startAnimation(2);
					break;
				case 1:
					wordViews[1 - currentLayer][i].startAnimation(0);
					break;
				}
			}

			// layoutDone was cleared above, so the startLoading call below at once begins
			// preparing the next set in the layer that just became hidden.
			currentLayer = 1 - currentLayer;
            prevWordCount = wordCount;
		} else
		{
			pendingAnimation = true;
		}
		startLoading();
	}

	private void startLoading()
	{
		if (loading || layoutDone)
		{
			return;
		}
		loading = true;
		new LayoutTask().execute();
	}

	class LayoutTask extends AsyncTask<Object, Void, Object>
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			if (keywords == null)
			{
				return null;
			}

			loading = true;
			// Each word needs one of the eight views in a layer. With fewer than eight keywords,
			// all of them are shown.
			wordCount = Math.min(keywords.size(), 8);
			try
			{
				clearSlotWords();
				// There are twelve slots and wordCount is at most eight, so pickRandomIndices
				// always returns indices here.
				int[] indices = pickRandomIndices(12, wordCount, random);
				for (int i = 0; i < wordCount; ++i)
				{
					int wordSize ;
					// Names shorter than 10 characters get a random text size from 12 to 20.
					// Longer names stay at 12.
					if (keywords.get(nextKeywordIndex).name.length() < 10)
					{
						wordSize = 12 + random.nextInt(9);
					}else {
						wordSize = 12;
					}
					// The circle diameter is random in [min, max) and is passed as both width and
					// height. max_keywordbg_width must exceed min_keywordbg_width, because nextInt
					// needs a positive bound.
					int wordwith = minWordWidth
							+ random.nextInt(maxWordWidth - minWordWidth);
					wordViews[1 - currentLayer][i].place(
							keywords.get(nextKeywordIndex), indices[i],
							wordSize,wordwith,wordwith);
					nextKeywordIndex = (nextKeywordIndex + 1) % keywords.size();
					// Registering the view in its slot lets resolveOverlaps find the words of each
					// row.
					slots.get(indices[i]).setWordView(
							wordViews[1 - currentLayer][i]);
				}
				resolveOverlaps();
				prepareOffsetAnimations(wordCount);
				return new Object();
			} catch (Exception e)
			{
				// On failure the task returns null, so layoutDone stays false and no swap happens.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			loading = false;
			// Keywords that arrived during the task take priority. setKeywords starts over and
			// this result is discarded.
			if (keywordsPending)
			{
				keywordsPending = false;
				ArrayList<Keyword> next = pendingKeywords;
				pendingKeywords = null;
				setKeywords(next);
				return;
			}
			if (result != null)
			{
				layoutDone = true;
				loading = false;
				// A mode that was requested while loading is applied now, which swaps in the
				// freshly filled layer.
				if (pendingAnimation)
				{
					setAnimationMode(animationMode);
					pendingAnimation = false;
				}
			}
		}
	}

	private void clearSlotWords()
	{
		if (slots != null)
		{
			for (WordSlot slot : slots)
			{
				slot.clearWordView();
			}
		}
	}

	private void prepareOffsetAnimations(int wordCount)
	{
		int translateX, translateY;
		float x1, x2, y1, y2;

		for (int i = 0; i < wordCount; ++i)
		{
			translateX = wordViews[1 - currentLayer][i].getTextWidth();
			// x1 and y1 are twice the word's offset from the center, measured from the word's
			// horizontal middle and its top, so sets 0 and 1 move along an outward ray. x2 and y2
			// point back toward the center. For example, center (540, 650), left 700, width 200
			// and top 300 give x1 = 520, y1 = -700, x2 = (540 - 700 - 200) / 2 = -180 and y2 =
			// 350.
			x1 = ((wordViews[1 - currentLayer][i].left + (translateX >> 1) - centerX) << 1);
			y1 = ((wordViews[1 - currentLayer][i].top - centerY) << 1);
			x2 = ((centerX - wordViews[1 - currentLayer][i].left - translateX) >> 1);
			y2 = (centerY - wordViews[1 - currentLayer][i].top);
			offsetAnimations[i][0] = new TranslateAnimation(x1, 0, y1, 0);
			offsetAnimations[i][1] = new TranslateAnimation(0, x1, 0, y1);
			offsetAnimations[i][2] = new TranslateAnimation(x2, 0, y2, 0);
			offsetAnimations[i][3] = new TranslateAnimation(0, x2, 0, y2);

			for (int j = 0; j < 4; ++j)
			{
				offsetAnimations[i][j].setDuration(400);
				offsetAnimations[i][j].setInterpolator(getContext(),android.R.anim.decelerate_interpolator);
			}
		}
	}

	private void resolveOverlaps()
	{
		for (int row = 0; row < 4; ++row)
		{
			// Only rows that have an overlapping pair are reshuffled. Rows are checked on their
			// own, so words in neighboring rows are never compared.
			if (hasOverlap(row))
			{
				placeWords(row);
			}
		}
	}

	private boolean hasOverlap(int row)
	{
		int base = row * 3;
		boolean ret = false;
		// Checks the three pairs within the row and stops at the first overlap.
		for (int i = 0; i < 3 && !ret; ++i)
		{
			for (int j = i + 1; j < 3 && !ret; ++j)
			{
				ret = overlaps(slots.get(base + i).getWordView(),
						slots.get(base + j).getWordView());
				if (ret)
				    Logger.d("detected", "the two words is " + slots.get(i + base).
                            getWordView().keyword + " " + slots.get(j + base).getWordView().keyword);
			}
		}
		return ret;
	}

	private boolean overlaps(WordView c1, WordView c2)
	{
		if (c1 == null || c2 == null)
		{
			return false;
		}
		int l1 = c1.left, r1 = l1 + c1.getTextWidth(), t1 = c1.top, b1 = t1
				+ c1.getTextHeight(), l2 = c2.left, r2 = l2 + c2.getTextWidth(), t2 = c2.top, b2 = t2
				+ c2.getTextHeight();

		// The comparisons are strict, so rectangles that only touch at an edge do not count as
		// overlapping.
		return (l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1);
	}

	private void placeWords(int row)
	{
		int base = row * 3;
		// A random permutation of 0..2 gives each word in the row its own vertical band, one third
		// of the row high.
		int[] rand = pickRandomIndices(3, 3, random);

		int offset = rowHeight / 3;

		for (int i = 0; i < 3; ++i)
		{
			WordView wordView = slots.get(base + i).getWordView();
			if (wordView == null)
			{
				continue;
			}

			// Only the vertical position changes; left stays as place set it. With rowHeight 300,
			// offset is 100, so the word tops land at slot top + 0, + 100 and + 200 in some order.
			wordView.top = slots.get(base + i).getTop() + rand[i] * offset;

			Logger.d("resolve","the offset of each word " + offset + " and the height is " + wordView.getTextHeight());
			if (offset > wordView.getTextHeight())
			{
				// A word shorter than its band gets random jitter inside it. Otherwise its text
				// size is forced to 12, which applyStyle later uses as the upper bound.
				wordView.top += random.nextInt(offset - wordView.getTextHeight());
			} else
			{
				Logger.d("textHeight", "the textHieght is " + wordView.getTextHeight() + "and the offset is " + offset);
				wordView.textSize = 12;
			}
		}
	}

	@Override
	public void setOnClickListener(OnClickListener clickListener)
	{
		// Overrides the View method: the listener goes to all sixteen word containers instead of
		// to the flow itself. Each container's tag holds its Keyword, set by place.
		for (int i = 0; i < 2; ++i)
		{
			for (int j = 0; j < 8; ++j)
			{
				wordViews[i][j].setClickListener(clickListener);
			}
		}
	}

	public void reset()
	{
		// Hides both layers but keeps their slots and styling. The next layout starts again from
		// the first keyword.
		nextKeywordIndex = 0;
		for (int i = 0; i < 2; ++i)
		{
			for (int j = 0; j < 8; ++j)
			{
				wordViews[i][j].hide();
			}
		}
	}

	/*
	 * A grid slot that a word can be placed in
	 */
	class WordSlot
	{
		private int left;
		private int top;
		/**
		 * The word placed in this slot by the current task, or null. It is cleared at the start of
		 * each task.
		 */
		private WordView wordView = null;

		WordSlot(int left, int top)
		{
			this.left = left;
			this.top = top;
		}

		public void setWordView(WordView wordView)
		{
			this.wordView = wordView;
		}

		public void clearWordView()
		{
			this.wordView = null;
		}

		public int getLeft()
		{
			return left;
		}

		public int getTop()
		{
			return top;
		}

		public WordView getWordView()
		{
			return wordView;
		}
	}

	/*
	 * Display a word
	 */
	class WordView
	{
		/**
		 * size is the circle diameter in pixels. textSize is the font size passed to setTextSize,
		 * which reads it in sp.
		 */
		public int size, textSize;
		public int left, top;
		public RelativeLayout container;
		public TextView textView;
		public Keyword keyword;
		/**
		 * One set per scaleAnimations index: even indices fade in and odd indices fade out.
		 * addOffsetAnimations adds a translate as each set's third member.
		 */
		public ArrayList<AnimationSet> animationSets = new ArrayList<AnimationSet>();
		private final int animationCount = 4;
		private int textWidth;
		private int textHeight;

		public WordView()
		{
			textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setMaxLines(2);
			container = new RelativeLayout(getContext());

			RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			container.addView(textView, textViewLayoutParams);

			for (int i = 0; i < animationCount; ++i)
			{
				animationSets.add(new AnimationSet(true));
				if (i % 2 == 0)
				{
					animationSets.get(i).addAnimation(fadeIn);
				} else
				{
					animationSets.get(i).addAnimation(fadeOut);
				}
				animationSets.get(i).addAnimation(scaleAnimations[i]);
			}
		}

		private void applyStyle(ArrayList<String[]> colors)
		{
			if (textView == null || container == null)
			{
				return;
			}
			// Positions the circle with top-left margins inside this FrameLayout, because left and
			// top are measured in this view's coordinates.
			container.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			textViewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
			textViewLayoutParams.leftMargin = left;
			textViewLayoutParams.topMargin = top;
			textViewLayoutParams.width = size;
			textViewLayoutParams.height = size;

			// Maps the diameter linearly from [min, max] to text size 12..20, at most the size place
			// gave (12 for long words). For example, min 100, max 200 and size 150 give 16.
			textSize = Math.min(textSize, 12+(size-minWordWidth)*8/(maxWordWidth-minWordWidth));

			String[] color;
			if (colors != null && colors.size() > 0)
			{
				// Removing the chosen pair from the caller's list keeps later words of the same
				// swap from reusing it.
				color = colors.remove(random.nextInt(colors.size()));
			} else
			{
				color = colorPairs[random.nextInt(colorPairs.length - 1)];
			}
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(Color.parseColor(color[0]));
			gradientDrawable.setShape(GradientDrawable.OVAL);
			container.setBackgroundDrawable(gradientDrawable);
			container.setLayoutParams(textViewLayoutParams);

			textView.setTextColor(Color.parseColor(color[1]));
			textView.setTextSize(textSize);
			if (keyword != null)
			{
				textView.setText(keyword.name);
			}
		}

		private void startAnimation(int animationIndex)
		{
			if (animationIndex < animationCount && animationIndex >= 0)
			{
				container.startAnimation(animationSets.get(animationIndex));
			}
		}

		private void addOffsetAnimations(Animation[] offsetAnimations){
			for (int i = 0; i < animationCount && i < offsetAnimations.length; ++i){
				// A set that already has three members holds the translate from an earlier swap.
				// That translate is removed first so the sets do not grow.
				if (animationSets.get(i).getAnimations().size() == 3)
				{
					animationSets.get(i).getAnimations().remove(2);
				}
				animationSets.get(i).addAnimation(offsetAnimations[i]);
				animationSets.get(i).setInterpolator(getContext(),android.R.anim.decelerate_interpolator);
			}
		}

		public void hideOnAnimationEnd(int animationIndex)
		{
			if (animationIndex == 1 || animationIndex == 3)
			{
				// Only the exit sets hide the container when they end. Each call replaces any
				// listener already on the set.
				animationSets.get(animationIndex).setAnimationListener(
						new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								container.setVisibility(View.GONE);
							}
						});
			}
		}

		private void place(Keyword word, int slotIndex, int textSize,int textWidth,int textHeight)
		{
			keyword = word;
			container.setTag(keyword);
			this.textSize = textSize;
            this.textHeight = textHeight;
            this.textWidth = textWidth;
			left = slots.get(slotIndex).getLeft();
			top = slots.get(slotIndex).getTop();
			size = textWidth;
			// A word narrower than its column is shifted right at random while staying inside the
			// column; for a column of 348 and a width of 200, the shift is 0 to 148. A wider word
			// is only pulled back so it ends inside the view.
			if (columnWidth > textWidth)
			{
				left += random.nextInt(columnWidth - textWidth + 1);
			} else
			{
				if (left + textWidth > width)
				{
					left = Math.max(0, width - textWidth - 1);
				}
			}
			// Vertical jitter follows the same rule as the horizontal one, but a word taller than
			// the row is left at the slot's top.
			if (rowHeight > textHeight)
			{
			    top += random.nextInt(rowHeight - textHeight + 1);
			}
		}

        public int getTextWidth()
        {
            return textWidth;
        }

        public int getTextHeight()
        {
            return textHeight;
        }

		public void setClickListener(OnClickListener clickListener)
		{
			container.setOnClickListener(clickListener);
		}

		private void hide()
		{
			container.setVisibility(View.GONE);
		}
	}
}
