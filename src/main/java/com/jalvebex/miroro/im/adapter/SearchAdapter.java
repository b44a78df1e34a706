/*
 * Supplies a RecyclerView with search results of three kinds (section headers, groups and
 * contacts), all ImNavItem entries told apart by their type string. getItemViewType maps that
 * string to 1000, 1002 or 1001, and onCreateViewHolder inflates the matching layout into a holder.
 * onBindViewHolder casts the holder back by the same type and fills it. Each holder keeps the item
 * it last bound and forwards taps to the shared OnItemClickListener together with the tapped view.
 * Those taps come from the whole row and from its button or more link.
 */
package com.jalvebex.miroro.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.model.ImNavItem;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ImNavItem> items;
    /**
     * May be null; each holder checks before calling it.
     */
    private SearchAdapter.OnItemClickListener listener;

    public SearchAdapter(Context context, List<ImNavItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView creates holders per view type, so the casts in onBindViewHolder hold as
        // long as both switches use the same numbers.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 1000:
                View headerView = LayoutInflater.from(context).inflate(R.layout.im_item_search_digest_group,
                        parent, false);
                viewHolder = new DigestViewHolder(headerView, listener);
                break;
            case 1002:
                View groupView = LayoutInflater.from(context).inflate(R.layout.im_item_search_group,
                        parent, false);
                viewHolder = new GroupSearchViewHolder(groupView, listener);
                break;
            case 1001:
                View contactView = LayoutInflater.from(context).inflate(R.layout.im_item_search_contact,
                        parent, false);
                viewHolder = new ContactSearchViewHolder(contactView, listener);
                break;
            default:
                // Unknown types get an empty view; the empty braces subclass ViewHolder because
                // that class is abstract.
                viewHolder = new RecyclerView.ViewHolder(new View(context)) {
                };
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds nothing when the list is empty or the position is past its end.
        if (StringUtils.isEmpty(items) || position >= items.size()) {
            return;
        }
        // The type is recomputed from the item, so the cast below matches the holder RecyclerView
        // created for this position.
        int viewType = getItemViewType(position);
        ImNavItem item = items.get(position);
        switch (viewType) {
            case 1000:
                ((DigestViewHolder) holder).bind(item);
                break;
            case 1002:
                ((GroupSearchViewHolder) holder).bind(item);
                break;
            case 1001:
                ((ContactSearchViewHolder) holder).bind(item);
                break;
            default:
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they move when items shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // With no items every position gets -1, the placeholder type.
        if (StringUtils.isEmpty(items)) {
            type = -1;
        } else {
            ImNavItem item = items.get(position);
            // 1000: header, 1002: group ("9"), 1001: contact ("5")
            if (item.type.equals("header")) {
                type = 1000;
            } else if (item.type.equals("9")) {
                type = 1002;
            } else if (item.type.equals("5")) {
                type = 1001;
            } else {
                type = -1;
            }
        }
        return type;
    }

    /**
     * Receives the tapped view as well as the entry, so a caller can tell a button tap from a row
     * tap by looking at the view.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ImNavItem entry);
    }

    /**
     * Group result row; bind stores the entry that onClick reports.
     */
    private static class GroupSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrescoThumbnailView avatar;
        public TextView nameText;
        public TextView memberText;
        public TextView actionButton;
        private OnItemClickListener listener;
        private ImNavItem item;

        public GroupSearchViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_group_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            memberText = (TextView) itemView.findViewById(R.id.tv_group_member_size);
            actionButton = (TextView) itemView.findViewById(R.id.iv_group_right_button);
            actionButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // item is null until the first bind.
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }

        public void bind(ImNavItem entry) {
            item = entry;
            // The context comes from a view, because this static holder cannot reach the adapter's
            // fields.
            Context context = avatar.getContext();
            avatar.loadImage(entry.cover, R.drawable.im_default_group_icon,
                    FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);
            nameText.setText(entry.name);
            // The member line is the resource string formatted with entry.count.
            memberText.setText(context.getString(R.string.search_group_current_size, entry.count));

            String action = "";
            int drawableId = 0;
            // sortOrder is read as a membership code. 1, 2 or 3 show the joined label and icon and
            // make the button non-clickable. -1 shows the apply label and icon and makes it
            // clickable.
            switch (entry.sortOrder) {
                case 1:
                case 2:
                case 3:
                    drawableId = R.drawable.im_add_already_subscried;
                    action = context.getString(R.string.group_status_01);
                    actionButton.setClickable(false);
                    break;
                case -1:
                    drawableId = R.drawable.im_apply_group;
                    action = context.getString(R.string.group_status_03);
                    actionButton.setClickable(true);
                    break;
            }
            // Any other sortOrder leaves drawableId at 0, so no icon and empty text are set, and
            // clickability stays as the recycled row last had it.
            Drawable drawable = drawableId == 0 ? null : ContextCompat.getDrawable(context, drawableId);
            // The icon goes in the top slot, above the text, at its intrinsic size.
            actionButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            actionButton.setCompoundDrawablePadding(context.getResources().
                    getDimensionPixelSize(R.dimen.small_drawable_padding));
            actionButton.setText(action);
        }
    }

    /**
     * Contact result row, forwarding clicks the same way as the group row.
     */
    private static class ContactSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrescoThumbnailView avatar;
        public TextView nameText;
        public TextView roomText;
        public TextView actionButton;
        private OnItemClickListener listener;
        private ImNavItem item;

        public ContactSearchViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_contact_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            roomText = (TextView) itemView.findViewById(R.id.tv_room);
            actionButton = (TextView) itemView.findViewById(R.id.iv_contact_right_button);
            actionButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }

        public void bind(ImNavItem entry) {
            item = entry;
            Context context = nameText.getContext();
            avatar.loadImage(entry.cover, R.drawable.default_user_icon,
                    FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);

            int genderIcon = R.drawable.user_man_big;
            // Null-checked, so a null or non-"female" gender keeps the male icon.
            if (entry.gender != null && entry.gender.equals("female")) {
                genderIcon = R.drawable.user_female_big;
            }
            Spanny builder = new Spanny();
            builder.append(entry.name).append(" ")
                    .appendDrawable(context, genderIcon, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
            // Professional entries get an extra level badge after the gender icon.
            if (entry.isProfessional) {
                builder.append(" ").appendDrawable(context, R.drawable.my_level, R.dimen.im_gender_icon_size,
                        R.dimen.im_gender_icon_size);
            }
            nameText.setText(builder);

            Spanny roomBuilder = new Spanny();
            // Example: roomId "88" and id "123" give the room icon, a space, 88, four spaces, then
            // the profile_id string formatted with 123. An empty roomId leaves only that id
            // string.
            if (!StringUtils.isEmpty(entry.roomId)) {
                Drawable leftDrawable = context.getResources().getDrawable(R.drawable.my_room_number);
                // An ImageSpan draws within the drawable's bounds, which are empty until set, so
                // the intrinsic size is applied first.
                leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                roomBuilder.appendImageSpan("", new VerticalImageSpan(leftDrawable)).append(" ").append(entry.roomId);
                roomBuilder.append("    ");
            }
            String id = context.getString(R.string.profile_id, entry.id);
            roomBuilder.append(id);
            roomText.setText(roomBuilder);

            String action;
            int drawableId;
            // The subscribed flag picks both label and icon; unlike the group row, an icon is
            // always set.
            if (entry.subscribed) {
                action = context.getString(R.string.str_already_subscribe_btn);
                drawableId = R.drawable.im_add_already_subscried;
            } else {
                action = context.getString(R.string.str_subscribe_btn);
                drawableId = R.drawable.im_add_subscribe;
            }
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            actionButton.setCompoundDrawablePadding(context.getResources().
                    getDimensionPixelSize(R.dimen.small_drawable_padding));
            actionButton.setText(action);
        }
    }

    /**
     * Section header row showing an icon, a title, a total and a more link.
     */
    private static class DigestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrescoThumbnailView iconView;
        public TextView titleText;
        public TextView numberText;
        public TextView moreText;

        private OnItemClickListener listener;
        private ImNavItem item;

        public DigestViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            iconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            moreText.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }

        public void bind(ImNavItem entry) {
            item = entry;
            // Loads the cover, with the members icon as the fallback.
            iconView.loadImage(entry.cover, R.drawable.im_group_detail_members);
            titleText.setText(entry.name);
            numberText.setText(String.valueOf(entry.totalCount));
            // The more link shows only when the entry has a non-empty key.
            if (StringUtils.isEmpty(entry.key)) {
                moreText.setVisibility(View.GONE);
            } else {
                moreText.setVisibility(View.VISIBLE);
            }
            // A total of zero or below hides the count; both visibilities are set on each bind
            // because holders are reused.
            if (entry.totalCount <= 0L) {
                numberText.setVisibility(View.GONE);
            } else {
                numberText.setVisibility(View.VISIBLE);
            }
        }
    }
}
