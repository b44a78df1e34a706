/*
 * Shows a user's gifts as rows of icon and name, taken from the adapter's own copy of the list
 * given to setGifts.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class RoomUserGiftAdapter extends RecyclerView.Adapter {

    /**
     * Created at construction and never reassigned, so it is never null; callers' lists are copied
     * into it.
     */
    private ArrayList<GiftInfo> gifts = new ArrayList<>();

    public RoomUserGiftAdapter(){
    }

    public void setGifts(ArrayList<GiftInfo> gifts){
        // The clear happens before the null check, and notifyDataSetChanged is called only when a
        // list is given.
        this.gifts.clear();
        if (gifts != null) {
            this.gifts.addAll(gifts);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGiftViewHolder((UserGiftViewHolder) holder, position);
    }

    public UserGiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.csrec_room_user_info_gift_item, parent, false);
        return new UserGiftViewHolder(view);
    }

    public void bindGiftViewHolder(UserGiftViewHolder holder, int position) {
        GiftInfo gift = getGift(position);
        if (gift != null) {
            String icon = gift.iconUrl;
            // An empty icon URL skips loadImage for that row.
            if (!TextUtils.isEmpty(icon)) {
                holder.icon.loadImage(icon, 0);
            }
            String name = gift.name;
            holder.nameText.setText(name);
        }
    }

    private GiftInfo getGift(int pos) {
        // Positions come from getItemCount, so get stays within the list's bounds.
        return gifts == null ? null : gifts.get(pos);
    }

    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }

    class UserGiftViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView icon;
        TextView nameText;

        public UserGiftViewHolder(View itemView) {
            super(itemView);

            icon = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_icon);
            nameText = (TextView) itemView.findViewById(R.id.csrec_tv_name);
        }
    }
}
