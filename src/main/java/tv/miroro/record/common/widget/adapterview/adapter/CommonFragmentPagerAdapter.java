package tv.miroro.record.common.widget.adapterview.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import tv.miroro.record.common.base.BaseFragment;

/**
 * Pages of given fragments, titled by the same index in titles.
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments;
    private final String[] titles;

    public CommonFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
