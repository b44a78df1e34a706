/*
 * Renders a mixed list of search results in a RecyclerView, where each KasImSearchItem's type
 * string picks one of three row kinds: a section header, a contact row or a group row.
 * getItemViewType turns the type into a view-type code, onCreateViewHolder inflates the matching
 * layout and holder for that code, and onBindViewHolder works out the code again to cast the
 * holder and call its bind. Each holder sends clicks on its whole row and on its one extra button
 * to the single OnItemClick listener given to the adapter, together with the item it was last
 * bound to. The adapter keeps the caller's list object as passed.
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
import com.jalvebex.miroro.im.bean.KasImSearchItem;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;

import java.util.List;

public class KasSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Used only to inflate row layouts in onCreateViewHolder; the holders take their context from
     * their own views.
     */
    private Context  context;
    /**
     * May be null, and getItemCount then reports zero rows.
     */
    private List<KasImSearchItem> items;
    /**
     * Shared by every holder created here; when it is null, the holders ignore all clicks.
     */
    private OnItemClick itemClickListener;

    public KasSearchAdapter(Context context, List<KasImSearchItem> items, OnItemClick itemClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Header row for a section of results, showing an icon, a title, a count and an optional
     * "more" link.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrescoThumbnailView iconView;
        public TextView titleView;
        public TextView numberView;
        public TextView moreView;
        private OnItemClick listener;
        /**
         * The item from the last bind call; it is null until bind runs and is what onClick passes
         * to the listener.
         */
        private KasImSearchItem  item;

        public HeaderHolder(final View v, OnItemClick listener) {
            super(v);
            this.listener = listener;
            iconView = (FrescoThumbnailView) v.findViewById(R.id.iv_icon);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            numberView = (TextView) v.findViewById(R.id.tv_number);
            moreView = (TextView) v.findViewById(R.id.tv_more);
            // The more link and the whole row both go to the same onClick, so the listener gets
            // the clicked view to tell the two apart.
            moreView.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }

        public void bind(KasImSearchItem item) {
            this.item = item;
            // Asks for item.imageUrl, with a thumbnail URL derived from it by KasUtil and the
            // group-members drawable as the fallback resource.
            iconView.setImageUrlWithFallback(item.imageUrl, KasUtil.getThumbnailUrl(item.imageUrl), R.drawable.im_group_detail_members);
            titleView.setText(item.name);
            // The count is shown as a plain number, e.g. count 12 shows "12".
            numberView.setText(String.valueOf(item.count));

            // more button
            if (KasUtil.isEmpty(item.moreUrl)) {
                moreView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.VISIBLE);
            }
            // A count of zero or below hides the number, e.g. 0 gives GONE and 3 gives VISIBLE.
            if (item.count <= 0) {
                numberView.setVisibility(View.GONE);
            } else {
                numberView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Row for a user result: avatar, name with gender and level icons, room number and ID line,
     * and a subscribe button.
     */
    private static class ContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private KasImSearchItem  item;
        public FrescoThumbnailView imageView;
        public TextView nameView;
        public TextView roomView;
        public TextView actionButton;
        private OnItemClick listener;

        public ContactHolder(final View v, OnItemClick listener) {
            super(v);
            this.listener = listener;
            imageView = (FrescoThumbnailView) v.findViewById(R.id.iv_contact_image);
            nameView = (TextView) v.findViewById(R.id.tv_nickname);
            roomView = (TextView) v.findViewById(R.id.tv_room);
            // The button is a TextView that shows its icon as a top compound drawable above the
            // label.
            actionButton = (TextView) v.findViewById(R.id.iv_contact_right_button);
            actionButton.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }

        public void bind(KasImSearchItem item) {
            this.item = item;
            // The holder has no adapter context, so it takes one from its own view for resources
            // and strings.
            Context context = nameView.getContext();
            imageView.setImageUrlWithFallback(item.imageUrl, KasUtil.getThumbnailUrl(item.imageUrl), R.drawable.default_user_icon);
            // Only the exact string "female" picks the female icon; null, "male" or any other
            // value gets the male icon.
            int genderResId = (item.gender != null && item.gender.equals("female")) ? R.drawable.user_female_big : R.drawable.user_man_big;
            // The name line is built as name, a space and the gender icon, then a space and the
            // level icon when hasLevel is set; both icons are sized from im_gender_icon_size for
            // width and height.
            Spanny spanny = new Spanny();
            spanny.append(item.name).append(" ")
                    .appendDrawable(context, genderResId, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
            if (item.hasLevel) {
                spanny.append(" ")
                        .appendDrawable(context, R.drawable.my_level, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
            }
            nameView.setText(spanny);

            // 房间号和ID展示
            Spanny spanny2 = new Spanny();
            // The room segment is added only when roomNumber is non-empty. Its drawable gets
            // bounds at its intrinsic size because an image span measures its drawable by those
            // bounds. For room "123" and id "42" the line reads: icon, space, "123", four spaces,
            // then profile_id formatted with "42".
            if (!KasUtil.isEmpty(item.roomNumber)) {
                Drawable d = context.getResources().getDrawable(R.drawable.my_room_number);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                spanny2.appendImageSpan("", new VerticalImageSpan(d)).append(" ")
                        .append(item.roomNumber).append("    ");
            }
            // The ID part is always added, whether or not a room number is present.
            spanny2.append(context.getString(R.string.profile_id, item.id));
            roomView.setText(spanny2);

            String text = "";
            int icon;
            // The subscribed flag chooses both the label and the top icon, so the two always
            // match.
            if (item.subscribed) {
                text = context.getString(R.string.str_already_subscribe_btn);
                icon = R.drawable.im_add_already_subscried;
            } else {
                text = context.getString(R.string.str_subscribe_btn);
                icon = R.drawable.im_add_subscribe;
            }
            Drawable top = ContextCompat.getDrawable(context, icon);
            // Intrinsic bounds place the icon above the text; the left, right and bottom drawables
            // are cleared by passing null.
            actionButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            actionButton.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.small_drawable_padding));
            actionButton.setText(text);
        }
    }

    /**
     * Row for a group result: icon, name, member count and a join-state button.
     */
    private static class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private KasImSearchItem  item;
        public FrescoThumbnailView imageView;
        public TextView nicknameView;
        public TextView memberSizeView;
        public TextView rightButton;
        private OnItemClick listener;

        public GroupHolder(final View v, OnItemClick listener) {
            super(v);
            this.listener = listener;
            imageView = (FrescoThumbnailView) v.findViewById(R.id.iv_group_image);
            nicknameView = (TextView) v.findViewById(R.id.tv_nickname);
            memberSizeView = (TextView) v.findViewById(R.id.tv_group_member_size);
            rightButton = (TextView) v.findViewById(R.id.iv_group_right_button);
            rightButton.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }

        public void bind(KasImSearchItem item) {
            this.item = item;
            Context context = imageView.getContext();
            imageView.setImageUrlWithFallback(item.imageUrl, KasUtil.getThumbnailUrl(item.imageUrl), R.drawable.im_default_group_icon);
            nicknameView.setText(item.name);
            // The member count is placed into the search_group_current_size format string.
            memberSizeView.setText(context.getString(R.string.search_group_current_size, item.memberCount));
            //right button
            String text = "";
            int icon = 0;
            // Statuses 1, 2 and 3 share the group_status_01 icon and label with a button that
            // cannot be clicked; -1 shows the apply icon and group_status_03 with a clickable
            // button; any other status leaves icon 0 and empty text, giving a blank button that
            // cannot be clicked.
            switch (item.status) {
                case 1:
                case 2:
                case 3:
                    icon = R.drawable.im_add_already_subscried;
                    text = context.getString(R.string.group_status_01);
                    // A view that is not clickable does not take taps, so for these statuses only
                    // the row's own listener can fire.
                    rightButton.setClickable(false);
                    break;
                case -1:
                    icon = R.drawable.im_apply_group;
                    text = context.getString(R.string.group_status_03);
                    rightButton.setClickable(true);
                    break;
                default:
                    rightButton.setClickable(false);
                    break;
            }
            // Icon 0 means no icon; passing null clears any top drawable left over from a reused
            // row.
            Drawable top = icon == 0 ? null : ContextCompat.getDrawable(context, icon);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            rightButton.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.small_drawable_padding));
            rightButton.setText(text);
        }
    }

    /**
     * The id is the position itself, so an item's id changes whenever items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * "header" maps to 1000 (header row), "5" to 1001 (contact row) and "9" to 1002 (group row);
     * any other type gives -1. These codes must match the cases in onCreateViewHolder and
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        KasImSearchItem item = items.get(position);
        if (item.type.equals("header")) {
            return 1000;
        } else if (item.type.equals("5")) {
            return 1001;
        } else if (item.type.equals("9")) {
            return 1002;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1000:
                // The parent is passed so the layout params are resolved, with attachToRoot false
                // because RecyclerView adds the view itself.
                View headerView = LayoutInflater.from(context).inflate(R.layout.im_item_search_digest_group, parent, false);
                viewHolder = new HeaderHolder(headerView, itemClickListener);
                break;
            case 1001:
                View contactView = LayoutInflater.from(context).inflate(R.layout.im_item_search_contact, parent, false);
                viewHolder = new ContactHolder(contactView, itemClickListener);
                break;
            case 1002:
                View groupView = LayoutInflater.from(context).inflate(R.layout.im_item_search_group, parent, false);
                viewHolder = new GroupHolder(groupView, itemClickListener);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is computed again from the item instead of checking the holder's class; the
        // cast holds because RecyclerView only binds a holder to a position of the view type it
        // was created for.
        int type = getItemViewType(position);
        KasImSearchItem item = items.get(position);
        switch (type) {
            case 1000: {
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.bind(item);
            }
            break;
            case 1001: {
                ContactHolder contactHolder = (ContactHolder) holder;
                contactHolder.bind(item);
            }
            break;
            case 1002: {
                GroupHolder groupHolder = (GroupHolder) holder;
                groupHolder.bind(item);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Callback for every row and button click; it receives the clicked view and the item bound to
     * that holder.
     */
    public interface OnItemClick
    {
        void onItemClick(View view, KasImSearchItem item);
    }

}
