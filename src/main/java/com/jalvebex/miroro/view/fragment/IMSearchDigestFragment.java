/*
 * Shows a fixed list of IM search result items passed in through newInstance, with no network
 * loading of its own. The items are copied from the arguments in onCreate and bound to
 * KasSearchAdapter in initView. After that they change only through subscription toggles and
 * RefreshSubscribeEvent from the bus. A tap on the more button posts a MessageEvent with the
 * item's keyword to the bus. Other clicks toggle subscription, open a group chat, or open a user
 * space or group page by item type.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.im.adapter.KasSearchAdapter;
import com.jalvebex.miroro.im.bean.KasImSearchItem;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseFragment;
import android.support.v7.widget.LinearLayoutManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * IM搜索-精华显示列表 fragment
 */

public class IMSearchDigestFragment extends BaseFragment {
    //搜索结果列表
    private List<KasImSearchItem> items = new ArrayList<>();

    private RecyclerView recyclerView;

    private KasSearchAdapter adapter;

    public IMSearchDigestFragment() {

    }

    /**
     * The list is stored as a Serializable under "list", so KasImSearchItem must be serializable
     * for this Bundle; onCreate reads it back.
     */
    public static IMSearchDigestFragment newInstance(ArrayList<KasImSearchItem> items) {
        IMSearchDigestFragment fragment = new IMSearchDigestFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<KasImSearchItem> items = (List<KasImSearchItem>) getArguments().getSerializable("list");
        // An empty list leaves items empty, so the RecyclerView shows no rows.
        if (!KasUtil.isEmpty(items)) {
            this.items.addAll(items);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_search_digest, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        return view;
    }

    @Override
    protected void initView() {
        // Click routing matches IMSearchCategoryFragment except for tv_more, which passes the
        // item's keyword on through postMessage.
        adapter = new KasSearchAdapter(context, items, new KasSearchAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, KasImSearchItem item) {
                switch (view.getId()) {
                    case R.id.tv_more:
                        postMessage(item.keyword);
                        break;
                    case R.id.iv_contact_right_button:
                        toggleSubscribe(item);
                        break;
                    case R.id.iv_group_right_button:
                        openGroup(item);
                        break;
                    default:
                        if (item.type.equals("5")) {
                            MyUserInfo my = LoginManager.getInstance().getUserInfo();
                            String rid_my = null;
                            if (null != my) {
                                rid_my = String.valueOf(my.roomId);

                            }
                            KasUtil.openUserSpace(context, null, null, item.id, rid_my, false);
                        } else if (item.type.equals("9")) {
                            Navigator.openGroupDetail(context, item.id);
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Paired with the unregister in onDestroy.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    /**
     * 用户关注状态有变化，刷新UI
     */
    @Subscribe
    public void RefreshSubscribeEvent(RefreshSubscribeEvent event) {
        if (null == event) {
            return;
        }
        if (KasUtil.isEmpty(event.id)) {
            return;
        }
        // Only the first user item ("5") with a matching id is updated, including after this
        // fragment's own toggle posts the event.
        for (int i = 0; i < items.size(); ++i) {
            KasImSearchItem item = items.get(i);
            if (item.type.equals("5") && item.id.equals(event.id)) {
                item.subscribed = event.subscribed;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 点击搜索结果进入群
     */
    private void openGroup(KasImSearchItem item) {
        if (null == item) {
            return;
        }
        if (item.type.equals("9")) {
            Activities.openGroupChat(context, item.id, item.name);
        }
    }

    /**
     * 转关注/取消关注
     *
     * @param item 搜索结果
     */
    private void toggleSubscribe(final KasImSearchItem item) {
        if (null == item) {
            return;
        }
        if (!item.type.equals("5")) {
            return;
        }
        if (!KasUtil.isNetworkAvailable()) {
            T.show(context, R.string.s_no_available_network);
        } else {
            // The state before the request is captured so the toast and the flipped value follow
            // it, even if a bus event changes item.subscribed meanwhile.
            final boolean subscribed = item.subscribed;
            MyHttpHandler httpHandler = new MyHttpHandler() {
                @Override
                public void onStart() {
                    if (!isViewDestroyed()) {
                        showProgress(true);
                    }
                }

                @Override
                public void onSuccess(String url, JSONObject obj_json) {
                    if (!isViewDestroyed()) {
                        showProgress(false);

                        if (subscribed) {
                            T.show(context, R.string.unsubscribe_success);
                        } else {
                            T.show(context, R.string.subscribe_success);
                        }

                        item.subscribed = !subscribed;
                        adapter.notifyDataSetChanged();
                        // The post lets IMSearchCategoryFragment and any other registered
                        // subscriber show the same subscription state.
                        BusProvider.post(new RefreshSubscribeEvent(item.id, item.subscribed));
                    }
                }

                @Override
                public void onFailure(int errNo, String msg) {
                    if (!isViewDestroyed()) {
                        showProgress(false);

                        String tip = msg;
                        if (KasUtil.isEmpty(msg)) {
                            tip = context.getString(R.string.subscribe_failed);
                        }
                        T.show(context, tip);
                    }
                }
            };
            if (subscribed) {
                MyHttpMgr.getInstance().unsubscribe(httpHandler, null, item.id, null);
            } else {
                MyHttpMgr.getInstance().subscribe(httpHandler, null, item.id, null);
            }
        }
    }

    /**
     * 发送查看更多的消息事件
     */
    private void postMessage(String keyword) {
        // Nothing happens locally; the bus hands the event and keyword to whichever objects are
        // registered for MessageEvent.
        BusProvider.post(new MessageEvent(27, keyword));
    }
}
