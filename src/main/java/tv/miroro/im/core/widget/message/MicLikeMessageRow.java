/*
 * Shows a system message about a like as a fixed title, the body text and an icon. For item type
 * 301 it shows a tag icon plus a short tag text; for any other type it shows a like icon and hides
 * the tag text.
 */
package tv.miroro.im.core.widget.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MicLikeMessageRow extends BaseMessageRow {

    private TextView titleText;
    private TextView contentText;
    private ImageView tagIcon;
    private TextView tagText;
    private SystemMessageBody messageBody;


    public MicLikeMessageRow(Context context,int viewType) {
        super(context,viewType);
    }

    @Override
    public void initView(int layoutId) {
        // Every view type uses the same layout, so layoutId is not read.
        LayoutInflater.from(mContext).inflate(R.layout.im_item_message_system_mic_like, this, true);
        mTime = (TextView) findViewById(R.id.tv_time);
        mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);

        titleText = (TextView) findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        tagIcon = (ImageView) findViewById(R.id.iv_image);
        tagText = (TextView) findViewById(R.id.tv_tag);
    }

    @Override
    public void setupCustomView() {
        if (null != mMessage) {
            messageBody = (SystemMessageBody) mMessage.mMessageBody;
            titleText.setText(R.string.im_mic_like_title);
            contentText.setText(messageBody.mContent);

            // Both branches set the icon and the tag text visibility, so a reused row does not
            // keep the state from the other case.
            if (messageBody.mItem.getType() == 301) {
                tagIcon.setImageResource(R.drawable.im_mic_like_tag);

                tagText.setVisibility(VISIBLE);
                tagText.setText(formatTag(messageBody.mItem.getTargetKey()));
            } else {
                tagIcon.setImageResource(R.drawable.im_mic_like_like);
                tagText.setVisibility(GONE);
            }
        }
    }

    /**
     * Fits a tag into at most two lines of two characters each. A tag of up to 3 characters is
     * kept as it is; a longer one is cut to 4 and split after the second character, so both ABCD
     * and ABCDEF become AB, a line break, then CD. An empty tag gives an empty string.
     */
    private String formatTag(String realTag) {
        String tag;
        if (Utils.isEmpty(realTag)) {
            tag = "";
        } else {
            final int len = realTag.length();
            if (len <= 3) {
                tag = realTag;
            } else if (len <= 4) {
                tag = realTag.substring(0, 2) + "\n" + realTag.substring(2, 4);
            } else {
                tag = realTag.substring(0, 4);
                tag = tag.substring(0, 2) + "\n" + tag.substring(2, 4);
            }
        }

        return tag;
    }
}
