/*
 * Wheel adapter for WheelData entries, filling a recycled WheelItem with the entry's id as its
 * image and its name as its text.
 */
package tv.miroro.widget.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.widget.wheelview.common.WheelData;
import tv.miroro.widget.wheelview.widget.WheelItem;

public class SimpleWheelAdapter extends BaseWheelAdapter<WheelData> {

    private Context context;

    public SimpleWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getItemView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new WheelItem(context);
        }
        WheelItem itemView = (WheelItem) convertView;
        // pos has already been turned into a data index by BaseWheelAdapter.getView, so items is
        // indexed directly; padding rows arrive as index 0.
        itemView.setImage(items.get(pos).getId());
        itemView.setText(items.get(pos).getName());
        return convertView;
    }
}
