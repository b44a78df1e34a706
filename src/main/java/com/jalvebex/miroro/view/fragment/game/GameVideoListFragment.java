/*
 * Shows one game zone's videos as a two-column grid, with an optional header that describes the
 * game and carries its banners and its download and gift buttons. newInstance packs the arguments,
 * onCreate turns them into a GameVideoListPresenter, createView builds the list and the header,
 * and lazyLoad attaches the presenter and starts loading. The presenter then calls back into
 * showState and onDataLoaded. These switch between the list and the empty view and rebuild the
 * header from the presenter's category and extraItems. The loadMore and initialLoad flags, set by
 * pull-to-refresh and by the reload button, decide how showState treats a loading state.
 */
package com.jalvebex.miroro.view.fragment.game;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.data.Post;
import com.jalvebex.miroro.down.json.DownloadHelper;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.presenter.game.GameVideoListPresenter;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.view.activity.game.GameActivity;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.filter.PanelAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.post.PostView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.OnViewClickListener;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.ScrollCallback;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class GameVideoListFragment extends BaseFragment
{
    /**
     * Scroll receiver from the parent tab screen; when it is set and enabled, the list gets the
     * larger top padding and the parent receives the list's scroll events.
     */
    private ScrollCallback refreshView;

    public void setRefreshView(ScrollCallback refreshView)
    {
        this.refreshView = refreshView;
        // This may run before or after the view exists: updateRefreshLayout does nothing while
        // listView is null, and createView calls it again, so either order gives the same layout.
        updateRefreshLayout();
    }

    public interface GameVideoListCallback
    {
    }
    private GameVideoListCallback listener;
    public void setListener(GameVideoListCallback listener)
    {
        this.listener = listener;
    }

    /**
     * Packs every argument into a Bundle that onCreate reads back under the same keys. rlShaiXuan
     * is stored under "breakPoint", and dataInfo is stored only when non-empty, so otherwise
     * onCreate reads null for it.
     */
    public static GameVideoListFragment newInstance(final String targetKey, final String rlShaiXuan, final ArrayList<Packet> data,
                                                    final ArrayList<CategoryItem> posterData,final String dataInfo,
                                                    Post gameZoneItem,
                                                    ArrayList<Group> tabListData,
                                                    boolean headShowSingleBannerFlag
                                                   )
    {
        GameVideoListFragment fragment = new GameVideoListFragment();
        Bundle b = new Bundle();
        b.putString("targetKey", targetKey);
        b.putSerializable("data", data);
        b.putString("breakPoint", rlShaiXuan);
        b.putSerializable("posterData", posterData);
        b.putSerializable("gameZoneItem", gameZoneItem);
        b.putSerializable("tabListData", tabListData);
        b.putBoolean("bHeadShowSingleBannerFlag", headShowSingleBannerFlag);
        if(!StringUtils.isEmpty(dataInfo)) {
            b.putString("dataInfo", dataInfo);
        }
        fragment.setArguments(b);
        return fragment;
    }

    private GameVideoListPresenter dataProvider;
    private SwipRefreshRecyclerView listView;
    private PostView bannerView;
    private FrescoThumbnailView singleBannerView;
    private RelativeLayout gameInfoLayout;
    private TextView gameNameText;
    private TextView gameBottomText;
    private TextView downloadText;
    private TextView giftText;
    private FrescoThumbnailView gameIconView;
    private TextView officialRoomText;
    private EmptyLoadingView emptyView;
    private PanelAdapter adapter;
    private View headerView;
    private String targetKey;
    private ArrayList<Group> tabList;
    /**
     * Set by pull-to-refresh so that showState stops the refresh spinner and skips the full-screen
     * loading view; cleared when state 2 arrives.
     */
    private boolean loadMore = false;
    /**
     * True until the first state 2; while it is true and no refresh is running, state 1 hides the
     * list behind the empty view. The reload button sets it again.
     */
    private boolean initialLoad = true;
    private boolean headShowSingleBanner = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments is assumed to be non-null, so the fragment must be built through
        // newInstance.
        Bundle b = getArguments();
        String targetKey = b.getString("targetKey");
        String rlShaiXuan = b.getString("breakPoint");
        ArrayList<Packet> data = (ArrayList<Packet>)b.getSerializable("data");
        ArrayList<CategoryItem> posterData = (ArrayList<CategoryItem>)b.getSerializable("posterData");
        Post gameZoneItem = (Post)b.getSerializable("gameZoneItem");
        tabList = (ArrayList<Group>)b.getSerializable("tabListData");
        headShowSingleBanner = b.getBoolean("bHeadShowSingleBannerFlag");
        String dataInfo = b.getString("dataInfo");
        this.targetKey = targetKey;
        // The presenter receives the preloaded items and posters, which are null when the tab
        // adapter passes none.
        dataProvider = new GameVideoListPresenter(targetKey, rlShaiXuan, data, posterData, dataInfo, gameZoneItem);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_filter_live_result, container, false);
        emptyView = (EmptyLoadingView)v.findViewById(R.id.empty_view);
        listView = (SwipRefreshRecyclerView)v.findViewById(R.id.lv_list);
        // Padding is set on the RecyclerView later in updateRefreshLayout; with clipping off,
        // items can draw into that padding while scrolling.
        listView.getRecyclerView().setClipToPadding(false);
        listView.getRecyclerView().setClipChildren(false);
        listView.setPullEnabled(true);
        listView.setPullToRefreshListener(new PullToRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadMore = true;
                dataProvider.loadPage(true);
            }
        });
        // Load-more starts disabled; showState turns it on for state 8 and off for state 7.
        listView.setCanLoadMore(false);
        initAdapter();
        listView.setAdapter(adapter);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int i)
            {
                // In this two-span grid, headers, footers and most item types fill the whole row.
                // The position is shifted by the header count before the adapter is asked for its
                // type, e.g. with one header, grid position 3 is adapter item 2.
                int spanSize = 2;
                if(!listView.isHeaderPosition(i) && !listView.isFooterPosition(i)) {
                    int viewType = adapter.getItemViewType(i - listView.getHeaderViewsCount());
                    // these item types take half of the row
                    switch (viewType) {
                        case 11:
                        case 12:
                            spanSize = 1;
                            break;
                        default:
                            break;
                    }
                }
                return spanSize;
            }
        });
        listView.setLayoutManager(layoutManager);
        // Applies the padding and refresh offset for whatever refreshView was set before the view
        // existed.
        updateRefreshLayout();
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking an initial load again makes state 1 hide the list and show the loading
                // view during the retry.
                initialLoad = true;
                dataProvider.loadPage(true);
            }
        });

        // The header is inflated here but is only added to the list by updateHeader, once loaded
        // data gives it something to show.
        headerView = inflater.inflate(R.layout.header_game_zone, listView, false);
        bannerView = (PostView)headerView.findViewById(R.id.game_zone_banner);
        singleBannerView = (FrescoThumbnailView)headerView.findViewById(R.id.iv_single_banner);
        gameIconView = (FrescoThumbnailView)headerView.findViewById(R.id.iv_game_icon);
        officialRoomText = (TextView)headerView.findViewById(R.id.tv_officalroom);
        gameNameText = (TextView)headerView.findViewById(R.id.tv_game_name);
        gameBottomText = (TextView)headerView.findViewById(R.id.tv_game_bottom);
        giftText = (TextView)headerView.findViewById(R.id.tv_gift_button);
        downloadText = (TextView)headerView.findViewById(R.id.tv_download_button);
        gameInfoLayout = (RelativeLayout) headerView.findViewById(R.id.rl_game_info);
        // The game info row and the game icon both lead to onGameInfoClick, which opens the game's
        // room.
        gameInfoLayout.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onGameInfoClick();
            }
        });
        gameIconView.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onGameInfoClick();
            }
        });
        downloadText.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onDownloadClick();
            }
        });
        giftText.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onGiftClick();
            }
        });
        // Banner titles are shown only when targetKey equals the literal "-999".
        bannerView.setShowTitle("-999".equals(targetKey));
        ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        // The banner fills the screen width at a 2.5:1 ratio, e.g. a 1080 px wide screen gives a
        // 432 px tall banner.
        Point dis =  DeviceUtils.getScreenSize(context);
        lp.width = dis.x;
        lp.height = (int)(dis.x / 2.5f);
        bannerView.setLayoutParams(lp);
        int dp10Px = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        // Negative padding pulls the header out by the home_live_space dimension on each side and
        // by twice that at the top; if the dimension is 30 px, the padding is -30, -60, -30, 0.
        headerView.setPadding(-dp10Px,  -2 * dp10Px, -dp10Px, 0);
        return v;
    }

    /**
     * Picks the refresh spinner offsets and the list padding by whether an enabled scroll receiver
     * exists; a null listView means the view is not built yet, so the call is skipped.
     */
    private void updateRefreshLayout() {
        if(listView != null) {
            if (refreshView != null && refreshView.isEnabled()) {
                // With a receiver, the spinner travels from 0 to 50 dp (0 to 150 px at density 3),
                // and the top padding uses tab_height_add_space to leave room for the parent's tab
                // bar.
                int start = DeviceUtils.dpToPx(context, 0.0f);
                int end = DeviceUtils.dpToPx(context, 50.0f);
                listView.setProgressViewOffset(true, start, end);
                listView.setScrollCallback(refreshView);
                listView.getRecyclerView().setPadding(DeviceUtils.dpToPx(context, 5.0f), getResources().getDimensionPixelSize(R.dimen.tab_height_add_space), DeviceUtils.dpToPx(context, 5.0f), 0);
            } else {
                // Without a receiver, the spinner starts 20 dp above the top and ends at 30 dp,
                // and the top padding is only margin_10.
                int start = DeviceUtils.dpToPx(context, -20.0f);
                int end = DeviceUtils.dpToPx(context, 30.0f);
                listView.setProgressViewOffset(true, start, end);
                listView.getRecyclerView().setPadding(DeviceUtils.dpToPx(context, 5.0f), getResources().getDimensionPixelSize(R.dimen.margin_10), DeviceUtils.dpToPx(context, 5.0f), 0);
            }
        }

    }


    private void initAdapter() {
        // The grid adapter works over the presenter's items and gets two click handlers: one for
        // video packets and one for category items.
        adapter = new PanelAdapter("", dataProvider.items, new OnItemClickListener<Packet>() {
            @Override
            public void onItemClick(View view, Packet item) {
                JSONObject jo = LoginHelper.buildJson(new Object[] {"_fromView", "11"});
                // A packet click opens the live room for item.roomId.
                Navigator.openRoomByRoomId(context, item.roomId);
            }
        }, new OnItemClickListener<CategoryItem>() {
            @Override
            public void onItemClick(View view, CategoryItem item) {
                switch(view.getId()) {
                    case R.id.iv_group_apply:
                        // The apply button acts only for items whose type is "9"; for any other
                        // type the click does nothing.
                        if("9".equals(item.type)) {
                            Navigator.openGroupApply(getContext(), item.targetKey, item.name);
                        }
                        break;
                    default:
                        // Any other click opens the item with tracking data: _fromPos is "4" for
                        // displayStyle "6" and "5" otherwise, and _listKey carries the presenter's
                        // listId.
                        JSONObject jo = LoginHelper.buildJson("_fromView", "11",
                                "_fromPos", "6".equals(item.displayStyle) ? "4" : "5",
                                "_listKey", dataProvider.listId);
                        LoginHelper.openItem(getContext(), item,  jo);
                }
            }
        });
    }

    /**
     * Opens the category's detailUrl as a web page titled with the category name; does nothing
     * until the presenter has a category.
     */
    public void openOfficialRoom() {
        if(dataProvider.category != null) {
            Navigator.openH5(context, dataProvider.category.detailUrl, dataProvider.category.name);
        }
    }

    public void updateHeader() {
        // updateHeader runs after each load, so the header is added only when it is not already in
        // the list.
        if (!listView.containsHeaderView(headerView)) {
            listView.addHeaderView(headerView);
        }
        if (dataProvider.category != null) {
            // Game info is filled only when the category has both a name and an icon; otherwise
            // the info row, the icon and the official room label are hidden.
            if (!StringUtils.isEmpty(dataProvider.category.name)
                    && !StringUtils.isEmpty(dataProvider.category.icon)) {
                gameIconView.loadImage(dataProvider.category.icon, R.drawable.game_default_header_icon, FrescoConfig.ImageSize.icon, FrescoConfig.ImageSize.icon);
                gameNameText.setText(dataProvider.category.name);
                // An empty roomId or a roomId of "-1" means there is no room line, so the bottom
                // text and the official room label are hidden.
                if (StringUtils.isEmpty(dataProvider.category.roomId) || dataProvider.category.roomId.equals("-1")) {
                    gameBottomText.setVisibility(View.GONE);
                    officialRoomText.setVisibility(View.GONE);
                } else {
                    // The bottom text holds the room icon, a space and the room id, then the
                    // follower label and formatted count when the count is positive. For example,
                    // room 1234 with 5 followers gives "[icon] 1234", three spaces, the
                    // follower_title text, ":" and the formatted 5.
                    Spanny sb = new Spanny();
                    sb.appendIntrinsicDrawable(context, (R.drawable.userpage_room))
                            .append(" ")
                            .append(dataProvider.category.roomId);
                    long followerCount = dataProvider.category.followerCount;
                    if (followerCount > 0) {
                        sb.append("   ").append(getString(R.string.follower_title)).append(":")
                                .append(NumberFormatUtil.formatCount(String.valueOf(followerCount)));
                    }
                    gameBottomText.setText(sb);
                    gameBottomText.setVisibility(View.VISIBLE);
                    officialRoomText.setVisibility(View.VISIBLE);
                }
                // The gift and download buttons are shown only when the category has a non-empty
                // URL for each.
                if (StringUtils.isEmpty(dataProvider.category.giftUrl)) {
                    giftText.setVisibility(View.GONE);
                } else {
                    giftText.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isEmpty(dataProvider.category.downloadUrl)) {
                    downloadText.setVisibility(View.GONE);
                } else {
                    downloadText.setVisibility(View.VISIBLE);
                }
            } else {
                gameInfoLayout.setVisibility(View.GONE);
                gameIconView.setVisibility(View.GONE);
                officialRoomText.setVisibility(View.GONE);
            }
        } else {
            gameInfoLayout.setVisibility(View.GONE);
            gameIconView.setVisibility(View.GONE);
            officialRoomText.setVisibility(View.GONE);
        }
        // A non-empty extraItems list shows the carousel; otherwise the single banner shows the
        // category cover instead.
        if(!StringUtils.isEmptyList(dataProvider.extraItems)) {
            singleBannerView.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setPosts(dataProvider.extraItems, null, new PostView.OnPostClickListener() {
                @Override
                public void onPostClick(View v, int index, Object item) {
                    // A carousel click opens the tapped CategoryItem with _fromPos "1"; a null
                    // item is ignored.
                    JSONObject jo = LoginHelper.buildJson("_fromView", "11", "_fromPos", "1",
                            "_listKey", dataProvider.listId);
                    CategoryItem categoryItem = (CategoryItem)item;
                    if(categoryItem != null) {
                        LoginHelper.openItem(context, categoryItem, jo);
                    }
                }
            });
        }else {
            bannerView.setVisibility(View.GONE);
            singleBannerView.setVisibility(View.VISIBLE);
            // With no category, an empty URL is passed. default_color_bg is the placeholder
            // drawable, and the image is requested at screen width by half the screen width.
            singleBannerView.loadImage(dataProvider.category == null ? "" : dataProvider.category.cover, R.drawable.default_color_bg,
                    FrescoConfig.screenWidth, FrescoConfig.screenWidth / 2);
            singleBannerView.setVisibility(View.VISIBLE);
        }
    }

    public void onDataLoaded(boolean isFirst,int totalPage, int curPage, List<Packet> items)
    {
        // The presenter calls this after each load: it updates the host activity's title, decides
        // whether the header belongs in the list, then hands the items to the adapter.
        if(dataProvider != null) {
            // Only a GameActivity host gets the category name as its title. Its detail icon is
            // visible only when detailUrl is non-empty.
            if (dataProvider.category != null && getActivity() instanceof GameActivity) {
                ((GameActivity)getActivity()).setTitleText(dataProvider.category.name);
                ((GameActivity)getActivity()).setDetailIconVisible(!StringUtils.isEmpty(dataProvider.category.detailUrl));
            }
            // With neither carousel items nor a category the header would be empty, so it is
            // removed if present.
            if (StringUtils.isEmptyList(dataProvider.extraItems) && dataProvider.category == null) {
                if (listView.containsHeaderView(headerView)) {
                    listView.removeHeaderView(headerView);
                }
            } else {
                updateHeader();
            }
        }
        // clearViews sets adapter to null, and this check then skips the adapter update.
        if(adapter != null) {
            // The adapter is told whether a header is in the list; this is read after the header
            // was added or removed above.
            adapter.setItemsAndFlag(items, listView.containsHeaderView(headerView));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the list and the empty view for the current load state.
     *
     * @param curState load state code
     */
    @Override
    public void showState(int curState)
    {
        switch (curState)
        {
            case 1:
                {
                    // State 1 shows the loading view only for a first load or a reload. During
                    // pull-to-refresh the list stays visible.
                    if (!loadMore && initialLoad) {
                        listView.setVisibility(View.GONE);
                        emptyView.showView(1);
                    }
                }
                break;
            case 2:
                // State 2 ends any pull-to-refresh, marks the first load as done, shows the list
                // and ends any load-more in progress.
                if(loadMore)
                {
                    listView.stopRefreshing();
                    loadMore = false;
                }
                initialLoad = false;
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                listView.finishLoadMore();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // States 3 to 6 hide the list and pass the same code to the empty view to show.
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(curState);
                break;
            case 7:
                // State 7 shows a toast and turns off load-more; state 8 turns it back on.
                ToastUtils.show(context, R.string.str_nomoredata);
                listView.setCanLoadMore(false);
                break;
            case 8:
                listView.setCanLoadMore(true);
                break;
        }
    }

    @Override
    protected void lazyLoad()
    {
        // The presenter is attached before requestData starts it, so its results reach this
        // fragment.
        if(dataProvider != null) {
            dataProvider.attach(this);
        }
        requestData();
    }

    @Override
    public void onDestroyView()
    {
        if (dataProvider != null)
        {
            // Detaches the presenter before the views are torn down, the reverse of the attach in
            // lazyLoad.
            dataProvider.detach();
        }
        super.onDestroyView();
    }

    @Override
    protected void clearViews()
    {
        // Drops the view references; onDataLoaded checks adapter and onRequestFinished checks
        // listView for null because of this.
        listView = null;
        emptyView = null;
        adapter = null;
    }

    private void requestData()
    {
        if(dataProvider == null)
        {
            return;
        }
        // Without a network the presenter is not started; state 3 is reported through
        // onLoadStateChanged instead.
        if (!DeviceUtils.isNetworkAvailable())
        {
            onLoadStateChanged(3);
        }
        else
        {
            dataProvider.start();
        }
    }

    @Override
    public void onRequestFinished(boolean requestSuccess, int type, String tip) {
        super.onRequestFinished(requestSuccess, type, tip);
        // A failed request still ends the load-more footer, as long as the view exists.
        if(!requestSuccess && listView != null) {
            listView.finishLoadMore();
        }
    }

    private void onGameInfoClick() {
        Post post = dataProvider.category;
        // Opens the category's room as a type "1" CategoryItem built from its room fields; nothing
        // happens without a category or a roomId.
        if(post != null && !StringUtils.isEmpty(post.roomId)) {
            CategoryItem item = new CategoryItem();
            item.type = "1";
            item.extra = post.roomExtra;
            item.targetKey = post.roomId;
            item.name = post.roomName;
            item.cover = post.cover;
            JSONObject jo = LoginHelper.buildJson(new Object[] {"_fromView", "11"});
            LoginHelper.openItem(context, item, jo);
        }
    }

    private void onDownloadClick() {
        Post category = dataProvider.category;
        if(category != null) {
            // Download mode "1" hands downloadUrl to any app that can view it and does nothing if
            // none can; every other mode starts an in-app download.
            if(!StringUtils.isEmpty(category.downloadMode) && category.downloadMode.equals("1")) {
                Uri uri = Uri.parse(category.downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if(DeviceUtils.canResolveIntent(context, intent)) {
                    context.startActivity(intent);
                }
            } else {
                DownloadNode downloadNode = new DownloadNode();
                downloadNode.taskId = category.gameId;
                downloadNode.title = category.name;
                downloadNode.url = category.icon;
                downloadNode.thumbnail = category.downloadUrl;
                // The saved file name is the game name plus ".apk", e.g. "Chess" becomes
                // "Chess.apk", and the save path is built from that name.
                downloadNode.extra1 = downloadNode.title + ".apk";
                downloadNode.extra4 = category.packageName;
                downloadNode.extra2 = LoginHelper.buildSavePath(downloadNode.extra1);
                downloadNode.extra6 = category.detailUrl;
                new DownloadHelper().tryDownload(context, downloadNode, null);
                // After the download is queued, it is counted as an event and reported to
                // analytics with _clickPos "17", the game id and the URL held in thumbnail.
                EventTracker.onEvent(context, "下载游戏_num", "专区", new Object[0]);
                Analytics.report(LoginHelper.buildJson(new Object[] { "_clickPos", "17",
                        "gameid", downloadNode.taskId,
                        "downloadurl", downloadNode.thumbnail}));
            }
        }
    }

    private void onGiftClick() {
        Post category = dataProvider.category;
        if(category != null && !StringUtils.isEmpty(category.giftUrl)) {
            // The gift page opens only when checkLogin returns true.
            if(LoginHelper.checkLogin(context, null)) {
                Navigator.openH5(context, category.giftUrl, category.name);
            }
        }
    }
}
