/*
 * Shows a shared item as a card with a cover, a name, a description and an optional badge, and
 * opens that item when the card is tapped. setupCustomView stores the body's NavItem in a field
 * that onClick reads, so a tap acts on the item bound most recently. Types 1 and 3 get a play
 * badge and close the chat before opening, type 6 gets a gang-up badge and starts the gang-up
 * screen, and all other types open through the bridge directly.
 */
package tv.miroro.im.core.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

@SuppressLint("ViewConstructor")
public class ShareMessageRow extends BaseMessageRow implements View.OnClickListener {

    private FrescoThumbnailView coverView;
    private ImageView videoIcon;
    private TextView nameText;
    private TextView descText;
    private NavItem navItem;

    public ShareMessageRow(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public void initView(int layoutId) {
        // View type 7 inflates the to layout and 8 the from layout; any other value inflates
        // nothing and leaves the fields unset.
        int id = -1;
        if (layoutId == 7) {
            id = R.layout.im_item_message_share_to;
        } else if (layoutId == 8) {
            id = R.layout.im_item_message_share_from;
        }
        if (id != -1) {
            LayoutInflater.from(mContext).inflate(id, this, true);
            mTime = (TextView) findViewById(R.id.tv_time);
            mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
            mNickName = (TextView) findViewById(R.id.tv_nickname);

            coverView = (FrescoThumbnailView) findViewById(R.id.iv_msg_cover);
            videoIcon = (ImageView) findViewById(R.id.iv_video_icon);
            nameText = (TextView) findViewById(R.id.tv_msg_name);
            descText = (TextView) findViewById(R.id.tv_msg_desc);

            // The cover, both texts and the root share one handler, so a tap anywhere on the card
            // acts the same.
            coverView.setOnClickListener(this);
            nameText.setOnClickListener(this);
            descText.setOnClickListener(this);
            findViewById(R.id.rl_root).setOnClickListener(this);
        }
    }

    @Override
    public void setupCustomView() {
        if (null != mMessage) {
            ShareMessageBody messageBody = (ShareMessageBody) mMessage.mMessageBody;
            navItem = messageBody.mItem;
            // With no item, the views keep whatever an earlier bind showed, and navItem stays null
            // so taps are ignored.
            if (null == navItem) {
                return;
            }

            this.coverView.loadImage(navItem.getCover(), Res.getDefaultPlaceholder());
            // A null or empty name is shown as an empty string.
            Spanny str = new Spanny(Utils.isEmpty(navItem.getName()) ? "" : navItem.getName());
            videoIcon.setVisibility(View.GONE);
            // types 1 and 3 are played as video, 6 is a gang-up
            switch (navItem.getType()) {
                case 1:
                case 3:
                    videoIcon.setImageResource(R.drawable.im_share_play_icon);
                    videoIcon.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    videoIcon.setImageResource(R.drawable.im_share_gangup);
                    videoIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    videoIcon.setVisibility(View.GONE);
                    break;
            }
            nameText.setText(str);
            descText.setText(navItem.getDesc());
        }
    }

    @Override
    public void onClick(View v) {
        if (null == navItem) {
            return;
        }

        // Both open paths tag the request with _fromView "24"; only the video path closes the chat
        // first.
        if (navItem.getType() == 1 || navItem.getType() == 3) {
            ChatManager.getImBridge().closeIm(getContext());
            JSONObject props = IMUtils.toJsonObject("_fromView", "24");
            ChatManager.getImBridge().openNavItem(mContext, navItem, props);
        } else if (navItem.getType() == 6) {
            IMActivities.startGangUp(mContext, navItem);
        } else {
            JSONObject props = IMUtils.toJsonObject("_fromView", "24");
            ChatManager.getImBridge().openNavItem(mContext, navItem, props);
        }
    }
}
