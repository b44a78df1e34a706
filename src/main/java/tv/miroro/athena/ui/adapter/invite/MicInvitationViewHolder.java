/*
 * Shows a mic invitation message as a grid row: avatar, gender icon, a nickname shortened to fit
 * beside a fixed hint, an optional tag layout, an optional signature and a bottom divider. The
 * nickname width depends on the measured width of the top row. `bind` either reuses the cached
 * width or posts a Runnable that measures after layout. `ellipsizeWidth` and `measuredRowWidth`
 * are shared between `bind` and that Runnable. Row height is switched between 77dp and 98dp
 * through the `GridLayoutManager` layout params, depending on whether tags exist. Clicks on the
 * row or on the join button reach the listener with the last bound message.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.widget.micinvite.MicTagLayout;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

public class MicInvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context context;

    private View rootLayout;
    private FrescoThumbnailView avatarView;
    private ImageView genderView;
    private LinearLayout topLayout;
    private TextView nicknameView;
    private TextView hintView;
    private MicTagLayout micTagLayout;
    private TextView signatureView;
    private View bottomLine;

    /**
     * Name width for this holder, measured for the row width it was last computed at. 0 means it
     * has not been measured yet.
     */
    private int ellipsizeWidth = 0;
    /**
     * Width of the top row at the time `ellipsizeWidth` was computed; `bind` compares it with the
     * current measured width to detect that the row has been resized.
     */
    private int measuredRowWidth = 0;

    private KasImMessage message;
    private ListItemClickListener<KasImMessage> clickListener;
    private int flags;

    public MicInvitationViewHolder(View itemView, ListItemClickListener<KasImMessage> clickListener) {
        super(itemView);

        this.clickListener = clickListener;
        this.context = itemView.getContext();

        rootLayout = itemView.findViewById(R.id.rl_mic_root);
        avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
        topLayout = (LinearLayout) itemView.findViewById(R.id.ll_top);
        nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        hintView = (TextView) itemView.findViewById(R.id.tv_hint);

        micTagLayout = (MicTagLayout) itemView.findViewById(R.id.mic_tag);
        signatureView = (TextView) itemView.findViewById(R.id.tv_bottom);
        bottomLine = itemView.findViewById(R.id.bottom_line);


        itemView.setOnClickListener(this);
        TextView joinView = (TextView) itemView.findViewById(R.id.tv_join);
        joinView.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Both the row and the join button land here; nothing is reported before the first `bind`
        // sets the message.
        if (clickListener != null && message != null) {
            clickListener.onItemClick(view, message);
        }
    }

    public void bind(KasImMessage message, boolean showBottomLine) {
        this.message = message;
        // The cast requires the sender to be a `KasImContact`, and the next line requires the body
        // to be a `ShareMessageBody`.
        KasImContact contact = (KasImContact) message.mFrom;
        NavItem navItem = ((ShareMessageBody) message.mMessageBody).mItem;
        avatarView.loadImage(contact.mImage, Res.getDefaultAvatar(contact.mGender),
                Resize.avatar.size, Resize.avatar.size);
        genderView.setImageResource(Res.getGenderIcon(contact.mGender));
        // On the first bind, or when the row width has changed, the work is posted to run after
        // layout. Each holder keeps and recomputes its own value.
        if (ellipsizeWidth == 0 || topLayout.getMeasuredWidth() != measuredRowWidth) {
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout, so the measured width is real rather than the 0 a fresh,
                    // unlaid-out view reports.
                    measuredRowWidth = topLayout.getMeasuredWidth();
                    // Available name width is the row width minus the rendered hint text minus a
                    // 2dp gap. For example, with a 300px row, a 120px hint and a density of 3 (2dp
                    // = 6px), the name gets 174px.
                    ellipsizeWidth = topLayout.getMeasuredWidth() - (int) hintView.getPaint().measureText(context.getString(R.string.im_mic_invite_hint)) - AppUtils.dp2px(context, 2.0f);
                    // `TruncateAt.END` cuts an overlong name and ends it with an ellipsis. A name
                    // that already fits within `ellipsizeWidth` is returned unchanged.
                    CharSequence ransomer = TextUtils.ellipsize(contact.mName, nicknameView
                            .getPaint(), ellipsizeWidth, TextUtils.TruncateAt.END);
                    nicknameView.setText(ransomer);
                }
            });
        } else {
            // The cached width is reused synchronously, so the name is set at once without waiting
            // for a layout pass.
            CharSequence ransomer = TextUtils.ellipsize(contact.mName, nicknameView
                    .getPaint(), ellipsizeWidth, TextUtils.TruncateAt.END);
            nicknameView.setText(ransomer);
        }

        // The cast requires `rootLayout` to be laid out by a `GridLayoutManager`; otherwise it
        // throws `ClassCastException`.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) rootLayout.getLayoutParams();
        // Without tags, the tag layout is hidden and the row is 77dp tall. With tags, it is shown
        // and filled, and the row grows by 21dp to 98dp.
        if (Utils.isEmpty(navItem.getMicTagList())) {
            micTagLayout.setVisibility(View.GONE);
            lp.height = AppUtils.dp2px(context, 77);
        } else {
            micTagLayout.setVisibility(View.VISIBLE);
            micTagLayout.setData(navItem.getMicTagList());
            lp.height = AppUtils.dp2px(context, 98);
        }

        // Reassigning the modified params makes the new height take effect on the next layout.
        rootLayout.setLayoutParams(lp);

        // Recycled holders may carry an old signature, so the view is hidden or shown and refilled
        // on every bind.
        if (Utils.isEmpty(navItem.getMicSignature())) {
            signatureView.setVisibility(View.GONE);
        } else {
            signatureView.setVisibility(View.VISIBLE);
            signatureView.setText(navItem.getMicSignature());
        }

        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }
}
