/*
 * Shows a mixed follow list in one RecyclerView: RoomInfo entries become live-room cards and
 * ListItem entries become group rows with an apply button. getItemViewType maps each entry's class
 * to a view type, 1 for RoomInfo and 2 for ListItem. onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder works out the type again to cast both the holder and the
 * entry. Each holder remembers its bound entry and forwards taps, with the tapped view, to the one
 * listener shared by both kinds.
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
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.List;

/**
 * 首页-关注列表
 *
 */
public class HomeFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;

    private List<Object> items;

    private ListItemClickListener<Object> listener;

    /**
     * The list is kept as the caller's own reference and typed as Object so both kinds of entry
     * can sit in it. A null list gives zero items.
     */
    public HomeFollowAdapter(Context context, List<Object> items, ListItemClickListener<Object> listener)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position)
    {
        // ListItem is checked before RoomInfo. An entry of neither class gets the base adapter's
        // type, which neither switch below matches.
        Object object = items.get(position);
        if (object instanceof ListItem)
            return 2;
        else if (object instanceof RoomInfo)
            return 1;
        else
            return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {

            case 1:
                view = inflater.inflate(R.layout.item_listitem_double_room, parent, false);
                holder = new DoubleRoomHolder(view, listener);
                break;

            case 2:
                view = inflater.inflate(R.layout.item_follow_list_group, parent, false);
                holder = new GroupHolder(view, listener);
                break;

            default:
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Object object = items.get(position);
        // The type is taken again from the same entry, so both casts match what onCreateViewHolder
        // built for that position's type.
        switch (getItemViewType(position)) {

            case 1:
                DoubleRoomHolder roomHolder = (DoubleRoomHolder)holder;
                roomHolder.bindRoom((RoomInfo)object);
                break;

            case 2:
                GroupHolder groupHolder = (GroupHolder)holder;
                groupHolder.bindGroup((ListItem)object);
                break;

            default:
                break;

        }
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }


    /**
     * A card for one RoomInfo: cover, live tag, online count, host avatar, gender, nickname and
     * title. The room is stored as an Object so it can be handed to the Object-typed listener.
     */
    public static class DoubleRoomHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        private FrescoThumbnailView coverImage;
        private FrescoThumbnailView iconImage;
        private TextView loadingText;
        private TextView nameText;
        private TextView countText;
        private TextView titleText;
        private FrescoThumbnailView avatarImage;
        private ImageView genderIcon;

        private ListItemClickListener<Object> listener;
        private Object room;

        public DoubleRoomHolder(View itemView, ListItemClickListener<Object> listener)
        {
            super(itemView);
            this.listener = listener;

            this.coverImage = (FrescoThumbnailView)itemView.findViewById(R.id.iv_cover);
            Context context = itemView.getContext();
            // The cover's first two corner radii use the radiur_total dimension and the last two
            // are zero. They are set once per holder because they do not depend on the bound room.
            int radius = context.getResources().getDimensionPixelSize(R.dimen.radiur_total);
            coverImage.setCornerRadii(radius, radius, 0.0F, 0.0F);

            this.iconImage = (FrescoThumbnailView)itemView.findViewById(R.id.iv_icon);
            this.loadingText = (TextView)itemView.findViewById(R.id.tv_loading);
            this.nameText = (TextView)itemView.findViewById(R.id.tv_name);
            this.countText = (TextView)itemView.findViewById(R.id.tv_count);
            this.titleText = (TextView)itemView.findViewById(R.id.tv_title);
            this.avatarImage = (FrescoThumbnailView)itemView.findViewById(R.id.iv_avatar);
            this.genderIcon = (ImageView)itemView.findViewById(R.id.iv_gender);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null && room != null) {
                listener.onItemClick(v, room);
            }
        }

        public void bindRoom(RoomInfo room)
        {
            // The room is stored first so that a tap reports the entry last bound. In this list
            // the family icon is hidden for every room.
            this.room = room;
            // 直播封面
            coverImage.loadImage(room.cover, KasUtil.getThumbnailUrl(room.cover), R.drawable.default_live_small);

            // 家族标志
            iconImage.setVisibility(View.GONE);

            // 直播标签
            if (KasUtil.isEmpty(room.liveTag))
                this.loadingText.setVisibility(View.INVISIBLE);
            else {
                // An empty live tag makes the label INVISIBLE, which keeps its space in the
                // layout, while the count, nickname and title lines use GONE and collapse.
                this.loadingText.setVisibility(View.VISIBLE);
                this.loadingText.setText(room.liveTag);
            }

            // 人数
            if (KasUtil.isEmpty(room.onlineCount))
                countText.setVisibility(View.GONE);
            else {
                countText.setVisibility(View.VISIBLE);
                // The raw online count is not shown directly; KasUtil.formatCount produces the
                // displayed text.
                countText.setText(KasUtil.formatCount(room.onlineCount));
            }

            int gender = R.drawable.user_man_big;
            int defaultGender = R.drawable.default_user_icon;
            // Only an exact "female" gender switches both the gender icon and the avatar
            // placeholder; any other value keeps the male ones.
            if ("female".equals(room.gender)) {
                gender = R.drawable.user_female_big;
                defaultGender = R.drawable.default_user_icon_f;
            }
            // 头像
            avatarImage.loadImage(room.avatar, KasUtil.getThumbnailUrl(room.avatar), defaultGender);

            // 性别
            genderIcon.setImageResource(gender);

            // 用户昵称
            if (KasUtil.isEmpty(room.nickname))
                nameText.setVisibility(View.GONE);
            else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(room.nickname);
            }

            // title
            if (KasUtil.isEmpty(room.title))
                titleText.setVisibility(View.GONE);
            else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(room.title);
            }
        }
    }

    /**
     * A row for one ListItem group: avatar, name, an optional description and an apply button.
     */
    public static class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private FrescoThumbnailView coverImage;
        private TextView nameText;
        private TextView contentText;
        private TextView applyButton;

        private ListItemClickListener<Object> listener;
        private Object group;

        public GroupHolder(View itemView, ListItemClickListener<Object> listener)
        {
            super(itemView);
            this.listener = listener;

            this.coverImage = (FrescoThumbnailView)itemView.findViewById(R.id.iv_image);
            this.nameText = (TextView)itemView.findViewById(R.id.tv_name);
            this.contentText = (TextView)itemView.findViewById(R.id.tv_content);
            this.applyButton = (TextView)itemView.findViewById(R.id.iv_apply);

            itemView.setOnClickListener(this);
            // The apply button and the row both forward taps. The listener receives the tapped
            // view, which is how it can tell an apply tap from a row tap.
            applyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null && group != null) {
                listener.onItemClick(v, group);
            }
        }

        public void bindGroup(ListItem group)
        {
            this.group = group;
            Context context = itemView.getContext();
            
            // 群头像
            coverImage.loadImage(group.cover, KasUtil.getThumbnailUrl(group.cover),R.drawable.im_default_group_icon );
            
            // 群名称
            nameText.setText(group.name);

            // 群简介
            if (KasUtil.isEmpty(group.desc)) {
                // A group with no description hides that line entirely so the row closes up.
                contentText.setVisibility(View.GONE);
            }
            else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(group.desc);
            }

            // 申请加群按钮
            String key = context.getString(R.string.im_group_detail_apply);
            // The apply icon is placed above the button text, and the label comes from a string
            // resource. Both are set on every bind and are the same for every group.
            applyButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.im_apply_group), null, null);
            applyButton.setText(key);
        }
    }
}
