/*
 * Lists gifts from a SparseArray and tracks one selected entry, which is shown with a highlight
 * behind its icon. setGifts swaps the data and resets the selection to the first item. Tapping a
 * row moves the selection and redraws every row, and getSelectedGift lets the caller read the
 * chosen entry.
 */
package tv.miroro.record.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.network.imageloader.ImageLoader;

public class RoomGiftAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public static class GiftViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView goldView;
        SimpleDraweeView iconView;

        GiftViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.csrec_tv_name);
            goldView = (TextView) itemView.findViewById(R.id.csrec_tv_gold);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.csrec_iv_icon);
        }

        public SimpleDraweeView getIconView() {
            return iconView;
        }

    }

    /**
     * Null means no items, and getItemCount then returns 0.
     */
    SparseArray<GiftInfo> gifts;
    private int selectedPosition = 0;

    /**
     * Removal is signalled with the old count before the field is replaced, and insertion with the
     * new count after, so the RecyclerView sees counts that match the data at each step.
     */
    public void setGifts(SparseArray<GiftInfo> gifts) {
        selectedPosition = 0;
        int itemCount = getItemCount();
        if (itemCount > 0) {
            notifyItemRangeRemoved(0, itemCount);
        }

        this.gifts = gifts;

        itemCount = getItemCount();
        if (itemCount > 0) {
            notifyItemRangeInserted(0, itemCount);
        }
    }

    public GiftInfo getSelectedGift() {
        int count = getItemCount();
        // Uses valueAt, so the selection is an index into array order; returns null when that
        // index is out of range, for example when no gifts are set.
        return selectedPosition >= 0 && selectedPosition < count ? gifts.valueAt(selectedPosition) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_public_room_gifts_item, parent, false);
        return new GiftViewHolder(view);
    }

    /**
     * The highlight is set or cleared on every bind because recycled holders keep the previous
     * row's background.
     */
    public void bindGift(GiftViewHolder holder, int position) {
        GiftInfo gift = getGift(position);

        holder.nameView.setText(gift.name);
        holder.goldView.setText(String.valueOf(gift.point));

        ImageLoader.getInstance().displayImage(gift.iconUrl, holder.iconView);

        if (selectedPosition == position) {
            holder.iconView.setBackgroundResource(R.drawable.csrec_public_room_gift_select_bg);
        } else {
            holder.iconView.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Looks up by key through SparseArray.get and returns null when no entry has that key or when
     * gifts is null.
     */
    public GiftInfo getGift(int position) {
        return gifts == null ? null : gifts.get(position);
    }

    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGift((GiftViewHolder) holder, position);
    }

    /**
     * The tag holds the position set in bindGift; every row is redrawn so the old highlight is
     * cleared as well.
     */
    @Override
    public void onClick(View v) {
        selectedPosition = (int) v.getTag();
        notifyItemRangeChanged(0, getItemCount());
    }
}
