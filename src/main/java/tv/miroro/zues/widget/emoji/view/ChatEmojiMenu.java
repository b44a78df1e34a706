/*
 * Inflates the emoji menu and connects its outer pager of emoji categories to a strip of category
 * tabs. setupPages fills the category pager for a key, sizes the strip to one icon width per
 * group, and then binds the strip to the pager. The emoticons table supplies the tab icons, which
 * PageSetViewPager reads by tab index.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class ChatEmojiMenu extends LinearLayout {
    private Context context;

    /**
     * One row per category tab, indexed by tab position: a name, then the drawable
     * PageSetViewPager returns as the selected icon (column 1) and the one it returns as the
     * unselected icon (column 2). Its length, four, also sets the category pager's offscreen page
     * limit.
     */
    public static Object[][] emoticons = {
            {
                    "zues_emoticon_01.xml", R.drawable.zues_emoticon_01_n, R.drawable.zues_emoticon_01_p
            }, {
            "zues_emoticon_02.xml", R.drawable.zues_emoticon_02_n, R.drawable.zues_emoticon_02_p
    }, {
            "zues_emoticon_03.xml", R.drawable.zues_emoticon_03_n, R.drawable.zues_emoticon_03_p
    }, {
            "zues_emoticon_04.xml", R.drawable.zues_emoticon_04_n, R.drawable.zues_emoticon_04_p
    }

    };

    public ChatEmojiMenu(Context context) {
        this(context, null);
    }

    public ChatEmojiMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.zues_emoji_menu, this, true);
        this.context = context;
    }

    /**
     * Call this only after inflation, because both views come from the inflated layout. The
     * listener is passed down through every category page to each grid.
     */
    public void setupPages(FragmentManager fragmentManager, String key, EmojiSelectListener listener) {
        PageSetViewPager pager = (PageSetViewPager) findViewById(R.id.emoji_viewPager);
        // The menu's own strip, found before the pages (each with a strip of its own) come in.
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager.setCategory(fragmentManager, key, listener);

        // The first emoticon's intrinsic width is used as the width of every tab, so the strip is
        // as wide as its icons laid side by side. For a 60 px icon and 4 groups, the strip becomes
        // 240 px.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.zues_emoticon_01_n);
        int indicatorIconWidth = drawable.getIntrinsicWidth();
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        // The cast below requires the strip's parent in the layout to be a RelativeLayout.
        int indicatorWidth = indicatorIconWidth * EmojiManager.getInstance().getGroupIds(key).size();
        ((RelativeLayout.LayoutParams) lp).width = indicatorWidth;

        // The pager is moved to page 1 before the strip is bound and back to page 0 after, so the
        // final switch to the first tab happens with the strip already attached. With a single
        // group, ViewPager clamps the first call to page 0.
        pager.setCurrentItem(1);
        indicator.setViewPager(pager);
        pager.setCurrentItem(0);
    }
}
