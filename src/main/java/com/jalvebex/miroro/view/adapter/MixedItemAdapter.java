/*
 * Shows a RecyclerView list that mixes two kinds of objects: UserProfile entries become room cards
 * with view type 1, and CategoryItem entries become group rows with view type 2. getItemViewType
 * picks the type by the object's class, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder casts both the holder and the object by that same type, so the three must stay
 * in step. Both holders report clicks to one listener typed on Object, passing the bound profile
 * or group, so the listener tells them apart by class.
 */
package com.jalvebex.miroro.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.UserProfile;

import java.util.List;

import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MixedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Object> items;
    private OnItemClickListener<Object> listener;

    public MixedItemAdapter(Context context, List<Object> items, OnItemClickListener<Object> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);
        if (obj instanceof CategoryItem) {
            return 2;
        } else if (obj instanceof UserProfile) {
            return 1;
        }
        // Any other class gets the base adapter's default view type of 0.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder vh = null;
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_listitem_double_room, parent, false);
                vh = new RoomViewHolder(view, listener);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_follow_list_group, parent, false);
                vh = new GroupViewHolder(view, listener);
            default:
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = items.get(position);
        // The type is worked out again here, so a position's object must keep its class between
        // create and bind, or the casts fail.
        switch (getItemViewType(position)) {
            case 1:
                ((RoomViewHolder) holder).bindRoom((UserProfile) obj);
                break;
            case 2:
                ((GroupViewHolder) holder).bindGroup((CategoryItem) obj);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    static class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener<Object> listener;
        private FrescoThumbnailView coverView;
        private FrescoThumbnailView iconView;
        private TextView loadingView;
        private TextView nameView;
        private TextView countView;
        private TextView titleView;
        private FrescoThumbnailView avatarView;
        private ImageView genderView;

        private UserProfile room;

        RoomViewHolder(View itemView, OnItemClickListener<Object> listener) {
            super(itemView);
            this.listener = listener;
            coverView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
            // The context comes from the inflated view, since this holder gets no Context
            // argument. It is used here to read the corner radius dimension in pixels.
            Context context = itemView.getContext();
            // only the top corners of the cover are rounded
            coverView.setCornerRadii(context.getResources().getDimensionPixelSize(R.dimen.radiur_total),
                    context.getResources().getDimensionPixelSize(R.dimen.radiur_total), 0.0F, 0.0F);
            iconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
            loadingView = (TextView) itemView.findViewById(R.id.tv_loading);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
            genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null && room != null) {
                listener.onItemClick(v, room);
            }
        }

        /**
         * Each optional text is shown or hidden on every bind, with VISIBLE set explicitly in the
         * else branches, because holders are reused and may still carry a hidden state from the
         * previous profile.
         */
        public void bindRoom(UserProfile room) {
            this.room = room;
            coverView.loadImage(room.coverUrl, R.drawable.default_live_small,
                    FrescoConfig.CoverSize.width, FrescoConfig.CoverSize.height);
            // The small icon is hidden on every room card, whatever the profile holds.
            iconView.setVisibility(View.GONE);
            // Empty loading text uses INVISIBLE, which keeps its space. Empty count, nickname or
            // title use GONE, which removes their space from the layout.
            if (StringUtils.isEmpty(room.loadingText)) {
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setText(room.loadingText);
            }

            if (StringUtils.isEmpty(room.onlineCount)) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
                countView.setText(NumberFormatUtil.format(room.onlineCount));
            }

            // The defaults are the male gender icon and the male placeholder. Only the exact
            // string "female" switches both, so null, "Female" or any other value shows the male
            // pair.
            int gender = R.drawable.user_man_big;
            int iconRes = R.drawable.default_user_icon;
            if ("female".equals(room.gender)) {
                gender = R.drawable.user_female_big;
                iconRes = R.drawable.default_user_icon_f;
            }
            // The placeholder chosen above is passed with the avatar URL, so it matches the gender
            // icon set on the next line.
            avatarView.loadImage(room.avatarUrl, iconRes, FrescoConfig.ImageScale.avatar,
                    FrescoConfig.ImageScale.avatar);
            genderView.setImageResource(gender);

            if (StringUtils.isEmpty(room.nickname)) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(room.nickname);
            }

            if (StringUtils.isEmpty(room.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(room.title);
            }
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener<Object> listener;
        private FrescoThumbnailView iconView;
        private TextView nameView;
        private TextView contentView;
        private TextView applyView;

        private CategoryItem group;

        public GroupViewHolder(View itemView, OnItemClickListener<Object> listener) {
            super(itemView);
            this.listener = listener;
            iconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            applyView = (TextView) itemView.findViewById(R.id.iv_apply);
            itemView.setOnClickListener(this);
            // Both the whole row and the apply button route to the same onClick, which passes the
            // clicked view. The listener can tell an apply tap from a row tap by that view and
            // still gets the same group.
            applyView.setOnClickListener(this);
        }

        public void bindGroup(CategoryItem group) {
            this.group = group;
            Context context = itemView.getContext();
            // This call passes no size arguments, unlike the other image loads in this adapter,
            // and uses the default group icon as its placeholder.
            iconView.loadImage(group.iconUrl, R.drawable.im_default_group_icon);
            nameView.setText(group.name);
            if (StringUtils.isEmpty(group.introduction)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(group.introduction);
            }
            // The apply label and its top drawable come from fixed resources on every bind, so
            // every group row shows the same button.
            String applyTxt = context.getString(R.string.im_group_detail_apply);
            applyView.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(context, R.drawable.im_apply_group), null, null);
            applyView.setText(applyTxt);
        }

        @Override
        public void onClick(View v) {
            // Clicks with no listener, or before any group is bound, are ignored.
            if (listener != null && group != null) {
                listener.onItemClick(v, group);
            }
        }
    }
}
