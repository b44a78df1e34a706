package com.jalvebex.miroro.view.fragment.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SettingItem;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import java.util.List;

/**
 * Rows of the settings page: view type 0 shows the title, a detail text and an arrow; view type 2
 * shows the title and a switch (switchState 0 on, 1 off), which a tap flips and keeps. A tap on a
 * row goes to the listener.
 */
class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.Holder> {
    private final Context context;
    private final List<SettingItem> items;
    private final OnItemClickListener<SettingItem> listener;

    SettingAdapter(Context context, List<SettingItem> items, OnItemClickListener<SettingItem> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 2 ? R.layout.item_setting_switch : R.layout.item_setting_entry;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Keeps a switch row's choice: the setting its title names. */
    private void store(String title, boolean on) {
        PrefsManager prefs = PrefsManager.getInstance();
        if (title.equals(context.getString(R.string.str_setting_wlan))) {
            prefs.onlyWifi = on;
            prefs.saveSettings();
        } else if (title.equals(context.getString(R.string.str_setting_hardware))) {
            prefs.setOpenHardware(context, on);
        } else if (title.equals(context.getString(R.string.str_setting_miniplayer))) {
            prefs.setMiniPlayerEnabled(on);
        } else if (title.equals(context.getString(R.string.str_setting_autoplay))) {
            prefs.autoPlaySwitch = on;
            prefs.saveSettings();
        }
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView detailView;
        private final CompoundButton switchView;
        private SettingItem item;

        Holder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_setting_title);
            detailView = (TextView) itemView.findViewById(R.id.tv_setting_detail);
            switchView = (CompoundButton) itemView.findViewById(R.id.switch_setting);
            itemView.setOnClickListener(this);
        }

        void bind(SettingItem item) {
            this.item = item;
            titleView.setText(item.title.text);
            if (switchView != null) {
                switchView.setChecked(item.switchState == 0);
            } else {
                detailView.setText(item.detail.text);
                detailView.setCompoundDrawablesWithIntrinsicBounds(null, null, item.detail.icon, null);
            }
        }

        @Override
        public void onClick(View v) {
            if (switchView != null && item != null) {
                item.switchState = item.switchState == 0 ? 1 : 0;
                switchView.setChecked(item.switchState == 0);
                store(item.title.text, item.switchState == 0);
            }
            if (listener != null && item != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
