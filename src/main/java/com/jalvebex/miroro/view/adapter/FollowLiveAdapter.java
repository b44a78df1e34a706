package com.jalvebex.miroro.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.UserRoomInfo;

import java.util.List;

import tv.miroro.widget.res.Res;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The follow tab's grid: a followed anchor's live room (UserRoomInfo) takes half a row; an entry
 * (ActionParams, view type 15) takes a whole row and may carry an apply button.
 */
public class FollowLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ROOM = 1;
    private static final int TYPE_ACTION = 15;

    private final Context context;
    private final List<Object> items;
    private final OnItemClickListener<Object> listener;

    public FollowLiveAdapter(Context context, List<Object> items, OnItemClickListener<Object> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof ActionParams ? TYPE_ACTION : TYPE_ROOM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ACTION) {
            return new Holder(inflater.inflate(R.layout.item_follow_live_action, parent, false));
        }
        return new Holder(inflater.inflate(R.layout.item_follow_live_room, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrescoThumbnailView coverView;
        private final FrescoThumbnailView avatarView;
        private final TextView titleView;
        private final TextView nameView;
        private final View applyView;
        private Object item;

        Holder(View itemView) {
            super(itemView);
            coverView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
            avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            applyView = itemView.findViewById(R.id.iv_apply);
            itemView.setOnClickListener(this);
            if (applyView != null) {
                applyView.setOnClickListener(this);
            }
        }

        void bind(Object item) {
            this.item = item;
            if (item instanceof UserRoomInfo) {
                UserRoomInfo room = (UserRoomInfo) item;
                coverView.loadImage(room.thumb, R.drawable.default_live_small);
                avatarView.loadImage(room.avatar, Res.getDefaultAvatar(room.gender));
                titleView.setText(room.title);
                nameView.setText(room.nickname);
            } else if (item instanceof ActionParams) {
                ActionParams action = (ActionParams) item;
                titleView.setText(action.title);
                applyView.setVisibility("9".equals(action.type) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null && item != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
