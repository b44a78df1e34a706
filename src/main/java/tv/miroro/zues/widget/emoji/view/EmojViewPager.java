/*
 * Turns one category's emoji list into a pager of grid pages, with one EmojiFragment per page.
 * setEmojis splits the list by page size, adds blank and backspace cells for small emojis, and
 * installs a state adapter whose tabs are plain dots. While attached, the pager listens on the bus
 * for VisibilityEvent and locks or unlocks paging; EmojiFragment sends these events during a
 * long-press preview.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.R;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.event.VisibilityEvent;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.psts.TabItem;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class EmojViewPager extends KasViewPager {
    public EmojViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojViewPager(Context context) {
        super(context);
    }

    /**
     * Does nothing when the manager is null or the list is empty, and any earlier adapter stays in
     * place.
     */
    public void setEmojis(FragmentManager fragmentManager, ArrayList<Emoji> emojis, EmojiSelectListener listener) {
        if (fragmentManager == null || StringUtils.isEmpty(emojis)) {
            return;
        }

        int emojisSize = emojis.size();
        Emoji first = emojis.get(0);
        // Only the first emoji's type is checked. Type "1" or "2" marks the whole list as large;
        // any other or empty type marks it as small. EmojiFragment uses the same rule to pick its
        // column count.
        boolean large = false;
        if (!StringUtils.isEmpty(first.type)) {
            large = first.type.equals("1") || first.type.equals("2");
        }

        // Small pages hold 17 emojis plus a backspace, filling 3 rows of 6; large pages hold 10,
        // filling 2 rows of 5, with no backspace. pageNum rounds up: 40 small emojis give 40/17 =
        // 2 full pages plus 1 for the remainder, so 3 pages.
        int columnNum = large ? 5 : 6;
        int pageSize = large ? 10 : 17;
        int pageNum = emojisSize / pageSize + ((emojisSize % pageSize == 0) ? 0 : 1);
        List<EmojiFragment> fragments = new ArrayList<>();

        for (int i = 0; i < pageNum; i++) {
            ArrayList<Emoji> pageEmojiList = new ArrayList<>();
            if (i == pageNum - 1) {
                // The last page takes whatever is left: with 40 emojis and page index 2, that is
                // 40 - 34 = 6.
                int lastPageEmojiSize = emojisSize - i * pageSize;
                for (int t = 0; t < lastPageEmojiSize; t++) {
                    pageEmojiList.add(emojis.get(i * pageSize + t));
                }

                if (!large) {
                    // Pad the last page with blanks so the backspace key lands in the last column
                    int emojiSpaceCount = columnNum - lastPageEmojiSize % columnNum - 1;
                    for (int k = 0; k < emojiSpaceCount; k++) {
                        Emoji temp = new Emoji();
                        // Blank cells carry the value "space", which EmojiFragment ignores on
                        // click, and they have no images.
                        temp.value = "space";
                        temp.gifResId = 0;
                        temp.staticResId = 0;
                        pageEmojiList.add(temp);
                    }

                    // The backspace cell has the value "backspace" and only a static icon. Because
                    // its gifResId is 0, it never gets a preview.
                    Emoji temp = new Emoji();
                    temp.value = "backspace";
                    temp.gifResId = 0;
                    temp.staticResId = R.drawable.zues_emoji_icon_back;
                    pageEmojiList.add(temp);
                }

            } else {
                for (int j = 0; j < pageSize; j++) {
                    pageEmojiList.add(emojis.get(i * pageSize + j));
                }

                // Every full small page ends with a backspace as its 18th cell.
                if (!large) {
                    Emoji temp = new Emoji();
                    temp.value = "backspace";
                    temp.gifResId = 0;
                    temp.staticResId = R.drawable.zues_emoji_icon_back;
                    pageEmojiList.add(temp);
                }
            }

            EmojiFragment fragment = EmojiFragment.newInstance(pageEmojiList);
            fragment.setListener(listener);
            fragments.add(fragment);
        }

        setAdapter(new EmojiPagerAdapter(fragmentManager, fragments));
        // Keeps every page of the category alive instead of recreating fragments on swipe.
        setOffscreenPageLimit(pageNum);
    }

    /**
     * Gives each page the same two dot drawables and no label, flags or tab info, so the strip
     * shows one dot per page.
     */
    private static class EmojiPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabStripProvider {
        private List<EmojiFragment> fragments;

        public EmojiPagerAdapter(FragmentManager fragmentManager, List<EmojiFragment> fragments) {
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
            return R.drawable.zues_emoji_pager_indicator_n;
        }

        @Override
        public int getUnselectedIconRes(int index) {
            return R.drawable.zues_emoji_pager_indicator_p;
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

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the pager subscribed only while
        // it is attached to a window.
        RxBusHelper.register2(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxBusHelper.unregister2(this);
    }

    @Subscribe
    public void onMessageEvent(VisibilityEvent event) {
        // A disabled event locks paging and an enabled one unlocks it; every attached emoji pager
        // receives the same event.
        setLocked(!event.enabled);
    }
}
