/*
 * Receives reorder and dismiss requests, given as adapter positions.
 */
package com.jalvebex.miroro.view.drag;

public interface ItemMoveCallback
{
    boolean onItemMove(int from, int to);

    void onItemDismiss(int position);
}
