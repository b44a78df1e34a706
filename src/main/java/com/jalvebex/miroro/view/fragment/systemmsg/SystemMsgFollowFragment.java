/*
 * Shows a paged list of users who followed the current user, with a follow-back button on each
 * row, using the messages list held by SystemMsgFollowPresenter. Pull-to-refresh, load-more, the
 * empty view's reload button and two bus events all start a load through loadMessages on that
 * presenter. The adapter is built directly on the presenter's messages list, so changed rows only
 * appear after showState(2) or notifyAdapterChanged notifies it. The refreshing and initialLoad
 * flags decide whether a load shows the full-screen loading view or only the pull spinner. Views,
 * bus registration and the presenter link are set up in onCreateContentView and released in
 * onDestroyView.
 */
package com.jalvebex.miroro.view.fragment.systemmsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.FanUser;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.presenter.systemmsg.SystemMsgFollowPresenter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.SubscribeButton;

import org.json.JSONObject;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * 系统通知-关注
 */
public class SystemMsgFollowFragment extends BaseFragment
{
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private RecyclerAdapter<FanUser> adapter;
    private SystemMsgFollowPresenter dataProvider;
    /**
     * Set only by pull-to-refresh and cleared in showState(2); while true, state 1 leaves the list
     * visible, so the pull spinner is the only loading indicator.
     */
    private boolean refreshing = false;
    /**
     * True until the first showState(2); reload and the bus events set it back, so the next state
     * 1 again swaps the list for the full-screen loading view.
     */
    private boolean initialLoad = true;
    /**
     * Read from the "autoLoad" argument in onCreate; when false, loadData does not start the first
     * page, and loadFirstPage has to be called from outside.
     */
    private boolean autoLoad = false;
    /**
     * Never reset, so loadFirstPage sends its request at most once per fragment instance.
     */
    private boolean loadRequested = false;//是否已规划初始化数据加载

    /**
     * Built once in onCreate and passed as the extra parameters with every row-tap action.
     */
    public JSONObject fromViewParams;

    /**
     * onCreate reads the flag back under the same "autoLoad" key, so the two key strings must stay
     * in sync.
     */
    public static SystemMsgFollowFragment newInstance(boolean autoLoad)
    {
        SystemMsgFollowFragment mFragment = new SystemMsgFollowFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("autoLoad", autoLoad);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is created without newInstance; autoLoad then
        // keeps its false default.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            autoLoad = bundle.getBoolean("autoLoad", false);
        }
        dataProvider = new SystemMsgFollowPresenter();
        fromViewParams = LoginHelper.buildJson(new Object[]{"_fromView", "17"});
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);
        recyclerView = (SwipRefreshRecyclerView)rootView.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
        // The 10dp top padding with clipToPadding turned off leaves a gap above the first row at
        // rest, while rows still scroll through the padded area.
        recyclerView.getRecyclerView().setPadding(0, NetworkUtils.dpToPx(mContext, 10.0F), 0, 0);
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.setDefaultLayoutManager();

        adapter = new RecyclerAdapter<FanUser>(dataProvider.messages, R.layout.item_system_msg_follow, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the list, such as a click delivered after the list shrank, are
                // dropped.
                if (position >= 0 && position < dataProvider.messages.size())
                {
                    FanUser bean = dataProvider.messages.get(position);
                    switch (view.getId())
                    {
                        // The subscribe button follows the fan back through the presenter, and the
                        // outcome comes back in onSubscribeResult. A tap anywhere else in the row
                        // performs action type "5" with the row's uid.
                        case R.id.subscribe_btn:
                            dataProvider.followUser(bean);
                            break;
                        default:
                            ActionParams params = new ActionParams();
                            params.type = "5";
                            params.targetKey = bean.uid;
                            LoginHelper.openAction(SystemMsgFollowFragment.this.mContext, params, fromViewParams);
                            break;
                    }
                }
            }
        })
        {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder holder, FanUser bean)
            {
                int defaultIconId;
                int genderId;
                // Only the exact string "female" selects the female icons; null, empty or any
                // other value falls back to the default and male drawables.
                if ("female".equals(bean.gender))
                {
                    defaultIconId = R.drawable.default_user_icon_f;
                    genderId = R.drawable.user_female_big;
                }
                else
                {
                    defaultIconId = R.drawable.default_user_icon;
                    genderId = R.drawable.user_man_big;
                }

                TextView tvNickname = (TextView)holder.getView(R.id.tv_nickname);
                Spanny ss = new Spanny();
                ss.append(bean.nickname).appendIntrinsicDrawable(SystemMsgFollowFragment.this.mContext, genderId);
                tvNickname.setText(ss);
                TextView tvContent = (TextView)holder.getView(R.id.tv_content);
                Spanny basel = new Spanny();
                basel.append(NumberUtils.formatTime(bean.followTime)).append(" ")
                        .append(SystemMsgFollowFragment.this.mContext.getString(R.string.system_msg_follow));
                tvContent.setText(basel);

                SubscribeButton button = (SubscribeButton)holder.getView(R.id.subscribe_btn);
                ImageView imageView = (ImageView)holder.getView(R.id.iv_arrow);
                // States 0, 1 and 2 hide the arrow and -1 shows it; any other value leaves the
                // visibility this recycled holder had from its previous row.
                if (bean.subscribeState == 0 || bean.subscribeState == 1 || bean.subscribeState == 2)
                {
                    imageView.setVisibility(View.GONE);
                }
                else if (bean.subscribeState == -1)
                {
                    imageView.setVisibility(View.VISIBLE);
                }
                button.setState(bean.subscribeState);
                // Registering the subscribe button as a clickable child sends its taps to
                // onItemClick with the button's id, which the first switch case handles.
                holder.setImage(R.id.iv_avatar, bean.avatar, defaultIconId,
                        FrescoConstants.FrescoImageDefaults.SMALL, FrescoConstants.FrescoImageDefaults.SMALL)
                        .addOnClickListener(R.id.subscribe_btn);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // loadMessages gets true for refresh, retry and bus events, and false only for
                // load-more.
                refreshing = true;
                dataProvider.loadMessages(true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                dataProvider.loadMessages(false);
            }
        });
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting initialLoad before the request makes the following state 1 show the
                // full-screen loading view again.
                initialLoad = true;
                dataProvider.loadMessages(true);
            }
        });
        emptyView.setLoginListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String params = LoginHelper.buildJsonString(new Object[]{"_fromView", "17"});
                LoginHelper.showLogin(SystemMsgFollowFragment.this.mContext, params);
            }
        });

        // Both calls come after every view field is assigned, so a bus event or presenter callback
        // arriving from now on finds recyclerView and emptyView ready; onDestroyView undoes both.
        RxBusHelper.register(this);
        dataProvider.attachView(this);
        return rootView;
    }

    @Override
    protected void loadData()
    {
        // The network is checked before login, so a logged-out user with no network sees state 3,
        // not 5; either case returns before the autoLoad check.
        if (!NetworkUtils.isNetworkAvailable())
        {
            showState(3);
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn())
        {
            //没登录状态
            showState(5);
            return;
        }
        if (autoLoad)
        {
            loadFirstPage();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Unregistering before super.onDestroyView means no bus event reaches this fragment once
        // its views are torn down.
        RxBusHelper.unregister(this);
        dataProvider.detachView();
        super.onDestroyView();
    }

    /**
     * Maps an integer state to view changes; loadData and loadFirstPage also call it directly with
     * 3 and 5. Example: a pull on a list already shown sets refreshing, so state 1 changes
     * nothing; then state 2 stops the spinner, clears both flags and redraws the list.
     */
    @Override
    public void showState(int state)
    {
        switch (state)
        {
            case 1:
                // After the first load, or during a pull, the list stays visible instead of being
                // replaced by the loading view.
                if (!refreshing && initialLoad)
                {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.showView(1);
                }
                break;

            case 2:
                if (refreshing)
                {
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                initialLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                // Also ends any load-more in progress, not only the pull refresh handled above.
                recyclerView.finishLoadMore();
                break;

            // All four hide the list and let the empty view choose its own layout from the same
            // state number.
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(state);
                break;

            case 7:
                ToastUtils.show(mContext, R.string.str_nomoredata);
                // Load-more stays off until state 8 turns it back on.
                recyclerView.setCanLoadMore(false);
                break;

            case 8:
                recyclerView.setCanLoadMore(true);
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(RefreshEvent event)
    {
        // isInactive comes from BaseFragment; while it reports true, events are ignored.
        if (isInactive())
        {
            //页面不活跃了
            return;
        }
        // Only type 0 events whose data is Boolean true trigger a reload; null or non-Boolean data
        // counts as false.
        if (event.type == 0)
        {
            boolean refresh = false;
            if (event.data instanceof Boolean)
            {
                refresh = (Boolean)event.data;
            }
            if (refresh)
            {
                initialLoad = true;
                dataProvider.loadMessages(true);
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(RefreshSubscribeEvent event)
    {
        if (isInactive())
        {
            return;
        }
        // Any subscribe-change event reloads the first page with the full-screen loading view,
        // whatever the event carries.
        initialLoad = true;
        dataProvider.loadMessages(true);
    }

    @Override
    public void onLoadComplete(boolean result, int nextState, String error)
    {
        super.onLoadComplete(result, nextState, error);
        // On failure the load-more footer is closed here; recyclerView is null until
        // onCreateContentView has run, hence the check.
        if (!result)
        {
            if (recyclerView != null)
            {
                recyclerView.finishLoadMore();
            }
        }
    }

    public void notifyAdapterChanged()
    {
        adapter.notifyDataSetChanged();
    }

    public void openFollowTab()
    {
        // Does nothing unless the host is SystemMessageActivity.
        if (getActivity() instanceof SystemMessageActivity)
        {
            ((SystemMessageActivity)getActivity()).notifyFragment(2, 0);
        }
    }

    /**
     * 加载第一页
     */
    public void loadFirstPage()
    {
        // Login is checked before loadRequested is set, so a call while logged out shows state 5
        // without using up the one-time load, and a later call after login still loads.
        if (!LoginManager.getInstance().isLoggedIn())
        {
            //没登录状态
            showState(5);
            return;
        }
        if (!loadRequested)
        {
            //初始刷新
            dataProvider.loadMessages(true);
            loadRequested = true;
        }
    }

    public void onSubscribeResult(boolean result, int position, int errCode, String errMsg)
    {
        // On success only the row at position is rebound, which redraws its button and arrow from
        // the bean's subscribeState.
        if (result)
        {
            adapter.notifyItemChanged(position);
        }
        else
        {
            // A 401 sends the user to log in again instead of showing a toast; any other failure
            // shows errMsg, or the generic subscribe_failed text when errMsg is empty.
            if (errCode == 401)
            {
                LoginHelper.reLogin(mContext, null);
            }
            else
            {
                if (StringUtils.isEmpty(errMsg))
                {
                    errMsg = mContext.getString(R.string.subscribe_failed);
                }
                ToastUtils.show(mContext, errMsg);
            }
        }
    }
}
