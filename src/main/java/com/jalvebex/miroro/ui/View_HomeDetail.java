/*
 * Shows the home content list, where each row holds one panel item drawn either as one wide card
 * or as a pair of half-width cards. Data enters through loadData, which shows the cached home list
 * from the database first and then requests the server list; through onDataParsed, which takes a
 * JSON object; and through setItems. Each path stores the list in items and calls refreshAdapter,
 * which pushes its size into the adapter. The mode field, set in afterView, decides whether
 * loading starts at once and whether new data scrolls to the last or first row. CategoryAdapter
 * sizes cells from the screen width and binds each ListItem, including group cards with an apply
 * button.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MainContentFailEvent;
import com.jalvebex.miroro.base.bus.events.MainContentGotEvent;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.database.DBManager_Home;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Home;
import com.jalvebex.miroro.player.ui.miniview.RelativeLayout_Base;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ViewHolder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 首页内容列表，单列与双列条目混排
 */
@EViewGroup
public class View_HomeDetail extends RelativeLayout_Base {

    private static final String TAG = "View_HomeDetail";

    @ViewById
    ListView listView;
    /**
     * One entry per list row. Null means nothing is loaded yet, which showError checks before
     * showing a message; an empty list still renders as zero rows with the no-data message.
     */
    public ArrayList<PannelItem> items = null;
    private View contentView = null;
    /**
     * Cursor from the last successful parse, sent by requestRefresh; requestRefresh resets it to
     * null after ten minutes, so that request carries a null cursor like the first one in
     * loadData.
     */
    public String pageToken = null;
    public int pageIndex = 1;
    /**
     * Wall-clock millis of the last request sent by loadData or requestRefresh. It stays zero
     * until the first request, and zero makes requestRefresh skip the ten-minute check.
     */
    private long lastRefreshTime;

    /**
     * Gate for reload in mode 1: while true, reload shows the loading view once and clears it.
     * loadData clears it when the cache is shown, and requestRefresh sets it again.
     */
    private boolean needRefresh = true;

    /**
     * 1 starts loading in afterView; any other value only shows the loading view there. After new
     * data, 0 scrolls to the last row, 2 scrolls to the first, and other values leave the position
     * alone.
     */
    public int mode;

    View rootView;

    public View_HomeDetail(Context context) {
        this(context, null);
    }

    public View_HomeDetail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public View_HomeDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Must run after listView is bound, since initView hands it the adapter. In mode 1 it loads at
     * once; otherwise loading waits for a later loadData call.
     */
    void afterView(Context context, int mode) {
        KasLog.debug(TAG, "AfterView()");
        this.mode = mode;
        this.context = context;
        contentView = this;
        if (contentView != null) {
            initView(contentView);
            if (this.mode == 1) {
                loadData(false);
            } else {
                showLoading();
            }
        } else {
            KasLog.debug(TAG, "View is null.");
        }

    }

    void updateUi() {
        refreshAdapter();
    }

    @Override
    public void initView(View v) {
        KasLog.debug(TAG, "init() <-----");
        super.initView(v);
        // Cleared so that the next loadData call runs its body again.
        hasLoaded = false;
        rootView = v;

        // The adapter reads rows straight from this view's items field, so later changes only need
        // to update its count.
        adapter = new CategoryAdapter(context);
        listView.setAdapter(adapter);
        // The list shows emptyView whenever the adapter count is zero.
        listView.setEmptyView(emptyView);
        KasLog.debug(TAG, "init() ----->");
    }

    public void loadData(boolean forceRefresh) {
        // hasLoaded makes the body run once until initView clears the flag again.
        if (!hasLoaded) {
            hasLoaded = true;
            DBManager_Home dbHome = (DBManager_Home) DBManager_Home.getInstance();
            items = dbHome.getHomeList();
            boolean isLoadCache = false;
            // A cached list is shown first and clears needRefresh, so a later reload in mode 1
            // will not cover it with the loading view.
            if (items != null) {
                isLoadCache = true;
                needRefresh = false;
                updateUi();
            }
            if (KasUtil.isNetworkAvailable()) {
                if (!isLoadCache) {
                    reload();
                }
                // Stamped before the request so requestRefresh measures its ten minutes from here.
                // The request goes out even when cache was shown, with a null cursor.
                lastRefreshTime = System.currentTimeMillis();
                //即使本地有缓存数据，也还是请求后台
                MyHttpMgr.getInstance().requestHomeList(responseHandler, null, true);
            } else {
                // Offline, both branches post the failure event, but only an empty cache also
                // shows the no-network message.
                if (!isLoadCache) {
                    BusProvider.post(new MainContentFailEvent());
                    showMessage(context.getString(R.string.s_no_available_network));
                } else {
                    BusProvider.post(new MainContentFailEvent());
                }
            }
        }
    }

    /**
     * Null items counts as zero rows. Zero rows, for example an empty list from the server, also
     * shows the no-data message on top of the empty view.
     */
    private void refreshAdapter() {
        int mNumItems = 0;
        if (items != null) {
            mNumItems = items.size();
        }
        if (adapter != null) {
            adapter.setCount(mNumItems);
            adapter.notifyDataSetChanged();
        }
        if (mNumItems == 0) {
            String msg = context.getString(R.string.str_nodata);
            showMessage(msg);
        }
    }

    @Override
    protected void reload() {
        // In mode 1 the loading view appears only while needRefresh is set, so two reloads after
        // one requestRefresh show it once. Other modes show it on every call.
        if (mode == 1) {
            if (needRefresh) {
                needRefresh = false;
                showLoading();
            }
        } else {
            showLoading();
        }
    }

    @Override
    protected void onLoadFailed(int reason, String result) {
        // The failure event is posted even when a cached list is still visible.
        showError(reason, result);
        BusProvider.post(new MainContentFailEvent());
    }

    /**
     * 显示错误信息
     */
    public void showError(int reason, String message) {
        // Messages appear only when nothing is loaded; with a list from cache or an earlier
        // response, the list stays as it is. When KasUtil.isValidText rejects the message, the
        // network-busy text is used instead.
        if (items == null) {
            if (KasUtil.isValidText(message)) {
                showMessage(message);
            } else {
                showMessage(context.getString(R.string.s_network_busy));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataParsed(JSONObject data) {
        // The cast means this view needs an Activity context, or a ClassCastException is thrown. A
        // result arriving while the activity is finishing is dropped.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        ParserRet rect = null;
        if (data != null) {
            rect = Parser_Home.parse(data, true);
            // A non-zero code or null data goes to onLoadFailed with the parser's code and
            // message, and items keeps its old value.
            if (rect.code != 0 || rect.data == null) {
                onLoadFailed(rect.code, rect.message);
                return;
            }
            items = (ArrayList<PannelItem>) rect.data;
            // Saved for the next requestRefresh call.
            pageToken = rect.cursor;
        } else {
            // A null response falls back to the cached database list.
            DBManager_Home dbHome = (DBManager_Home) DBManager_Home.getInstance();
            items = dbHome.getHomeList();
        }

        // The event depends only on whether items is non-null, so an empty list still posts the
        // got event.
        if (items != null) {
            BusProvider.post(new MainContentGotEvent());
        } else {
            BusProvider.post(new MainContentFailEvent());
        }

        refreshAdapter();
        // Same scrolling as setItems: mode 0 jumps to the last row and mode 2 to the first.
        if (listView != null) {
            if (mode == 0) {
                scrollToBottom();
            } else if (mode == 2) {
                scrollToTop();
            }
        }

    }

    /**
     * Replaces the list from outside. Unlike onDataParsed, it posts no got or fail event, but it
     * refreshes and scrolls the same way.
     */
    public void setItems(ArrayList<PannelItem> list) {
        items = list;
        refreshAdapter();
        if (listView != null) {
            if (mode == 0) {
                scrollToBottom();
            } else if (mode == 2) {
                scrollToTop();
            }
        }
    }

    /**
     * Unlike requestRefresh, does nothing offline instead of showing a toast, and also waits until
     * listView is bound.
     */
    public void tryRefresh() {
        if (KasUtil.isNetworkAvailable() && listView != null) {
            requestRefresh();
        }
    }

    @Override
    public void requestRefresh() {
        if (!KasUtil.isNetworkAvailable()) {
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        } else {
            long now = System.currentTimeMillis();

            // 距上次刷新超过10分钟则从头请求
            if (lastRefreshTime > 0 && now - lastRefreshTime >= 600 * 1000) {
                pageToken = null;
            }
            lastRefreshTime = now;

            // Set so that the next mode-1 reload shows the loading view again.
            needRefresh = true;
            MyHttpMgr.getInstance().requestHomeList(responseHandler, pageToken, true);
        }
    }

    public void scrollToTop() {
        scrollTo(0);
    }

    public void scrollToBottom() {
        // Targets the row before the adapter count; with no adapter it targets row 0.
        int position = 0;
        if (adapter != null) {
            position = adapter.getCount() - 1;
        }
        scrollTo(position);
    }

    private void scrollTo(int position) {
        if (listView != null) {
            listView.setSelection(position);
        }
    }

    /**
     * View type 0 is one full-width card and type 1 a row of two half-width cards. All sizes are
     * computed once, in the constructor, from the screen size at that moment.
     */
    private final class CategoryAdapter extends View_Base_Adapter implements View.OnClickListener {
        /**
         * Top padding of every row; the last row also gets it at the bottom.
         */
        private int itemPadding = 0;
        private int gridSpacing = 0;
        private int thumbHeight = 0;
        private int itemHeight = 0;
        private int itemWidth = 0;

        private int singleThumbHeight = 0;


        /**
         * Side of the square group avatar, 27 percent of itemHeight, so it scales with the cell;
         * e.g. 400 * 27 / 100 = 108.
         */
        private int groupImageSize = 0;

        public CategoryAdapter(Context c) {
            super(c);
            computeSizes();
        }

        private void computeSizes() {
            int h1 = context.getResources().getInteger(R.integer.h_thumb_height_def);
            int w1 = context.getResources().getInteger(R.integer.h_thumb_width_def);
            gridSpacing = context.getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_v_def);

            Point screenSize = KasUtil.getScreenSize(context);
            // Two columns share the screen width minus three gaps; e.g. 1080 px with 12 px spacing
            // gives (1080 - 36) / 2 = 522 px per cell.
            itemWidth = (screenSize.x - gridSpacing * 3) / 2;
            // The thumb keeps the default height-to-width ratio from integer resources, with
            // integer division truncating; e.g. a 9:16 ratio on 522 gives 4698 / 16 = 293.
            thumbHeight = h1 * itemWidth / w1;
            itemHeight = context.getResources().getDimensionPixelSize(R.dimen.subcribe_heigth) + thumbHeight;
            itemPadding = context.getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_h_def);

            // Single cards span the width minus two gaps, at a 28:67 height ratio; e.g. (1080 -
            // 24) * 28 / 67 = 441.
            singleThumbHeight = (screenSize.x - gridSpacing * 2) * 28 / 67;

            //图标大小
            groupImageSize = itemHeight * 27 / 100;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Chosen by the first ListItem of the panel: displayStyle "6" gives the single layout
            // and anything else the double layout. A missing, empty or out-of-range panel falls
            // back to single.
            ListItem node;
            if (items != null && position < items.size()) {
                PannelItem pannelItem = items.get(position);
                if (pannelItem == null || pannelItem.listItems == null || pannelItem.listItems.isEmpty()) {
                    return 0;
                }
                node = pannelItem.listItems.get(0);
                return (node.displayStyle.equals("6")) ? 0 : 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            int type = getItemViewType(position);
            // Views are built, sized and given listeners only when first inflated. ListView
            // recycles views by type, so a recycled view already has the layout and sizes its type
            // needs.
            if (v == null) {
                if (type == 1) {
                    v = inflater.inflate(R.layout.home_page_list_double_item, parent, false);
                } else {
                    v = inflater.inflate(R.layout.home_page_list_single_item, parent, false);
                }
                setupItemViews(v, type);
            }

            // count is the value set by refreshAdapter, so only the final row gets bottom padding.
            // Padding is set on every call because a recycled view may have been the last row
            // before.
            if (position == count - 1) {//最后一条加上底部间距
                v.setPadding(0, itemPadding, 0, itemPadding);
            } else {
                v.setPadding(0, itemPadding, 0, 0);
            }

            bindItem(position, v, type);
            return v;
        }

        @Override
        public void onClick(View v) {
            // One listener serves every card. Apply buttons carry their ListItem as the plain tag,
            // while cards carry it under tag_node, set in bindItem.
            switch (v.getId()) {
                case R.id.iv_group_apply: {
                    Object tagApply = v.getTag();
                    if (tagApply != null && tagApply instanceof ListItem) {
                        ListItem node = (ListItem) tagApply;
                        Navigator.openGroupApply(context, node.targetKey, node.title);
                    }
                    break;
                }
                case R.id.fl_left:
                case R.id.fl_right:
                case R.id.rl_single_item: {
                    Object tagNode = v.getTag(R.id.tag_node);
                    if (tagNode != null) {
                        ListItem node = (ListItem) tagNode;
                        JSONObject json = KasUtil.buildJson("_fromView", "1", "_fromPos", "5");
                        KasUtil.openListItem(context, node, json);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        private void setupItemViews(View v, int type) {
            // Type 1 sizes both halves to itemWidth by itemHeight with thumbHeight thumbs. Type 0
            // only sets the thumb height and makes the whole row clickable.
            if (type == 1) {
                View left = ViewHolder.get(v, R.id.fl_left);
                View content = ViewHolder.get(v, R.id.rl_left);
                FrescoThumbnailView thumb = (FrescoThumbnailView) content.findViewById(R.id.game_item_thumb);
                View bottomView = content.findViewById(R.id.bottom_content);
                this.sizeViews(left, thumb, bottomView);
                left.setOnClickListener(this);

                View right = ViewHolder.get(v, R.id.fl_right);
                View content1 = ViewHolder.get(v, R.id.rl_right);
                FrescoThumbnailView thumb1 = (FrescoThumbnailView) content1.findViewById(R.id.game_item_thumb);
                bottomView = content1.findViewById(R.id.bottom_content);
                this.sizeViews(right, thumb1, bottomView);
                right.setOnClickListener(this);

            } else if (type == 0) {
                v.setOnClickListener(this);


                FrescoThumbnailView thumb = ViewHolder.get(v, R.id.game_item_thumb);
                sizeThumb(thumb);
            }
        }

        /**
         * Null views are skipped. The bottom area gets the same fixed height that computeSizes
         * added to thumbHeight, so itemHeight equals thumb plus bottom.
         */
        private void sizeViews(View root, FrescoThumbnailView thumb, View bottomView) {
            if (root != null) {
                ViewGroup.LayoutParams params = root.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                root.setLayoutParams(params);
            }

            if (thumb != null) {
                ViewGroup.LayoutParams params = thumb.getLayoutParams();
                params.height = thumbHeight;
                thumb.setLayoutParams(params);
            }
            if (bottomView != null) {
                ViewGroup.LayoutParams params = bottomView.getLayoutParams();
                params.height = context.getResources().getDimensionPixelSize(R.dimen.subcribe_heigth);
                bottomView.setLayoutParams(params);
            }
        }

        private void sizeThumb(FrescoThumbnailView view) {
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = singleThumbHeight;
                view.setLayoutParams(params);
            }


        }

        /**
         * Every row is rebound on each getView call. The left card always comes from the first
         * ListItem and the right card from the second; any further items are not shown.
         */
        protected void bindItem(int position, View v, int type) {
            if (type == 1) {
                if (items == null || items.size() <= position) {
                    return;
                }

                PannelItem pannelItem = items.get(position);
                if (pannelItem == null) {
                    return;
                }

                ArrayList<ListItem> nodes = pannelItem.listItems;
                if (nodes == null || nodes.size() <= 0) {
                    // A panel with no items hides the whole row.
                    v.setVisibility(View.GONE);
                    return;
                }
                ListItem node = nodes.get(0);
                View fl_left = (View) ViewHolder.get(v, R.id.fl_left);
                View rl_left = (View) ViewHolder.get(v, R.id.rl_left);
                View rl_left_group = (View) ViewHolder.get(v, R.id.rl_left_group);
                // Type "9" items swap the normal card for the group card inside the same cell.
                if (node.type.equals("9")) {
                    rl_left.setVisibility(View.GONE);
                    rl_left_group.setVisibility(View.VISIBLE);
                    bindGroupItem(rl_left_group, node);

                } else {
                    rl_left.setVisibility(View.VISIBLE);
                    rl_left_group.setVisibility(View.GONE);
                    bindSingleItem(rl_left, node, false);
                }
                // Read back by onClick to open the item.
                fl_left.setTag(R.id.tag_node, node);

                View fl_right = (View) ViewHolder.get(v, R.id.fl_right);
                View rl_right = (View) ViewHolder.get(v, R.id.rl_right);
                View rl_right_group = (View) ViewHolder.get(v, R.id.rl_right_group);
                if (nodes.size() > 1) {
                    node = nodes.get(1);
                } else {
                    node = null;
                }
                if (node != null) {
                    fl_right.setVisibility(View.VISIBLE);
                    if (node.type.equals("9")) {
                        rl_right.setVisibility(View.GONE);
                        rl_right_group.setVisibility(View.VISIBLE);
                        bindGroupItem(rl_right_group, node);

                    } else {

                        rl_right.setVisibility(View.VISIBLE);
                        rl_right_group.setVisibility(View.GONE);
                        bindSingleItem(rl_right, node, false);
                    }

                    fl_right.setTag(R.id.tag_node, node);
                } else {
                    // INVISIBLE keeps the empty right cell's space, so the left card stays in its
                    // column.
                    fl_right.setVisibility(View.INVISIBLE);
                }
            } else {
                if (items == null || items.size() <= position) {
                    return;
                }

                PannelItem pannelItem = items.get(position);
                if (pannelItem == null) {
                    return;
                }

                ArrayList<ListItem> nodes = pannelItem.listItems;
                if (nodes == null || nodes.size() <= 0) {
                    v.setVisibility(View.GONE);
                    return;
                }

                ListItem node1 = nodes.get(0);
                // Reset to visible because a recycled row may have been hidden for an empty panel.
                v.setVisibility(View.VISIBLE);
                v.setTag(R.id.tag_node, node1);
                bindSingleItem(v, node1, true);
            }
        }

        /**
         * Every optional text or image is shown or hidden on each call, so a recycled card keeps
         * no values from its earlier item. isBigImage only picks the default image; a null node
         * hides the card.
         */
        private void bindSingleItem(View itemView, ListItem node, boolean isBigImage) {
            if (node != null) {
                itemView.setVisibility(View.VISIBLE);
                int iImageDef;
                if (isBigImage) {
                    iImageDef = R.drawable.default_live_big;
                } else {
                    iImageDef = R.drawable.default_live_small;
                }

                String imgPath = node.cover;
                FrescoThumbnailView thumbIma = ViewHolder.get(itemView, R.id.game_item_thumb);
                String strLoadingApp = KasUtil.getThumbnailUrl(imgPath);
                int radiur = context.getResources().getDimensionPixelSize(R.dimen.radiur_total);
                thumbIma.setCornerRadii(radiur, radiur, 0.0F, 0.0F);
                thumbIma.loadImage(imgPath, strLoadingApp, iImageDef);

                FrescoThumbnailView leftThumb = ViewHolder.get(itemView, R.id.thumb_left_circle);
                if (TextUtils.isEmpty(node.cornerIcon)) {
                    leftThumb.setVisibility(View.GONE);
                } else {
                    leftThumb.setVisibility(View.VISIBLE);
                    String strLoading = KasUtil.getThumbnailUrl(node.cornerIcon);
                    leftThumb.loadImage(node.cornerIcon, strLoading, 0);
                }

                TextView tv3 = ViewHolder.get(itemView, R.id.tv_game_title);

                if (TextUtils.isEmpty(node.title)) {
                    tv3.setVisibility(View.GONE);
                } else {
                    tv3.setVisibility(View.VISIBLE);
                    tv3.setText(node.title);
                }

                TextView userName = ViewHolder.get(itemView, R.id.tv_name);
                if (TextUtils.isEmpty(node.nickname)) {
                    userName.setVisibility(View.GONE);
                } else {
                    userName.setVisibility(View.VISIBLE);
                    userName.setText(node.nickname);
                }


                FrescoThumbnailView userIcon = ViewHolder.get(itemView, R.id.ftv_user_icon);
                userIcon.setCircle(false);
                String imgUser = node.avatar;
                String strLoadingApp3 = KasUtil.getThumbnailUrl(imgUser);
                int iImageDef3 = 0;

                ImageView iv_flag = ViewHolder.get(itemView, R.id.iv_flag);
                // "female" picks the female badge and default avatar; any other value, or null,
                // uses the male ones.
                if (node.gender != null && node.gender.equals("female")) {
                    iv_flag.setBackgroundResource(R.drawable.user_female_big);
                    iImageDef3 = R.drawable.default_user_icon_f;
                } else {
                    iv_flag.setBackgroundResource(R.drawable.user_man_big);
                    iImageDef3 = R.drawable.default_user_icon;
                }


                TextView gameTxt = ViewHolder.get(itemView, R.id.game_sub);
                if (!TextUtils.isEmpty(node.gameName)) {
                    gameTxt.setVisibility(View.VISIBLE);
                    gameTxt.setText(node.gameName);
                } else {
                    // INVISIBLE keeps the line's space, unlike the GONE used for the other texts.
                    gameTxt.setVisibility(View.INVISIBLE);
                }

                FrescoThumbnailView ftvUserIcon = ViewHolder.get(itemView, R.id.ftv_user_icon);

                // The badge and avatar are shown only for types "3" and "1", and the avatar image
                // is loaded only in that case.
                if (node.type.equals("3") ||
                        node.type.equals("1")) {
                    iv_flag.setVisibility(View.VISIBLE);
                    ftvUserIcon.setVisibility(View.VISIBLE);
                    ftvUserIcon.loadImage(imgUser, strLoadingApp3, iImageDef3);
                } else {
                    iv_flag.setVisibility(View.GONE);
                    ftvUserIcon.setVisibility(View.GONE);
                }

                TextView tvOnlineNum = ViewHolder.get(itemView, R.id.tv_online_num);
                // The online count is hidden on every bind.
                tvOnlineNum.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        /**
         * Sizes the group avatar to a groupImageSize square, fills in the name and description,
         * and tags the apply button with the item so onClick can open the apply screen with its
         * targetKey and title.
         */
        private void bindGroupItem(View itemView, ListItem item) {
            FrescoThumbnailView ivAvatar = ViewHolder.get(itemView, R.id.iv_group_image);
            TextView tvName = ViewHolder.get(itemView, R.id.iv_group_name);
            TextView tvContent = ViewHolder.get(itemView, R.id.iv_group_content);
            TextView tvApply = ViewHolder.get(itemView, R.id.iv_group_apply);

            ViewGroup.LayoutParams params = ivAvatar.getLayoutParams();
            params.width = groupImageSize;
            params.height = groupImageSize;
            ivAvatar.setLayoutParams(params);
            ivAvatar.loadImage(item.cover, KasUtil.getThumbnailUrl(item.cover), R.drawable.im_default_group_icon);

            tvName.setText(item.title);
            tvContent.setText(item.description);

            tvApply.setTag(item);
            tvApply.setOnClickListener(this);
        }
    }
}
