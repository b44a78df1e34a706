/*
 * Lists QQ accounts held by QQAuthHelper and lets the user re-authorize expired ones. The helper
 * is created and attached in initView and loads data when initData finds a network. It reports
 * progress back through showLoadState and is detached in onDestroy. Rows are drawn from the
 * helper's dataList. Two flags, isRefreshing and isFirstLoad, decide whether a load shows the
 * full-screen empty view or leaves the list on screen.
 */
package com.jalvebex.miroro.view.activity.qq;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.helper.qq.QQAuthHelper;
import com.jalvebex.miroro.toolkit.tencent.model.QQAuthItem;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConstants;

/**
 * QQ鉴权页
 *
 */
public class QQAuthListActivity extends BaseActivity
{
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private RecyclerAdapter<QQAuthItem> adapter;

    private boolean isRefreshing=false;
    private boolean isFirstLoad=true;

    private QQAuthHelper authHelper;

    private int expiredTextColor;
    private int normalTextColor;

    /**
     * Only taps on the row's right button reach authorize, because bindItem registers that button
     * alone.
     */
    private OnItemClickListener itemClickListener=new OnItemClickListener()
    {
        @Override
        public void onItemClick(View v, int position)
        {
            switch(v.getId())
            {
                case R.id.tv_right_button:
                    authHelper.authorize();
                    break;
            }
        }
    };

    @Override
    public void initView()
    {
        // Both colors are resolved once here and then reused for every row bind.
        expiredTextColor=ContextCompat.getColor(context, R.color.kas_yellow);
        normalTextColor=ContextCompat.getColor(context, R.color.kas_white);
        authHelper=new QQAuthHelper();
        authHelper.attach(this);
        setContentView(R.layout.activity_qq_auth);
        recyclerView=(SwipRefreshRecyclerView)findViewById(R.id.recycler_view);
        emptyView=(EmptyLoadingView)findViewById(R.id.empty_view);

        recyclerView.setDefaultLayoutManager();
        adapter=new RecyclerAdapter<QQAuthItem>(authHelper.dataList, R.layout.item_qq_auth, itemClickListener)
        {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder holder, QQAuthItem item)
            {
                holder.setImage(R.id.iv_image, item.avatar, R.drawable.default_user_icon, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE);
                holder.setText(R.id.tv_name, item.nickname).addOnClickListener(R.id.tv_right_button);
                TextView textView=(TextView)holder.getView(R.id.tv_right_button);
                // Only expired items get an enabled, highlighted button. For valid items the
                // button is disabled, so Android delivers no click and authorize cannot be started
                // from that row.
                if(item.expired)
                {
                    textView.setBackgroundResource(R.drawable.qq_group_apply_btn_bg);
                    textView.setTextColor(expiredTextColor);
                    textView.setText(R.string.qq_auth_expired);
                    textView.setEnabled(true);
                } else
                {
                    textView.setBackgroundResource(R.drawable.qq_auth_expired_bg);
                    textView.setTextColor(normalTextColor);
                    textView.setText(R.string.qq_auth_none_expired);
                    textView.setEnabled(false);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setPullToRefreshListener(new PullToRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Marks a pull-to-refresh, so showLoadState leaves the list visible and stops the
                // spinner when loading ends.
                isRefreshing=true;
                authHelper.loadData();
            }
        });
        emptyView.setReloadListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting isFirstLoad again makes the next state 1 hide the list and show the
                // full-screen empty view, as on the first load.
                isFirstLoad=true;
                authHelper.loadData();
            }
        });
    }

    @Override
    public void initData()
    {
        // With no network no request is made, and state 3 is shown straight away.
        if(NetworkUtils.isNetworkAvailable())
        {
            authHelper.loadData();
        } else
        {
            showLoadState(3);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the helper attached in initView before the activity is torn down.
        authHelper.detach();
        super.onDestroy();
    }

    @Override
    public void showLoadState(int loadState)
    {
        switch(loadState)
        {
            case 1:
                // Example: during pull-to-refresh isRefreshing is true, so state 1 does nothing
                // and the list stays on screen. Only a first load or a reload from the empty view
                // hides the list.
                if(isRefreshing || !isFirstLoad)
                {
                    break;
                }
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            // This state stops a running refresh and clears its flag. It also clears isFirstLoad,
            // so later state 1 calls leave the list in place.
            case 2:
                if(isRefreshing)
                {
                    recyclerView.stopRefreshing();
                    isRefreshing=false;
                }
                isFirstLoad=false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.finishLoadMore();
                break;
            // States 3 to 6 all hide the list and let the empty view render the given state
            // itself.
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(loadState);
                break;
            // State 7 shows a no-more-data toast and turns load-more off. State 8 turns it back
            // on.
            case 7:
                ToastUtils.showRes(context, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
            default:
                break;
        }
    }

    public void refreshList()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * On success only the row at position is redrawn, and name is formatted into the success
     * message. On failure a generic failure toast is shown and no row changes.
     */
    public void onSnsAuthResult(boolean success, String name, int position)
    {
        if(success)
        {
            adapter.notifyItemChanged(position);
            ToastUtils.showText(context, context.getString(R.string.qq_auth_successed, name));
        } else
        {
            ToastUtils.showRes(context, R.string.STR_UPDATE_SNSFAIL);
        }
    }
}
