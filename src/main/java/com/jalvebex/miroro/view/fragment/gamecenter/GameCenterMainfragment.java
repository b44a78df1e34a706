/*
 * Fragment hosting a HotelView web page with pull-to-refresh, and an EmptyLoadingView shown
 * instead when offline or logged out. updateContent and loadContent choose between the two views
 * by network and login state. They are driven by loadData, the reload button, swipe refresh, and
 * RxBus MessageEvent and NotifyEvent subscriptions, which are registered in createView and
 * unregistered in onDestroyView. The WebView is paused and resumed with the fragment, and
 * onRelease destroys the HotelView and nulls the field, which is why every use checks for null.
 */
package com.jalvebex.miroro.view.fragment.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.NotifyEvent;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.cswebview.CustomSwipeRefreshLayout;
import com.jalvebex.game.GameHotelService;
import com.jalvebex.game.ui.view.HotelView;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.AppUtils;

public class GameCenterMainfragment extends BaseFragment {
    private HotelView hotelView;
    private EmptyLoadingView emptyLoadingView;
    private CustomSwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_center_main, container, false);
        hotelView = (HotelView) view.findViewById(R.id.web_hotel);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.swap_holo_green_bright, R.color.swap_holo_bule_bright,
                R.color.swap_holo_green_bright, R.color.swap_holo_bule_bright);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContent(true);
                // The spinner is stopped as soon as loadContent returns, not when the page
                // finishes loading.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Swipe refresh may start only when the web content is scrolled to its top; with
                // no HotelView, reporting that the child can scroll up blocks the gesture
                // entirely.
                return hotelView == null || !hotelView.scrollAtTop();
            }
        });

        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_loading_view);
        emptyLoadingView.setReloadListener(v -> {
            updateContent();
        });

        // Registration is paired with the unregister in onDestroyView, so the subscriptions last
        // only as long as the view hierarchy.
        RxBusHelper.register(this);

        return view;
    }

    @Override
    protected void loadData() {
        updateContent();
    }

    @Override
    public void onDestroyView() {
        RxBusHelper.unregister(this);

        super.onDestroyView();
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        if (hotelView != null) {
            hotelView.destroy();
            hotelView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hotelView != null) {
            if (hotelView.getWebService().getWebView() != null) {
                // WebView.pauseTimers pauses JavaScript timers for every WebView in the process,
                // so the pause in onPause must be matched by this resume.
                hotelView.getWebService().getWebView().resumeTimers();
                hotelView.getWebService().getWebView().onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hotelView != null) {
            if (hotelView.getWebService().getWebView() != null) {
                hotelView.getWebService().getWebView().onPause();
                hotelView.getWebService().getWebView().pauseTimers();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the game service's notifier, whatever the request
        // or result code.
        super.onActivityResult(requestCode, resultCode, data);

        //回调
        GameHotelService.notifier.notifyResult();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Bus events can arrive after the view is torn down; returning early avoids touching
        // released views.
        if (isViewDestroyed()) {
            return;
        }
        // Type 0 only re-evaluates which view is shown; type 1 also has HotelView load its empty
        // page after updateContent.
        if (event.type == 0) {
            updateContent();
        } else if (event.type == 1) {
            updateContent();

            if (hotelView != null) {
                hotelView.loadEmptyWeb();
            }
        }
    }

    @Subscribe
    public void onNotifyEvent(NotifyEvent event) {
        if (isViewDestroyed()) {
            return;
        }
        // Only type 1 notifications trigger an update; other types are ignored.
        if (event.type == 1) {
            updateContent();
        }
    }

    /**
     * Unlike swipe refresh, which passes true and reloads through loadWeb, this keeps the current
     * page and calls HotelView.onRefresh.
     */
    public void refresh() {
        loadContent(false);
    }

    /**
     * isHotelReload chooses loadWeb (true) or onRefresh (false). Unlike updateContent, this path
     * does not check the network first.
     */
    private void loadContent(boolean isHotelReload) {
        if (LoginManager.getInstance().isLoggedIn()) {
            if (emptyLoadingView != null) {
                emptyLoadingView.setVisibility(View.GONE);
            }
            if (hotelView != null) {
                hotelView.setVisibility(View.VISIBLE);
                if (isHotelReload) {
                    hotelView.loadWeb();
                } else {
                    hotelView.onRefresh();
                }
            }
        } else {
            if (emptyLoadingView != null) {
                emptyLoadingView.showView(5);
            }
            if (hotelView != null) {
                hotelView.setVisibility(View.GONE);
            }
        }
    }

    private void updateContent() {
        // Network is checked before login, so being offline wins. Offline shows state 3, logged in
        // shows and loads the web page, and anything else shows state 5.
        if (!AppUtils.isNetworkAvailable()) {
            if (hotelView != null) {
                hotelView.setVisibility(View.GONE);
            }
            if (emptyLoadingView != null) {
                emptyLoadingView.showView(3);
            }
        } else if (LoginManager.getInstance().isLoggedIn()) {
            if (emptyLoadingView != null) {
                emptyLoadingView.setVisibility(View.GONE);
            }
            if (hotelView != null) {
                hotelView.setVisibility(View.VISIBLE);
                hotelView.loadWeb();
            }
        } else {
            if (emptyLoadingView != null) {
                emptyLoadingView.showView(5);
            }
            if (hotelView != null) {
                hotelView.setVisibility(View.GONE);
            }
        }
    }

}
