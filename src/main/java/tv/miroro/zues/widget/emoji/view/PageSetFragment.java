/*
 * Holds one emoji category. It looks up the group for the id in its arguments, fills an inner
 * EmojViewPager with that group, and binds the inner dot strip to that pager. The listener set by
 * PageSetViewPager passes through to every grid page.
 */
package tv.miroro.zues.widget.emoji.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class PageSetFragment extends Fragment {
    private ArrayList<Emoji> emojis;

    private int pageIndex = 0;

    private EmojiSelectListener listener;

    /**
     * Stores the group id, which the caller takes from EmojiManager.getGroupIds, under
     * "bundle_key".
     */
    public static PageSetFragment newInstance(int pageIndex) {
        PageSetFragment psf = new PageSetFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key", pageIndex);
        psf.setArguments(args);
        return psf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.zues_emoji_viewpager_container, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageIndex = bundle.getInt("bundle_key");
        }

        // The cast requires getGroup to return an ArrayList, because setEmojis takes one.
        emojis = (ArrayList<Emoji>) EmojiManager.getInstance().getGroup(pageIndex);

        EmojViewPager viewPager = (EmojViewPager) rootView.findViewById(R.id.emoji_viewPager);
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

        // Pages go through the child fragment manager because they live inside this fragment's
        // view. setListener must run before this point, as the listener is handed on only here.
        viewPager.setEmojis(getChildFragmentManager(), emojis, listener);
        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    public void setListener(EmojiSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
