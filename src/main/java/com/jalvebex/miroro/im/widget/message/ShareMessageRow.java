/*
 * Row for a shared content card. layoutType 7 or 8 selects the layout, and the cover, name,
 * description and root view all send clicks to onClick. updateContent keeps the message's NavItem,
 * then loads the cover and texts and shows an overlay icon by item type. onClick first closes
 * IMEntranceActivity, or posts BusEvent 16 inside VideoPlayer, for types 1 and 3. Then type 6
 * opens a public room through Navigator, and any other type is converted to a CategoryItem and
 * opened through LoginHelper.
 */
package com.jalvebex.miroro.im.widget.message;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.voice.ImDataConverter;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.activity.im.IMEntranceActivity;

import org.json.JSONObject;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 分享消息
 */
public class ShareMessageRow extends BaseMessageRow implements View.OnClickListener {

    private FrescoThumbnailView coverView;
    private ImageView playIcon;
    private TextView nameView;
    private TextView descView;
    /**
     * Saved by updateContent for onClick. It is stored before the null check, so a bind without an
     * item leaves clicks doing nothing.
     */
    private NavItem navItem;

    public ShareMessageRow(Context context, int layoutType) {
        super(context, layoutType);
    }

    @Override
    public void initLayout(int layoutType) {
        int layoutId = -1;
        if (layoutType == 7) {
            layoutId = R.layout.im_item_message_share_to;
        } else if (layoutType == 8) {
            layoutId = R.layout.im_item_message_share_from;
        }
        if (layoutId != -1) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
            timeView = (TextView) findViewById(R.id.tv_time);
            avatarView = (FrescoThumbnailView) findViewById(R.id.msg_image);
            nicknameView = (TextView) findViewById(R.id.tv_nickname);
            coverView = (FrescoThumbnailView) findViewById(R.id.iv_msg_cover);
            playIcon = (ImageView) findViewById(R.id.iv_video_icon);
            nameView = (TextView) findViewById(R.id.tv_msg_name);
            descView = (TextView) findViewById(R.id.tv_msg_desc);
            coverView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            descView.setOnClickListener(this);
            findViewById(R.id.rl_root).setOnClickListener(this);
        }
    }

    @Override
    public void updateContent() {
        if (null == message) {
            return;
        }
        NavContent content = (NavContent) message.content;
        navItem = content.navItem;
        if (null == navItem) {
            return;
        }
        coverView.loadImage(navItem.getCover(), R.drawable.default_color_bg);
        // The type is compared as text through String.valueOf, both here and in onClick.
        String type = String.valueOf(navItem.getType());
        // A null or empty name becomes "" instead of reaching Spanny.
        Spanny nameText = new Spanny(StringUtils.isEmpty(navItem.getName()) ? "" : navItem.getName());
        // Hidden first, so a recycled row does not keep the previous item's icon. Types 1 and 3
        // show the play icon, and 6 shows the other icon.
        playIcon.setVisibility(GONE);
        switch (type) {
            case "3":
            case "1":
                playIcon.setImageResource(R.drawable.share_play_icon);
                playIcon.setVisibility(VISIBLE);
                break;
            case "6":
                playIcon.setImageResource(R.drawable.im_share_gangup);
                playIcon.setVisibility(VISIBLE);
                break;
            default:
                playIcon.setVisibility(GONE);
                break;
        }
        nameView.setText(nameText);
        descView.setText(navItem.getDesc());
    }

    @Override
    public void onClick(View v) {
        v.getId();
        if (navItem == null) {
            return;
        }
        // This host-specific step only applies to types 1 and 3. Navigation below still runs
        // afterwards.
        if (String.valueOf(navItem.getType()).equals("1") || String.valueOf(navItem.getType()).equals("3")) {
            if (this.context instanceof IMEntranceActivity) {
                ((Activity) this.context).finish();
            } else if (this.context instanceof VideoPlayer) {
                RxBusHelper.sendEvent(new BusEvent(16, null));
            }
        }
        // Type 6 opens a public room by its two keys. Every other type, including 1 and 3, is
        // converted and opened with _fromView 24.
        if ("6".equals(String.valueOf(navItem.getType()))) {
            Navigator.openPublicRoomWithKey(context, navItem.getTargetKey(), navItem.getMetaTargetKey());
        } else {
            CategoryItem item = ImDataConverter.toNavCard(navItem);
            JSONObject extra = LoginHelper.buildJson(new Object[]{"_fromView", "24"});
            LoginHelper.openItem(context, item, extra);
        }
    }

}
