/*
 * Binds a list of GangupRoom entries to RecyclerView rows inflated from item_gangup_room. The
 * adapter keeps the caller's list and reads it by position at bind time. Each ViewHolder keeps the
 * room it last bound, so its click handler can pass that room and the clicked view to the shared
 * listener.
 */
package com.jalvebex.miroro.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;

import java.util.List;

/**
 * 房间列表
 *
 */
public class GangupRoomAdapter extends RecyclerView.Adapter
{

    private Context context;

    private List<GangupRoom> rooms;

    private ListItemClickListener<GangupRoom> listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The adapter is declared without a holder type, so the holder arrives as the base type
        // and is cast back. Every holder here comes from createHolder, so the cast holds.
        bindHolder((ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    /**
     * The list is stored as given, not copied, so later binds read whatever the caller's list then
     * contains. A null list yields zero items.
     */
    public GangupRoomAdapter(Context context, List<GangupRoom> rooms, ListItemClickListener<GangupRoom> listener)
    {
        this.context = context;
        this.rooms = rooms;
        this.listener = listener;
    }

    public GangupRoomAdapter.ViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gangup_room, parent, false);
        return new ViewHolder(view, listener);
    }

    public void bindHolder(GangupRoomAdapter.ViewHolder holder, int position)
    {
        holder.bindRoom(rooms.get(position));
    }

    @Override
    public int getItemCount()
    {
        if (rooms == null)
            return 0;
        else
            return rooms.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private FrescoThumbnailView coverImage;
        private ImageView typeIcon;
        private TextView nameText;
        private TextView creatorText;
        private TextView gameText;
        private TextView countText;

        private GangupRoom room;
        private ListItemClickListener<GangupRoom> listener;

        public ViewHolder(View itemView, ListItemClickListener<GangupRoom> listener)
        {
            super(itemView);
            this.listener = listener;

            coverImage = (FrescoThumbnailView)itemView.findViewById(R.id.iv_image);
            typeIcon = (ImageView)itemView.findViewById(R.id.iv_room_type);
            nameText = (TextView)itemView.findViewById(R.id.tv_name);
            creatorText = (TextView)itemView.findViewById(R.id.tv_creator);
            gameText = (TextView)itemView.findViewById(R.id.tv_game);
            countText = (TextView)itemView.findViewById(R.id.tv_count);

            // The whole row and the cover image both report clicks. The listener receives the
            // tapped view, so it can tell a cover tap from a row tap.
            itemView.setOnClickListener(this);
            coverImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // A holder that has never been bound has no room yet, and a null listener is allowed;
            // in either case the click is ignored.
            if (room != null && listener != null) {
                listener.onItemClick(v, room);
            }
        }

        public void bindRoom(GangupRoom room)
        {
            this.room = room;
            Context context = itemView.getContext();

            // Only an exact "female" owner gender gives the female icon; every other value gives
            // the male one. Unlike on the search screen, the cover placeholder here does not
            // depend on gender.
            int resGenderIcon = "female".equals(room.owner.gender) ? R.drawable.user_female_big : R.drawable.user_man_big;

            // 房间封面
            coverImage.loadImage(room.cover, KasUtil.getThumbnailUrl(room.cover), R.drawable.default_color_bg);

            // 房间名称
            nameText.setText(room.title);

            // 房间创建人
            Spanny nameSpan = new Spanny();
            nameSpan.appendIntrinsicDrawable(context, resGenderIcon).append(" ").append(room.owner.nickname);
            creatorText.setText(nameSpan);

            // 房间游戏类别
            if (!KasUtil.isEmpty(room.game)) {
                // Visibility is set in both branches because a reused holder may still show the
                // previous room's game line.
                gameText.setVisibility(View.VISIBLE);
                Spanny gameSpan = new Spanny();
                gameSpan.appendIntrinsicDrawable(context, R.drawable.gangup_game_icon).append(" ").append(room.game);
                gameText.setText(gameSpan);
            }
            else
                gameText.setVisibility(View.GONE);

            // 房间人数
            countText.setText(context.getString(R.string.gangup_create_count, room.currentMembers, room.maxMembers));

            // 房间类型
            if (room.status == 1)
                typeIcon.setImageResource(R.drawable.gangup_open_room);
            else
                typeIcon.setImageResource(R.drawable.gangup_private_room);
        }
    }


}
