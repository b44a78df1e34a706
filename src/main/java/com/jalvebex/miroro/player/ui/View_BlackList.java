/*
 * Shows one owner's blacklist as a paged, pull-to-refresh list: a header row at position 0, one
 * row per user after it, and a loading or empty state when no rows are shown. init2 must run first
 * to inflate the layout and wire the adapter, the shared request callback and the refresh and
 * load-more listeners. load, refresh and loadMore all fetch pages through
 * RequestManager.getBlackList. handleResponse merges each page into blackUsers, advances
 * pageCursor and resizes the adapter, and these paths coordinate through itemCount, refreshing and
 * clearOnLoad. Confirming either dialog sends removeBlackList, and a successful reply reloads from
 * the first page.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.constants.UserInfo2;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.ui.View_Base_Recycler_Adapter;
import com.jalvebex.miroro.util.ItemViewHolder;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog.OnSweetClickListener;

public class View_BlackList extends RelativeLayout
{
    /**
     * Guards load against repeat calls. It is set in load and cleared only by init2, so once load
     * has fired, later load calls do nothing; refresh and loadMore do not check it.
     */
    private boolean loading = false;
    private String pageCursor = null;// 下一页游标，为空时从第一页加载
    protected boolean refreshing = false;// 是否正在刷新
    /**
     * Includes the header row, since handleResponse sets it to blackUsers.size() + 1. Zero means
     * no user rows are shown, which decides between the empty view and a toast when a request
     * fails.
     */
    protected int itemCount = 0;// 当前item数量
    public Context context;
    /**
     * Set by refresh so that the next successful page replaces the accumulated list instead of
     * being appended; handleResponse resets it after every response, whatever the outcome.
     */
    private boolean clearOnLoad = false;
    PullToRefreshRecyclerView recyclerView;
    NestedScrollView scrollView;

    RelativeLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyText;
    protected View_Base_Recycler_Adapter adapter;
    protected SwipeRefreshLayout.OnRefreshListener refreshListener;
    protected PullToRefreshRecyclerView.OnLoadMoreListener loadMoreListener;

    /**
     * One callback object is shared by load, loadMore and refresh, so every page reply goes
     * through handleResponse or onLoadError.
     */
    protected JsonCallback requestCallback;
    MyLoadingImageView loadingImage;

    /**
     * Only stores the context; nothing is inflated until init2, so the other methods need init2 to
     * have run first.
     */
    public View_BlackList(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Same as the one-argument constructor; attrs go only to RelativeLayout.
     */
    public View_BlackList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Does nothing before init2 has bound recyclerView or after detach has cleared it.
     */
    public void setPullToRefreshEnabled(boolean b)
    {
        if (recyclerView != null)
        {
            recyclerView.setEnabled(b);
        }
    }

    /**
     * Binds the children of the inflated layout; tapping the empty-state image calls refresh,
     * which acts as the retry action.
     */
    private void initViews(View v)
    {
        recyclerView = (PullToRefreshRecyclerView) v.findViewById(R.id.lv_list);
        scrollView = (NestedScrollView) v.findViewById(R.id.nsv);
        emptyLayout = (RelativeLayout) v.findViewById(R.id.rl_empty);
        emptyImage = (ImageView) v.findViewById(R.id.iv_empty);
        emptyImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refresh();
            }
        });
        loadingImage = (MyLoadingImageView) v.findViewById(R.id.iv_loading);
        emptyText = (TextView) v.findViewById(R.id.tv_empty);
    }

    private String ownerId;

    /**
     * Call once before load. It inflates view_contribute_list into this view, records the owner
     * whose blacklist is fetched, creates a new adapter, and keeps any callback or listeners
     * already placed in the protected fields.
     */
    public void init2(String ownerId)
    {
        Logger.d("View_BlackList", "init() <-----");
        View v = LayoutInflater.from(context).inflate(R.layout.view_contribute_list, this, true);
        initViews(v);

        this.ownerId = ownerId;
        loading = false;
        adapter = new BlacklistAdapter(context);

        if (requestCallback == null)
        {
            requestCallback = new JsonCallback()
            {
                @Override
                public void onStart()
                {
                    onRequestStart();
                }

                @Override
                public void onSuccess(String ret, JSONObject response)
                {
                    // context is nulled in onDetachedFromWindow, so a reply that arrives after
                    // detach is ignored.
                    if (context == null)
                    {
                        return;
                    }
                    handleResponse(response);
                }

                @Override
                public void onFailure(int e, String msg)
                {
                    if (context == null)
                    {
                        return;
                    }
                    // The server message is dropped here, so onLoadError falls back to its default
                    // text.
                    onLoadError(e, null);
                }
            };
        }

        // scrollView holds the spinner and empty widgets and is handed to the list as its empty
        // view.
        recyclerView.setEmptyView(scrollView);
        recyclerView.setAdapter(adapter);
        recyclerView.getRecyclerView().setItemAnimator(null);
        if (refreshListener == null)
        {
            refreshListener = new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // Setting refreshing before refresh makes onRequestStart zero itemCount and
                    // lets stopRefresh end the pull indicator.
                    refreshing = true;
                    refresh();
                }
            };
        }
        if (loadMoreListener == null)
        {
            loadMoreListener = new PullToRefreshRecyclerView.OnLoadMoreListener()
            {
                @Override
                public void onLoadMore()
                {
                    loadMore();
                }
            };
        }
        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        Logger.d("View_BlackList", "init() ----->");
    }

    /**
     * A count of 0 hides every row, header included, so the empty view with the spinner shows. A
     * null loadingImage means the views are not bound, either before init2 or after detach.
     */
    protected void showLoading()
    {
        if (adapter != null)
        {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (loadingImage != null)
        {
            emptyImage.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            // The label text is set but hidden, as showEmpty also hides it.
            emptyText.setText(context.getString(R.string.str_dialog_loading_content));
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * pageCursor is null before any reply, so the first call fetches the first page. Without
     * network the no-network empty state is shown instead, and loading stays true.
     */
    public void load()
    {
        if (!loading)
        {
            showLoading();
            loading = true;
            if (NetworkUtils.isNetworkAvailable())
            {
                RequestManager.getInstance().getBlackList(requestCallback, ownerId, pageCursor, null);
            }
            else
            {
                showEmpty(context.getString(R.string.s_no_available_network));
            }
        }
    }

    /**
     * Clears the rows and picks the empty image by matching emptyText against string resources;
     * null text keeps the previous image. E.g. onLoadError(-2, null) passes str_nodata, which
     * selects no_video_icon and makes it clickable so a tap calls refresh.
     */
    protected void showEmpty(String emptyText)
    {
        if (adapter != null)
        {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (loadingImage != null)
        {
            if (emptyText != null)
            {
                this.emptyText.setText(emptyText);
                // This branch leaves the image's clickability as an earlier call set it.
                if (emptyText.equals(context.getString(R.string.s_no_available_network)))
                {
                    emptyImage.setImageResource(R.drawable.no_wifi_busy_icon);
                }
                else if ((emptyText.equals(context.getString(R.string.str_nodata))) || (emptyText.equals(context.getString(R.string.str_nohistory))) || (emptyText.equals(context.getString(R.string.str_nolive))) || (emptyText.equals(context.getString(R.string.str_nosubscribe))))
                {
                    emptyImage.setClickable(true);
                    emptyImage.setImageResource(R.drawable.no_video_icon);
                }
                else if ((emptyText.equals(context.getString(R.string.str_inbox_login_notify))) || (emptyText.equals(context.getString(R.string.push_login))) || (emptyText.equals(context.getString(R.string.str_login_timeout))))
                {
                    emptyImage.setImageResource(R.drawable.no_login_icon);
                    emptyImage.setClickable(true);
                }
                else
                {
                    emptyImage.setImageResource(R.drawable.unknow_icon);
                    emptyImage.setClickable(true);
                }
            }
            // The label is hidden in every case, so only the image shows the state.
            this.emptyText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * With no user rows the message goes to the empty view; otherwise the rows stay and the
     * message is a toast. The text is msg if non-empty, else s_network_busy, and on the empty path
     * errorcode -2 gives str_nodata instead. E.g. a null response arrives here as -1 with msg
     * null, so s_network_busy is used.
     */
    protected void onLoadError(int errorcode, String msg)
    {
        if (itemCount == 0)
        {
            String t = msg;
            if (StringUtils.isEmpty(t))
            {
                t = context.getString(R.string.s_network_busy);
                if (errorcode == -2)
                {
                    t = context.getString(R.string.str_nodata);
                }
            }
            showEmpty(t);
        }
        else
        {
            // Ends the load-more state with the same flags loadMore uses when there is no network.
            recyclerView.completeLoadMore(true, true);
            String t = msg;
            if (StringUtils.isEmpty(t))
            {
                t = context.getString(R.string.s_network_busy);
            }
            Toast.makeText(context, t, Toast.LENGTH_SHORT).show();
        }
        // Runs on both paths, so a pull refresh that failed still ends its indicator.
        stopRefresh();
    }

    /**
     * Only code 0 with non-null data counts as a page. Code 401 shows the error and then asks
     * LoginHelper to log in again. Any other code, or a null response, goes to onLoadError.
     */
    protected void handleResponse(JSONObject response)
    {
        if (response != null)
        {
            ParseResult result = ResponseParser.parseBlackList(response);
            if (result.code == 0 && result.data != null)
            {
                // The cast relies on parseBlackList putting an ArrayList of UserInfo2 in data.
                ArrayList<UserInfo2> items = (ArrayList<UserInfo2>) result.data;
                // The cursor advances even when the page is empty, so the next loadMore asks from
                // the cursor the server returned.
                pageCursor = result.nextCursor;
                if (items == null || items.size() == 0)
                {
                    // itemCount > 0 means earlier rows are shown, so an empty page only marks the
                    // end of the list. With no rows, the -2 code makes onLoadError show the
                    // no-data empty state.
                    if (itemCount > 0)
                    {
                        Toast.makeText(context, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
                        recyclerView.completeLoadMore(false, false);
                    }
                    else
                    {
                        onLoadError(-2, null);
                    }
                }
                else
                {
                    // The first page's list object is kept as blackUsers and handed to the
                    // adapter, so both share one list. Later pages are appended to it, or replace
                    // its contents when clearOnLoad is set.
                    if (blackUsers == null)
                    {
                        blackUsers = items;
                    }
                    else
                    {
                        if (clearOnLoad)
                        {
                            blackUsers.clear();
                            itemCount = 0;
                        }
                        blackUsers.addAll(items);
                    }
                    if (blackUsers != null)
                    {
                        // Adds one for the header row. E.g. 3 users give 4 rows: the header at 0
                        // and users at 1 to 3, which the adapter maps to items 0 to 2 by
                        // subtracting one.
                        itemCount = blackUsers.size() + 1;
                        ((BlacklistAdapter) adapter).setItems(blackUsers);
                    }
                    setItemCount(itemCount);
                    recyclerView.completeLoadMore(true, false);
                }
                stopRefresh();
            }
            else if (result.code == 401)
            {
                onLoadError(result.code, result.message);
                LoginHelper.reLogin(context, result.message);
            }
            else
            {
                onLoadError(result.code, result.message);
            }
        }
        else
        {
            onLoadError(-1, null);
        }
        // Reset on every path, including errors, so a failed refresh does not clear the list on a
        // later loadMore.
        clearOnLoad = false;
    }

    /**
     * Called by the list's load-more listener with the cursor from the last successful page.
     * Unlike load, it has no loading guard.
     */
    protected void loadMore()
    {
        if (NetworkUtils.isNetworkAvailable())
        {
            RequestManager.getInstance().getBlackList(requestCallback, ownerId, pageCursor, null);
        }
        else
        {
            recyclerView.completeLoadMore(true, true);
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs when a page request starts. During a pull refresh itemCount is zeroed, so an empty
     * first page is treated as no data, not end of list; otherwise the spinner shows only when no
     * rows exist yet. E.g. a refresh over 5 users (itemCount 6) drops to 0 here, and a 3-user
     * reply then clears the old list and sets itemCount to 4.
     */
    protected void onRequestStart()
    {
        if (refreshing)
        {
            itemCount = 0;
        }
        else if (itemCount == 0)
        {
            showLoading();
        }
    }

    /**
     * Restarts from the first page: a null cursor plus clearOnLoad makes the next good reply
     * replace the list. Only callers that set refreshing first get the pull indicator ended by
     * stopRefresh; the empty-image tap does not set it.
     */
    protected void refresh()
    {
        if (NetworkUtils.isNetworkAvailable())
        {
            clearOnLoad = true;
            pageCursor = null;
            RequestManager.getInstance().getBlackList(requestCallback, ownerId, pageCursor, null);
        }
        else
        {
            stopRefresh();
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only when refreshing is set, so refreshes started from the empty image never call
     * completeRefresh.
     */
    protected void stopRefresh()
    {
        if (refreshing)
        {
            recyclerView.completeRefresh();
            refreshing = false;
        }
    }

    /**
     * count must include the header row, as handleResponse's itemCount does.
     */
    protected void setItemCount(int count)
    {
        if (adapter != null)
        {
            adapter.setCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens an input dialog from the header. On confirm, empty input only shows a toast and leaves
     * the dialog open. Otherwise the text is sent as the last argument of removeBlackList with a
     * type-0 BlacklistRequestCallback, and the dialog closes; with no network it shows a toast and
     * also closes.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            SweetAlertDialog alert = new SweetAlertDialog(context, 6);
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
            {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog)
                {
                    // The keyboard is hidden through the focused view before dismissing, since the
                    // dialog holds a text input.
                    if (sweetAlertDialog.getCurrentFocus() != null)
                    {
                        KeyboardUtil.hideKeyboard(sweetAlertDialog.getCurrentFocus());
                    }
                    sweetAlertDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
            {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog)
                {
                    if (sweetAlertDialog.getCurrentFocus() != null)
                    {
                        KeyboardUtil.hideKeyboard(sweetAlertDialog.getCurrentFocus());
                    }
                    if (NetworkUtils.isNetworkAvailable())
                    {
                        String name = sweetAlertDialog.getInputText();
                        if (StringUtils.isEmpty(name))
                        {
                            Toast.makeText(context, R.string.content_no_null, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        RequestManager.getInstance().removeBlackList(new BlacklistRequestCallback(0), ownerId, name);
                    }
                    else
                    {
                        Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                    }
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok))
                    .setTitleText(context.getString(R.string.str_del_blacklist_title)).setHintText(context.getString(R.string.str_input_nickname1)).setContentText("").show();
        }
    };
    /**
     * Reads the user that onBindViewHolder stored on the tapped delete label and asks for
     * confirmation with the nickname in the text. On confirm it sends removeBlackList with the
     * user's uid. Taps on views without such a tag are ignored.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Object tag = v.getTag(R.id.tag_node);
            if (tag != null && tag instanceof UserInfo2)
            {
                UserInfo2 user = (UserInfo2) tag;
                String userName = user.nickname;
                final String userId = user.uid;
                final String content = String.format(context.getString(R.string.str_dialog_delete_blacklist), userName);
                final SweetAlertDialog alert = new SweetAlertDialog(context);
                SweetAlertDialog dialog = alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismissWithAnimation();
                        if (NetworkUtils.isNetworkAvailable())
                        {
                            RequestManager.getInstance().removeBlackList(new BlacklistRequestCallback(0), ownerId, userId);
                        }
                        else
                        {
                            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok)).setContentText(content);
                // The window is sized to the screen width minus the horizontal margin on both
                // sides; -2 is Android's WRAP_CONTENT height.
                Window window = dialog.getWindow();
                int width = NetworkUtils.getScreenSize(context).x;
                window.setLayout(width - getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, -2);
                dialog.show();
            }
        }
    };

    /**
     * Handles replies to removeBlackList. opType 0 selects the delete messages and any other value
     * the add messages; both uses in this class pass 0.
     */
    private class BlacklistRequestCallback implements JsonCallback
    {
        private int opType = 0;

        public BlacklistRequestCallback(int opType)
        {
            this.opType = opType;
        }

        @Override
        public void onStart()
        {

        }

        @Override
        public void onSuccess(String ret, JSONObject jsonObject)
        {
            // context is cast to Activity, so this view must be created with an Activity context.
            // Replies that arrive after detach or while the Activity is finishing are dropped.
            if (context != null && !((Activity) context).isFinishing())
            {
                String retS = ret;
                Logger.d("View_BlackList", "del ret=" + retS);
                String msg = "";
                boolean bUnLogin = false;
                // A reply without code, with a non-zero code, or with a JSON error falls through
                // to the failure toast, which uses the server message when there is one.
                if (jsonObject.has("code"))
                {
                    try
                    {
                        int re = jsonObject.getInt("code");
                        msg = jsonObject.optString("message");
                        if (re == 0)
                        {
                            if (opType == 0)
                            {
                                Toast.makeText(context, context.getString(R.string.str_del_blacklist_success), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(context, context.getString(R.string.str_add_success), Toast.LENGTH_SHORT).show();
                            }
                            // Setting refreshing makes the reload behave like a pull refresh:
                            // onRequestStart zeroes itemCount, and the new first page replaces the
                            // list.
                            refreshing = true;
                            refresh();
                            return;
                        }
                        else if (re == 401)
                        {
                            bUnLogin = true;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
                // A 401 starts a new login and still shows the message toast below.
                if (bUnLogin)
                {
                    LoginHelper.reLogin(context, null);
                }
                if (StringUtils.isEmpty(msg))
                {
                    if (opType == 0)
                    {
                        msg = context.getString(R.string.str_del_blacklist_fail);
                    }
                    else
                    {
                        msg = context.getString(R.string.str_add_fail);
                    }
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Transport failures ignore e and msg and show the fixed failure text for the operation
         * type.
         */
        @Override
        public void onFailure(int e, String msg)
        {
            if (context != null && !((Activity) context).isFinishing())
            {
                if (opType == 0)
                {
                    Toast.makeText(context, context.getString(R.string.str_del_blacklist_fail), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context, context.getString(R.string.str_add_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Row 0 is the header and row n shows items[n - 1]. Once setItems runs, items is the same list
     * object as blackUsers. The row count comes from setCount, not from items.size().
     */
    private class BlacklistAdapter extends View_Base_Recycler_Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<UserInfo2> items = new ArrayList<UserInfo2>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createItemHolder(parent, viewType);
        }

        public BlacklistAdapter(Context context)
        {
            super(context);
        }

        /**
         * Gives each row a fixed height taken from a dimension resource, at full width.
         */
        private void setItemHeight(ItemViewHolder holder, int ID)
        {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            params.height = (int) mContext.getResources().getDimension(ID);
            holder.itemView.setLayoutParams(params);
        }

        public void setItems(ArrayList<UserInfo2> items)
        {
            this.items = items;
        }

        /**
         * The header type inflates blacklist_header2 with btn_add wired to addClickListener; every
         * other type inflates blacklist_item. A whole-row tap on position 0 opens the same dialog,
         * and a tap on a user row opens that user's profile. Positions past the end of items are
         * ignored.
         */
        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType)
        {
            View view = null;
            // Must match the header value from getItemViewType, which converts the same string
            // with StringUtils.toInt.
            if (viewType == StringUtils.toInt("-1"))
            {
                view = inflater.inflate(R.layout.blacklist_header2, null);

                View btnAdd = view.findViewById(R.id.btn_add);
                btnAdd.setOnClickListener(addClickListener);
            }
            else
            {
                view = inflater.inflate(R.layout.blacklist_item, null);
            }
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(View v, int position)
                {
                    if (position == 0)
                    {
                        addClickListener.onClick(v);
                    }
                    else if (position > 0)
                    {
                        int index = position - 1;
                        if (index < items.size())
                        {
                            UserInfo2 user = items.get(index);
                            if (user != null)
                            {
                                JSONObject categroyData = LoginHelper.buildJson("_fromView", "7", "categoryname", "黑名单列表");
                                Navigator.showUserProfile(mContext, categroyData, null, user.uid,
                                        null, true);
                            }
                        }
                    }
                }
            });
            return holder;
        }

        /**
         * Binds the header title at position 0. User rows are bound only when position - 1 falls
         * inside items, so rows beyond the list stay unbound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder _holder, int _pos)
        {
            super.onBindViewHolder(_holder, _pos);
            if (_pos == 0)
            {
                ItemViewHolder holder = (ItemViewHolder) _holder;
                setItemHeight(holder, R.dimen.subc_list_height);

                TextView tv = (TextView) holder.findView(R.id.tv_content);
                tv.setText(mContext.getString(R.string.str_del_blacklist_title));
            }
            else
            {
                int m = _pos - 1;
                if (items != null && m < items.size())
                {
                    UserInfo2 user = items.get(m);

                    ItemViewHolder holder = (ItemViewHolder) _holder;
                    setItemHeight(holder, R.dimen.subc_list_height);

                    FrescoThumbnailView thumbnail = (FrescoThumbnailView) holder.findView(R.id.user_thumbnail);
                    TextView tvDel = (TextView) holder.findView(R.id.tv_del);
                    TextView tvName = (TextView) holder.findView(R.id.user_name);
                    TextView tvFans = (TextView) holder.findView(R.id.user_fans);

                    if (tvName != null)
                    {
                        tvName.setText(user.nickname);
                        // Any gender other than female, including null, gets the male icon.
                        if ("female".equals(user.gender))
                        {
                            /* 设置图片资源 */
                            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.user_female_big);
                            /* 必须设置图片大小，否则不显示 */
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvName.setCompoundDrawables(null, null, drawable, null); // 设置右图标
                        }
                        else
                        {
                            /* 设置图片资源 */
                            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.user_man_big);
                            /* 必须设置图片大小，否则不显示 */
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvName.setCompoundDrawables(null, null, drawable, null); // 设置右图标
                        }
                        tvName.setTextColor(mContext.getResources().getColor(R.color.kas_black));
                    }
                    if (tvFans != null)
                    {
                        // Falls back to the uid when the user has no description.
                        if (!StringUtils.isEmpty(user.desc))
                        {
                            tvFans.setText(user.desc);
                        }
                        else
                        {
                            tvFans.setText("ID: " + user.uid);
                        }
                    }
                    if (tvDel != null)
                    {
                        tvDel.setVisibility(View.VISIBLE);
                        // The user is stored on the delete label so that deleteClickListener can
                        // read it back under the same tag id.
                        tvDel.setTag(R.id.tag_node, user);
                        tvDel.setOnClickListener(deleteClickListener);
                    }

                    if (thumbnail != null)
                    {
                        thumbnail.setCircle(false);
                        // The default image also follows gender, with null treated as not female.
                        thumbnail.loadImage(user.avatar, (user.gender != null && user.gender.equals("female")) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon);
                    }
                }
            }
        }

        /**
         * Only two view types exist: the header at position 0 and user rows everywhere else.
         */
        @Override
        public int getItemViewType(int position)
        {
            return (position == 0) ? StringUtils.toInt("-1") : StringUtils.toInt("-2");
        }

    }

    /**
     * Users gathered across pages. It stays null until the first non-empty page, and detach clears
     * and drops it.
     */
    private ArrayList<UserInfo2> blackUsers;

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Listeners, list, views and context are dropped on detach. The request callbacks check
        // context for null before using it.
        addClickListener = null;
        deleteClickListener = null;
        // Clearing here also empties the adapter's items, since both refer to the same list
        // object.
        if (blackUsers != null)
        {
            blackUsers.clear();
            blackUsers = null;
        }
        context = null;
        recyclerView = null;
        adapter = null;
        emptyLayout = null;
        emptyImage = null;
        scrollView = null;
        emptyText = null;
        loadingImage = null;
    }
}
