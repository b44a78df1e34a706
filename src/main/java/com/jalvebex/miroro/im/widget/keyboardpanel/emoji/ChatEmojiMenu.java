/*
 * Builds the emoji menu by inflating its layout into this view, then leaves the pager and tab
 * strip unset until setupPager is called. setupPager sets up the pager with the activity's
 * fragment manager and sizes the tab strip from the number of menuItems rows.
 */
package com.jalvebex.miroro.im.widget.keyboardpanel.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;

public class ChatEmojiMenu extends LinearLayout {

	/**
	 * Each row pairs a file name with two drawable ids. Within this file, only the row count is
	 * read, to size the tab strip.
	 */
	public static Object[][] menuItems = {
			{"imlib_1_emoji.xml", R.drawable.emojitab1_n, R.drawable.emojitab1_p},
			{"imlib_2_emoji.xml", R.drawable.emojitab2_n, R.drawable.emojitab2_p},
			{"imlib_3_emoji.xml", R.drawable.emojitab3_n, R.drawable.emojitab3_p},
            {"imlib_4_emoji.xml", R.drawable.emojitab4_n, R.drawable.emojitab4_p}
        };

	private Context context;

	public ChatEmojiMenu(Context context) {
		this(context, null);
	}

	public ChatEmojiMenu(Context context, AttributeSet atti) {
		super(context, atti);
		LayoutInflater.from(context).inflate(R.layout.im_chat_emoji_menu, this, true);
		this.context = context;
	}

	public void setupPager(){
	    PageSetViewPager viewPager = (PageSetViewPager)findViewById(R.id.emoji_viewPager);
	    // The context given to the constructor must be a FragmentActivity, or this cast throws
	    // ClassCastException.
	    viewPager.initPages(((FragmentActivity)context).getSupportFragmentManager());
	    PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		Drawable d = context.getResources().getDrawable(R.drawable.emojitab1_n);
		int count;
		int w = d.getIntrinsicWidth();
		count = menuItems.length;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabs.getLayoutParams();
		// Tab strip width is the first tab drawable's intrinsic width times the row count. For
		// example, a 60px icon with 4 rows gives 240px.
		layoutParams.width = w * count;
        // 先选中第二页，关联tabs后再回到第一页
		viewPager.setCurrentItem(1);
		tabs.a(viewPager);
		viewPager.setCurrentItem(0);

	}
}
