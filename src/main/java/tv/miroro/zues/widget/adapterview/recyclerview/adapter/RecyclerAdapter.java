package tv.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * A list adapter over one item layout: each row is inflated from the layout and filled by
 * bindItem. A click on the row, or on a child view registered with addOnClickListener, reaches
 * the click listener with that view and the row's position.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    protected List<T> items;
    private final int layoutId;
    private final OnItemClickListener clickListener;
    private final OnItemLongClickListener longClickListener;

    public RecyclerAdapter(List<T> items, int layoutId) {
        this(items, layoutId, null, null);
    }

    public RecyclerAdapter(List<T> items, int layoutId, OnItemClickListener clickListener) {
        this(items, layoutId, clickListener, null);
    }

    public RecyclerAdapter(List<T> items, int layoutId, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        this.items = items;
        this.layoutId = layoutId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public abstract void bindItem(ViewHolder holder, T item);

    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view, clickListener, longClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** The item at position, or null when position is out of range. */
    public T getItem(int position) {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    /** One row: finds its views once and passes clicks on with the row's position. */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();
        private final OnItemClickListener clickListener;
        private final OnItemLongClickListener longClickListener;

        public ViewHolder(View itemView, final OnItemClickListener clickListener, final OnItemLongClickListener longClickListener) {
            super(itemView);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            if (clickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
            if (longClickListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return longClickListener.onItemLongClick(v, getAdapterPosition());
                    }
                });
            }
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
            return this;
        }

        public ViewHolder setVisible(boolean visible, int id) {
            getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        public ViewHolder setImageResource(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
            return this;
        }

        public ViewHolder setImageUrl(int id, String url, int defaultRes) {
            ((FrescoThumbnailView) getView(id)).loadImage(url, defaultRes);
            return this;
        }

        public ViewHolder setImage(int id, String url, int defaultRes, int width, int height) {
            ((FrescoThumbnailView) getView(id)).loadImage(url, defaultRes, width, height);
            return this;
        }

        public ViewHolder setChecked(int id, boolean checked) {
            ((android.widget.Checkable) getView(id)).setChecked(checked);
            return this;
        }

        /** Long clicks on these child views reach the long-click listener with the child view. */
        public ViewHolder setLongClickListener(int... ids) {
            for (int id : ids) {
                getView(id).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return longClickListener != null && longClickListener.onItemLongClick(v, getAdapterPosition());
                    }
                });
            }
            return this;
        }

        /** Clicks on these child views reach the click listener with the child view. */
        public ViewHolder addOnClickListener(int... ids) {
            for (int id : ids) {
                getView(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(v, getAdapterPosition());
                        }
                    }
                });
            }
            return this;
        }
    }
}
