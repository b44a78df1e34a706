/*
 * Hosts the emoji sets as pages. initPages creates one PageSetFragment per set id from
 * EmojiManager and installs an adapter that also supplies tab icons from ChatEmojiMenu.menuItems.
 * While attached to a window the pager listens on the bus, and a type-30 event with a Boolean
 * locks or unlocks paging through setScrollLocked. EmojiFragment posts true on a long press and
 * false when the finger lifts, so dragging over a preview does not swipe between sets.
 */
package com.jalvebex.miroro.im.widget.keyboardpanel.emoji;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.widget.KasViewPager;
import com.jalvebex.miroro.widget.emoji.EmojiManager;
import com.jalvebex.miroro.widget.psts.Margins;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情套组包装viewpager
 */
public class PageSetViewPager extends KasViewPager {
    public PageSetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageSetViewPager(Context context) {
        super(context);
    }

    /**
     * With no set ids the adapter receives a null list and reports zero pages.
     */
    public void initPages(FragmentManager fragmentManager) {
        //初始化套组
        List<Integer> pages = EmojiManager.getInstance().getPageSetIds();
        List<PageSetFragment> pageSetFragments = null;
        if (null != pages && pages.size() > 0) {
            pageSetFragments = new ArrayList<>();
            for (Integer page : pages) {
                addPage(pageSetFragments, page);
            }
        }

        setAdapter(new PageSetPagerAdapter(fragmentManager, pageSetFragments));
        // Keeps up to as many pages on each side of the current one as there are menu entries.
        setOffscreenPageLimit(ChatEmojiMenu.menuItems.length);
    }

    private void addPage(List<PageSetFragment> fragments, int page) {
        fragments.add(PageSetFragment.newInstance(page));
    }

    /**
     * Adapter over prebuilt fragments: getItem returns the same instances, and the icon methods
     * index ChatEmojiMenu.menuItems by page position, so that array needs a row for every set.
     */
    private static class PageSetPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private List<PageSetFragment> pages;

        public PageSetPagerAdapter(FragmentManager fm, List<PageSetFragment> fragments) {
            super(fm);
            this.pages = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return null != pages ? pages.size() : 0;
        }

        @Override
        public int getPageIconResId(int position) {
            return (Integer) ChatEmojiMenu.menuItems[position][1];
        }

        /**
         * Returns the third entry of the menu row for this position.
         */
        @Override
        public int b(int position) {
            return (Integer) ChatEmojiMenu.menuItems[position][2];
        }

        @Override
        public String c(int position) {
            return null;
        }

        @Override
        public int d(int position) {
            return 0;
        }

        @Override
        public Margins e(int position) {
            return null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so the pager gets events only while attached and
        // leaves the bus when detached.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event)
    {
        switch(event.type)
        {
            case 30:
                // Type-30 events whose data is not a Boolean are ignored.
                if(event.data instanceof Boolean)
                {
                    setScrollLocked((Boolean) event.data);
                }
                break;

            default:
                break;
        }

    }
}
