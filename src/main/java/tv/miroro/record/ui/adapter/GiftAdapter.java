/*
 * Shows gifts held in a SparseArray, each row with a name, a point value and an icon, and tracks
 * one selected position that starts at 0. The selected row's icon gets a highlight background and
 * every other row a transparent one. A click stores that row's position as the new selection and
 * rebinds all rows, so the old highlight is cleared as well. setGifts resets the selection,
 * reports the old rows as removed and the new ones as inserted.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class GiftAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    SparseArray<GiftInfo> gifts;
    private int selectedPosition = 0;

    public void setGifts(SparseArray<GiftInfo> gs) {
        selectedPosition = 0;
        // The removal count is read before the field is replaced, because it must describe the old
        // array.
        int count = getItemCount();
        if (count > 0) {
            notifyItemRangeRemoved(0, count);
        }

        gifts = gs;
        count = getItemCount();
        if (count > 0) {
            notifyItemRangeInserted(0, count);
        }
    }

    public GiftInfo getSelectedGift() {
        int count = getItemCount();
        // Any out-of-range selection gives null; with no gifts, position 0 fails the upper-bound
        // check. This reads by index with valueAt.
        if (selectedPosition >= 0 && selectedPosition < count) {
            return gifts.valueAt(selectedPosition);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGiftViewHolder((GiftViewHolder) holder, position);
    }

    public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.csrec_public_room_gifts_item, parent, false);
        return new GiftViewHolder(view);
    }

    public void bindGiftViewHolder(GiftViewHolder holder, int position) {
        GiftInfo gift = getGift(position);
        holder.nameText.setText(gift.name);
        holder.goldText.setText(String.valueOf(gift.point));
        holder.iconView.loadImage(gift.iconUrl, 0);
        if (selectedPosition == position) {
            holder.iconView.setBackgroundResource(R.drawable.csrec_public_room_gift_select_bg);
        } else {
            // Color 0 is fully transparent, so a recycled holder loses a highlight left from a
            // previous bind.
            holder.iconView.setBackgroundColor(0);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    public GiftInfo getGift(int position) {
        // Looks the gift up by SparseArray key equal to the position, while getSelectedGift reads
        // by index; the two name the same gift when keys run 0 to size-1.
        return gifts == null ? null : gifts.get(position);
    }

    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public void onClick(View v) {
        selectedPosition = (int) v.getTag();
        // Every row is rebound because both the old and the new selected rows change their
        // background.
        notifyItemRangeChanged(0, getItemCount());
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView goldText;
        FrescoThumbnailView iconView;

        GiftViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.csrec_tv_name);
            goldText = (TextView) itemView.findViewById(R.id.csrec_tv_gold);
            iconView = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_icon);
        }

        public SimpleDraweeView getIconView() {
            return iconView;
        }
    }
}
