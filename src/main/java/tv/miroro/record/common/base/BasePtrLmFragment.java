/*
 * Pull-to-refresh list fragment that loads more as the user scrolls. onViewCreated finds the
 * refresh frame, load-more recycler, header and status view, so initList must be called after it.
 * initList marks the list as loading, builds a RecyclerAdapter over the shared items list that
 * hands binding to bindItem, installs the refresh handler and attaches the adapter with this
 * fragment as load-more handler. Subclasses start loads in onRefresh or onLoadMore and report back
 * through setData, appendData or onLoadFailed, each of which stops the refresh animation, tells
 * the recycler whether more pages remain and updates the load status.
 */
package tv.miroro.record.common.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.common.R;
import tv.miroro.record.common.widget.LoadStatusView;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.record.common.widget.adapterview.loadmore.LmRecyclerView;
import tv.miroro.record.common.widget.adapterview.loadmore.LoadMoreHandler;
import tv.miroro.record.common.widget.ptr.PtrRecFrameLayout;

public class BasePtrLmFragment<T> extends BaseFragment implements OnItemClickListener, OnItemLongClickListener, LoadMoreHandler {

    protected RecyclerAdapter<T> adapter;
    protected PtrRecFrameLayout ptrFrame;
    protected LoadStatusView loadStatusView;
    protected LmRecyclerView recyclerView;
    protected RelativeLayout headerLayout;
    /**
     * Backing list given to the adapter; it is only cleared and refilled in place, never replaced.
     */
    protected List<T> items = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_fragment_ptr_lm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrame = (PtrRecFrameLayout) view.findViewById(R.id.ptr);
        recyclerView = (LmRecyclerView) view.findViewById(R.id.rv);
        headerLayout = (RelativeLayout) view.findViewById(R.id.rl_header);
        loadStatusView = (LoadStatusView) view.findViewById(R.id.view_load_status);
    }

    protected void initList(@LayoutRes int layoutId) {
        setLoadStatus(1);
        setupAdapter(layoutId);
        attachAdapter();
    }

    protected void setupAdapter(@LayoutRes int layoutId) {
        // Both this fragment's item click and long-click handlers are passed to the adapter.
        adapter = new RecyclerAdapter<T>(items, layoutId, this,this) {
            @Override public void bindItem(ViewHolder holder, T item) {
                BasePtrLmFragment.this.bindItem(holder, item);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BasePtrLmFragment.this.onRefresh(frame);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The recycler view is passed instead of the content view the frame supplies, so
                // the default pull check looks at the recycler itself.
                return super.checkCanDoRefresh(frame, recyclerView, header);
            }
        });
    }

    protected void attachAdapter() {
        recyclerView.setLmAdapter(adapter);
        recyclerView.setLoadMoreHandler(this);
        recyclerView.useDefaultFooter();
        adapter.notifyDataSetChanged();
    }

    protected void onRefresh(PtrFrameLayout ptrFrame) {

    }

    /**
     * Start of a load: shows the loading state until setData, appendData or onLoadFailed.
     */
    public void loadData() {
        setLoadStatus(1);
    }

    /**
     * Replaces the whole list. The recycler is told whether the page was empty and whether total
     * is larger than this page: total 50 with 20 items gives false and true, total 20 with 20
     * items gives false and false. A null list counts as empty.
     */
    public void setData(int total, List<T> data) {
        this.ptrFrame.refreshComplete();
        int count = data == null ? 0 : data.size();
        setLoadStatus(0);
        // total above 0 is also required, so an unknown total of 0 always reports no more pages.
        this.recyclerView.loadMoreFinish(count == 0, total > 0 && total > count);
        this.items.clear();
        if (data != null) {
            this.items.addAll(data);
        }
        this.adapter.notifyDataSetChanged();
    }

    public void appendData(int total, List<T> data) {
        // Status is reset to 0 only when it is not already 0.
        if (getContentMode() != 0) {
            setLoadStatus(0);
        }
        this.ptrFrame.refreshComplete();
        int count = data == null ? 0 : data.size();
        // The size before appending plus count is the size afterwards. With 20 items, 20 new and a
        // total of 50, 40 is less than 50 so more remain; with a total of 40 none do.
        this.recyclerView.loadMoreFinish(count == 0, total > 0 && total > this.items.size() + count);
        if (count > 0) {
            // The old size is the first inserted position, so only the new rows are notified.
            int pos = this.items.size();
            this.items.addAll(data);
            this.adapter.notifyItemRangeInserted(pos, count);
        }
    }

    public void onLoadFailed() {
        // The first argument is true and the second false, as for an empty page with nothing more,
        // before status 3 is shown.
        this.recyclerView.loadMoreFinish(true, false);
        this.ptrFrame.refreshComplete();
        setLoadStatus(3);
    }

    protected void bindItem(RecyclerAdapter.ViewHolder holder, T item) {

    }

    @Override public void onItemClick(View view, final int position) {
    }

    @Override public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onLoadMore(LmRecyclerView rv) {

    }
}
