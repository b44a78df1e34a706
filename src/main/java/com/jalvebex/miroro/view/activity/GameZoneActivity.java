/*
 * Shows one game's zone: a header and a two-column grid of list items, plus a floating detail tip
 * image and a center icon. The header holds a banner, game icon, name, room line, and gift,
 * download and official-room controls. initView builds a GameZonePresenter from the "gameid"
 * extra, wires up the header and listeners, registers on the event bus and attaches the presenter.
 * initData then starts a load unless the network is down. showState switches between the list and
 * the empty view, and updateGameInfo fills the header from a GameZoneItem. Taps that need zone
 * data start a reload while presenter.getGameZone() is still null.
 */
package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.DownloadNode;
import com.jalvebex.miroro.constants.GameZoneItem;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.presenter.GameZonePresenter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.constants.NoDoubleClickListener;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.view.adapter.listitem.GameZoneAdapter;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.post.PostView;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏专区
 */

public class GameZoneActivity extends BaseActivity {
    /**
     * Works with isPullToRefresh in showState(1): only a first load, or a retry from the empty
     * view, blanks the screen. A pull-to-refresh keeps the list visible.
     */
    private boolean isFirstLoad = true;//第一次加载是进入空白页面，其他刷新的时候是pulltorefresh headerview
    /**
     * Set by the pull listener and cleared in showState(2) once the refresh animation is stopped.
     */
    private boolean isPullToRefresh = false;
    private GameZonePresenter presenter;

    private ImageView detailImage;//游戏专区中间tip
    private ImageView centerImage;//游戏专区中间icon

    private SwipRefreshRecyclerView mRecyclerview;//recycler view 控件
    private EmptyLoadingView emptyView;//recycler view底下的空白页面
    private GameZoneAdapter adapter;//列表video 适配器

    private PostView bannerView;//banner
    private FrescoThumbnailView singleBannerView;//单张banner

    private FrescoThumbnailView gameIconView;//游戏图标
    private TextView gameNameView;//游戏名字
    private TextView gameBottomView;//游戏底部帮助语
    private TextView giftButton;//礼物按钮
    private TextView downloadButton;//游戏下载按钮
    private TextView officialRoomButton;//官方房间


    @Override
    public void initView() {
        String gameId = getIntent().getStringExtra("gameid");
        presenter = new GameZonePresenter(gameId);
        setContentView(R.layout.activity_game_zone);
        detailImage = (ImageView) findViewById(R.id.iv_game_zone_detail);
        centerImage = (ImageView) findViewById(R.id.iv_game_zone_center);

        emptyView = (EmptyLoadingView) findViewById(R.id.empty_view);
        mRecyclerview = (SwipRefreshRecyclerView) findViewById(R.id.recycler_view);
        // The list gets side padding with clipping turned off so items sit inset. The header later
        // gets the same amount as negative padding.
        int space = mContext.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        mRecyclerview.getRecyclerView().setClipToPadding(false);
        mRecyclerview.getRecyclerView().setClipChildren(false);
        mRecyclerview.getRecyclerView().setPadding(space, 0, space, 0);

        // The adapter is built on presenter.items. updateGameInfo never passes it new data and
        // only calls notifyDataSetChanged.
        adapter = new GameZoneAdapter(presenter.items, new ListItemClickListener<ListItem>() {//列表元素点击
            @Override
            public void onItemClick(View view, ListItem item) {
                // The stats mark the open as coming from view "11", the same tag openGameRoom and
                // the banner clicks use.
                JSONObject statsInfo = KasUtil.buildJson(new Object[]{"_fromView", "11"});
                KasUtil.openListItem(mContext, item, statsInfo);
            }
        });
        mRecyclerview.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        // Header rows take both columns. Other rows use the adapter's view type: types 1, 3 and 5
        // fill the row, and every other type takes one column of two.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 2;
                if (mRecyclerview.isHeaderPosition(position)) {
                    span = 2;
                } else {
                    // The grid position includes the headers, so the header count is subtracted
                    // before asking the adapter. Example: with one header, grid position 3 is
                    // adapter position 2.
                    position -= mRecyclerview.getHeaderViewsCount();//获取header或者footer下标之后，实际元素的position
                    int type = adapter.getItemViewType(position);
                    // 这些类型占满整行
                    if (type == 3 || type == 1 || type == 5) {
                        span = 2;
                    } else {
                        span = 1;
                    }
                }
                return span;
            }
        });
        mRecyclerview.setLayoutManager(gridLayoutManager);
        // The recycler view is passed as parent only for layout params. The view is not attached
        // here; addHeaderView inserts it below.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.header_game_zone, mRecyclerview, false);
        bannerView = (PostView) headView.findViewById(R.id.game_zone_banner);
        singleBannerView = (FrescoThumbnailView) headView.findViewById(R.id.iv_single_banner);
        gameIconView = (FrescoThumbnailView) headView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) headView.findViewById(R.id.tv_game_name);
        gameBottomView = (TextView) headView.findViewById(R.id.tv_game_bottom);
        giftButton = (TextView) headView.findViewById(R.id.tv_gift_button);
        downloadButton = (TextView) headView.findViewById(R.id.tv_download_button);
        officialRoomButton = (TextView) headView.findViewById(R.id.tv_officalroom);

        headView.setPadding(-space, 0, -space, 0);
        mRecyclerview.addHeaderView(headView);

        View fl_game_zone_banner = headView.findViewById(R.id.fl_game_zone_banner);
        RelativeLayout.LayoutParams bannerParam = (RelativeLayout.LayoutParams) fl_game_zone_banner.getLayoutParams();
        Point point = AppUtils.getScreenSize(mContext);
        bannerParam.width = point.x;//banner长度宽度
        // The banner is as wide as the screen and scaled 288:720. Example: a 1080 px wide screen
        // gives 1080 * 288 / 720 = 432 px of height. Integer division drops any fraction.
        bannerParam.height = point.x * 288 / 720;
        fl_game_zone_banner.setLayoutParams(bannerParam);

        // The info block and the game icon both route to openGameRoom, so both react the same way
        // before and after the data has loaded.
        View rl_game_info = headView.findViewById(R.id.rl_game_info);//游戏详情
        rl_game_info.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openGameRoom();
            }
        });

        gameIconView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openGameRoom();
            }
        });
        downloadButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onDownloadClick();
            }
        });
        giftButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onGiftClick();
            }
        });

        centerImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Navigator.openGameCenter(GameZoneActivity.this);
            }
        });
        detailImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Before zone data exists a tap only starts a load, so the detail page needs
                // another tap after loading. Afterwards it opens detailUrl titled with the game
                // name.
                GameZoneItem gameZoneItem = presenter.getGameZone();
                if (gameZoneItem == null) {
                    presenter.loadGameZone();
                } else {
                    Navigator.openH5(mContext, gameZoneItem.detailUrl, gameZoneItem.name);
                }
            }
        });
        // Marking the pull lets showState keep the list on screen and stop the refresh animation
        // when state 2 arrives.
        mRecyclerview.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                isPullToRefresh = true;
                presenter.loadGameZone();
            }
        });
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry from the empty view counts as a first load again, so showState(1) hides
                // the list and both floating images.
                isFirstLoad = true;
                presenter.loadGameZone();
            }
        });
        // Bus registration pairs with the unregister in onDestroy. The presenter is attached only
        // after every view and listener above exists.
        BusProvider.register(this);
        presenter.attachView(this);
    }

    @Override
    public void initListener() {
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameZoneActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {
        // Offline, state 3 is shown and nothing is loaded. The empty view's reload listener can
        // start the load later.
        if (!AppUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            presenter.loadGameZone();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and the banner released before the bus is unregistered and
        // super.onDestroy runs. Both fields are nulled afterwards.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
        BusProvider.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Events are ignored while the activity is finishing, and null events are ignored too.
        if (isFinishing()) {
            return;
        }
        if (event == null) {
            return;
        }
        switch (event.type) {
            case 35:
                if (event.data instanceof Integer) {
                    int status = (Integer) event.data;
                    // For event type 35 carrying an Integer, status 1 or 3 hides the gift button.
                    // A later updateGameInfo call shows it again if giftUrl is set.
                    if (status == 1 || status == 3) {
                        giftButton.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a type "1" list item from the zone's room fields. If zone data is missing it reloads,
     * and if roomId is empty or "-1" it does nothing.
     */
    private void openGameRoom() {
        GameZoneItem gameZoneItem = presenter.getGameZone();
        if (gameZoneItem == null) {
            presenter.loadGameZone();
        } else if (!KasUtil.isEmpty(gameZoneItem.roomId) && !gameZoneItem.roomId.equals("-1")) {
            ListItem item = new ListItem();
            item.type = "1";
            item.cover = gameZoneItem.roomCover;
            item.targetKey = gameZoneItem.roomId;
            item.name = gameZoneItem.roomName;
            JSONObject statsInfo = KasUtil.buildJson(new Object[]{"_fromView", "11"});
            KasUtil.openListItem(mContext, item, statsInfo);
        }
    }

    @Override
    public void showState(int state) {
        switch (state) {
            case 1:
                // State 1 shows the loading view only on a first load that is not a pull. During a
                // pull the list and its header stay as they are.
                if (!isPullToRefresh && isFirstLoad) {
                    detailImage.setVisibility(View.GONE);
                    centerImage.setVisibility(View.GONE);

                    mRecyclerview.setVisibility(View.GONE);
                    emptyView.showView(1);
                }
                break;
            case 2:
                // State 2 ends any pull animation and clears isFirstLoad. Later state 1 calls then
                // leave the screen alone until the empty view's retry sets the flag again.
                if (isPullToRefresh) {
                    mRecyclerview.stopRefreshing();
                    isPullToRefresh = false;
                }
                isFirstLoad = false;
                mRecyclerview.setVisibility(View.VISIBLE);
                emptyView.showView(2);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // States 3 to 6 all hide the list and both floating images, and hand the state
                // number on to the empty view.
                mRecyclerview.setVisibility(View.GONE);
                emptyView.showView(state);
                detailImage.setVisibility(View.GONE);
                centerImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void updateGameInfo(GameZoneItem item) {
        // A null item changes nothing, not even the adapter.
        if (item != null) {
            adapter.notifyDataSetChanged();
            if (KasUtil.isEmpty(item.detailUrl)) {
                detailImage.setVisibility(View.GONE);
            } else {
                detailImage.setVisibility(View.VISIBLE);
            }
            // The center icon is shown for every non-null item. The detail tip is shown only when
            // detailUrl is set.
            centerImage.setVisibility(View.VISIBLE);

            // With no banner entries, a single image is loaded from bannerUrl and the carousel is
            // hidden. Otherwise the carousel is shown instead.
            if (KasUtil.isEmpty((Collection) item.banners)) {
                singleBannerView.setVisibility(View.VISIBLE);
                bannerView.setVisibility(View.GONE);
                String url = item.bannerUrl;
                singleBannerView.loadImage(url, KasUtil.getThumbnailUrl(
                        url), R.drawable.default_color_bg);
            } else {
                singleBannerView.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);
                // The banner view shows posts: one a banner, its cover as the image.
                final List<Object> banners = item.banners;
                List<CategoryItem> posts = new ArrayList<>();
                // Every entry must be a ListItem for the casts here and in the click listener
                // below.
                for (Object banner : banners) {
                    CategoryItem post = new CategoryItem();
                    post.imageUrl = ((ListItem) banner).cover;
                    post.title = ((ListItem) banner).name;
                    posts.add(post);
                }
                // The click handler reads the original banners list by position. This works
                // because posts were built in the same order. The stats add "_fromPos" "1".
                bannerView.setPosts(posts, null, new PostView.OnPostClickListener() {
                    @Override
                    public void onPostClick(View view, int position, Object obj) {
                        ListItem listItem = (ListItem) banners.get(position);
                        if (listItem != null) {
                            JSONObject statsInfo = KasUtil.buildJson(new Object[]{"_fromView", "11", "_fromPos", "1"});
                            KasUtil.openListItem(mContext, listItem, statsInfo);
                        }
                    }
                });
            }
            String gameIcon = item.iconUrl;
            gameIconView.loadImage(gameIcon, KasUtil.getThumbnailUrl(
                    gameIcon), R.drawable.game_default_header_icon);

            // A roomId that is empty or "-1" is treated the same way here, in the bottom line and
            // in openGameRoom: the room controls are hidden.
            if (KasUtil.isEmpty(item.roomId) || item.roomId.equals("-1")) {
                officialRoomButton.setVisibility(View.GONE);
            } else {
                officialRoomButton.setVisibility(View.VISIBLE);
            }
            gameNameView.setText(item.name);
            //底部
            if (KasUtil.isEmpty(item.roomId) || item.roomId.equals("-1")) {
                gameBottomView.setVisibility(View.GONE);
            } else {
                // The bottom line is the room icon, a space and the room id. The follower label
                // and formatted count follow only when followerCount is above zero. Example: id
                // 123 with 0 followers shows just the icon and " 123".
                Spanny textBody = new Spanny();
                textBody.appendIntrinsicDrawable(mContext, R.drawable.userpage_room);
                textBody.append(" ").append(item.roomId);
                long num = item.followerCount;
                if (num > 0) {
                    textBody.append("   ").append(getString(R.string.follower_title)).append(":").append(KasUtil.formatCount(String.valueOf(num)));
                }
                gameBottomView.setText(textBody);
                gameBottomView.setVisibility(View.VISIBLE);
            }
            // The gift and download buttons each appear only when their URL is non-empty.
            if (KasUtil.isEmpty(item.giftUrl)) {
                giftButton.setVisibility(View.GONE);
            } else {
                giftButton.setVisibility(View.VISIBLE);
            }
            if (KasUtil.isEmpty(item.downloadUrl)) {
                downloadButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onDownloadClick() {
        // Unlike openGameRoom, a tap before zone data exists does nothing and starts no reload.
        GameZoneItem item = presenter.getGameZone();
        if (item == null)
            return;
        // A missing h5Flag, or any value other than "1", starts a download. The file is named
        // after the game plus ".apk" (for example "Foo" gives "Foo.apk") and its path comes from
        // LoginHelper.buildSavePath. With the flag set, downloadUrl is opened through ACTION_VIEW
        // instead, and only if some app can handle it.
        if (KasUtil.isEmpty(item.h5Flag) || !item.h5Flag.equals("1")) {//不是H5游戏
            DownloadNode download = new DownloadNode();
            download.gameId = item.gameId;
            download.name = item.name;
            download.icon = item.iconUrl;
            download.url = item.downloadUrl;
            download.fileName = download.name + ".apk";
            download.packageName = item.packageName;
            download.filePath = LoginHelper.buildSavePath(download.fileName);
            download.detailUrl = item.detailUrl;
            KasUtil.startDownload(mContext, download, null);
        } else {
            Uri uri = Uri.parse(item.downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (AppUtils.isIntentAvailable(mContext, intent)) {
                mContext.startActivity(intent);
            }
        }
    }

    private void onGiftClick() {
        GameZoneItem item = presenter.getGameZone();
        if (item != null && !KasUtil.isEmpty(item.giftUrl)) {
            // The gift page opens only when a gift URL exists and KasUtil.checkLogin returns true.
            if (KasUtil.checkLogin(mContext, null)) {
                Navigator.openH5(mContext, item.giftUrl, item.name);
            }
        }
    }

}
