/*
 * Shows one emoji set. It reads a set id from its arguments, gets that set's emojis from
 * EmojiManager, and hands them to the EmojViewPager in its layout. The pager is then linked to a
 * tab strip and opened on its first page. The pager's fragments go through getChildFragmentManager
 * because they live inside this fragment.
 */
package com.jalvebex.miroro.im.widget.keyboardpanel.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.widget.emoji.EmojiManager;
import com.jalvebex.miroro.widget.emoji.Emojicon;
import com.jalvebex.miroro.widget.psts.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 表情套组
 */
public class PageSetFragment extends Fragment{
    /**
     * 套组id
     */
    private int                 page = 0;
    private static final String KEY  = "bundle_key";
    private ArrayList<Emojicon> emojis;

    public PageSetFragment()
    {
    }

    /**
     * The set id travels as an argument so it is kept when the fragment is recreated;
     * onViewCreated reads it back and falls back to 0 when no arguments exist.
     */
    public static PageSetFragment newInstance(int page) {
        PageSetFragment pageFragment = new PageSetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY, page);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_chat_emoji_pagesetfragment,container,false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        Bundle bundle = getArguments();
        if(null != bundle){
            page = bundle.getInt(KEY);
        }

        // The cast requires EmojiManager to return an ArrayList for this id.
        emojis = (ArrayList<Emojicon>) EmojiManager.getInstance().getEmojis(page);
        EmojViewPager emojViewPager = (EmojViewPager) root.findViewById(R.id.emoji_viewPager);
        PagerSlidingTabStrip tabStrip  = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);

        emojViewPager.setEmojis(getChildFragmentManager(), emojis);
        tabStrip.setViewPager(emojViewPager);
        emojViewPager.setCurrentItem(0);
    }
}
