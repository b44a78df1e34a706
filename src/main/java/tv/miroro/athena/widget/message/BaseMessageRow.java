/*
 * Abstract chat-message row. Each subclass inflates a layout in initView and assigns the shared
 * time, avatar and nickname views. The constructor runs initView before setupBaseListeners, so the
 * avatar click handler is attached only when initView found an avatar view. bindView records the
 * message, its adapter position and the adapter. It then draws the shared parts in setupBaseView
 * before the subclass draws its own content in setupCustomView.
 */
package tv.miroro.athena.widget.message;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.ui.adapter.IMMessageAdapter;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

public abstract class BaseMessageRow extends RelativeLayout {

    protected KasImMessage mMessage;
    protected Context mContext;
    protected int mPosition;

    protected FrescoThumbnailView mAvatar;
    protected TextView mNickName;
    protected TextView mTime;

    protected IMMessageAdapter mAdapter;

    public BaseMessageRow(Context context, int type) {
        super(context);
        mContext = context;
        // initView runs inside this constructor, before a subclass's own field initializers run,
        // so a subclass field with an explicit initializer is reset after initView sets it.
        initView(type);
        setupBaseListeners();
    }

    public abstract void initView(int type);

    public abstract void setupCustomView();

    public void setupBaseView() {
        if (mMessage == null) {
            return;
        }
        if (mTime != null) {
            // The first row always shows its time. A later row shows it only when the previous
            // message from the adapter is missing or not within five minutes of this one. Position
            // 0 skips the lookup because there is no previous index.
            if (mPosition == 0) {
                mTime.setVisibility(View.VISIBLE);
                mTime.setText(IMUtils.formatConversationTime(mMessage.mTime, true));
            } else {
                // Needs mAdapter, which bindView sets before calling setupBaseView.
                KasImMessage preMsg = mAdapter.getMessage(mPosition - 1);
                if (preMsg != null && IMUtils.isWithinFiveMinutes(preMsg.mTime, mMessage
                        .mTime)) {
                    mTime.setVisibility(View.GONE);
                } else {
                    mTime.setVisibility(View.VISIBLE);
                    mTime.setText(IMUtils.formatConversationTime(mMessage.mTime, true));
                }
            }
        }
        if (mNickName != null) {
            mNickName.setVisibility(View.GONE);
        }
        if (mAvatar != null) {
            mAvatar.loadImage(mMessage.mFrom.mImage, IMUtils
                            .getConversationTitle
                                    (mMessage.mConversation), Resize.avatar.small,
                    Resize.avatar.small);
        }
    }

    public void bindView(KasImMessage msg, int pos, IMMessageAdapter adapter) {
        mMessage = msg;
        mPosition = pos;
        mAdapter = adapter;
        setupBaseView();
        setupCustomView();
    }

    protected void setupBaseListeners() {
        if (mAvatar != null) {
            mAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMessage == null) {
                        return;
                    }
                    KasImUser fromUser = mMessage.mFrom;
                    IMUserInfo userInfo = ChatSessionManager.getCurrentUserInfo();
                    // Opens the sender's profile unless the sender is the signed-in user or a chat
                    // with the sender is already open. With no user info or an empty uid, the
                    // sender is treated as someone else.
                    if ((userInfo == null || Utils.isEmpty(userInfo.uid) || !userInfo.uid
                            .equals(fromUser.mId)) && !ChatSessionManager.isInChatWith
                            (fromUser.mId)) {
                        JSONObject extObject = IMUtils.toJsonObject("_fromView", "35");
                        IMActivities.openUserProfile(mContext, fromUser.mId, extObject);
                    }
                }
            });
        }
    }

    protected void refreshMessageRowUi() {
        if (mAdapter == null || mMessage == null) {
            return;
        }
        // Looks the message up again rather than trusting mPosition, which can be stale after the
        // list changes. If the message is no longer found, the whole list is refreshed.
        int lastIndex = mAdapter.indexOfMessage(mMessage);
        if (lastIndex != -1) {
            mAdapter.notifyItemChanged(lastIndex);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
