/*
 * Shows every dynamics category in a three-column grid, with divider entries spanning a full row,
 * and serves as the view for a DynamicsCategoryListPresenter. The presenter is made in onCreate,
 * attached at the end of initView and detached in onDestroyView. Pull and load-more are turned
 * off, so loads start only from loadData or the reload button. A tapped category either opens its
 * detail page or, in picking mode, returns its id and name to the calling activity. ZoneAdapter
 * and its two holders draw the presenter's categories list, and each tile shows a mask while
 * pressed.
 */
package com.jalvebex.miroro.view.fragment.dynamics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TimelineCategory;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.presenter.dynamics.DynamicsCategoryListPresenter;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.List;

import tv.miroro.zues.DebouncedClickListener;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 动态分区列表页
 */
public class DynamicsCategoryListFragment extends BaseFragment {
    /**
     * type 1 means browse. Any other value makes a tap return the chosen category as the activity
     * result, but only when targetActivity is "1" or "2".
     */
    public static DynamicsCategoryListFragment newInstance(int type, String targetActivity) {
        DynamicsCategoryListFragment fragment = new DynamicsCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("targetActivity", targetActivity);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also the fallback onCreate uses when the argument is missing.
     */
    private int type = 1;
    private String targetActivity = null;
    private DynamicsCategoryListPresenter presenter;

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;

    private ZoneAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.type = bundle.getInt("type", 1);
        this.targetActivity = bundle.getString("targetActivity", null);
        presenter = new DynamicsCategoryListPresenter();
    }

    @Nullable
    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamics_all_zone, container, false);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadCategories();
            }
        });

        ((TextView) view.findViewById(R.id.toolbar).findViewById(R.id.tittle_name)).setText(R.string.all_dynamic_zone);
        view.findViewById(R.id.toolbar).findViewById(R.id.back_icon).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((Activity) context).finish();
            }
        });
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.rv_dynamic_zone);
        // Both refresh and load-more are disabled, so the grid changes only through
        // loadCategories.
        recyclerView.setPullEnabled(false);
        recyclerView.setCanLoadMore(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        // Divider entries take all three columns and other entries take one. Example: for
        // [divider, A, B, C, D], the divider fills row one, A to C fill row two and D starts row
        // three. With no categories every position gets 1, and positions outside the list take a
        // full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (presenter == null || StringUtils.isEmpty(presenter.categories))
                    return 1;
                if (position < 0 || position >= presenter.categories.size())
                    return 3;
                TimelineCategory category = presenter.categories.get(position);
                // A null category or null type counts as a normal tile.
                return category == null || category.type == null || !category.type.equals("divider") ?
                        1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the presenter's list itself, so refreshAdapter is enough to show
        // changes made to that list.
        adapter = new ZoneAdapter(context, presenter.categories, new OnItemClickListener<TimelineCategory>() {
            @Override
            public void onItemClick(View view, TimelineCategory target) {
                // Browse mode opens the category's detail page. Picking mode puts categoryId and
                // categoryName into a RESULT_OK intent and finishes the host activity; any other
                // targetActivity makes the tap do nothing.
                if (type == 1) {
                    Navigator.openDynamicsCategoryDetail(context, target.id, target.name);
                } else {
                    if ("1".equals(targetActivity)) {
                        Intent intent = new Intent();
                        intent.putExtra("categoryId", target.id);
                        intent.putExtra("categoryName", target.name);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if ("2".equals(targetActivity)) {
                        Intent intent = new Intent();
                        intent.putExtra("categoryId", target.id);
                        intent.putExtra("categoryName", target.name);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        presenter.attach(this);
        return view;
    }

    @Override
    public void showState(int state) {
        // There is no first-load flag here, so state 1 always hides the grid and shows the empty
        // view with code 1.
        switch (state) {
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            // 3 to 6 are error states shown by the empty view
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(state);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        // Without a network the presenter is not asked, and state 3 is shown at once.
        if (!NetworkUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            presenter.loadCategories();
        }
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        super.onDestroyView();
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws two view types from one list: 1 for entries whose type is "divider" and 2 for all
     * others.
     */
    private static class ZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TimelineCategory> zones;
        private Context context;

        private OnItemClickListener<TimelineCategory> listener;

        public ZoneAdapter(Context context, List<TimelineCategory> zones, OnItemClickListener<TimelineCategory> listener) {
            this.zones = zones;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            TimelineCategory category = zones.get(position);
            // A null type compares false here and yields a tile, which agrees with the span
            // lookup.
            return "divider".equals(category.type) ? 1 : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType yields only 1 or 2, so the null default is not reached.
            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            switch (viewType) {
                case 1:
                    view = inflater.inflate(R.layout.item_dynamics_zone_divider, parent, false);
                    holder = new DividerViewHolder(view);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.item_dynamics_zone, parent, false);
                    holder = new ZoneViewHolder(view, listener);
                    break;
                default:
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TimelineCategory category = zones.get(position);

            switch (getItemViewType(position)) {
                // Divider rows get no data bound.
                case 1:
                    break;
                case 2:
                    ZoneViewHolder zoneViewHolder = (ZoneViewHolder) holder;
                    zoneViewHolder.bind(category);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return zones == null ? 0 : zones.size();
        }
    }

    private static class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnTouchListener {
        private TimelineCategory zone;
        private FrescoThumbnailView coverView;
        private TextView nameView;

        private FrescoThumbnailView maskView;

        private OnItemClickListener<TimelineCategory> listener;

        public ZoneViewHolder(View itemView, OnItemClickListener<TimelineCategory> listener) {
            super(itemView);
            coverView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_zone_image);
            nameView = (TextView) itemView.findViewById(R.id.tv_zone_name);
            maskView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_mask);

            this.listener = listener;
            // Both listeners are set. onTouch returns false, so the click still fires after the
            // mask handling.
            itemView.setOnTouchListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(TimelineCategory zone) {
            this.zone = zone;

            // The icon is loaded with circle_gray_bg as its fallback image, and the mask gets a
            // translucent black colour.
            coverView.loadImage(zone.icon, R.drawable.circle_gray_bg);
            maskView.loadResource(R.color.transparent_10_black);
            nameView.setText(zone.name);
        }

        @Override
        public void onClick(View v) {
            // The null check covers a click that arrives before bind has set the category.
            if (null != listener && null != zone)
                listener.onItemClick(v, zone);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A press shows the mask, and up, cancel or outside hide it again.
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    maskView.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    maskView.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    }
}
