package tv.miroro.zues.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/** The shared widgets the app's lists, tabs and images rest on. */
@RunWith(RobolectricTestRunner.class)
public class ZuesWidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A pager whose tabs say when the selected one is clicked again (the follow tab refreshes then). */
    static class Pages extends PagerAdapter implements PagerSlidingTabStrip.TabProvider, PagerSlidingTabStrip.TabRefreshListener {
        final List<Integer> refreshed = new ArrayList<>();

        @Override public int getCount() { return 3; }
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }
        @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        @Override public String getTabTitle(int position) { return "tab" + position; }
        @Override public void onTabRefresh(int position) { refreshed.add(position); }
    }

    @Test
    public void tabStripSelectsPagesRefreshesTheSelectedTabAndShowsUnreadBadges() {
        ViewPager pager = new ViewPager(activity);
        Pages pages = new Pages();
        pager.setAdapter(pages);
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        strip.setViewPager(pager);

        assertEquals("tab1", ((TextView) ((FrameLayout) strip.getTabView(1)).getChildAt(0)).getText().toString());
        strip.getTabView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, pages.refreshed.size());
        strip.getTabView(2).performClick();
        assertEquals(Arrays.asList(2), pages.refreshed);

        FrameLayout tab = (FrameLayout) strip.getTabView(0);
        strip.setBadge(0, 7);
        assertEquals("7", ((TextView) tab.getChildAt(1)).getText().toString());
        strip.setBadge(0, 120);
        assertEquals("99+", ((TextView) tab.getChildAt(1)).getText().toString());
        strip.clearBadge(0);
        assertEquals(1, tab.getChildCount());
    }

    @Test
    public void listRowsAndTheirChildViewsReportClicksWithTheRowPosition() {
        final List<Object[]> clicks = new ArrayList<>();
        RecyclerAdapter<String> adapter = new RecyclerAdapter<String>(Arrays.asList("a", "b"), android.R.layout.simple_list_item_2, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks.add(new Object[]{view.getId(), position});
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, String item) {
                holder.setText(android.R.id.text1, item).addOnClickListener(android.R.id.text2);
            }
        };
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View second = list.getChildAt(1);
        assertEquals("b", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
        second.performClick();
        second.findViewById(android.R.id.text2).performClick();
        assertEquals(View.NO_ID, clicks.get(0)[0]);
        assertEquals(1, clicks.get(0)[1]);
        assertEquals(android.R.id.text2, clicks.get(1)[0]);
        assertEquals(1, clicks.get(1)[1]);
    }

    /** The emoji sets parse off the main thread but reach the collections that chat text reads on it, so a reader never meets them half written. */
    @Test
    public void emojiSetsReachTheirReadersOnTheMainThread() throws InterruptedException {
        EmojiManager emojis = EmojiManager.getInstance();
        emojis.reload();
        java.util.concurrent.CountDownLatch parsed = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(parsed::countDown); // runs once the load's background work is done
        assertTrue(parsed.await(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals("written off the main thread", 0, emojis.getGroupIds("-1").size());
        ShadowLooper.idleMainLooper();
        assertTrue("no emoji sets", emojis.getGroupIds("-1").size() > 0);
    }

    @Test
    public void thumbnailsLoadThroughFrescoWithoutNativeLibraries() {
        FrescoThumbnailView view = new FrescoThumbnailView(activity);
        view.loadImage("http://127.0.0.1:1/avatar.png", android.R.drawable.ic_menu_gallery, 100, 100);
        assertNotNull(view.getController());
        view.loadImage(null, android.R.drawable.ic_menu_gallery);
        assertSame(null, view.getController());
    }
}
