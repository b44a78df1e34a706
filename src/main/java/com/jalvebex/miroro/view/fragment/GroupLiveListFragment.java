/*
 * Shows the live entries of one group in a two-column pull-to-refresh list, fetched through
 * ChatManager.getGroupLiveList. requestNavItems drives the list: its callback switches between a
 * loading spinner, an empty or error view, and the list. It also keeps loadedCount, which decides
 * between first-load and load-more handling and sets the adapter's row count. The refreshing flag
 * is set by pull-to-refresh and cleared only by finishRefresh. MyAdapter builds each row from two
 * consecutive NavItems converted by buildListItem. Tapping an entry opens it and closes or signals
 * the hosting screen.
 */
package com.jalvebex.miroro.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.ui.View_Base_Adapter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ViewHolder;
import com.jalvebex.miroro.view.activity.IMEntranceActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import com.jalvebex.miroro.widget.PullToRefreshListView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.nav.NavItemListResponse;

public class GroupLiveListFragment extends BaseFragment
        implements View.OnClickListener, View.OnTouchListener {

    protected PullToRefreshListView refreshListView;

    protected View_Base_Adapter adapter;
    protected ImageView emptyImage = null;
    protected TextView emptyText = null;
    protected MyLoadingImageView loadingView = null;
    /**
     * True from a pull-to-refresh until finishRefresh runs; it tells onStart to reset the count
     * instead of showing the spinner.
     */
    protected boolean refreshing = false;

    /**
     * Running total of items received. Zero means no data is shown yet, which selects the
     * empty-view paths in onLoadError.
     */
    protected int loadedCount = 0;

    private View rootView;

    private String groupId;

    /**
     * Replaced by each successful response; buildListItem reads from it by index.
     */
    private List<NavItem> navItems;

    /**
     * The group id travels in the arguments bundle under "groupid", which onCreate reads back.
     */
    public static GroupLiveListFragment newInstance(String groupId) {
        GroupLiveListFragment instance = new GroupLiveListFragment();
        Bundle args = new Bundle();
        args.putString("groupid", groupId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so the fragment must be created through
        // newInstance.
        groupId = getArguments().getString("groupid");
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_fragment_group_live_list,
                container, false);
        root.findViewById(R.id.back_icon).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.tittle_name)).setText(R.string.im_group_livelist_title);

        refreshListView = (PullToRefreshListView)root.findViewById(R.id.lv_list);
        refreshListView.setEmptyView(root.findViewById(R.id.rl_empty));
        rootView = root;

        emptyImage = (ImageView)root.findViewById(R.id.iv_empty);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
        emptyText = (TextView)root.findViewById(R.id.tv_empty);
        loadingView = (MyLoadingImageView)root.findViewById(R.id.iv_loading);
        // Returning true from onTouch consumes touches on the root, so they do not reach views
        // behind the fragment.
        root.setOnTouchListener(this);
        return root;
    }

    @Override
    protected void loadData() {
        // Without a network, no request is made and the no-network empty view is shown instead.
        if (KasUtil.isNetworkAvailable()) {
            requestNavItems();
        } else {
            showEmptyState(context.getString(R.string.s_no_available_network));
        }
    }

    private void requestNavItems() {
        ChatManager.getInstance().getGroupLiveList(groupId, new KasImCallback() {
            @Override
            public void onStart() {
                if (isViewDestroyed()){
                    return;
                }
                // On a pull-to-refresh the count restarts at zero. On a first load (count zero)
                // the spinner is shown instead. On a load-more, neither happens.
                if (refreshing) {
                    loadedCount = 0;
                } else if (loadedCount == 0) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(Object response) {
                // Every callback first checks that the view still exists, because the response can
                // arrive after the fragment's views are gone.
                if (!isViewDestroyed()) {
                    if (response != null) {
                        NavItemListResponse navItemListResponse = (NavItemListResponse)response;
                        navItems = navItemListResponse.getNavItemList();
                        // An empty list after earlier data means there is nothing more, so
                        // load-more is turned off. An empty first load goes to onLoadError with
                        // code -2, which shows the no-data message.
                        if (navItems == null || navItems.size() == 0){
                            if (loadedCount > 0) {
                                Toast.makeText(context, R.string.str_nomoredata, Toast.LENGTH_SHORT)
                                        .show();
                                refreshListView.setLoadMoreState(false, false);
                            } else {
                                onLoadError(-2, null);
                            }
                        } else {
                            // The adapter and refresh listener are set up only on the first
                            // non-empty response.
                            if (adapter == null) {
                                refreshListView.setDivider(null);
                                refreshListView.setDividerHeight(0);
                                adapter = new MyAdapter(context, "23");
                                refreshListView.bindAdapter(adapter);
                                refreshListView.setOnRefreshListener(refreshListener);
                                refreshListView.setOnItemClickListener(null);
                            }
                            int size = navItems.size();
                            // For example, a response of 5 items with the count at zero gives
                            // loadedCount 5, and updateRowCount turns that into 3 rows.
                            loadedCount += size;
                            updateRowCount(loadedCount);
                            refreshListView.setLoadMoreState(true, false);
                        }

                        finishRefresh();
                    } else {
                        // A null response is handled as error code -1, which falls back to the
                        // network-busy message.
                        onLoadError(-1, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isViewDestroyed()){
                    return;
                }
                // A login error ends any refresh and opens the login screen instead of showing an
                // error.
                if (ChatManager.isLoginError(code)) {
                    finishRefresh();
                    KasUtil.startLogin(context, null);
                } else {
                    onLoadError(code, msg);
                }
            }
        });
    }

    private void refreshData() {
        if (KasUtil.isNetworkAvailable()) {
            // Resets the count before requesting, so the response is handled as a first load.
            loadedCount = 0;
            requestNavItems();
        } else {
            // Ends the pull-to-refresh animation even though no request was made.
            finishRefresh();
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    protected PullToRefreshListView.OnRefreshListener refreshListener =
            new PullToRefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    refreshing = true;
                    refreshData();
                }
            };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                goBack();
                break;
        }
    }

    /**
     * Switching groups resets the count and reloads at once. This assumes the views and context
     * already exist.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
        loadedCount = 0;
        loadData();
    }

    /**
     * A null message defaults to the no-data string. The icon is chosen by comparing the message
     * with known string resources: no network, the no-data family, the login family, or unknown
     * for anything else. The message is stored as the image's tag, and tapping the image triggers
     * refreshData.
     */
    protected void showEmptyState(String emptyString) {
        if (adapter != null) {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (loadingView != null) {
            if (emptyString == null) {
                emptyString = context.getString(R.string.str_nodata);
            }
            if (emptyString != null) {
                emptyText.setText(emptyString);
                if (emptyString.equals(context.getString(R.string.s_no_available_network))) {
                    emptyImage.setImageResource(R.drawable.no_wifi_busy_icon);
                } else if (emptyString.equals(context.getString(R.string.str_nodata)) ||
                        emptyString.equals(context.getString(R.string.str_nohistory)) ||
                        emptyString.equals(context.getString(R.string.str_nolive)) ||
                        emptyString.equals(context.getString(R.string.str_nosubscribe)) ||
                        emptyString.equals(context.getString(R.string.str_nosearch))) {
                    emptyImage.setClickable(true);
                    emptyImage.setImageResource(R.drawable.no_video_icon);
                } else if (emptyString.equals(context.getString(R.string.str_inbox_login_notify)) ||
                        emptyString.equals(context.getString(R.string.push_login)) ||
                        emptyString.equals(context.getString(R.string.str_login_timeout))) {
                    emptyImage.setImageResource(R.drawable.no_login_icon);
                    emptyImage.setClickable(true);
                } else {
                    emptyImage.setImageResource(R.drawable.unknow_icon);
                    emptyImage.setClickable(true);
                }
                emptyImage.setTag(emptyString);
            }
            emptyText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void onLoadError(int code, String error) {
        finishRefresh();
        // With nothing loaded, the error replaces the list with the empty view. With data already
        // shown, the list stays, load-more is set to its failed state, and a toast reports the
        // error.
        if (loadedCount == 0) {
            String errMsg = error;
            // Without a server message, code -2 maps to the no-data text and every other code to
            // network-busy.
            if (KasUtil.isEmpty(error)) {
                errMsg = context.getString(R.string.s_network_busy);
                if (code == -2) {
                    errMsg = context.getString(R.string.str_nodata);
                }
            }
            showEmptyState(errMsg);
        } else {
            refreshListView.setLoadMoreState(true, true);
            String errMsg = error;
            if (KasUtil.isEmpty(error)) {
                errMsg = context.getString(R.string.s_network_busy);
            }
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLoading() {
        if (adapter != null) {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (loadingView != null) {
            emptyImage.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }


    protected void updateRowCount(int totalItemCount) {
        // Two items per row, rounded up. For example, 7 items give 7 / 2 = 3 plus 1 for the
        // remainder, so 4 rows.
        int count = totalItemCount / 2;
        count += (totalItemCount % 2 == 0) ? 0 : 1;
        if (adapter != null){
            adapter.setCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    public class MyAdapter extends View_Base_Adapter
    {
        private int itemPadding = 0;
        private int thumbHeight = 0;
        private int thumbWidth = 0;
        private boolean topPaddingEnabled = true;
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped item is attached to the cell under tag_node in bindItem.
                Object item = view.getTag(R.id.tag_node);
                if (null != item && item instanceof ListItem)
                {
                    // Before opening the item, an IMEntranceActivity host is finished, or a
                    // VideoPlayer host is sent MessageEvent 16.
                    if (context instanceof IMEntranceActivity) {
                        ((Activity)context).finish();
                    } else if (context instanceof VideoPlayer) {
                        BusProvider.post(new MessageEvent(16, null));
                    }

                    ListItem listitem = (ListItem)item;
                    // The ext JSON passes the adapter's fromView value, set in the constructor,
                    // under the key "_fromView".
                    JSONObject ext = KasUtil.buildJson(
                            new Object[] { "_fromView", fromView });
                    KasUtil.openListItem(context, listitem, ext);
                }
            }
        };
        
        public MyAdapter(Context mcontext, String fromview) 
        {
            super(mcontext);
            fromView = fromview;
            computeThumbSize();
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Sizing is applied only when a row is inflated. Recycled rows keep their sizes and
            // are only re-padded and re-bound.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.view_double_list_item, null);
                View child = ViewHolder.get(convertView, R.id.rl_left);
                if (child != null) {
                    applyThumbSize(child, (RelativeLayout)child.findViewById(R.id.info),
                            (FrescoThumbnailView)child.findViewById(R.id.game_item_thumb), (FrescoThumbnailView)child.findViewById(R.id.ftv_user_icon));
                }

                child = ViewHolder.get(convertView, R.id.rl_right);
                if (child != null) {
                    applyThumbSize(child, (RelativeLayout)child.findViewById(R.id.info),
                            (FrescoThumbnailView)child.findViewById(R.id.game_item_thumb), (FrescoThumbnailView)child.findViewById(R.id.ftv_user_icon));
                }

            }

            // The last row gets padding above and below. The first row has no padding only when
            // topPaddingEnabled is false. All other rows get top padding only.
            if (position == count - 1) {
                convertView.setPadding(0, itemPadding, 0, itemPadding);
            } else if (position == 0 && !topPaddingEnabled) {
                convertView.setPadding(0, 0, 0, 0);
            } else {
                convertView.setPadding(0, itemPadding, 0, 0);
            }
            bindRow(position, convertView);

            return convertView;
        }

        private void computeThumbSize() {
            int tHeight = context.getResources().getInteger(R.integer.h_thumb_height_def);
            int tWidth = context.getResources().getInteger(R.integer.h_thumb_width_def);
            itemPadding = context.getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_v_def);
            // Two columns fit the screen width minus the outer padding, less half a padding for
            // the gap. For example, a width of 1080 and padding of 20 give (1080 - 40) / 2 - 10 =
            // 510.
            thumbWidth = (KasUtil.getScreenSize(context).x - itemPadding * 2) / 2 - itemPadding / 2;
            // Height keeps the resource aspect ratio in integer math. If the integers were 9 and
            // 16, a width of 510 gives 9 * 510 / 16 = 286.
            thumbHeight = tHeight * thumbWidth / tWidth;
        }

        /**
         * Only the thumbnail height and cell width are set; roomInfoView and userIconView are not
         * changed here.
         */
        private void applyThumbSize(View root, RelativeLayout roomInfoView, FrescoThumbnailView thumbView, FrescoThumbnailView userIconView) {
            if (thumbView != null) {
                ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
                lp.height = thumbHeight;
                thumbView.setLayoutParams(lp);
            }
            if (root != null) {
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                lp.width = thumbWidth;
                root.setLayoutParams(lp);
            }
        }
        
        protected void bindRow(final int position, View convertView)
        {
            // Row n shows items 2n on the left and 2n+1 on the right. For example, with 5 items,
            // row 2 asks for indexes 4 and 5; index 5 is null, so the right cell is hidden.
            ListItem item = buildListItem(position * 2);
            View child = ViewHolder.get(convertView, R.id.rl_left);
            if(null != child)
            {
                bindItem(item, child);
            }
            
            ListItem item1 = buildListItem(position * 2 + 1);
            child = ViewHolder.get(convertView, R.id.rl_right);
            if(null != child)
            {
                bindItem(item1, child);
            }                
        }
        
        private void bindItem(ListItem item, View child)
        {        	
        	if(item != null)
        	{                
                child.setVisibility(View.VISIBLE);

                String thumbUrl = item.cover;
                FrescoThumbnailView thumbnailView = (FrescoThumbnailView) ViewHolder.get(child,
                        R.id.game_item_thumb);
                String thumbViewUrl = KasUtil.getThumbnailUrl(thumbUrl);
                // Only the two top corners are rounded.
                thumbnailView.setCornerRadii(context.getResources()
                        .getDimensionPixelSize(R.dimen.radiur_total), context.getResources()
                        .getDimensionPixelSize(R.dimen.radiur_total), 0.0F, 0.0F);
                thumbnailView.loadImage(thumbUrl, thumbViewUrl, R.drawable.default_live_small);
                
                TextView gameName = (TextView) ViewHolder.get(child, R.id.tv_game_title);
        		if (TextUtils.isEmpty(item.name))
                {
        			gameName.setVisibility(View.GONE);
                }
                else
                {
                	gameName.setVisibility(View.VISIBLE);
                	gameName.setText(item.name);
                }
                
                TextView userName = (TextView) ViewHolder.get(child, R.id.tv_name);
                if (TextUtils.isEmpty(item.creator))
                {
                	userName.setVisibility(View.GONE);
                }
                else
                {
                    userName.setVisibility(View.VISIBLE);
                	userName.setText(item.creator);
                }

                FrescoThumbnailView userHeadImg = (FrescoThumbnailView) ViewHolder.get(child,
                        R.id.ftv_user_icon);
                userHeadImg.setShowBorder(false);                
                String userIconUrl = item.avatar;
                String userIconViewUrl = KasUtil.getThumbnailUrl(userIconUrl);

                ImageView flagImg = (ImageView) ViewHolder.get(child, R.id.iv_flag);
                boolean isFemale = false;
                int defaultIcon = R.drawable.default_user_icon;
                // Only the exact value "female" picks the female flag and default avatar; any
                // other value, or null, uses the male ones.
                if (item.gender != null && item.gender.equals("female")) {
                    isFemale = true;
                }
                if (isFemale) {
                    flagImg.setBackgroundResource(R.drawable.user_female_big);
                    defaultIcon = R.drawable.default_user_icon_f;
                } else {
                    flagImg.setBackgroundResource(R.drawable.user_man_big);
                    defaultIcon = R.drawable.default_user_icon;
                }

                TextView gameSub = (TextView) ViewHolder.get(child, R.id.game_sub);
                // INVISIBLE rather than GONE keeps the subtitle's space in the layout when there
                // is no game name.
                if (!TextUtils.isEmpty(item.gameName)) {
                    gameSub.setVisibility(View.VISIBLE);
                    gameSub.setText(item.gameName);
                } else {
                    gameSub.setVisibility(View.INVISIBLE);
                }

                FrescoThumbnailView userIcon = (FrescoThumbnailView) ViewHolder.get(child,
                        R.id.ftv_user_icon);
                // Only types "3" and "1" show the uploader's avatar and gender flag, and only then
                // is the avatar image loaded.
                if (item.type.equals("3") || item.type.equals("1")) {
                    flagImg.setVisibility(View.VISIBLE);
                    userIcon.setVisibility(View.VISIBLE);
                    userHeadImg.loadImage(userIconUrl, userIconViewUrl, defaultIcon);
                } else {
                    flagImg.setVisibility(View.GONE);
                    userIcon.setVisibility(View.GONE);
                }
                
                TextView onLineNum = (TextView) ViewHolder.get(child, R.id.tv_online_num);
                onLineNum.setVisibility(View.VISIBLE);
                // An empty count is shown as "0"; otherwise KasUtil.formatCount formats the value.
                if (!TextUtils.isEmpty(item.onlineCount))
                {
                    onLineNum.setText(KasUtil.formatCount(item.onlineCount));
                }
                else
                {
                    onLineNum.setText("0");
                }

                if(item != null){
                    child.setOnClickListener(itemClickListener);
                    child.setTag(R.id.tag_node, item);
                }
        	}
        	else
        	{
        		child.setVisibility(View.GONE);
        	}
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private ListItem buildListItem(int position) {
        ListItem item = null;
        // Returns null for any index past the current list, which bindItem treats as a hidden
        // cell.
        if (navItems != null && navItems.size() > position) {
            NavItem navItem = navItems.get(position);
            item = new ListItem();
            item.avatar = navItem.getAvatar();
            item.cover = navItem.getCover();
            item.creator = navItem.getCreator();
            item.gameName = navItem.getGameName();
            item.name = navItem.getName();
            item.gender = navItem.getGender();
            // Counts and type are converted to strings because the list item stores them as
            // strings.
            item.onlineCount = String.valueOf(navItem.getOnlineCount());
            item.type = String.valueOf(navItem.getType());
            item.targetKey = navItem.getTargetKey();
        }

        return item;
    }

    protected void finishRefresh() {
        // Acts only during a pull-to-refresh. It stops the refresh animation and clears the flag
        // so the next request counts as a normal load.
        if (refreshing) {
            if (refreshListView != null) {
                refreshListView.onRefreshComplete();
            }
            refreshing = false;
        }
    }

}
