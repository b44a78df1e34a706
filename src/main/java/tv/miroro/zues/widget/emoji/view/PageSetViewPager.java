/*
 * Outer pager of the emoji menu, with one PageSetFragment per group id of a key. setCategory
 * builds the page list and installs a state adapter whose tab icons come from
 * ChatEmojiMenu.emoticons by position. Like the inner pager, it listens for VisibilityEvent while
 * attached and locks or unlocks paging, so a long-press preview freezes both pager levels.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.widget.emoji.EmojiManager;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.widget.emoji.event.VisibilityEvent;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.psts.TabItem;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class PageSetViewPager extends KasViewPager {
    /**
     * Tab icons are read by position from ChatEmojiMenu.emoticons, so the position must stay below
     * that table's four rows.
     */
    private static class PageSetPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabStripProvider {
        private List<PageSetFragment> fragments;

        PageSetPagerAdapter(FragmentManager fragmentManager, List<PageSetFragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public int getSelectedIconRes(int index) {
            return (int) ChatEmojiMenu.emoticons[index][1];
        }

        @Override
        public int getUnselectedIconRes(int index) {
            return (int) ChatEmojiMenu.emoticons[index][2];
        }

        @Override
        public String getTabLabel(int position) {
            return null;
        }

        @Override
        public int getTabFlags(int position) {
            return 0;
        }

        @Override
        public TabItem getTabInfo(int position) {
            return null;
        }
    }

    public PageSetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageSetViewPager(Context context) {
        super(context);
    }

    public void setCategory(FragmentManager fragmentManager, String key, EmojiSelectListener listener) {
        // A null or empty id list leaves the list null, and the adapter then reports zero pages.
        List<PageSetFragment> fragments = null;
        List<Integer> groupIds = EmojiManager.getInstance().getGroupIds(key);
        if (groupIds != null && groupIds.size() > 0) {
            fragments = new ArrayList<>();
            for (int id : groupIds) {
                addPage(fragments, id, listener);
            }
        }
        setAdapter(new PageSetPagerAdapter(fragmentManager, fragments));
        // The limit is the emoticons row count, four, not the number of groups.
        setOffscreenPageLimit(ChatEmojiMenu.emoticons.length);
    }

    private void addPage(List<PageSetFragment> fragments, int pageIndex, EmojiSelectListener listener) {
        // The listener is set right after creation, before the adapter can build the fragment's
        // view.
        PageSetFragment psf = PageSetFragment.newInstance(pageIndex);
        psf.setListener(listener);
        fragments.add(psf);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers with the bus while attached and unregisters on detach.
        RxBusHelper.register2(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxBusHelper.unregister2(this);
    }

    @Subscribe
    public void onMessageEvent(VisibilityEvent event) {
        // Handled the same way as in EmojViewPager: a false flag locks paging and a true one
        // unlocks it.
        setLocked(!event.enabled);
    }
}
