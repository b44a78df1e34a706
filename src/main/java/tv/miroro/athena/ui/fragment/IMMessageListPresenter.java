package tv.miroro.athena.ui.fragment;

import android.graphics.BitmapFactory;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;


import java.io.File;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Record;
import tv.miroro.basis.router.facade.component.Upload;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

/**
 * IM 聊天详情中间层
 */

public class IMMessageListPresenter extends BasePresenter<IMMessageListFragment> {
    /**
     * Settings, message and unread handling for one chat, fixed by receiveFilter and targetId at
     * construction.
     */
    private static final String TAG = "IMMessageListPresenter";
    public String receiveFilter;
    /**
     * 当前聊天对话的targetId
     */
    public String targetId;
    /**
     * 当前的聊天对话
     */
    private ConversationLeaf conversation;
    /**
     * Taken from the conversation once, in the constructor. Older history is inserted at index 0,
     * so index 0 holds the oldest loaded message.
     */
    public List<KasImMessage> messages;

    public IMMessageListPresenter(String receiveFilter, String targetId) {
        this.receiveFilter = receiveFilter;
        this.targetId = targetId;
        // The conversation and its list are looked up once here. Changing receiveFilter later does
        // not look them up again.
        conversation = ChatSessionManager.getInstance().getLeaf(this.receiveFilter, this.targetId);
        messages = conversation.getMessages();
    }

    /**
     * 获得当前聊天对话.
     *
     * @return 当前聊天对话对象.
     */
    public ConversationLeaf getConversation() {
        return conversation;
    }

    /**
     * 刷新消息列表
     */
    public void refreshMessages() {
        view.showConversation(conversation, messages);
    }

    /**
     * 设置会话消息是否免打扰.
     *
     * @param muted 是否免打扰.
     */
    public void setMuted(boolean muted) {
        ImApi.setMuted(targetId, muted);
        if (!muted) {
            if (conversation != null) {
                conversation.clearUnreadCount();
            }
        }
    }

    public void markRead() {
        if (conversation != null) {
            conversation.removeIfEmpty();
        }
    }

    public void loadHistory() {
        String ownerUid = ChatSessionCore.getUserInfo().uid;
        // The oldest loaded message's time is the anchor for the next page. It is null when
        // nothing is loaded yet.
        String timeStamp = Utils.isEmpty(messages) ? null : String.valueOf(messages.get(0).mTime);
        // Fetches at most 15 older messages per call.
        List<KasImMessage> beforeMessages = IMDatabaseManager.getInstance().getMessageList(ownerUid, targetId, 15, timeStamp);
        // The size before insertion lets the view place the new rows. With 20 loaded and 15
        // fetched, it gets (20, 15) and the list grows to 35.
        int lastCount = messages.size();
        int increase = beforeMessages.size();
        // If the view is detached, the fetched page is dropped and the list stays unchanged.
        if (isViewAttached()) {
            if (increase > 0) {
                messages.addAll(0, beforeMessages);
            }
            view.onHistoryLoaded(lastCount, increase);
        }
    }

    /**
     * 发送的是文本消息
     *
     * @param content     消息内容
     * @param xingetmsg   附加消息字段
     */
    public void sendText(String content, String xingetmsg) {
        KasImMessage message = KasImMessage.createTextSendMessage(content, targetId, xingetmsg);
        sendMessage(message);
        ChatManager.getInstance().notifyStatus(0);
    }

    /**
     * 发送的是图片和视频消息
     *
     * @param selectMedias 发送的数据
     */
    public void sendImages(List<MediaBean> selectMedias) {
        //设置图片的大小
        for (MediaBean mediaBean : selectMedias) {
            // Only media missing a width or a height is measured. Beans with both already set keep
            // their values.
            if (mediaBean.getWidth() != 0 && mediaBean.getHeight() != 0) {
                continue;
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image header, so no pixels are allocated. On a decode error
                // outWidth and outHeight stay -1.
                options.inJustDecodeBounds = true;
                String filePath = mediaBean.getOriginalPath();
                BitmapFactory.decodeFile(filePath, options);
                int degree = ImageUtils.getRotationDegree(filePath);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                // A 90 or 270 degree rotation swaps the axes. A 4000x3000 file rotated 90 is
                // stored as width 3000, height 4000.
                if (degree == 90 || degree == 270) {
                    mediaBean.setWidth(outHeight);
                    mediaBean.setHeight(outWidth);
                } else {
                    mediaBean.setWidth(outWidth);
                    mediaBean.setHeight(outHeight);
                }
            } catch (Exception exception) {
                // A failure on one file is logged and the loop goes on. That bean keeps its old
                // size.
                exception.printStackTrace();
            }
        }
        ChatManager.getInstance().sendMediaMessages(targetId, selectMedias, 1);
        ChatManager.getInstance().notifyStatus(1);
    }

    /**
     * 发送语音消息
     *
     * @param localPath 语音文件本地路径
     * @param duration  语音时长
     */
    public void sendVoice(final String localPath, final int duration) {
        final IMUserInfo userInfo = ChatSessionCore.getUserInfo();
        if (userInfo == null) {
            return;
        }
        final String fileType = "10";
        final String bucketName = userInfo.uid;
        // Without a user uid or a local path, nothing is uploaded and no status is sent.
        if (Utils.isEmpty(bucketName) || Utils.isEmpty(localPath)) {
            return;
        }
        // Status codes follow the kind sent: 0 text, 1 media, 2 voice.
        ChatManager.getInstance().notifyStatus(2);
        final File voiceFile = new File(localPath);
        ImApi.uploadFile(fileType, bucketName, voiceFile, new Upload.UploadHandler() {

            @Override
            public void onSuccess(String fileKey) {
                // The message is sent only if the view is still attached when the upload finishes.
                // Otherwise the uploaded file gets no message.
                if (isViewAttached()) {
                    String orignPath = voiceFile.getParent();
                    String newName = IMUtils.getVoiceFileName(fileKey);
                    // The recording is renamed in its own directory to a name derived from the
                    // returned key.
                    File newFile = new File(orignPath + File.separator + newName);
                    voiceFile.renameTo(newFile);
                    ImMessage message = KasImMessage.createVoiceSendMessage(fileKey, duration, targetId);
                    sendMessage(message);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg, Throwable throwable) {
                KasLog.e(TAG, "voice file upload failed");
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 拍摄或者选择图片，
     */
    public void pickMedia() {
        Record builder = Router.getInstance().getService(Record.class);
        if (builder != null) {
            builder.start(view.getActivity(), targetId, 10);
        }
    }

    /**
     * true sets "all", false sets "stranger". Only the field changes; the conversation already
     * loaded stays.
     */
    public void setReceiveFilter(boolean isStranger) {
        if (isStranger) {
            receiveFilter = "all";
        } else {
            receiveFilter = "stranger";
        }
    }

    /**
     * All callbacks are empty, so the send result is not handled here.
     */
    private void sendMessage(ImMessage message) {
        ImApi.sendMessage(message, new Callback<ImMessage>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ImMessage t) {
            }

            @Override
            public void onFailure(int errorCode, String msg, Throwable throwable) {
            }
        });
    }

    /**
     * 刷新未读消息数
     */
    public void refreshUnread() {
        int total = ChatSessionManager.getInstance().getUnreadCount();
        int current = conversation.unreadCount;
        int remained = total;
        // A conversation in state 0 has its own unread count left out. With total 12 and current
        // 3, 9 is shown; in other states 12 is shown.
        if (conversation.state == 0) {
            remained -= current;
        }
        if (isViewAttached()) {
            view.setUnreadCount(remained);
        }
    }

    /**
     * Every image message with this local id goes to state 3, not just the first. Each changed row
     * is refreshed by its index.
     */
    public void updateImageState(String msgLocalId) {
        if (!Utils.isEmpty(messages)) {
            for (int i = 0; i < messages.size(); i++) {
                KasImMessage message = messages.get(i);
                if (message.mMessageBody instanceof ImageMessageBody) {
                    if (!Utils.isEmpty(message.mLocalId) && message.mLocalId.equals(msgLocalId)) {
                        ((ImageMessageBody) message.mMessageBody).mState = 3;
                        if (isViewAttached()) {
                            view.notifyMessageChanged(i);
                        }
                    }
                }
            }
        }
    }
}
