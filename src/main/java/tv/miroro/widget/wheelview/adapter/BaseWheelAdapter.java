/*
 * Maps wheel list positions to data items and delegates drawing of each item to getItemView.
 * Without looping, the list gets visibleCount/2 invisible padding rows at each end, so the first
 * and last items can reach the centre. With looping, the count is effectively endless and
 * positions wrap by modulo. Setters change state and refresh the list through
 * super.notifyDataSetChanged, because the public notify methods are final.
 */
package tv.miroro.widget.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tv.miroro.widget.wheelview.util.WheelUtils;

/**
 * 选择器适配器基类
 */
public abstract class BaseWheelAdapter<T> extends BaseAdapter {
    // 数据集合
    protected List<T> items = null;
    // 是否可以循环选择
    protected boolean loop = false;
    // 可见数量
    protected int visibleCount = 3;
    // 是否可选择
    protected boolean selectable = false;
    // 选择的位置
    private int selectedPos = -1;

    /**
     * Does not notify, so a change shows up in isEnabled only after the next refresh.
     */
    public final void setSelectedPosition(int pos) {
        selectedPos = pos;
    }

    @Override
    public final int getCount() {
        // For example, 5 items with visibleCount 3 give 5 + 3 - 1 = 7 rows: one padding row, five
        // items and one padding row.
        return WheelUtils.isEmpty(items) ? 0 :
                (loop ? Integer.MAX_VALUE : items.size() + visibleCount - 1);
    }

    @Override
    public final long getItemId(int position) {
        return WheelUtils.isEmpty(items) ? position : (position % items.size());
    }

    @Override
    public final T getItem(int position) {
        return WheelUtils.isEmpty(items) ? null : items.get(position % items.size());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !selectable;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the centred row is enabled; without looping, selected item 2 with visibleCount 3
        // sits at list position 2 + 1 = 3.
        return selectable && (loop ? ((position % items.size()) == selectedPos) :
                (position == selectedPos + visibleCount / 2));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int pos;
        // With 5 items and visibleCount 3, position 0 and position 6 (>= 1 + 5) become padding,
        // and positions 1 to 5 map to items 0 to 4.
        if (loop) {
            pos = position % items.size();
        } else if (position < visibleCount / 2) {
            pos = -1;
        } else if (position >= visibleCount / 2 + items.size()) {
            pos = -1;
        } else {
            pos = position - visibleCount / 2;
        }
        View view;
        if (pos == -1) {
            // A padding row still builds item 0's view, so it keeps the same size as real rows
            // before being hidden.
            view = getItemView(0, convertView, parent);
        } else {
            view = getItemView(pos, convertView, parent);
        }
        if (!loop) {
            if (pos == -1) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    protected abstract View getItemView(int pos, View convertView, ViewGroup parent);

    public final BaseWheelAdapter setSelectable(boolean isEnable) {
        if (isEnable != selectable) {
            this.selectable = isEnable;
            super.notifyDataSetChanged();
        }
        return this;
    }

    public final BaseWheelAdapter setLoop(boolean isLoop) {
        if (isLoop != loop) {
            this.loop = isLoop;
            super.notifyDataSetChanged();
        }
        return this;
    }

    public final BaseWheelAdapter setVisibleCount(int count) {
        this.visibleCount = count;
        super.notifyDataSetChanged();
        return this;
    }

    public final BaseWheelAdapter setItems(List<T> items) {
        this.items = items;
        super.notifyDataSetChanged();
        return this;
    }

    /**
     * Final so that subclasses cannot change refresh behaviour; the setters in this class call
     * super directly.
     */
    @Override
    @Deprecated
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    @Deprecated
    public final void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }
}
