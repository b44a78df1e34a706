/*
 * Shows a fixed list of search results handed in at creation, with no paging or reloading. The
 * items arrive as a serializable list in the arguments and are copied in onCreate. createView only
 * sets up a vertical RecyclerView, while loadData builds and binds the adapter and only then
 * registers on the bus. Row clicks open chats or rooms, toggle contact subscriptions through the
 * API, or post a bus event carrying the row's more value. Subscription changes are broadcast as
 * SubscribeEvents, and RefreshSubscribeEvent applies them to matching rows.
 */
package tv.miroro.athena.ui.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.util.ChatNavigator;
import tv.miroro.athena.util.JsonBuilder;
import tv.miroro.athena.network.api.IMApi;
import tv.miroro.athena.model.SearchItem;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import tv.miroro.athena.model.event.SubscribeEvent;
import tv.miroro.athena.ui.adapter.SearchAdapter;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Description: 搜索摘要Fragment
 *
 */
public class IMSearchDigestFragment extends IMBaseFragment {
    /** 列表数据 */
    private List<SearchItem> items = new ArrayList<>();

    /** 视图 */
    private RecyclerView recyclerView;
    private SearchAdapter adapter;

    /**
     * Passes the list through the arguments; onCreate copies it into this fragment's own list.
     */
    public static IMSearchDigestFragment newInstance(ArrayList<SearchItem> items) {
        IMSearchDigestFragment fragment = new IMSearchDigestFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", items);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty list leaves items empty; the rows are copied, so later changes here
        // do not touch the argument list.
        List<SearchItem> items = (List<SearchItem>) getArguments().getSerializable("list");
        if (!StringUtils.isEmpty(items) && this.items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_search_digest, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        // A plain vertical, non-reversed layout; the view has no adapter until loadData runs.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    protected void loadData() {
        // The adapter is created here rather than in createView. The contact button toggles the
        // subscription, the group button opens a chat room, and tv_more posts the row's more
        // value. Other areas open a chat for type "5" or a room for type "9".
        adapter = new SearchAdapter(activity, items, new SearchAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, SearchItem item) {
                int id = view.getId();
                if (id == R.id.iv_contact_right_button) {
                    toggleSubscribe(item);
                } else if (id == R.id.iv_group_right_button) {
                    openGroup(item);
                } else if (id == R.id.tv_more) {
                    sendEvent(item.more);
                } else {
                    if (item.type.equals("5")) {
                        JSONObject from = JsonBuilder.build("_fromView", "7", "categoryname", "IM搜索列表");
                        ChatNavigator.openChat(activity, 0, item.id, from);
                    } else if (item.type.equals("9")) {
                        ChatNavigator.openRoom(activity, item.id);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Registering after the adapter is bound means the handler below, which calls the adapter,
        // is subscribed only once the adapter exists.
        RxBusHelper.register(this);
    }

    @Override
    protected void releaseViews() {
        // Unregistering first keeps bus events away from the list and adapter cleared below;
        // request callbacks check isReleased for answers that arrive later.
        RxBusHelper.unregister(this);

        recyclerView = null;
        adapter = null;
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Subscribe
    public void RefreshSubscribeEvent(final SubscribeEvent event) {
        // Also skips when there are no rows to match.
        if (isReleased() || event == null || StringUtils.isEmpty(event.id) || StringUtils.isEmpty(items)) {
            return;
        }

        // Only the first type "5" row with a matching id is updated and redrawn.
        for (int i = 0; i < items.size(); i++) {
            SearchItem item = items.get(i);
            if (item.type.equals("5") && item.id.equals(event.id)) {
                item.subscribed = event.subscribed;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void openGroup(SearchItem item) {
        // Only type "9" rows open a chat room; null items and other types are ignored.
        if (item != null && item.type.equals("9")) {
            ChatNavigator.openChatRoom(activity, item.id, item.name);
        }
    }

    private void toggleSubscribe(SearchItem item) {
        if (item != null) {
            if (!DeviceUtils.isNetworkAvailable()) {
                ToastUtils.show(activity, R.string.im_s_no_available_network);
                return;
            }

            // The state at tap time is captured, so the toast, the new value and the choice of API
            // call all follow it.
            final SearchItem m = item;
            final boolean subscribed = m.subscribed;
            IMApi.ApiCallback<JSONObject> callback = new IMApi.ApiCallback<JSONObject>() {

                @Override
                public void onStart() {
                    if (isReleased()) {
                        return;
                    }
                    showState(true);
                }

                @Override
                public void onSuccess(JSONObject data) {
                    if (isReleased()) {
                        return;
                    }
                    showState(false);
                    if (subscribed) {
                        ToastUtils.show(activity, R.string.im_unsubscribe_success);
                    } else {
                        ToastUtils.show(activity, R.string.im_subscribe_success);
                    }
                    m.subscribed = !subscribed;
                    // The whole list is redrawn, so the item need not be found in the list first.
                    adapter.notifyDataSetChanged();

                    // 推送刷新订阅状态
                    RxBusHelper.post(new SubscribeEvent(m.id, m.subscribed));
                }

                @Override
                public void onError(int error, String errorInfo) {
                    if (isReleased()) {
                        return;
                    }
                    showState(false);
                    errorInfo = StringUtils.isEmpty(errorInfo) ? activity.getString(R.string.im_subscribe_failed) : errorInfo;
                    ToastUtils.show(activity, errorInfo);
                }
            };
            // A subscribed contact is unsubscribed, otherwise it is subscribed.
            if (subscribed) {
                IMApi.getInstance().unsubscribe(callback, null, m.id, null);
            } else {
                IMApi.getInstance().subscribe(callback, null, m.id, null);
            }
        }
    }

    private void sendEvent(String objectId) {
        // Posts a BusEvent with code 27 and the row's more value; the event is not handled in this
        // fragment.
        RxBusHelper.post(new BusEvent(27, objectId));
    }

}
