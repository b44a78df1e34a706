/*
 * Renders a system notice row: rich or plain text plus an optional action button whose label,
 * colour and background depend on the attached navigation item's type. updateContent picks the
 * button style through showBlueButton or the showAgreeButton, showFriendRequestButton and
 * showGroupButton helpers. All of these read the item field that updateContent stores. A button
 * tap either navigates or, for request types, calls agreeApply. On success the callback changes
 * the item's type in place and asks the listener to refresh, so the next updateContent redraws the
 * button as already agreed.
 */
package com.jalvebex.miroro.im.widget.message;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.message.content.RichTextContent;
import com.jalvebex.miroro.im.voice.ImDataConverter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;

import org.json.JSONObject;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 系统消息
 */

public class SystemMessageRow extends BaseMessageRow implements View.OnClickListener {

    private SimpleDraweeSpanTextView contentView;
    private TextView buttonView;

    /**
     * The same NavItem object held by the message content, so a type changed in agreeRequest
     * survives later rebinds of this message.
     */
    private NavItem item;

    public SystemMessageRow(Context context, int position) {
        super(context, position);
    }

    @Override
    public void initLayout(int viewType) {
        // Only view type 9 inflates anything; for any other type every view field stays null and
        // later calls that touch them would throw.
        int layoutId = -1;
        if (viewType == 9) {
            layoutId = R.layout.im_item_message_system;
        }

        if (layoutId != -1) {
            LayoutInflater.from(context).inflate(R.layout.im_item_message_system, this, true);
            timeView = (TextView) findViewById(R.id.tv_time);
            avatarView = (FrescoThumbnailView) findViewById(R.id.msg_image);
            nicknameView = (TextView) findViewById(R.id.tv_nickname);
            contentView = (SimpleDraweeSpanTextView) findViewById(R.id.tv_msg_content);
            buttonView = (TextView) findViewById(R.id.tv_msg_button);

            buttonView.setOnClickListener(this);
        }
    }

    @Override
    public void updateContent() {
        if (message != null) {
            RichTextContent content = (RichTextContent) message.content;
            if (StringUtils.isEmpty(content.segments)) {
                contentView.setText(content.content);
            } else {
                Spanny ss = new Spanny();
                // Segments are laid out at size 14 in the kas_black colour, and contentView is
                // handed to the parser along with the Spanny being filled.
                SegmentParser.parse(context, ss, content.segments, 14, ContextCompat.getColor(context, R.color.kas_black), contentView);
                contentView.setText(ss);
            }

            // The item is kept in a field because onClick and the show*Button helpers read it
            // later. When it is null the button stays hidden.
            buttonView.setVisibility(GONE);
            item = content.navItem;
            if (item == null) {
                return;
            }
            // Types with no case here, such as 0 or 6, leave the button hidden from the GONE
            // above.
            switch (item.getType()) {
                case 0:
                    break;
                case 1:
                    showBlueButton();
                    buttonView.setText(R.string.system_room);
                    break;
                case 2:
                case 99:
                    // Only visibility changes here, so the text and background are whatever the
                    // layout or this reused row's previous bind left.
                    buttonView.setVisibility(VISIBLE);
                    break;
                case 3:
                    showBlueButton();
                    buttonView.setText(R.string.system_video);
                    break;
                case 4:
                    showBlueButton();
                    buttonView.setText(item.getGameName());
                    break;
                case 5:
                    showBlueButton();
                    buttonView.setText(R.string.system_userpage);
                    break;
                case 100:
                    showBlueButton();
                    buttonView.setText(R.string.message_conversaion);
                    break;
                // The helpers switch on the type again to choose the exact label; for example 105
                // passes through showAgreeButton and stays hidden.
                case 101:
                    showAgreeButton();
                    break;
                case 104:
                case 105:
                    showAgreeButton();
                    break;
                case 106:
                case 110:
                case 111:
                    showGroupButton();
                    break;
                case 112:
                case 113:
                case 114:
                case 115:
                    showFriendRequestButton();
                    break;
            }
        }
    }

    /**
     * Shows the button with the blue background and white text but leaves the label to the caller.
     */
    private void showBlueButton() {
        buttonView.setVisibility(VISIBLE);
        buttonView.setBackgroundResource(R.drawable.im_systemmsg_blue_button);
        buttonView.setTextColor(context.getResources().getColor(R.color.white));
    }

    private void showAgreeButton() {
        if (item == null) {
            return;
        }
        switch (item.getType()) {
            case 101:
                setButtonStyle(R.color.white, R.string.message_agree, R.drawable.im_systemmsg_blue_button);
                break;
            case 104:
                setButtonStyle(R.color.white, R.string.message_conversaion, R.drawable.im_systemmsg_blue_button);
                break;
            case 105:
                buttonView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Request still pending (112) shows "agree", 113 offers a conversation, and 114 and 115 show a
     * white "already agreed" button with game_tag_input text.
     */
    private void showFriendRequestButton() {
        if (item == null) {
            return;
        }
        switch (item.getType()) {
            case 112:
                setButtonStyle(R.color.white, R.string.message_agree, R.drawable.im_systemmsg_blue_button);
                break;
            case 113:
                setButtonStyle(R.color.white, R.string.message_conversaion, R.drawable.im_systemmsg_blue_button);
                break;
            case 114:
                setButtonStyle(R.color.game_tag_input, R.string.message_already_agreed, R.drawable.im_systemmsg_white_button);
                break;
            case 115:
                setButtonStyle(R.color.game_tag_input, R.string.message_already_agreed, R.drawable.im_systemmsg_white_button);
                break;
        }
    }

    private void showGroupButton() {
        if (item == null) {
            return;
        }
        switch (item.getType()) {
            case 106:
                setButtonStyle(R.color.white, R.string.message_agree, R.drawable.im_systemmsg_blue_button);
                break;
            case 110:
                setButtonStyle(R.color.white, R.string.message_conversaion, R.drawable.im_systemmsg_blue_button);
                break;
            case 111:
                setButtonStyle(R.color.game_tag_input, R.string.message_already_agreed, R.drawable.im_systemmsg_white_button);
                break;
        }
    }

    /**
     * resFont is a colour resource, resId a string resource and resBg a drawable; the button is
     * made visible as part of styling.
     */
    private void setButtonStyle(int resFont, int resId, int resBg) {
        buttonView.setVisibility(VISIBLE);
        buttonView.setTextColor(context.getResources().getColor(resFont));
        buttonView.setText(resId);
        buttonView.setBackgroundResource(resBg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg_button:
                if (item == null) {
                    return;
                }
                // Types 1 to 100 are navigation targets; type 6 goes straight to a public room,
                // and all others are converted to a CategoryItem and opened with an extra JSON
                // built from "_fromView" and "25".
                if (item.getType() >= 1 && item.getType() <= 100) {
                    if ("6".equals(String.valueOf(item.getType()))) {
                        Navigator.openPublicRoomWithKey(context, item.getTargetKey(), item.getMetaTargetKey());
                    } else {
                        CategoryItem cardData = ImDataConverter.toNavCard(item);
                        JSONObject extra = LoginHelper.buildJson("_fromView", "25");
                        LoginHelper.openItem(context, cardData, extra);
                    }
                } else if (item.getType() == 110 ||
                        item.getType() == 104 ||
                        item.getType() == 113) {
                    Navigator.openImMessage(context, item.getTargetKey(), item.getName(), item.getCover());
                } else if (item.getType() == 101 ||
                        item.getType() == 106 ||
                        item.getType() == 112) {
                    agreeRequest(item);
                }
                break;
        }
    }

    private void agreeRequest(final NavItem item) {
        if (item != null) {
            // The server is asked to accept using the meta target key, not the plain target key.
            ChatManager.getInstance().agreeApply(item.getMetaTargetKey(), new ImListener() {

                @Override
                public void onLoaded() {

                }

                @Override
                public void onResult(Object result) {
                    if (!isHostFinishing()) {
                        // Maps each pending type to its agreed type, e.g. 112 becomes 114, which
                        // showFriendRequestButton then draws as a white "already agreed" button
                        // once the list rebinds.
                        if (item.getType() == 101) {
                            item.setType(115);
                        } else if (item.getType() == 106) {
                            item.setType(111);
                        } else if (item.getType() == 112){
                            item.setType(114);
                        }

                        if (listener != null) {
                            listener.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (!isHostFinishing()) {
                        // An unauthorized code opens the login prompt instead of showing the
                        // server message as a toast.
                        if (ChatManager.isUnauthorized(code)) {
                            LoginHelper.showLogin(context, null);
                        } else {
                            ToastUtils.show(context, msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * A null context counts as finishing; otherwise context must be an Activity or the cast
     * throws.
     */
    private boolean isHostFinishing() {
        return this.context == null || ((Activity) context).isFinishing();
    }
}
