/*
 * One category page that splits its games into sets of eight and shows each set as a
 * GameListFragment page in a nested pager with an icon tab strip. newInstance stores the games in
 * the arguments under gamelist and keeps the click listener on the instance, and onCreate copies
 * the games into games. initView finds the pager, tabs and empty view, then populateItems builds
 * the sets and either wires the pager or shows the empty state. The same click listener is passed
 * down to every set.
 */
package tv.miroro.athena.widget.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.game.GameVo;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.psts.Margins;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class GameListSetFragment extends IMBaseFragment {
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private IMEmptyLoadingView emptyView;

    private ListItemClickListener<GameVo> clickListener;
    private ArrayList<GameVo> games = new ArrayList<>();

    /**
     * Every tab uses the same unselected and selected drawables, and every position returns size
     * 0, null margins and a null URL.
     */
    private static class Adapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private List<Fragment> fragments;

        public Adapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public int getIconResId(int position) {
            return R.drawable.hermes_emoji_pager_indicator_n;
        }

        @Override
        public int getSelectedIconResId(int position) {
            return R.drawable.hermes_emoji_pager_indicator_p;
        }

        @Override
        public int getIconSize(int position) {
            return 0;
        }

        @Override
        public Margins getIconMargins(int position) {
            return null;
        }

        @Override
        public String getIconUrl(int position) {
            return null;
        }
    }

    public static GameListSetFragment newInstance(ArrayList<GameVo> gameVos,
                                                  ListItemClickListener<GameVo> clickListener) {
        GameListSetFragment fragment = new GameListSetFragment();
        fragment.clickListener = clickListener;
        Bundle args = new Bundle();
        args.putParcelableArrayList("gamelist", gameVos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            ArrayList<GameVo> list = arg.getParcelableArrayList("gamelist");
            // Clears and then copies, so games ends up holding exactly the argument list; a null
            // or empty list leaves it as it was.
            if (!Utils.isEmpty(list)) {
                games.clear();
                games.addAll(list);
            }
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_game_list_set, container, false);
        pager = (ViewPager) view.findViewById(R.id.game_set_viewpager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        emptyView = (IMEmptyLoadingView) view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    protected void populateItems() {
        int totalCount = games.size();
        int setCount;
        // Ceiling division by the set size. Example: 19 games give 19 % 8 = 3, so setCount is 19 /
        // 8 + 1 = 3; 16 games give exactly 2, and 0 games give 0.
        int itemCountInSet = 8;
        if ((totalCount % itemCountInSet) == 0) {
            setCount = totalCount / itemCountInSet;
        } else {
            setCount = totalCount / itemCountInSet + 1;
        }
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < setCount; i++) {
            ArrayList<GameVo> gameSet = new ArrayList<>();
            // Only the last set can be short. With 19 games it gets 19 - 2 * 8 = 3 items, indices
            // 16 to 18; when the total is a multiple of eight, the last set still gets a full
            // eight.
            if (i == setCount - 1) {
                int lastSetCount = totalCount - i * itemCountInSet;
                for (int j = 0; j < lastSetCount; j++) {
                    gameSet.add(games.get(i * itemCountInSet + j));
                }
            } else {
                for (int j = 0; j < itemCountInSet; j++) {
                    gameSet.add(games.get(i * itemCountInSet + j));
                }
            }
            fragments.add(GameListFragment.newInstance(gameSet, clickListener));
        }
        if (!Utils.isEmpty(fragments)) {
            // Uses the child fragment manager because these pages live inside this fragment, which
            // is itself a page of the outer pager.
            pager.setAdapter(new Adapter(getChildFragmentManager(), fragments));
            tabs.setViewPager(pager);
            pager.setCurrentItem(0);
            tabs.selectTab(0);
        } else {
            // No games means no sets, so the pager gets no adapter and the empty state shows
            // instead.
            emptyView.showView(IMEmptyLoadingView.EMPTY);
        }
    }
}
