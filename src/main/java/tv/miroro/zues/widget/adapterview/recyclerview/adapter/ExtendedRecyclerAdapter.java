package tv.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Wraps an adapter and shows header views before its items and footer views after them. */
public class ExtendedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public ExtendedRecyclerAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + headers.size(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + headers.size(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + headers.size(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return inner;
    }

    public void addHeaderView(View view) {
        if (!headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public boolean containsHeaderView(View view) {
        return headers.contains(view);
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public boolean isHeaderPosition(int position) {
        return position >= 0 && position < headers.size();
    }

    public void addFooterView(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeFooterView(View view) {
        if (footers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public boolean containsFooterView(View view) {
        return footers.contains(view);
    }

    public boolean isFooterPosition(int position) {
        return position >= headers.size() + inner.getItemCount() && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER + position;
        }
        if (isFooterPosition(position)) {
            return TYPE_FOOTER + position - headers.size() - inner.getItemCount();
        }
        return inner.getItemViewType(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        return isHeaderPosition(position) || isFooterPosition(position) ? RecyclerView.NO_ID : inner.getItemId(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            return new FixedViewHolder(detach(headers.get(viewType - TYPE_HEADER)));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
            return new FixedViewHolder(detach(footers.get(viewType - TYPE_FOOTER)));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FixedViewHolder)) {
            inner.onBindViewHolder(holder, position - headers.size());
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }
}
