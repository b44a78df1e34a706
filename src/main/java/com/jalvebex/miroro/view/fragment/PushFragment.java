/*
 * Shows the users whose push notifications can be switched, one row each with its own toggle,
 * under a global push toggle. PushManager holds the user list and the global enabled flag. It is
 * created in onCreate, attached to this fragment in createView, detached in onDestroyView and
 * destroyed in onDestroy. loadData checks the network and login state before asking for the first
 * page, and load-more asks for further pages. showState maps numeric states to which views are
 * visible. The global toggle writes to the manager and redraws every row, and each row's toggle
 * writes its item's pushEnabled and asks the manager to save it.
 */
package com.jalvebex.miroro.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.constants.UserRoomInfo;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.presenter.PushManager;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.zcw.togglebutton.ToggleButton;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.FrescoConstants.FrescoImageDefaults;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class PushFragment extends BaseFragment {

    private RelativeLayout contentLayout;
    private View spaceView;
    private SwipRefreshRecyclerView recyclerView;
    private PushListAdapter adapter;
    private EmptyLoadingView emptyView;

    private PushManager pushManager;
    /**
     * When true, state 1 leaves the list in place, and state 2 stops the refresh indicator and
     * resets this flag. Only state 2 clears it.
     */
    private boolean loading = false;
    /**
     * True until the first loaded state. While it is true, state 1 replaces the whole content with
     * the loading view, so later page loads keep the list visible. The reload button sets it again
     * to bring back the full-screen loading view.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pushManager = new PushManager();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_list, container, false);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
        spaceView = view.findViewById(R.id.space_01);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        recyclerView.setDefaultLayoutManager();
        // Change animations are off and all durations are zero, so notifyDataSetChanged after a
        // toggle redraws rows at once instead of animating them.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getRecyclerView().getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            itemAnimator.setAddDuration(0);
            itemAnimator.setChangeDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setRemoveDuration(0);
        }
        adapter = new PushListAdapter();
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh is off. New data comes only from load-more (load(false)) or from fresh
        // loads (load(true)) in loadData and the reload button.
        recyclerView.setPullEnabled(false);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                pushManager.load(false);
            }
        });
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLoad = true;
                pushManager.load(true);
            }
        });
        ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.btn_toggle);
        toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on, ToggleButton toggleButton) {
                // The global switch goes to the manager. The full redraw then makes each row's
                // updateToggle apply the new color and enabled state.
                pushManager.setPushEnabled(on);

                adapter.notifyDataSetChanged();
            }
        });
        // The initial state comes from the manager without touching colors, because resetColor is
        // false.
        updateToggle(toggleButton, pushManager.enabled, false);

        // The manager is attached only after the views and adapter exist.
        pushManager.attach(this);
        return view;
    }

    @Override
    protected void loadData() {
        // State 3 means no network and state 5 means not logged in. Both go to the empty-view
        // branch of showState, and no load is started.
        if (!NetworkUtils.isNetworkAvailable()) {
            // no network
            showState(3);
        } else {
            if (!LoginManager.getInstance().isLoggedIn()) {
               // not logged in
               showState(5);
            } else {
                pushManager.load(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The analytics event is logged only when the final global flag differs from the stored
        // subscription preference. Its value is the on or off label for the new state.
        if (pushManager.enabled != PrefsManager.getInstance().isSubscribeNotify()) {
            EventTracker.onEvent(context, "推送开关", pushManager.enabled ? "开" : "关");
        }
        // Detach here pairs with attach in createView. The manager itself is destroyed only in
        // onDestroy.
        pushManager.detach();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        pushManager.destroy();

        super.onDestroy();
    }

    @Override
    public void showState(int networkState) {
        switch (networkState) {
            case 1: // loading
                if (!loading && firstLoad) {
                    contentLayout.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.showView(1);
                }
                break;
            case 2: // loaded
                if (loading) {
                    recyclerView.stopRefreshing();
                    loading = false;
                }
                firstLoad = false;
                contentLayout.setVisibility(View.VISIBLE);
                spaceView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // This ends any pending load-more footer once a page has arrived.
                recyclerView.finishLoadMore();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                contentLayout.setVisibility(View.GONE);
                spaceView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(networkState);
                break;
            case 7: // no more data
                ToastUtils.show(context, R.string.str_nomoredata);
                // This stops further load-more requests until state 8 turns them back on.
                recyclerView.setCanLoadMore(false);
                break;
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
            default:
                break;
        }
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * With resetColor, the toggle follows the global flag. It is red and enabled while push is on,
     * and grey and disabled while push is off, which locks the per-row toggles. The on/off
     * position is switched only when it differs from the wanted value.
     */
    private void updateToggle(ToggleButton toggleButton, boolean on, boolean resetColor) {
        if (resetColor) {
            if (pushManager.enabled) {
                toggleButton.setToggleColor(Color.parseColor("#ff5959"));
                toggleButton.setEnabled(true);
            } else {
                toggleButton.setToggleColor(Color.parseColor("#939393"));
                toggleButton.setEnabled(false);
            }
        }
        if (toggleButton.isToggleOn() != on) {
            if (on) {
                toggleButton.toggleOn();
            } else {
                toggleButton.toggleOff();
            }
        }
    }

    private class PushListAdapter extends RecyclerView.Adapter implements ToggleButton.OnToggleChanged {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PushItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public PushItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_push_list, parent, false);
            return new PushItemHolder(view);
        }

        public void bindItem(PushItemHolder holder, int position) {
            // A position outside the manager's list binds nothing and leaves the holder as it was.
            if (position >= 0 && position < pushManager.userList.size()) {
                UserRoomInfo target = pushManager.userList.get(position);

                int defaultThumb = R.drawable.default_user_icon;
                int genderIcon = R.drawable.user_man_big;
                // Only the exact value "female" picks the female images. Any other value,
                // including null, keeps the default and male ones.
                if ("female".equals(target.gender)) {
                    defaultThumb = R.drawable.common_default_icon_female;
                    genderIcon = R.drawable.user_female_big;
                }
                holder.thumbView.loadImage(target.avatar, defaultThumb, FrescoImageDefaults.DEFAULT_SIZE, FrescoImageDefaults.DEFAULT_SIZE);

                Spanny topText = new Spanny();
                topText.append(target.nickname).append(" ").appendIntrinsicDrawable(context, genderIcon);
                holder.topText.setText(topText);

                Spanny bottomText = new Spanny();
                bottomText.appendIntrinsicDrawable(context, R.drawable.my_room_number).append(" ").append(target.roomId);
                // The fan count is appended only when it parses above zero. For example, "0" shows
                // just the room number.
                if (StringUtils.parseLong(target.fansCount) > 0) {
                    bottomText.append("  ").append(context.getString(R.string.follower_title))
                            .append(":").append(" ").append(NumberUtils.formatCount(target.fansCount));
                }
                holder.bottomText.setText(bottomText);

                // The row's item is stored in the toggle's tag so onToggle can find which user
                // changed.
                holder.toggleButton.setTag(target);
                updateToggle(holder.toggleButton, target.pushEnabled, true);
                holder.toggleButton.setOnToggleChanged(this);
            }
        }

        @Override
        public int getItemCount() {
            return pushManager.userList.size();
        }

        /**
         * The new state is written into the item object from the manager's list, and then the
         * manager is asked to save it. A toggle with no item tag is ignored.
         */
        @Override
        public void onToggle(boolean on, ToggleButton toggleButton) {
            Object tag = toggleButton.getTag();
            if (tag instanceof UserRoomInfo) {
                UserRoomInfo userInfo = (UserRoomInfo) tag;
                userInfo.pushEnabled = on;
                pushManager.updatePushSetting(userInfo);
            }
        }
    }

    /**
     * Holds the four views of one row so binding does not look them up again.
     */
    private static class PushItemHolder extends RecyclerView.ViewHolder {

        private FrescoThumbnailView thumbView;
        private TextView topText;
        private TextView bottomText;
        private ToggleButton toggleButton;

        public PushItemHolder(View itemView) {
            super(itemView);

            thumbView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
            topText = (TextView) itemView.findViewById(R.id.tv_top);
            bottomText = (TextView) itemView.findViewById(R.id.tv_bottom);
            toggleButton = (ToggleButton) itemView.findViewById(R.id.btn_toggle);
        }
    }
}
