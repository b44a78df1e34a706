package com.jalvebex.miroro.view.adapter.mic;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.UiCommons;
import com.jalvebex.miroro.widget.spanny.Spanny;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

/**
 * The mic rooms a search found: owner's avatar, room name (the keyword marked), room id and how
 * many are in it; a tap joins the room.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.RoomHolder> {
    private final String keyword;
    private final List<ListItem> rooms;

    public SearchResultAdapter(String keyword, List<ListItem> rooms) {
        this.keyword = keyword;
        this.rooms = rooms;
    }

    @Override
    public RoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mic_room_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomHolder holder, int position) {
        final ListItem room = rooms.get(position);
        holder.avatar.loadImage(room.avatar, UiCommons.getDefaultAvatar(room.gender), Resize.avatar.size, Resize.avatar.size);
        Spanny name = new Spanny();
        int at = StringUtils.isEmpty(keyword) || room.name == null ? -1 : room.name.indexOf(keyword);
        if (at < 0) {
            name.append(room.name);
        } else {
            name.append(room.name.substring(0, at))
                    .appendSpan(keyword, new ForegroundColorSpan(Color.rgb(255, 179, 0)))
                    .append(room.name.substring(at + keyword.length()));
        }
        holder.name.setText(name);
        holder.roomId.setText("ID " + room.roomId);
        holder.count.setText(room.onlineCount);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMicRoom(v.getContext(), room.roomId, null, null, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rooms == null ? 0 : rooms.size();
    }

    static class RoomHolder extends RecyclerView.ViewHolder {
        final FrescoThumbnailView avatar;
        final TextView name;
        final TextView roomId;
        final TextView count;

        RoomHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            roomId = (TextView) itemView.findViewById(R.id.tv_room_id);
            count = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
