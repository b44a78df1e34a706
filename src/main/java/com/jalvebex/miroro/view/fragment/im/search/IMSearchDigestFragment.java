/*
 * Shows a prepared list of search results in a RecyclerView and reacts to taps on its rows. The
 * list arrives through the arguments set by newInstance, is copied into items in onCreate, and is
 * handed to a SearchAdapter in onInitData, which relies on createView having already set
 * recyclerView. A tap can post a bus event asking for more results for a key, subscribe or
 * unsubscribe a user, open a group application, or open a profile. Each subscription change is
 * broadcast as a ContactRefreshEvent, and the fragment also listens for these events so it can
 * update the matching user row.
 */
package com.jalvebex.miroro.view.fragment.im.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.im.adapter.SearchAdapter;
import com.jalvebex.miroro.im.model.ImNavItem;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import android.support.v7.widget.LinearLayoutManager;

public class IMSearchDigestFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private SearchAdapter adapter;
    /**
     * Owned by this fragment and shared with the adapter. It is cleared and set to null on
     * release, so late callbacks must check isReleased before touching it.
     */
    private List<ImNavItem> items = new ArrayList<>();

    /**
     * The list is stored in the arguments as a Serializable under "list", which is why the
     * parameter is an ArrayList rather than a List.
     */
    public static IMSearchDigestFragment newInstance(ArrayList<ImNavItem> items) {
        IMSearchDigestFragment f = new IMSearchDigestFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", items);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance, because getArguments returns null when no
        // arguments were set. The cast is unchecked.
        List<ImNavItem> list = (List<ImNavItem>) getArguments().getSerializable("list");
        // A null or empty list leaves items empty, and the adapter then shows no rows.
        if (!StringUtils.isEmptyList(list) && items != null) {
            items.addAll(list);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_search_digest, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    protected void onInitData() {
        // The adapter gets the same items list, so changing a field on an item and then calling
        // notify is enough to redraw that row.
        adapter = new SearchAdapter(context, items, new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ImNavItem item) {
                // The click is routed by the id of the tapped child view. A tap anywhere else on
                // the row falls through to default.
                switch (view.getId()) {
                    case R.id.tv_more:
                        postSearchEvent(item.key);
                        break;
                    case R.id.iv_contact_right_button:
                        toggleSubscribe(item);
                        break;
                    case R.id.iv_group_right_button:
                        joinGroup(item);
                        break;
                    default:
                        // item.type must not be null, since equals is called on it. Types other
                        // than "5" and "9" do nothing when the row is tapped.
                        if (item.type.equals("5")) {
                            RoomInfo user = LoginManager.getInstance().getUser();
                            // Becomes null when no user is logged in. Otherwise it is the string
                            // form of the user's startTime.
                            String anchorUserVID = (null != user) ? String.valueOf(user.startTime) : null;
                            JSONObject params = LoginHelper.buildJson("_fromView",
                                    "7", "categoryname", "IM搜索列表");
                            Navigator.showUserProfile(context, params, null,
                                    item.id, anchorUserVID, false);
                        } else if (item.type.equals("9")) {
                            Navigator.openGroupProfile(context, item.id);
                        }
                        break;
                }
            }

        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Registration happens only after the adapter exists, because RefreshSubscribeEvent calls
        // adapter.notifyItemChanged.
        RxBusHelper.subscribeLegacy(this);
    }

    @Override
    protected void onReleaseData() {
        // Unsubscribing comes before the fields are nulled, so no event can arrive while they are
        // being cleared.
        RxBusHelper.unsubscribeLegacy(this);

        recyclerView = null;
        adapter = null;
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Subscribe
    public void RefreshSubscribeEvent(ContactRefreshEvent event) {
        // Returns early after release, on an event with no id, or when there are no rows to match.
        if (isReleased() || event == null || StringUtils.isEmpty(event.id)
                || StringUtils.isEmptyList(items)) {
            return;
        }

        int size = items.size();
        // Only type "5" rows are compared against the event. The loop stops at the first match, so
        // a duplicate id further down is left unchanged.
        for (int i = 0; i < size; i++) {
            ImNavItem item = items.get(i);
            if (item.type.equals("5") && item.id.equals(event.id)) {
                item.subscribed = event.subscribed;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void joinGroup(ImNavItem item) {
        if (item == null || !item.type.equals("9")) {
            return;
        }
        Navigator.openGroupApply(context, item.id, item.name);
    }

    private void toggleSubscribe(final ImNavItem item) {
        if (item == null || !item.type.equals("5")) {
            return;
        }

        if (DeviceUtils.isNetworkAvailable()) {
            // Captures the state before the request, and the callback flips it from this snapshot.
            // Example: subscribed is true, so unsubscribe is called, and on success the fragment
            // shows unsubscribe_success and sets subscribed to false.
            final boolean subscribed = item.subscribed;
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onStart() {
                    if (!isReleased()) {
                        setLoading(true);
                    }
                }

                @Override
                public void onSuccess(String tag, JSONObject payload) {
                    if (!isReleased()) {
                        setLoading(false);
                        if (subscribed) {
                            ToastUtils.show(context,
                                    R.string.unsubscribe_success);
                        } else {
                            ToastUtils.show(context,
                                    R.string.subscribe_success);
                        }
                        item.subscribed = !subscribed;
                        adapter.notifyDataSetChanged();
                        // Broadcasts the new state so any listener showing the same user id can
                        // update its row.
                        RxBusHelper.sendEventLegacy(new ContactRefreshEvent(item.id,
                                item.subscribed));
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (!isReleased()) {
                        setLoading(false);
                        // Uses the server message when it has one, and falls back to the generic
                        // subscribe_failed text otherwise.
                        String text = StringUtils.isEmpty(message)
                                ? context.getString(
                                R.string.subscribe_failed) : message;
                        ToastUtils.showText(context, text);
                    }
                }
            };

            if (subscribed) {
                ApiClient.getInstance().unsubscribe(callback, null, item.id, null);
            } else {
                ApiClient.getInstance().subscribe(callback, null, item.id, null);
            }
        } else {
            ToastUtils.show(context, R.string.s_no_available_network);
        }

    }

    /**
     * Posts event type 27 with the key on the non-legacy bus. IMSearchHomeFragment.onMessageEvent
     * takes that type and selects the tab registered for the key.
     */
    private void postSearchEvent(String key) {
        BusEvent event = new BusEvent(27, key);
        RxBusHelper.sendEvent(event);
    }

}
