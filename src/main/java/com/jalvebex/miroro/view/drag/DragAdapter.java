/*
 * Base RecyclerView adapter for reorderable lists whose rows all use one layout. It keeps the
 * caller's list and inflates layoutRes into BaseViewHolder instances, which cache child views and
 * forward clicks and long clicks with the row's layout position. Filling each row is left to
 * bindItem in a subclass. As the ItemMoveCallback, it applies reorders coming from a touch helper
 * to the list and tells RecyclerView about them. In drag mode 1 it also asks the DragStartListener
 * to start a drag when a row is touched.
 */
package com.jalvebex.miroro.view.drag;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import java.util.Collections;
import java.util.List;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

abstract public class DragAdapter<T> extends RecyclerView.Adapter implements ItemMoveCallback
{
    /**
     * The caller's list itself, not a copy, so onItemMove reorders it in place. It may be null,
     * which getItemCount reports as zero rows.
     */
    private List<T> items;
    private int layoutRes;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private DragStartListener dragListener;
    /**
     * Only the value 1 changes behavior, in bindItemHolder's touch listener; the default 0 leaves
     * starting drags to other means.
     */
    protected int dragMode;

    public DragAdapter(DragStartListener dragListener, List<T> items, @LayoutRes int layoutRes,
                       OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener)
    {
        this.items = items;
        this.layoutRes = layoutRes;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
        this.dragListener = dragListener;
    }

    public void setDragMode(int dragMode)
    {
        this.dragMode = dragMode;
    }

    /**
     * viewType is ignored: every row inflates layoutRes, attached to parent only for its layout
     * params.
     */
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new BaseViewHolder(
                view, itemClickListener, itemLongClickListener, dragListener);
    }


    /**
     * The row layout must contain a view with id rl_item, or findView returns null and setting the
     * listener throws. The listener is set again on every bind, replacing the one left from the
     * holder's previous row.
     */
    public void bindItemHolder(final BaseViewHolder holder, int position)
    {
        holder.findView(R.id.rl_item).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // in drag mode 1 any touch on the item starts dragging
                if (dragListener != null && dragMode == 1)
                {
                    Logger.debug("jdoe", "DragViewAdapter.onTouch: 1111111");
                    dragListener.onStartDrag(holder);
                }

                // Returning false leaves the touch unconsumed, so the row's click and long-click
                // listeners still receive it.
                return false;
            }
        });
        // Binding only happens for positions below getItemCount, so items is non-null here.
        bindItem(holder, items.get(position), dragListener);
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean onItemMove(int from, int to)
    {
        Logger.debug("jdoe", "DragViewAdapter.onItemMove: into, " + from + ", " + to);

        boolean result = false;
        // Both indices must lie inside the current list; an out-of-range index, such as -1 from a
        // holder with no adapter position, returns false and changes nothing. For [A, B, C] with
        // from 0 and to 2, removing A gives [B, C] and inserting at 2 gives [B, C, A].
        if (from >= 0 && from < items.size() && to >= 0 && to < items.size())
        {
            // The list is reordered before notifying, so any rebind reads the new order.
            items.add(to, items.remove(from));
            notifyItemMoved(from, to);
            result = true;
        }

        return result;
    }

    /**
     * Empty, so a swipe reported through this callback leaves the list unchanged.
     */
    @Override
    public void onItemDismiss(int position)
    {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds as long as createItemHolder returns a BaseViewHolder, which the default
        // implementation does.
        bindItemHolder((BaseViewHolder) holder, position);
    }

    /**
     * Fills the row from item; subclasses can use the holder's setters and findView, and receive
     * dragListener to start drags from their own views.
     */
    abstract public void bindItem(BaseViewHolder holder, T item, DragStartListener dragListener);

    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemStateListener
    {
        private OnItemClickListener itemClickListener;
        private OnItemLongClickListener itemLongClickListener;
        private DragStartListener dragListener;
        /**
         * Maps a view id to its child view, filled lazily by findView so each id is searched in
         * the hierarchy once.
         */
        private SparseArray<View> views;

        public BaseViewHolder(View itemView, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener, DragStartListener dragListener)
        {
            super(itemView);
            this.itemClickListener = itemClickListener;
            this.itemLongClickListener = itemLongClickListener;
            this.dragListener = dragListener;
            this.views = new SparseArray<>();
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * The cast is unchecked, so asking for the wrong view type fails with ClassCastException
         * where the result is assigned. A null lookup result is stored but reads back as a miss,
         * so it is searched again next time.
         */
        public <V extends View> V findView(int viewId)
        {
            View view = views.get(viewId);
            if (view == null)
            {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (V) view;
        }

        /**
         * Each setter returns this so calls can be chained.
         */
        public BaseViewHolder setText2(int viewId, CharSequence value)
        {
            TextView view = findView(viewId);
            view.setText(value);
            return this;
        }

        public BaseViewHolder setBackgroundRes(int viewId, @DrawableRes int backgroundRes)
        {
            findView(viewId).setBackgroundResource(backgroundRes);
            return this;
        }

        public BaseViewHolder setImage(int viewId, String url, int diameter)
        {
            FrescoThumbnailView view = findView(viewId);
            view.loadImage(url, diameter);
            return this;
        }

        public BaseViewHolder setVisibility2(boolean visible, int... viewIds)
        {
            // Hidden views use GONE, not INVISIBLE, so they give up their layout space.
            int visibility = visible ? View.VISIBLE : View.GONE;
            for (int viewId : viewIds)
                findView(viewId).setVisibility(visibility);
            return this;
        }

        /**
         * DragTouchCallback calls these hooks when this row starts being dragged or swiped and
         * after it is released; both do nothing here.
         */
        @Override
        public void onItemSelected()
        {

        }

        @Override
        public void onItemClear()
        {

        }

        /**
         * Reports getLayoutPosition, the position as currently drawn, which can differ from the
         * adapter position while updates are pending.
         */
        @Override
        public void onClick(View v)
        {
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View v)
        {
            if (itemLongClickListener != null)
            {
                itemLongClickListener.onItemLongClick(v, getLayoutPosition());
            }
            // Returns false even after notifying, so the long click counts as unconsumed.
            return false;
        }
    }
}
