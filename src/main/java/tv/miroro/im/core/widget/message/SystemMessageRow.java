/*
 * Shows a system notice as plain or rich text, with an optional action button that opens the
 * attached NavItem. The button is hidden on each bind and is shown in blue only for item types 1,
 * 3, 4 and 5, labelled with the room string, the video string, the game name and the user page
 * string. onClick opens the item stored at bind time, sending type 6 to the gang-up screen and all
 * other types through the bridge with _fromView "25".
 */
package tv.miroro.im.core.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

@SuppressLint("ViewConstructor")
public class SystemMessageRow extends BaseMessageRow implements View.OnClickListener {

    /**
     * Size handed to RichTextHelper when the rich-text list is rendered.
     */
    public static final int DEFAULT_TEXT_SIZE = 14;
    private SimpleDraweeSpanTextView contentText;
    private TextView buttonText;
    private NavItem navItem;

    public SystemMessageRow(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public void initView(int layoutId) {
        int id = -1;
        // Only view type 9 inflates a layout; any other value leaves the fields unset.
        if (layoutId == 9) {
            id = R.layout.im_item_message_system;
        }
        if (id != -1) {
            LayoutInflater.from(mContext).inflate(id, this, true);
            mTime = (TextView) findViewById(R.id.tv_time);
            mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
            mNickName = (TextView) findViewById(R.id.tv_nickname);

            contentText = (SimpleDraweeSpanTextView) findViewById(R.id.tv_msg_content);
            buttonText = (TextView) findViewById(R.id.tv_msg_button);

            buttonText.setOnClickListener(this);
        }
    }

    @Override
    public void setupCustomView() {
        if (null != mMessage) {
            SystemMessageBody messageBody = (SystemMessageBody) mMessage.mMessageBody;
            // An empty rich-text list falls back to the plain content; otherwise the runs are
            // appended into a Spanny in black at DEFAULT_TEXT_SIZE and set on the text view as its
            // span builder.
            if (Utils.isEmptyList(messageBody.mRickTextList)) {
                contentText.setText(messageBody.mContent);
            } else {
                Spanny s = new Spanny();
                RichTextHelper.appendRichText(mContext, s, messageBody.mRickTextList, DEFAULT_TEXT_SIZE, ContextCompat.getColor(mContext, R.color.im_kas_black), contentText);
                contentText.setDraweeSpanStringBuilder(s);
            }
            // The button is hidden first, so a reused row drops the button of its previous
            // message; types 2 and 99, and any type not listed, keep it hidden.
            buttonText.setVisibility(GONE);
            navItem = messageBody.mItem;
            if (null == navItem) {
                return;
            }

            switch (navItem.getType()) {
                case 1:
                    styleButton();
                    buttonText.setText(R.string.im_system_room);
                    break;
                case 2:
                case 99:
                    buttonText.setVisibility(GONE);
                    break;
                case 3:
                    styleButton();
                    buttonText.setText(R.string.im_system_video);
                    break;
                case 4:
                    styleButton();
                    buttonText.setText(navItem.getGameName());
                    break;
                case 5:
                    styleButton();
                    buttonText.setText(R.string.im_system_userpage);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets visibility, background and text color together, so every type that shows the button
     * gets the same look.
     */
    private void styleButton() {
        buttonText.setVisibility(VISIBLE);
        buttonText.setBackgroundResource(R.drawable.im_systemmsg_blue_button);
        buttonText.setTextColor(mContext.getResources().getColor(R.color.im_white));
    }

    @Override
    public void onClick(View v) {
        if (null == navItem) {
            return;
        }

        // A type outside 1 to 100 is ignored, just like a null item.
        if (navItem.getType() < 1 || navItem.getType() > 100) {
            return;
        }

        if (navItem.getType() == 6) {
            IMActivities.startGangUp(mContext, navItem);
        } else {
            JSONObject props = IMUtils.toJsonObject("_fromView", "25");
            ChatManager.getImBridge().openNavItem(mContext, navItem, props);
        }
    }
}
