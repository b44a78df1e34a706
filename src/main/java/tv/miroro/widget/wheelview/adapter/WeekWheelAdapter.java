/*
 * Wheel adapter for WeekWheelData entries, filling a recycled WeekWheelItem with the entry's name
 * and its weekday text.
 */
package tv.miroro.widget.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.widget.wheelview.common.WeekWheelData;
import tv.miroro.widget.wheelview.widget.WeekWheelItem;

public class WeekWheelAdapter extends BaseWheelAdapter<WeekWheelData> {

    private Context context;

    public WeekWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new WeekWheelItem(context);
        }
        WeekWheelItem itemView = (WeekWheelItem) convertView;
        // pos is a data index from BaseWheelAdapter.getView, where padding rows pass 0, so items
        // must be non-empty whenever views are requested.
        itemView.setText(items.get(pos).getName());
        itemView.setWeekText(items.get(pos).getWeekday());
        return convertView;
    }
}
