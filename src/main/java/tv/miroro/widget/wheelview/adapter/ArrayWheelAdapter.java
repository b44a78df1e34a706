/*
 * Wheel adapter for items of any type, showing each one as text in a recycled WheelItem.
 */
package tv.miroro.widget.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.widget.wheelview.widget.WheelItem;

/**
* 数组适配器实现类
*
*/
public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {

    private Context context;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getItemView(int pos, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a WheelItem made here, so the cast below relies on the
        // list only ever receiving views from this adapter.
        if (convertView == null) {
            convertView = new WheelItem(context);
        }
        WheelItem itemView = (WheelItem) convertView;
        T item = getItem(pos);
        // CharSequence items are set directly so any styling they carry is kept; all other items
        // are shown through toString().
        if (item instanceof CharSequence) {
            itemView.setText((CharSequence) item);
        } else {
            itemView.setText(item.toString());
        }
        return convertView;
    }
}
