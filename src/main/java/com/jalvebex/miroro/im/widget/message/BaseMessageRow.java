/*
 * Shared base for chat list rows. The constructor lets the subclass inflate its layout and assign
 * views in initLayout, then wires avatar and nickname listeners, which is why that order matters.
 * bind stores the message, position and adapter, then refreshView sets the time header, nickname
 * and avatar, and the subclass's updateContent fills the rest. The time header shows on the first
 * row, or when ImUtils.isWithinFiveMinutes does not match this message with the one before it.
 * sourceType selects the behaviour: 2 shows the nickname and enables the long-press event, 3 uses
 * its own default avatar, and 3 and 0 disable the profile dialog.
 */
package com.jalvebex.miroro.im.widget.message;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.im.adapter.MessageAdapter;
import com.jalvebex.miroro.im.model.BaseUser;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.dialog.UserProfileDialog;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 消息条目基类
 */
public abstract class BaseMessageRow extends RelativeLayout {

    protected Context context;
    protected ChatMessage message;
    protected int position;
    protected FrescoThumbnailView avatarView;
    protected TextView nicknameView;
    protected TextView timeView;
    protected MessageAdapter listener;

    /**
     * initLayout runs inside this super constructor, before subclass field initializers. A
     * subclass field set in initLayout must therefore have no initializer, or it is overwritten
     * once this constructor returns.
     */
    public BaseMessageRow(Context context, int layoutType) {
        super(context);
        this.context = context;
        initLayout(layoutType);
        // This must come after initLayout, because it only attaches listeners to the views
        // initLayout assigned, leaving null ones alone.
        setupListeners();
    }

    public abstract void initLayout(int layoutType);

    /**
     * 更新时间和用户信息
     */
    public void refreshView() {
        if (message == null) {
            return;
        }
        if (timeView != null) {
            // The first row always shows its time. Later rows read the previous message through
            // the adapter, and a null previous message also shows the time.
            if (position == 0) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(ImUtils.formatChatTime(message.time, true));
            } else {
                ChatMessage last = listener.getMessage(position - 1);
                if (last != null && ImUtils.isWithinFiveMinutes(last.time, message.time)) {
                    timeView.setVisibility(View.GONE);
                } else {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(ImUtils.formatChatTime(message.time, true));
                }
            }
        }
        if (nicknameView != null) {
            // Only sourceType 2 shows the sender's name. Every other type hides the view.
            if (message.sourceType == 2) {
                nicknameView.setVisibility(VISIBLE);
                nicknameView.setText(message.sender.name);
            } else {
                nicknameView.setVisibility(GONE);
            }
        }
        if (avatarView != null) {
            int def = R.drawable.default_user_icon;
            // Picks the placeholder: im_icon_miroro for sourceType 3, default_user_icon otherwise.
            if (message.sourceType == 3) {
                avatarView.loadImage(message.sender.image, R.drawable.im_icon_miroro, FrescoConfig.ImageScale.AVATAR_SIZE, FrescoConfig.ImageScale.AVATAR_SIZE);
            } else {
                avatarView.loadImage(message.sender.image, def, FrescoConfig.ImageScale.AVATAR_SIZE, FrescoConfig.ImageScale.AVATAR_SIZE);
            }
        }
    }

    /**
     * 绑定数据（每次刷新）
     */
    public void bind(ChatMessage message, int position, MessageAdapter listener) {
        // The fields are set before refreshView and updateContent because both read them, and
        // refreshView uses the adapter to look up the previous row.
        this.message = message;
        this.position = position;
        this.listener = listener;
        refreshView();
        updateContent();
    }

    /**
     * 更新次要内容
     */
    public abstract void updateContent();

    protected void setupListeners() {
        // For sourceType 2 with a sender other than the current user, it posts BusEvent 31
        // carrying that user and consumes the long press. Otherwise it returns false and leaves
        // the press unconsumed.
        View.OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (message.sourceType == 2) {
                    BaseUser user = message.sender;
                    if (!ImUtils.isCurrentUserItem(user)) {
                        RxBusHelper.post2(new BusEvent(31, user));
                        return true;
                    }
                }
                return false;
            }
        };

        if (avatarView != null) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Listeners are attached in the constructor before any bind, so message can
                    // still be null here.
                    if (null != message) {
                        if (message.sourceType == 3
                                || message.sourceType == 0) {
                            return;
                        }
                        BaseUser user = message.sender;
                        if (ImUtils.isCurrentUserItem(user)) {
                            return;
                        }
                        // from is 1 for sourceType 2 and 2 for any other type that gets this far.
                        int from = (message.sourceType == 2)
                                ? 1
                                : 2;
                        RoomInfo room = LoginManager.getInstance().getUser();
                        String roomID = null;
                        if (room != null) {
                            // roomID is the logged-in user's RoomInfo.startTime as a string, or
                            // null when there is no logged-in user.
                            roomID = String.valueOf(room.startTime);
                        }
                        JSONObject extra_json = LoginHelper.buildJson(new Object[]{"_fromView", "35"});
                        UserProfileDialog d = UserProfileDialog.newInstanceFrom(from, user.id, roomID, extra_json);
                        // Assumes the row was created with a FragmentActivity context, since the
                        // cast fails for any other Context.
                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                        d.show(fm, "userprofile");
                    }
                }
            });
            avatarView.setOnLongClickListener(longClickListener);
        }
        if (nicknameView != null) {
            nicknameView.setOnLongClickListener(longClickListener);
        }
    }
}
