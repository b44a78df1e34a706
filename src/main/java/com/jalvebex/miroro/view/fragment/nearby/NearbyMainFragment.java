package com.jalvebex.miroro.view.fragment.nearby;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.presenter.nearby.NearByMainPresenter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.fragment.homepage.RecyclerViewOnScrollListener;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.demeter.CSLocationManager;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 附近主页: the device's place on top (a tap locates again), the nearby and hot tabs below
 * (NearByFragment each). The nearby tab's first page comes from NearByMainPresenter once the first
 * fix is in; a later fix refreshes both tabs by it.
 */
public class NearbyMainFragment extends BaseFragment implements CSLocationManager.LocationListener {
    private final NearByMainPresenter presenter = new NearByMainPresenter();
    private final List<NearByFragment> pages = new ArrayList<>();
    private TextView cityText;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private EmptyLoadingView emptyView;
    private String city = "";
    private String gps = "";

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_main, container, false);
        cityText = (TextView) view.findViewById(R.id.tv_city);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadNearby(true);
            }
        });
        return view;
    }

    @Override
    protected void loadInitialData() {
        presenter.attachView(this);
        locate();
    }

    private void locate() {
        cityText.setText(R.string.nearby_locating);
        CSLocationManager.initialize(context.getApplicationContext());
        CSLocationManager.getInstance().setLocationListener(this);
        CSLocationManager.getInstance().start();
    }

    @Override
    public void onLocationResult(String coorType, String location, float accuracy) {
        CSLocationManager manager = CSLocationManager.getInstance();
        manager.stop();
        if (isViewDestroyed()) {
            return;
        }
        gps = location;
        city = Utils.isEmpty(location) || manager.location == null ? "" : manager.location.getCity();
        cityText.setText(!Utils.isEmpty(city) ? city : !Utils.isEmpty(gps) ? gps : getString(R.string.nearby_no_location));
        if (pages.isEmpty()) {
            presenter.loadNearby(true);
        } else {
            for (NearByFragment page : pages) {
                page.refreshByLocation(city, gps);
            }
        }
    }

    /** The nearby tab's first page: builds both tabs. */
    public void setData(String title, ArrayList<ListItem> items, String breakpoint) {
        if (!pages.isEmpty()) {
            return;
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.nearby_tab_height);
        RecyclerViewOnScrollListener scrollListener = new RecyclerViewOnScrollListener(tabStrip);
        pages.add(NearByFragment.newInstance(breakpoint, city, gps, false, padding, items, scrollListener));
        pages.add(NearByFragment.newInstance("", city, gps, true, padding, null, scrollListener));
        final int[] titles = {R.string.nearby_tab_nearby, R.string.nearby_tab_hot};
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void showState(int state) {
        emptyView.showView(state);
    }

    @Override
    public void onDestroyView() {
        CSLocationManager.destroy();
        presenter.detachView();
        super.onDestroyView();
    }
}
