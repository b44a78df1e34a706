/*
 * Runs the app's IM session as a process-wide singleton. The static init fills ImClientConfig,
 * ImApi and HttpClient once. connect2 then installs connection-status, live-status and message
 * listeners, starts ImClientExecutor, and routes incoming messages to the play and normal chat
 * bridges. Outgoing images go through saving, a bounds read, compression, upload and finally a
 * socket send, reporting state and failure codes to each message's listener. destroy releases the
 * instance, so the next getInstance returns a fresh, unconnected manager.
 */
package tv.miroro.im.core;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.CSIMConfig;
import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.athena.model.event.IMErrorEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.athena.toolkit.http.HttpClient;
import tv.miroro.athena.toolkit.http.UploadHandler;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.basis.router.facade.component.Upload;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.toolkit.ImHttp;
import tv.miroro.im.core.toolkit.ImLog;
import tv.miroro.im.core.toolkit.ImSigner;
import tv.miroro.im.core.toolkit.bridge.NormalChatBridge;
import tv.miroro.im.core.toolkit.bridge.PlayBridge;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;
import tv.miroro.zues.ZuesConstants;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.compressor.BitmapCompressor;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoUtils;

public class ChatManager {
    private static final String TAG = "ChatManager";

    /**
     * Created lazily by getInstance and cleared by destroy; volatile so that the double-checked
     * lock in both methods sees a fully built object.
     */
    private static volatile ChatManager instance;
    private static volatile boolean initialized = false;
    /**
     * Latest status from the connect listener, including success (code 1); cleared on release.
     */
    private static volatile IMErrorEvent lastErrorEvent;
    private static volatile IMBridge imBridge;

    private PlayBridge playBridge;
    private NormalChatBridge normalChatBridge;

    /**
     * Set only at the end of connect2 and cleared in release; it turns a second connect2 on the
     * same instance into a logged no-op.
     */
    private boolean connected = false;

    /**
     * The initialized flag, checked inside the class lock, makes this run once per process. A
     * later call with a different config is ignored, and destroy does not reset the flag.
     */
    public static void init(ImConfig config) {
        synchronized (ChatManager.class) {
            if (!initialized) {
                imBridge = config.getBridge();

                ImClientConfig.setUserId(config.getUserId());
                ImClientConfig.setSessionType(config.getSessionType());
                ImClientConfig.setServerHost(config.getServerHost());
                // The same ImHttp serves both the IM client config and HttpClient's executor
                // below.
                ImHttp http = new ImHttp();
                ImClientConfig.setHttp(http);
                ImClientConfig.setSigner(new ImSigner());
                ImClientConfig.setLogger(new ImLog());
                ImApi.init(config);
                // athena's HttpClient takes its bases in CSIMConfig's deviceId (subscriber),
                // appVersion (mic), channel (web) and region (playground), and the app's version in
                // language; an empty base leaves its paths relative to the app's API base.
                String host = config.getHttpHost() == null ? "" : config.getHttpHost();
                HttpClient.getInstance().setConfig(new CSIMConfig.Builder()
                        .setDeviceId(host)
                        .setAppVersion(host)
                        .setChannel(host)
                        .setRegion(host)
                        .setLanguage(DeviceUtils.getVersionName(Utils.getContext()))
                        .setHttpExecutor(http)
                        .setBridge(imBridge)
                        .build());

                // Set last, so if any step above throws, the flag stays false and a later init
                // runs the whole setup again.
                initialized = true;
            }
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setLastErrorEvent(IMErrorEvent errorEvent) {
        lastErrorEvent = errorEvent;
    }

    public static IMErrorEvent getLastErrorEvent() {
        return lastErrorEvent;
    }

    public static IMBridge getImBridge() {
        return imBridge;
    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists. The
     * second check stops two threads that both saw null from each creating an instance.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }

        return instance;
    }

    private ChatManager() {}

    /**
     * Releases and drops the current instance under the class lock. The status listener also
     * triggers this when the client reports code 1000.
     */
    public static void destroy() {
        if (instance != null) {
            synchronized (ChatManager.class) {
                if (instance != null) {
                    instance.release();
                    instance = null;
                }
            }
        }
    }

    /**
     * Ends the session in order: clear the flag and last status, notify the bridges, release
     * ChatSessionCore, then close the IM executor.
     */
    private void release() {
        connected = false;
        lastErrorEvent = null;

        if (playBridge != null) {
            playBridge.onPlayEnd();
        }
        if (normalChatBridge != null) {
            normalChatBridge.onRefresh();
        }

        ChatSessionCore.release();

        KasLog.d(TAG, "ImClientExecutor.close()");
        ImClientExecutor.close();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Bridges are stored before any listener is installed, so callbacks fired once
     * ImClientExecutor starts already see them. The chat bridge is cleared and the play bridge
     * started before connecting.
     */
    public void connect2(CSIMConnectInfo info) {
        KasLog.d(TAG, "connect()<----");
        if (connected) {
            KasLog.e(TAG, "connect() already inited---->");
            return;
        }

        normalChatBridge = info.normalChatBridge;
        playBridge = info.playBridge;
        ChatSessionCore.getInstance().setUserInfo(info.userInfo);

        if (normalChatBridge != null) {
            normalChatBridge.onClear();
        }
        if (playBridge != null) {
            playBridge.onPlayStart();
        }

        ImClientConfig.setClientInfoFetcher(info.clientInfoFetcher);
        // Maps client status codes to IMErrorEvent codes: 900 or 500 to 4, 901 to 2, 0 to 1, 1000
        // to 5, and anything else to 6. For example, code 1000 yields event 5, which is stored,
        // posted on the bus and then destroys the manager.
        ImClientConfig.setConnectStatusListener((code, errorMsg) -> {
            IMErrorEvent event;

            if (code == 900 || code == 500) {
                KasLog.e(TAG, "im connect status : occurs error, error code=" + code + " error msg=" + errorMsg);
                event = new IMErrorEvent(4, errorMsg);
                setLastErrorEvent(event);
            } else if (code == 901) {
                KasLog.d(TAG, "im connect status : logining, error code=" + code + " error msg=" + errorMsg);
                event = new IMErrorEvent(2, errorMsg);
                setLastErrorEvent(event);
            } else if (code == 0) {
                KasLog.d(TAG, "im connect status : success , code=" + code);
                event = new IMErrorEvent(1, null);
                setLastErrorEvent(event);
            } else if (code == 1000) {
                KasLog.e(TAG, "im connect status : startLogin , code=" + code + " error msg=" + errorMsg);
                event = new IMErrorEvent(5, errorMsg);
                setLastErrorEvent(event);
            } else {
                KasLog.e(TAG, "im connect status : unknown error , code=" + code + " error msg=" + errorMsg);
                event = new IMErrorEvent(6, errorMsg);
                setLastErrorEvent(event);
            }

            final IMErrorEvent errorEvent = event;
            // Bus posting and the possible destroy run on DefaultTaskExecutor, not on the thread
            // that delivered the status.
            post(() -> {
                RxBusHelper.post(errorEvent);

                if (errorEvent.code == 5) {
                    destroy();
                }
            });
        });
        // Messages without a user are dropped. Otherwise online maps to status 1 and offline to 2,
        // and the contact is stored and passed to the bridges on the executor.
        ImClientConfig.setUserLiveStatusListener(message -> {
            if (message == null || message.getUser() == null) {
                return;
            }

            final ImUser user = message.getUser();
            final KasImContact contact = KasImContact.fromImUser(user);
            contact.mOnlineStatus = user.isOnline() ? 1 : 2;

            post(() -> {
                ChatSessionCore.getInstance().updateContact(contact);
                if (playBridge != null) {
                    playBridge.onContactUpdated(contact);
                }
                if (normalChatBridge != null) {
                    normalChatBridge.onLiveStatus(message);
                }
            });
        });
        ImClientConfig.setAppImMessageListener(new AppImMessageListener() {
            @Override
            public void onMessageReceived(ImMessage message) {
                // A single message is wrapped in a one-element list so it takes the same routing
                // as a batch.
                onChatMessageReceived(java.util.Collections.singletonList(message));
            }

            /** Gamemate messages (target type 4) go to the play bridge, the others to the chat bridge. */
            @Override
            public void onChatMessageReceived(List<ImMessage> messages) {
                List<ImMessage> chat = new ArrayList<>();
                // Only key 4 is ever filled, so onMessagesByTarget sees at most one list.
                Map<Integer, List<ImMessage>> byTarget = new HashMap<>();
                for (ImMessage message : messages) {
                    if (message.getTargetType() == 4) {
                        if (!byTarget.containsKey(4)) {
                            byTarget.put(4, new ArrayList<>());
                        }
                        byTarget.get(4).add(message);
                    } else {
                        chat.add(message);
                    }
                }
                // The chat bridge is called only when at least one message of a target type other
                // than 4 arrived.
                if (normalChatBridge != null && !chat.isEmpty()) {
                    normalChatBridge.onMessages(chat);
                }
                onMessagesByTarget(byTarget);
            }

            @Override
            public void onMicRoomMessageReceived(List<ImMessage> messages) {
                if (normalChatBridge != null) {
                    normalChatBridge.onHistoryMessages(messages);
                }
            }

            private void onMessagesByTarget(Map<Integer, List<ImMessage>> messages) {
                if (messages == null || messages.isEmpty()) {
                    return;
                }

                List<ImMessage> list;
                list = messages.get(4);
                if (!Utils.isEmpty(list) && playBridge != null) {
                    playBridge.onPlayMessages(list);
                }
            }
        });
        // Started only after every listener is set, and connected is flipped afterwards, so an
        // exception here leaves connect2 callable again.
        ImClientExecutor.init();

        connected = true;
        KasLog.d(TAG, "connect()---->");
    }

    /**
     * Copies the file into the app image directory first; a failed save reports onFailure(-1, "",
     * null) and sends nothing. onSuccess fires once the message is queued, before compression and
     * upload finish.
     */
    public void sendImage(String targetId, String filePath, SimpleCallback callback) {
        FrescoUtils.saveImage(filePath, ZuesConstants.Storage.IMAGE_DIR, (isSuccess, imagePath) -> {
            if (!isSuccess) {
                if (callback != null) {
                    callback.onFailure(-1, "", null);
                }
                return;
            }

            final MediaBean mediaBean = new MediaBean();
            mediaBean.setOriginalPath(imagePath);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header, so the dimensions come without decoding any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaBean.getOriginalPath(), options);
            final int orientation = ImageUtils.getImageDegree(mediaBean.getOriginalPath());
            final int imgWidth = options.outWidth;
            final int imgHeight = options.outHeight;

            // Rotated images swap width and height: a 4000x3000 file with orientation 90 is
            // recorded as 3000 wide and 4000 high.
            if (orientation == 90 || orientation == 270) {
                mediaBean.setWidth(imgHeight);
                mediaBean.setHeight(imgWidth);
            } else {
                mediaBean.setWidth(imgWidth);
                mediaBean.setHeight(imgHeight);
            }

            List<MediaBean> mediaBeans = new ArrayList<>();
            mediaBeans.add(mediaBean);

            // Always sent as chatType 1, which routes the local message to the normal chat bridge.
            sendMediaMessages(targetId, mediaBeans, 1);

            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Returns silently on an empty target or list, and opens login instead when no user is logged
     * in. Every message built in one call shares the same millisecond localId.
     */
    public void sendMediaMessages(String targetId, List<MediaBean> mediaBeans, int chatType) {
        if (Utils.isEmpty(targetId) || Utils.isEmpty(mediaBeans)) {
            return;
        }

        final IMUserInfo userInfo = ChatSessionCore.getUserInfo();
        if (userInfo == null) {
            IMActivities.showLogin(null);
            return;
        }

        final ArrayList<KasImMessage> msgList = new ArrayList<>();
        final String localId = String.valueOf(System.currentTimeMillis());
        for (MediaBean mediaBean : mediaBeans) {
            final KasImMessage msg = KasImMessage.createImageSendMessage(targetId, mediaBean, localId, chatType);
            // Compression and upload start for each message before the bridges see the batch, and
            // they finish asynchronously.
            compressAndUpload(msg, userInfo);
            msgList.add(msg);
        }

        final Map<String, ArrayList<KasImMessage>> msgMap = new HashMap<>();
        msgMap.put(targetId, msgList);
        // chatType 2 goes to the play bridge and 1 to the chat bridge. Any other value notifies
        // neither, though the uploads still run.
        if (chatType == 2) {
            if (playBridge != null) {
                playBridge.onPlayConversations(msgMap);
            }
        } else if (chatType == 1) {
            if (normalChatBridge != null) {
                normalChatBridge.onConversations(msgMap);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void compressAndUpload(KasImMessage message, IMUserInfo userInfo) {
        final ImageMessageBody body = (ImageMessageBody) message.mMessageBody;

        BitmapCompressor.getInstance()
                .compress(body.mLocalPath, BitmapCompressor.DEFAULT_OPTIONS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (imageResult) -> {
                            KasLog.d(TAG, "compress bitmap success , msg localId:" + message.mLocalId);
                            KasLog.d(TAG, "bitmap origin width:" + body.mWidth + " compressed width:" + imageResult.getWidth());
                            KasLog.d(TAG, "bitmap origin height:" + body.mHeight + " compressed height:" + imageResult.getHeight() + " imageFormat:" + imageResult.getFormat());

                            // The body now describes the compressed file, so a later resend
                            // through sendMessage compresses and uploads from that file.
                            body.mWidth = imageResult.getWidth();
                            body.mHeight = imageResult.getHeight();
                            body.mLocalPath = imageResult.getFile().getAbsolutePath();

                            HttpClient.getInstance().uploadFile(Upload.UPLOAD_CODE_13, userInfo.uid, imageResult.getFile(),
                                    new UploadHandler() {
                                        @Override
                                        public void onProgress(int prog) {
                                            // Progress is capped at 95; a reported 98 reaches the
                                            // listener as 95.
                                            if (prog >= 95) {
                                                prog = 95;
                                            }

                                            IMMessageListener msgListener = message.getListener();
                                            if (msgListener != null) {
                                                msgListener.onProgress(prog);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String data) {
                                            KasLog.d(TAG, "upload image to qiniu success, msg localId:" + message.mLocalId);

                                            // Storing the URL lets sendMessage skip the upload and
                                            // go straight to the socket on a retry.
                                            body.mOriginUrl = data;
                                            sendImageMessage(message);
                                        }

                                        @Override
                                        public void onStart() {
                                            KasLog.d(TAG, "begin to upload group image to qiniu , msg localId:" + message.mLocalId);

                                            IMMessageListener msgListener = message.getListener();
                                            if (msgListener != null) {
                                                msgListener.onStart();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String errorMsg) {
                                            KasLog.d(TAG, "upload image to qiniu failed, msg localId:" + message.mLocalId);

                                            body.mState = 3;

                                            IMMessageListener msgListener = message.getListener();
                                            if (msgListener != null) {
                                                msgListener.onFailure(-1);
                                            }
                                        }
                                    });
                        },
                        (throwable) -> {
                            KasLog.d(TAG, "compressed bitmap failed, msg localId:" + message.mLocalId);

                            body.mState = 3;

                            IMMessageListener msgListener = message.getListener();
                            if (msgListener != null) {
                                msgListener.onFailure(-4);
                            }
                        });
    }

    /**
     * When createImageSendMessage returns null, nothing is sent and no listener is called. A
     * socket failure sets state 3 and reports -2 on the executor; success needs no action here.
     */
    private void sendImageMessage(KasImMessage message) {
        final ImMessage msg = KasImMessage.createImageSendMessage(message);
        if (msg != null) {
            ImApi.sendMessage(msg, new Callback<ImMessage>() {
                @Override
                public void onStart() {
                    KasLog.d(TAG, "begin to send group image message to socket, msg localId:" + message.mLocalId);
                }

                @Override
                public void onSuccess(ImMessage imMessage) {
                }

                @Override
                public void onFailure(int statusCode, String errorMsg, Throwable throwable) {
                    KasLog.d(TAG, "group image message send to socket failed, msg localId:" + message.mLocalId);

                    post(() -> {
                        ((ImageMessageBody) message.mMessageBody).mState = 3;

                        IMMessageListener msgListener = message.getListener();
                        if (msgListener != null) {
                            msgListener.onFailure(-2);
                        }
                    });
                }
            });
        }
    }

    /**
     * Resend entry point: marks the body state 1, then sends directly if an upload URL exists, or
     * re-uploads from the local path. A missing path or a directory sets state 3 and reports -3.
     */
    public void sendMessage(KasImMessage message) {
        final IMUserInfo userInfo = ChatSessionCore.getUserInfo();
        if (userInfo == null) {
            IMActivities.showLogin(null);
            return;
        }

        final ImageMessageBody imMsgBody = (ImageMessageBody) message.mMessageBody;
        imMsgBody.mState = 1;

        if (Utils.isEmpty(imMsgBody.mOriginUrl)) {
            File imageFile = new File(imMsgBody.mLocalPath);
            if (!imageFile.exists() || imageFile.isDirectory()) {
                imMsgBody.mState = 3;

                IMMessageListener msgListener = message.getListener();
                if (msgListener != null) {
                    msgListener.onFailure(-3);
                }
            } else {
                compressAndUpload(message, userInfo);
            }
        } else {
            sendImageMessage(message);
        }
    }

    /**
     * Opens the page for enterStatus through the bridge stored by init.
     */
    public void notifyStatus(int enterStatus) {
        imBridge.openPageWithType(Utils.getContext(), enterStatus);
    }

    /**
     * Every deferred callback in this class runs on DefaultTaskExecutor.
     */
    private void post(Runnable runnable) {
        DefaultTaskExecutor.getInstance().execute(runnable);
    }
}
