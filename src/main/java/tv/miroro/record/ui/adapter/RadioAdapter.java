/*
 * Lists RoomRadioVo options as a single-choice picker. Each row shows a title, an icon only when
 * selectable is on, and a selected mark when the item is enabled and showSelected is on. A click
 * marks the tapped item as the only enabled one, informs the listener with the adapter's itemType,
 * then rebinds all rows. The item list is held by reference and its enabled flags are changed in
 * place.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.RoomRadioVo;

public class RadioAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Passed back unchanged in onRadioSelected so one listener can tell several adapters apart.
     */
    private int itemType;
    private List<RoomRadioVo> items;
    private boolean selectable = false;
    private boolean showSelected = false;
    private RadioSelectListener listener = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRadioViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRadioViewHolder((RadioViewHolder) holder, position);
    }

    public RadioAdapter(int itemType, List<RoomRadioVo> items){
        this.itemType = itemType;
        this.items = items;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        // Neither flag setter sends a notify call; the change shows on the next bind.
        this.selectable = selectable;
    }

    public boolean isShowSelected() {
        return showSelected;
    }

    public void setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
    }

    public RadioViewHolder createRadioViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.csrec_public_room_radio_item, parent, false);
        return new RadioViewHolder(view);
    }

    public void bindRadioViewHolder(RadioViewHolder holder, int position) {
        RoomRadioVo item = items.get(position);
        holder.title.setText(item.getTitle());
        // Visibility is set in both branches because holders are recycled.
        if (isSelectable()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIconRes());
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // The item's enabled flag serves as its selected state.
        if (item.isEnabled() && isShowSelected()) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        // The tag holds the item itself, not its position.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click changes nothing, not even the selection.
        if (listener != null){
            RoomRadioVo item = (RoomRadioVo) v.getTag();
            if (items != null) {
                // Every item is cleared first, so after the next line only the tapped item is
                // enabled.
                for (RoomRadioVo i : items) {
                    i.setEnabled(false);
                }
            }
            item.setEnabled(true);
            listener.onRadioSelected(itemType, v, item);
            // The listener runs before the rows are rebound to show the new mark.
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    class RadioViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        ImageView selectedMark;

        RadioViewHolder(View view){
            super(view);
            icon = (ImageView) view.findViewById(R.id.csrec_public_room_iv_icon);
            title = (TextView) view.findViewById(R.id.csrec_public_room_tv);
            selectedMark = (ImageView) view.findViewById(R.id.csrec_public_room_selected);
            // Hidden at creation; bindRadioViewHolder decides per row whether to show it.
            icon.setVisibility(View.GONE);
        }
    }

    public void setOnRadioSelectListener(RadioSelectListener listener){
        this.listener = listener;
    }

    public interface RadioSelectListener {
        public void onRadioSelected(int itemType, View itemView, RoomRadioVo item);
    }

}
