package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.RefreshPrivilegeEvent;
import com.jalvebex.miroro.base.bus.events.UpdateBanrrageTurnEvent;
import com.jalvebex.miroro.base.bus.events.UpdateRoomInfoEvent;
import com.jalvebex.miroro.base.bus.events.UpdateSubscriberEvent;
import com.jalvebex.miroro.constants.ChatMessage;
import com.jalvebex.miroro.constants.RoomInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;

/**
 * 直播间的聊天（弹幕）列表：隔一段时间从聊天服务器取新消息，新消息到了滚到最底下；
 * 用户往上翻了，新消息来时显示“有新消息”按钮，点它回到底部
 */
public class View_Banrrage extends Fragment {

    protected RoomInfo mRoomInfo;
    protected RecyclerView rcv_banrrage;
    protected Button btnScrollDownView;

    private final ArrayList<ChatMessage> messages = new ArrayList<>();
    private String cursor;
    private int roomGeneration = 0;
    private boolean destroyed = false;
    private final long openedAt = System.currentTimeMillis();
    private boolean autoScroll = true; // 在底部：新消息跟着滚；用户往上翻了就不跟

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_banrrage, container, false);
    }

    protected void initViews() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rcv_banrrage.setLayoutManager(layoutManager);
        rcv_banrrage.setAdapter(new BanrrageAdapter());
        rcv_banrrage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    autoScroll = false;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtBottom()) {
                    scrollToBottom();
                }
            }
        });
        btnScrollDownView.setVisibility(View.GONE);
        btnScrollDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });
        loadBanrrageInBackground();
    }

    private boolean isAtBottom() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rcv_banrrage.getLayoutManager();
        return messages.isEmpty() || layoutManager.findLastVisibleItemPosition() >= messages.size() - 1;
    }

    private void scrollToBottom() {
        autoScroll = true;
        btnScrollDownView.setVisibility(View.GONE);
        if (!messages.isEmpty()) {
            rcv_banrrage.scrollToPosition(messages.size() - 1);
        }
    }

    /** 取游标之后的聊天，取完再排下一次 */
    public void loadBanrrageInBackground() {
        if (destroyed || mRoomInfo == null || TextUtils.isEmpty(mRoomInfo.roomId)) {
            return;
        }
        final int generation = roomGeneration;
        ApiClient.getInstance().getChatMessages(Long.parseLong(mRoomInfo.roomId), cursor, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                if (data != null && generation == roomGeneration) {
                    cursor = data.optString("breakpoint", cursor);
                    JSONArray items = data.optJSONArray("items");
                    ArrayList<ChatMessage> live = new ArrayList<>();
                    for (int i = 0; items != null && i < items.length(); i++) {
                        messages.add(parse(items.optJSONObject(i)));
                        if (items.optJSONObject(i).optLong("createdTime") >= openedAt) {
                            live.add(messages.get(messages.size() - 1));
                        }
                    }
                    if (items != null && items.length() > 0) {
                        refreshBanrrage();
                    }
                    // the lines said since the room opened fly over the video, its gifts with their effects
                    if (!live.isEmpty() && getActivity() instanceof com.jalvebex.miroro.player.VideoPlayer) {
                        ((com.jalvebex.miroro.player.VideoPlayer) getActivity()).onChatMessages(live);
                    }
                }
                schedulePoll();
            }

            @Override
            public void onFailure(int code, String message) {
                schedulePoll();
            }
        });
    }

    /** 隔 3 秒再取下一批 */
    private void schedulePoll() {
        if (rcv_banrrage != null) {
            rcv_banrrage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBanrrageInBackground();
                }
            }, 3000L);
        }
    }

    private ChatMessage parse(JSONObject object) {
        ChatMessage message = new ChatMessage();
        message.msgId = object.optString("id");
        message.type = object.optString("type");
        message.content = object.optString("content");
        JSONObject user = object.optJSONObject("user");
        if (user != null) {
            message.uid = user.optString("uid");
            message.nickname = user.optString("nickname");
            message.user = new com.jalvebex.miroro.constants.UserInfo2();
            message.user.uid = message.uid;
            message.user.nickname = message.nickname;
            message.user.level = user.optInt("level");
        }
        JSONObject meta = object.optJSONObject("metaInfo");
        if (meta != null) {
            message.giftId = meta.optString("giftId");
        }
        return message;
    }

    /** 新消息到了：在底部时跟着滚动，否则提示回到底部 */
    public void refreshBanrrage() {
        if (rcv_banrrage == null || rcv_banrrage.getAdapter() == null) {
            return;
        }
        rcv_banrrage.getAdapter().notifyDataSetChanged();
        if (autoScroll) {
            scrollToBottom();
        } else {
            btnScrollDownView.setVisibility(View.VISIBLE);
        }
    }

    public void clearBanrrage() {
        messages.clear();
        if (rcv_banrrage != null && rcv_banrrage.getAdapter() != null) {
            rcv_banrrage.getAdapter().notifyDataSetChanged();
        }
    }

    public void onUpdateSubscriberEvent(UpdateSubscriberEvent event) {
        refreshBanrrage();
    }

    public void onUpdateBanrrageTurnEvent(UpdateBanrrageTurnEvent event) {
        clearBanrrage();
    }

    public void onRefreshPrivilegeEvent(RefreshPrivilegeEvent event) {
        refreshBanrrage();
    }

    /** 换了房间：清空重新取 */
    public void onUpdateRoomInfoEvent(UpdateRoomInfoEvent event) {
        roomGeneration++;
        cursor = null;
        clearBanrrage();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        BusProvider.unregister(this);
        super.onDestroy();
    }

    private class BanrrageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banrrage, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatMessage message = messages.get(position);
            TextView text = (TextView) holder.itemView.findViewById(R.id.tv_content);
            text.setText(TextUtils.isEmpty(message.nickname) ? message.content
                    : message.nickname + "：" + message.content);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
