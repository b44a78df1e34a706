/*
 * Shows a list of text items in a title-less dialog with a transparent background. Tapping an item
 * reports its index to ItemClickListener and closes the dialog. setItems must be called before the
 * view is created, because without items onCreateView returns no view.
 */
package tv.miroro.record.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.miroro.record.R;

/**
 * 列表项选择对话框
 */
public class MiroroItemsDialog extends DialogFragment {
    /**
     * Dialog列表的文字
     */
    private CharSequence[] items;
    /**
     * Receives the index of the clicked item; it may be null, in which case a click only closes
     * the dialog.
     */
    private ItemClickListener listener;

    public void setItems(CharSequence[] items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View parentView = inflater.inflate(R.layout.csrec_miroro_items_dialog_layout, container, false);
        LinearLayout itemContainer = (LinearLayout) parentView.findViewById(R.id.csrec_ll_items);

        if(null == items)
            return null;
        
        int length = items.length;
        for (int i = 0; i < length; i++) {
            // Inflates the item layout once per item straight into the container; the last child
            // added is then removed, so the trailing view of the final inflation is not shown.
            inflater.inflate(R.layout.csrec_dialog_item_merge, itemContainer, true);
        }
        int count = itemContainer.getChildCount();
        if (count > 0) {
            itemContainer.removeViewAt(count - 1);
        }
        // j counts TextView children only, so the j-th TextView gets items[j] and id j. The loop
        // bound is the count taken before the removal, and the missing last index yields null,
        // which fails the instanceof check.
        int j = 0;
        for (int i = 0; i < count; i++) {
            View itemView = itemContainer.getChildAt(i);
            if (itemView instanceof TextView) {
                TextView itemTextView = (TextView) itemView;
                itemTextView.setId(j);
                itemTextView.setText(items[j]);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            // The view id set above serves as the item position.
                            listener.onItemClick(v, v.getId());
                        }
                        dismissAllowingStateLoss();
                    }
                });
                j++;
            }
        }
        return parentView;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
