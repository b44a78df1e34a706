/*
 * Shows the home screen's discover page: a banner carousel loaded from the network above fixed
 * tiles that open in-app pages, each tile with a small badge the host can toggle. createView wires
 * views and clicks, and initData sizes the banner and sets layoutReady. Only after that do
 * visibility changes reach setUserVisibleHint's loading logic. loadDiscoverData is the one network
 * path; its callback stops the pull spinner and either fills and shows the banner or hides it.
 * refreshIfExpired with lastRefreshTime limits reloads to one after five minutes hidden, and
 * releaseViews clears layoutReady before dropping the banner.
 */
package com.jalvebex.miroro.view.fragment.home;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.ChannelCard;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.post.PostView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.VpSwipeRefreshLayout;

public class HomeDiscoverFragment extends BaseFragment implements View.OnClickListener {
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private PostView bannerView;
    /**
     * Set at the end of initData and cleared in releaseViews; setUserVisibleHint checks it so it
     * never touches bannerView before the banner is sized or after it is released.
     */
    private boolean layoutReady;
    /**
     * 游戏中心的小节点
     */
    private ImageView gameCenterBadge;
    /**
     * 游戏中心内容
     */
    private TextView gameCenterMessage;
    /**
     * 游戏赛事的小节点
     */
    private ImageView gameEventBadge;
    /**
     * 新闻资讯的小节点
     */
    private ImageView newsBadge;
    /**
     * 道具商场的小节点
     */
    private ImageView propertyStoreBadge;
    /**
     * 排行榜的小节点
     */
    private ImageView rankListBadge;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_discover, container, false);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_blue_bright);
        // A pull-down re-requests only the banners; the spinner is turned off in either callback
        // of loadDiscoverData.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDiscoverData();
            }
        });
        bannerView = root.findViewById(R.id.banner);
        gameCenterBadge = root.findViewById(R.id.iv_badge_game_center);
        gameCenterMessage = root.findViewById(R.id.tv_game_center_message);
        gameEventBadge = root.findViewById(R.id.iv_badge_game_event);
        newsBadge = root.findViewById(R.id.iv_badge_news);
        propertyStoreBadge = root.findViewById(R.id.iv_badge_property_store);
        rankListBadge = root.findViewById(R.id.iv_badge_rank_list);
        // The six tile rows share onClick, which dispatches on the view id.
        root.findViewById(R.id.rl_hot_live).setOnClickListener(this);
        root.findViewById(R.id.rl_game_center).setOnClickListener(this);
        root.findViewById(R.id.rl_game_event).setOnClickListener(this);
        root.findViewById(R.id.rl_news).setOnClickListener(this);
        root.findViewById(R.id.rl_rank_list).setOnClickListener(this);
        root.findViewById(R.id.rl_store).setOnClickListener(this);
        return root;
    }

    @Override
    protected void initData() {
        // Makes the banner full screen width with a 2.5:1 aspect: on a 1080-pixel-wide screen the
        // height is (int)(1080 / 2.5) = 432.
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        Point point = NetworkUtils.getScreenSize(context);
        layoutParams.width = point.x;
        layoutParams.height = (int) (point.x / 2.5f);
        bannerView.setLayoutParams(layoutParams);
        layoutReady = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both branches need layoutReady. A visible banner means data was loaded before, so it
        // reloads only when stale; a banner hidden after a failed load is retried each time the
        // page becomes visible.
        if (isVisibleToUser) {
            if (layoutReady && bannerView.getVisibility() == View.VISIBLE) {
                // 页面可见时，检查是否需要刷新数据
                refreshIfExpired();
            } else if (layoutReady && bannerView.getVisibility() == View.GONE) {
                // 横幅未显示时重新加载
                loadDiscoverData();
            }
        } else {
            // 页面不可见时，记录一下当前的时间戳
            if (layoutReady) {
                // This stamp is what refreshIfExpired compares against, so the five-minute window
                // counts from when the user left the page.
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    private void loadDiscoverData() {
        // The callback may run after the view is gone, so both callbacks check isViewDestroyed
        // before touching any view.
        RequestManager.getInstance().getDiscoverBanners(new JsonCallback() {
            @Override
            public void onSuccess(String vid, JSONObject json) {
                if (!isViewDestroyed()) {
                    swipeRefreshLayout.setRefreshing(false);
                    // A null body is handled as a failure with code -1, which hides the banner.
                    if (json == null) {
                        onFailure(-1, null);
                    } else {
                        ParseResult result = ResponseParser.parseBanners(json);
                        // Only a zero code with non-null data fills the banner; any other result
                        // goes to onFailure with the parser's code and message, hiding the banner.
                        if (result.code == 0 && result.data != null) {
                            // The parsed data is passed as a raw List; the click handler below
                            // casts each item to ActionParams.
                            bannerView.setPosts((List) result.data, null, new PostView.OnPostClickListener() {
                                @Override
                                public void onPostClick(View v, int position, Object item) {
                                    // Clicks are tagged with source view 3 and position 1 before
                                    // the item's action opens; a null item opens nothing.
                                    JSONObject extra = LoginHelper.buildJson("_fromView", "3", "_fromPos", "1");
                                    ActionParams refer = (ActionParams) item;
                                    if (refer != null) {
                                        LoginHelper.openAction(context, (ActionParams) item, extra);
                                    }
                                }
                            });
                            bannerView.setVisibility(View.VISIBLE);
                        } else {
                            onFailure(result.code, result.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String status) {
                if (!isViewDestroyed()) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Hiding the banner is what makes the next setUserVisibleHint(true) reload at
                    // once instead of waiting for expiry.
                    bannerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Zero means refreshIfExpired has not loaded yet; otherwise it holds the time of that first
     * load or of the last time the page was hidden.
     */
    private long lastRefreshTime = 0L;

    /**
     * 检查一遍数据的有效性，大概5分钟时间便刷新一遍
     */
    public void refreshIfExpired() {
        // The first call loads and stamps the time. Later calls load only when more than 300000 ms
        // have passed and do not move the stamp: hidden at t and shown at t+200000 does nothing,
        // shown at t+310000 reloads.
        long now = System.currentTimeMillis();
        if (lastRefreshTime == 0L) {
            loadDiscoverData();
            lastRefreshTime = now;
        } else if (now - lastRefreshTime > 5 * 60 * 1000) {
            loadDiscoverData();
        }
    }

    @Override
    protected void releaseViews() {
        // Cleared first so visibility callbacks arriving after release skip bannerView, which is
        // set to null below.
        layoutReady = false;
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every tile except hot live opens an H5 page whose URL RequestManager looks up by number,
        // titles it from a string resource and logs a tracking event.
        switch (v.getId()) {
            case R.id.rl_hot_live: // 热门
                // Hot live opens an in-app action of type 2 with target key 2, tagged with source
                // view 3, instead of an H5 page.
                ActionParams refer = new ActionParams();
                refer.type = "2";
                refer.targetKey = "2";
                refer.name = context.getString(R.string.str_hotlive);
                JSONObject js = LoginHelper.buildJson("_fromView", "3");
                LoginHelper.openAction(context, refer, js);

                EventTracker.onEvent(context, "热门_num", null);

                break;
            case R.id.rl_game_center: // 游戏中心
                // The url local declared here is reused by the later cases.
                String url = RequestManager.getUrl(21);
                Navigator.openH5(context, url, context.getString(R.string.discover_game_center));

                EventTracker.onEvent(context, "游戏中心_num", "发现页");

                break;
            case R.id.rl_game_event: // 游戏赛事
                url = RequestManager.getUrl(20);
                Navigator.openH5(context, url, context.getString(R.string.discover_game_event));

                EventTracker.onEvent(context, "活动赛事_num", null);

                break;
            case R.id.rl_news: // 新闻资讯
                url = RequestManager.getUrl(3);
                Navigator.openH5(context, url, context.getString(R.string.str_news));

                EventTracker.onEvent(context, "新闻资讯_num", null);

                break;
            case R.id.rl_rank_list: // 排行榜
                url = RequestManager.getUrl(2);
                Navigator.openH5(context, url, getString(R.string.str_billboard));

                EventTracker.onEvent(context, "榜单_num", null);

                break;
            case R.id.rl_store:
                // url first holds the JSON source tag handed to checkLogin; only when checkLogin
                // returns true is it replaced by the store URL, the page opened and the event
                // logged.
                url = LoginHelper.buildJsonString("_fromView", "3", "_fromPos", "23");
                if (LoginHelper.checkLogin(context, url)) {
                    url = RequestManager.getUrl(10);
                    Navigator.openH5(context, url, context.getResources().getString(R.string.str_propstore_title));

                    EventTracker.onEvent(context, "道具商场_num", null);

                }
                break;
        }
    }

    /**
     * A blank badge string hides the badge dot, any other text shows it. A non-empty message is
     * shown with a right margin of 8 dp when the dot is visible and 15 dp when it is not; an empty
     * message hides the text and leaves its margin as it was.
     */
    public void updateGameCenterBadge(ChannelCard card) {
        boolean hasBadge;
        if (StringUtils.isBlank(card.badge)) {
            hasBadge = false;
            gameCenterBadge.setVisibility(View.GONE);
        } else {
            hasBadge = true;
            gameCenterBadge.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(card.message)) {
            gameCenterMessage.setVisibility(View.GONE);
        } else {
            gameCenterMessage.setVisibility(View.VISIBLE);
            gameCenterMessage.setText(card.message);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) gameCenterMessage.getLayoutParams();
            if (hasBadge) {
                layoutParams.rightMargin = NetworkUtils.dp2px(context, 8f);
            } else {
                layoutParams.rightMargin = NetworkUtils.dp2px(context, 15f);
            }
        }
    }

    /**
     * Same blank-badge rule as the game center dot, for the event tile; the three update methods
     * below repeat it for their own tiles.
     */
    public void updateGameEventBadge(ChannelCard card) {
        if (StringUtils.isBlank(card.badge)) {
            gameEventBadge.setVisibility(View.GONE);
        } else {
            gameEventBadge.setVisibility(View.VISIBLE);
        }
    }

    public void updateNewsBadge(ChannelCard card) {
        if (StringUtils.isBlank(card.badge)) {
            newsBadge.setVisibility(View.GONE);
        } else {
            newsBadge.setVisibility(View.VISIBLE);
        }
    }

    public void updatePropertyStoreBadge(ChannelCard card) {
        if (StringUtils.isBlank(card.badge)) {
            propertyStoreBadge.setVisibility(View.GONE);
        } else {
            propertyStoreBadge.setVisibility(View.VISIBLE);
        }
    }

    public void updateRankListBadge(ChannelCard card) {
        if (StringUtils.isBlank(card.badge)) {
            rankListBadge.setVisibility(View.GONE);
        } else {
            rankListBadge.setVisibility(View.VISIBLE);
        }
    }

}
