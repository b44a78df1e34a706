/*
 * Turns a list of Emojicon entries into pages of grid items, one EmojiFragment per page, served by
 * a FragmentStatePagerAdapter. The first entry decides whether the whole list uses the small
 * layout or the large one. Large pages get a backspace entry, and the last large page gets space
 * fillers before it. While attached to a window, the pager listens on the event bus for a message
 * that turns swiping on or off.
 */
package com.jalvebex.miroro.im.widget.keyboardpanel.emoji;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.KasViewPager;
import com.jalvebex.miroro.widget.emoji.Emojicon;
import com.jalvebex.miroro.widget.psts.Margins;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * emoji菜单项Pager
 */
public class EmojViewPager extends KasViewPager {
    public EmojViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojViewPager(Context context) {
        super(context);
    }

    /**
     * 设置数据源
     */
    public void setEmojis(FragmentManager fragmentManager, ArrayList<Emojicon> emojis) {
        // A null manager or an empty list returns early and leaves any existing adapter in place.
        if (fragmentManager == null || KasUtil.isEmpty((Collection<?>) emojis)) return;
        // 获取数据
        int nSize = emojis.size();
        List<EmojiFragment> fragments;
        boolean isSmall = false;
        Emojicon first = emojis.get(0);
        // Only the first entry's f value is checked. "1" or "2" makes the whole list small.
        if (!KasUtil.isEmpty(first.f)) {
            isSmall = first.f.equals("1") || first.f.equals("2");
        }
        // Small pages hold 10 entries in 5 columns. Large pages hold 17 entries plus a backspace,
        // which makes 18 cells, or three rows of 6.
        int pageSize = isSmall ? 10 : 17, spanCount = 5;
        if (!isSmall) spanCount = 6;
        // This is ceiling division. For example, 40 large entries give 40 / 17 = 2, plus 1 for the
        // remainder, so 3 pages.
        int pageCount = nSize / pageSize + (nSize % pageSize == 0 ? 0 : 1);
        fragments = new ArrayList<EmojiFragment>();
        int start;
        for (int i = 0; i < pageCount; i++) {
            // 填充
            ArrayList<Emojicon> items = new ArrayList<Emojicon>();
            if (i == pageCount - 1) { // 最后一页
                // For example, with 40 entries and pageSize 17, the third page holds 40 - 2 * 17 =
                // 6 entries.
                int lastPageSize = nSize - i * pageSize;
                for (int j = 0; j < lastPageSize; j++) {
                    items.add(emojis.get(pageSize * i + j));
                }
                if (!isSmall) {
                    // 补空
                    start = spanCount - lastPageSize % spanCount - 1;
                    for (int s = 0; s < start; s++) {
                        Emojicon emoji = new Emojicon();
                        emoji.d = "space";
                        emoji.a = 0;
                        emoji.c = 0;
                        items.add(emoji);
                    }
                    // 加一个backspace
                    Emojicon emoji = new Emojicon();
                    emoji.d = "backspace";
                    emoji.a = 0;
                    emoji.c = R.drawable.emoji_back;
                    items.add(emoji);
                }
            } else {
                // Every page except the last copies exactly pageSize entries, starting at pageSize
                // * i.
                for (int j = 0; j < pageSize; j++) {
                    items.add(emojis.get(pageSize * i + j));
                }
                // Small pages never get a backspace or filler entries.
                if (!isSmall) {
                    // 加一个backspace
                    Emojicon emoji = new Emojicon();
                    emoji.d = "backspace";
                    emoji.a = 0;
                    emoji.c = R.drawable.emoji_back;
                    items.add(emoji);
                }
            }

            EmojiFragment fragment = EmojiFragment.newInstance(items);
            fragments.add(fragment);
        }
        setAdapter(new EmojiViewPagerAdapter(fragmentManager, fragments));
        // The limit equals the page count, so every page stays alive instead of being destroyed
        // when off screen.
        setOffscreenPageLimit(pageCount);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means events arrive only while the
        // view is on screen.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event){
        switch(event.type){
            // Type 30 with a Boolean payload turns paging on or off. A different payload or any
            // other type is ignored.
            case 30:
                if(event.data instanceof Boolean) {
                    boolean b = (boolean) event.data;
                    setPagingEnabled(b);
                }
                break;
        }
    }

    /**
     * Holds prebuilt fragments in order. The icon-provider methods ignore pageNum and return the
     * same constants for every page.
     */
    private static class EmojiViewPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private List<EmojiFragment> fragments;

        public EmojiViewPagerAdapter(FragmentManager fm, List<EmojiFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list reports zero pages instead of throwing.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public int a(int pageNum) {
            return R.drawable.emoji_page_n;
        }

        @Override
        public int b(int pageNum) {
            return R.drawable.emoji_page_p;
        }

        @Override
        public String c(int pageNum) {
            return null;
        }

        @Override
        public int d(int pageNum) {
            return 0;
        }

        @Override
        public Margins e(int pageNum) {
            return null;
        }
    }

}
