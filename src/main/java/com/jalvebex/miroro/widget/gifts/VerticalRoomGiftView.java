package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GeneralGift;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The room mode page of the gift panel: the gifts in a vertically scrolling grid, one picked at a
 * time, reported through OnItemListener.
 */
public class VerticalRoomGiftView<T extends GeneralGift> extends BaseGiftView {
    public boolean hasData;
    private final List<T> items = new ArrayList<>();
    private final GridView grid;
    private OnItemListener listener;
    private int selectedIndex = -1;

    public interface OnItemListener {
        void onEmpty();

        void onNotEmpty();

        void onItemSelected(View view, Object gift, int pos);
    }

    public VerticalRoomGiftView(Context context) {
        super(context);
        grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position, view);
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnItemListener(OnItemListener l) {
        listener = l;
    }

    /** Shows the list and reports whether it is empty; a tap picks a gift. */
    public void setData(List<T> list) {
        hasData = true;
        selectedIndex = -1;
        updateData(list);
    }

    /** Replaces the list; the picked position stays while the new list still has it. */
    public void updateData(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (selectedIndex >= items.size()) {
            selectedIndex = -1;
        }
        adapter.notifyDataSetChanged();
        if (listener != null) {
            if (items.isEmpty()) {
                listener.onEmpty();
            } else {
                listener.onNotEmpty();
            }
        }
    }

    private void select(int position, View view) {
        selectedIndex = position;
        selectedData = items.get(position);
        selectedView = view.findViewById(R.id.icon);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(selectedView, selectedData, position);
        }
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.gift_item, parent, false);
            T gift = items.get(position);
            ((FrescoThumbnailView) v.findViewById(R.id.icon)).loadImage(gift.mIcon, R.drawable.default_gift);
            ((TextView) v.findViewById(R.id.count)).setText(gift.mName);
            ((TextView) v.findViewById(R.id.choushoubi_text)).setText(String.valueOf(gift.mCount > 0 ? gift.mCount : gift.mPoint));
            v.setSelected(position == selectedIndex);
            return v;
        }
    };
}
