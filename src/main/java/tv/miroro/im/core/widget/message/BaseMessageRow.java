/*
 * Base for chat message rows in a RecyclerView. Subclasses inflate their layout and set the shared
 * avatar, nickname and time views in initView, then fill their own content in setupCustomView. The
 * constructor runs initView before setupBaseListeners so the avatar exists when its click listener
 * is attached. bindView stores the message, position and adapter, then draws the shared parts
 * before the subclass part. The nested Adapter supplies the previous message for the time header
 * and positions for refreshing a single row.
 */
package tv.miroro.im.core.widget.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

public abstract class BaseMessageRow extends RelativeLayout {
    protected Context mContext;
    protected KasImMessage mMessage;
    protected int mPosition;
    protected Adapter mAdapter;

    protected FrescoThumbnailView mAvatar;
    protected TextView mNickName;
    protected TextView mTime;

    /**
     * Final so that every bind stores the message, position and adapter before either setup step
     * reads them.
     */
    public final void bindView(KasImMessage message, int position, Adapter adapter) {
        mMessage = message;
        mPosition = position;
        mAdapter = adapter;

        setupBaseView();
        setupCustomView();
    }

    public BaseMessageRow(Context context, int viewType) {
        super(context);
        mContext = context;

        // Java runs a subclass's field initializers only after this constructor returns, so
        // subclass fields assigned in initView must have no initializers or they would be
        // overwritten.
        initView(viewType);
        setupBaseListeners();
    }

    public abstract void setupCustomView();

    protected void setupBaseListeners() {
        if (mAvatar != null) {
            mAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMessage != null) {
                        KasImUser user = mMessage.mFrom;
                        IMUserInfo imUserInfo = ChatSessionCore.getUserInfo();
                        // own avatar and special conversations do not open a user page
                        if (imUserInfo == null || Utils.isEmpty(imUserInfo.uid) || !imUserInfo.uid.equals(user.mId)) {
                            if (!ChatSessionCore.isSpecialConversation(user.mId)) {
                                JSONObject jsonObject = IMUtils.toJsonObject("_fromView", "35");
                                IMActivities.openUserProfile(mContext, user.mId, jsonObject);
                            }
                        }
                    }
                }
            });
        }
    }

    public void setupBaseView() {
        if (mMessage != null) {
            if (mTime != null) {
                // The time header shows on the first row, when the previous message cannot be
                // fetched, or when IMUtils.isWithinFiveMinutes rejects the pair, so messages close
                // in time share one header.
                if (mPosition == 0) {
                    mTime.setVisibility(View.VISIBLE);
                    mTime.setText(IMUtils.formatMessageTime(mMessage.mTime, true));
                } else {
                    KasImMessage preMessage = mAdapter.getMessage(mPosition - 1);
                    if (preMessage != null) {
                        if (IMUtils.isWithinFiveMinutes(preMessage.mTime, mMessage.mTime)) {
                            mTime.setVisibility(View.GONE);
                        } else {
                            mTime.setVisibility(View.VISIBLE);
                            mTime.setText(IMUtils.formatMessageTime(mMessage.mTime, true));
                        }
                    } else {
                        mTime.setVisibility(View.VISIBLE);
                        mTime.setText(IMUtils.formatMessageTime(mMessage.mTime, true));
                    }
                }
            }
            if (mNickName != null) {
                mNickName.setVisibility(View.GONE);
            }
            if (mAvatar != null) {
                // The second argument is a fallback icon chosen from the conversation by
                // IMUtils.getIconResById.
                mAvatar.loadImage(mMessage.mFrom.mImage, IMUtils.getIconResById(mMessage.mConversation), Resize.avatar.size, Resize.avatar.size);
            }
        }
    }

    protected void refreshMessageRowUi() {
        if (mAdapter != null && mMessage != null) {
            int position = mAdapter.indexOf(mMessage);
            if (position != -1) {
                mAdapter.notifyItemChanged(position);
            } else {
                // A message no longer found in the list (-1) gets a full refresh instead of a
                // single-item update.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public abstract void initView(int viewType);

    public static abstract class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        protected abstract int indexOf(KasImMessage message);

        /**
         * Public access to the subclass's protected indexOf.
         */
        public int indexOfMessage(KasImMessage message) {
            return indexOf(message);
        }

        protected abstract List<KasImMessage> getMessages();

        protected abstract KasImMessage getMessage(int position);
    }

}
