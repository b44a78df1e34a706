/*
 * Shows RoomRadioVo options with a title, an optional icon and a check mark, acting as a
 * single-choice group whose selection lives in each item's own selected flag. A tap clears every
 * flag, sets the tapped item, reports it to the listener with the index given at construction,
 * then redraws all rows. The iconsVisible and selectable switches are read during binding to
 * decide what each row shows.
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

public class RoomRadioAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    class DFViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        ImageView selectedView;

        DFViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.csrec_public_room_iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.csrec_public_room_tv);
            selectedView = (ImageView) itemView.findViewById(R.id.csrec_public_room_selected);
            // The icon starts hidden, and bindRadio sets its visibility again on each bind.
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Returned unchanged as the first argument of every onItemClick call.
     */
    private int index;
    private List<RoomRadioVo> items;
    /**
     * Neither switch triggers a redraw when set, so a new value shows only on the next bind.
     */
    private boolean iconsVisible = false;
    /**
     * When false, check marks stay hidden even for flagged items, though taps still change the
     * flags.
     */
    private boolean selectable = false;
    private OnRecyclerViewItemClickListener itemClickListener = null;

    /**
     * The list is kept by reference, and its items are changed in place on each tap.
     */
    public RoomRadioAdapter(int index, List<RoomRadioVo> items) {
        this.index = index;
        this.items = items;
    }

    public boolean isIconsVisible() {
        return iconsVisible;
    }

    public void setIconsVisible(boolean iconsVisible) {
        this.iconsVisible = iconsVisible;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public DFViewHolder createRadioViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_public_room_radio_item, parent, false);
        return new DFViewHolder(view);
    }

    public void bindRadio(DFViewHolder holder, int position) {
        RoomRadioVo item = items.get(position);
        holder.titleView.setText(item.getTitle());

        if (isIconsVisible()) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(item.getIconRes());
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        // The check mark shows only when both the item flag and selectable are true.
        if (item.isSelected() && isSelectable()) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }

        // The item itself is the tag, so onClick gets it without a position lookup.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRadioViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRadio((DFViewHolder) holder, position);
    }

    /**
     * Does nothing, not even changing the selection, when no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (null != itemClickListener) {
            RoomRadioVo item = (RoomRadioVo) v.getTag();
            // Clearing all flags first leaves only one item selected; for example, tapping B after
            // A leaves only B flagged.
            if (items != null) {
                for (RoomRadioVo radio : items) {
                    radio.setSelected(false);
                }
            }

            item.setSelected(true);
            // The listener runs after the flags are updated but before the rows are redrawn.
            itemClickListener.onItemClick(index, v, item);

            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public void setItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnRecyclerViewItemClickListener {

        void onItemClick(int index, View view, RoomRadioVo item);
    }
}
