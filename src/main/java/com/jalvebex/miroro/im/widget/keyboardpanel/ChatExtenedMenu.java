package com.jalvebex.miroro.im.widget.keyboardpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天扩展面板: a four-column grid of items (icon and title), each reporting its id when clicked.
 */
public class ChatExtenedMenu extends GridView {

    private final List<MenuItem> items = new ArrayList<>();
    private final MenuAdapter adapter = new MenuAdapter();

    public ChatExtenedMenu(Context context) {
        this(context, null);
    }

    public ChatExtenedMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setAdapter(adapter);
    }

    public void addItem(int itemId, int iconRes, String title, MenuItemClickListener listener) {
        MenuItem item = new MenuItem();
        item.id = itemId;
        item.iconRes = iconRes;
        item.title = title;
        item.listener = listener;
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    private static class MenuItem {
        int id;
        int iconRes;
        String title;
        MenuItemClickListener listener;
    }

    private class MenuAdapter extends BaseAdapter {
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
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_extended_item, parent, false);
            }
            final MenuItem item = items.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_extended_item_image)).setImageResource(item.iconRes);
            ((TextView) convertView.findViewById(R.id.tv_extended_item_name)).setText(item.title);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onItemClick(item.id, v);
                    }
                }
            });
            return convertView;
        }
    }

    public interface MenuItemClickListener {
        void onItemClick(int itemId, View v);
    }
}
