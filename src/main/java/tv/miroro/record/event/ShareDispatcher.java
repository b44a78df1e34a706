package tv.miroro.record.event;

import android.content.Context;
import android.text.TextUtils;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.jalvebex.miroro.utils.ShareUtils;

import tv.miroro.hades.model.ShareInfo;
import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.utils.UserManager;

/**
 * Hands the record screens' ShareMessages to the app's share (ShareUtils): the ShareInfo2 the
 * message carries, or else the streamer's own room.
 */
public class ShareDispatcher {

    @Subscribe
    public void onShare(ShareMessage message) {
        ShareInfo2 shareInfo = message.extras == null ? null : (ShareInfo2) message.extras.getSerializable("share_info");
        Context context = message.activity != null ? message.activity
                : message.context != null ? message.context : RecordManager.getInstance().getApplication();
        ShareInfo info = new ShareInfo();
        if (shareInfo != null) {
            info.mTitle = shareInfo.title;
            info.mContent = TextUtils.isEmpty(shareInfo.text) ? shareInfo.content : shareInfo.text;
            if (!TextUtils.isEmpty(shareInfo.url)) {
                info.mContent = info.mContent + " " + shareInfo.url;
            }
            info.mThumbnail = shareInfo.thumbnail;
        } else {
            info.mTitle = context.getString(R.string.csrec_str_ssdk_share_title);
            info.mContent = context.getString(R.string.csrec_str_ssdk_share_content) + UserManager.getInstance().getShareUrl();
            info.mThumbnail = UserManager.getInstance().getAvatar();
        }
        info.mTargetKey = String.valueOf(UserManager.getInstance().getRoomId());
        info.mShareType = String.valueOf(message.type);
        ShareUtils.share(context, info.mShareType, info.mTargetKey, info, null, false);
        if (message.getCallback() != null) {
            message.getCallback().onComplete();
        }
    }
}
