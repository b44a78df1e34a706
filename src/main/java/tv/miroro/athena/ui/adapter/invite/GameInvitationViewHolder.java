/*
 * Shows one game invitation message as a list row: the sender's avatar, gender icon and name, plus
 * the description of the item shared in the message body. The constructor looks up the child views
 * and resolves the gray color once. `bind` stores the message and fills the views. Clicks on the
 * row and on the join button both go through `onClick` to the listener with the last bound
 * message, so a click before the first `bind` is ignored.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class GameInvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context context;
    private FrescoThumbnailView avatarView;
    private ImageView genderView;
    private TextView titleView;
    private TextView contentView;
    private View bottomLine;
    /**
     * Gray color resolved once in the constructor and used for the description in both the
     * rich-text path and the plain fallback.
     */
    private int color;

    /**
     * Last bound message, handed to the listener on every click; null until `bind` runs.
     */
    private KasImMessage message;

    private ListItemClickListener<KasImMessage> clickListener;

    GameInvitationViewHolder(View itemView, ListItemClickListener<KasImMessage> clickListener) {
        super(itemView);

        context = itemView.getContext();
        this.clickListener = clickListener;

        avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        genderView = (ImageView) itemView.findViewById(R.id.iv_gender);

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);

        bottomLine = itemView.findViewById(R.id.bottom_line);

        color = ContextCompat.getColor(context, R.color.im_kas_gray);

        // The row and the join button share this holder as their listener, so the listener
        // receives the clicked view and can tell the two apart.
        itemView.setOnClickListener(this);
        TextView joinView = (TextView) itemView.findViewById(R.id.tv_join);
        joinView.setOnClickListener(this);
    }

    public void bind(KasImMessage message, boolean showBottomLine) {
        this.message = message;

        // The cast requires the sender to be a `KasImContact`; any other sender type throws
        // `ClassCastException` here.
        KasImContact contact = (KasImContact) message.mFrom;
        avatarView.loadImage(message.mFrom.mImage, Res.getDefaultAvatar(contact.mGender),
                Resize.avatar.size, Resize.avatar.size);
        genderView.setImageResource(Res.getGenderIcon(contact.mGender));

        titleView.setText(contact.mName);

        // Requires the message body to be a `ShareMessageBody`; its shared item supplies the
        // description.
        NavItem navItem = ((ShareMessageBody) message.mMessageBody).mItem;

        Spanny spannable = new Spanny();
        ArrayList<RichText> richTexts = RichTextHelper.parse(navItem.getDesc());
        // `RichTextHelper.append` adds the parsed segments with size 11 and the gray color; when
        // it returns false, the raw description is appended as one gray span instead.
        if (!RichTextHelper.append(context, spannable, richTexts, 11, color, contentView)) {
            spannable.appendSpan(navItem.getDesc(), new ForegroundColorSpan(color));
        }
        contentView.setText(spannable);

        // Holders are recycled, so the divider visibility is set on every bind in both directions
        // rather than only when shown.
        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null && message != null) {
            clickListener.onItemClick(view, message);
        }
    }
}
