/*
 * Translates ItemTouchHelper gestures into ItemMoveCallback calls. Dragging a row across another
 * row of the same view type becomes onItemMove with both adapter positions, and a finished swipe
 * becomes onItemDismiss. It also fades rows while they are swiped, and tells holders implementing
 * ItemStateListener when a gesture starts and when it ends.
 */
package com.jalvebex.miroro.view.drag;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragTouchCallback extends ItemTouchHelper.Callback 
{
    private final ItemMoveCallback moveListener;

    public DragTouchCallback(ItemMoveCallback moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids get drag in all four directions and no swipe; other layouts drag vertically and
        // swipe horizontally, with START and END following the layout direction.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    0);
        }

        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing mixed view types keeps a row from being moved among rows of another kind.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The positions passed as from and to are the adapter positions at the moment of the move.
        moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        moveListener.onItemDismiss(viewHolder.getAdapterPosition());
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // fade the item out as it is swiped away
            float alpha = 1 - (Math.abs(dX) / viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /*
     * Called by the {@link ItemTouchHelper} when the user interaction with an element is over and it also completed its animation.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Without this, a recycled view would keep the reduced alpha left by a swipe.
        viewHolder.itemView.setAlpha(1f);

        if (viewHolder instanceof ItemStateListener)
            ((ItemStateListener) viewHolder).onItemClear();
    }

    /*
     * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped. Implementations should update the item
     * view to indicate it's active state.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle notification is skipped; onItemClear in clearView covers the end of a gesture,
        // and instanceof also rejects a null holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemStateListener)
                ((ItemStateListener) viewHolder).onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }
}
