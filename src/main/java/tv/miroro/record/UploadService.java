/*
 * Runs as an Android service that queues local video files for upload, keeps their metadata and
 * progress in the Upload_Table SQLite table, and publishes each sent file through ApiClient.
 * uploadTasks and videoInfos are parallel maps keyed by the remote storage key; onCreate rebuilds
 * both from the table when a token exists, and addVideo adds new entries from a start intent.
 * startNextTask starts nothing while any entry has status 4, and startTask sends an existing
 * thumbnail first, then hands the video task to UploadManager. Upload callbacks come back through
 * UploadTask.UploadListener, update status and progress, and on file completion call the publish
 * API, after which the entry is deleted and the next one started. Bound clients reach the service
 * through UploadBinder and hear changes through a weakly held UploadListener.
 */
package tv.miroro.record;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.record.db.UploadDBHelper;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.UploadManager;
import tv.miroro.record.api.UploadTask;
import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.utils.Utils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.UserManager;

/**
 * Status codes used across the class: 0 can be picked by startNextTask, 1 paused, 2 failed, 3 file
 * sent but not yet published, 4 uploading; the same numbers are stored in the UploadStatus column.
 */
public class UploadService extends Service implements UploadTask.UploadListener {

    private final String tag = "UploadService";
    /**
     * Holds the same keys as videoInfos; entries are put and removed in pairs, and restoreTasks
     * reads both maps by the same index.
     */
    private ArrayMap<String, UploadTask> uploadTasks = new ArrayMap<>(); //所有的上传任务;
    private ArrayMap<String, VideoInfo> videoInfos = new ArrayMap<>();

    /**
     * Remote thumbnail path per key, filled by startTask only when a local thumbnail file exists
     * and read by onUploadTaskFinish for the publish call; a key with no thumbnail yields null
     * there.
     */
    private ArrayMap<String, String> thumbnailPaths = new ArrayMap<>();
    private UploadDBHelper dbHelper = null;
    /**
     * Weak so the service does not keep a bound screen alive; each notification re-reads it and
     * skips the call once the listener is gone.
     */
    private WeakReference<UploadListener> listenerRef = null;
    /**
     * Root of every remote key: video keys add the uid and a file name, thumbnail keys add
     * screenshot/mobile/ before the uid.
     */
    private final String videoPathPrefix = "jellyfish/game/video/";
    private UploadBinder binder = new UploadBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new UploadDBHelper(getApplicationContext());
        // Without a token nothing is restored, so the maps stay empty and the first onStartCommand
        // without an insert action stops the service.
        if(AccountManager.getInstance().getToken() != null) {
            restoreTasks();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uploadTasks.clear();
        videoInfos.clear();
        if(dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);

        if(intent != null) {
            String action = intent.getAction();
            // Only this action adds work; addVideo throws IllegalArgumentException when the extras
            // or the serialized VideoInfo are missing, so a malformed intent ends this call with
            // that exception.
            if(!TextUtils.isEmpty(action) && action.equals("com.jalvebex.miroro.lu.action.upload_insert")) {
                addVideo(intent.getExtras());
            }
        }
        // Checked after a possible insert, so a start with nothing queued or restored stops the
        // service at once; under normal Service rules bound clients still keep it alive until they
        // unbind.
        if(uploadTasks == null || uploadTasks.size() == 0) {
            stopSelf();
        }

        return result;
    }

    /**
     * Builds a new map holding each entry's copy() under the same key, so callers never receive
     * the service's own map.
     */
    public ArrayMap<String, VideoInfo> getVideoInfos() {
        int size = videoInfos.size();
        ArrayMap<String, VideoInfo> array = new ArrayMap<>(size);
        for(int i = 0 ; i < size ; i++) {
            array.put(videoInfos.keyAt(i), videoInfos.valueAt(i).copy());
        }
        return array;
    }

    /**
     * Ignores an empty or unknown key. Stops the task, marks it paused and notifies; startNextTask
     * may then start the first entry with status 0. The new status lives in memory only until
     * saveVideoInfos writes it.
     */
    public void pauseUpload(String key) {
        if(!TextUtils.isEmpty(key) && videoInfos.containsKey(key)) {
            VideoInfo videoInfo = videoInfos.get(key);
            UploadTask task = uploadTasks.get(key);
            task.stop();
            // 1: 已暂停
            videoInfo.uploadStatus = 1;

            if(listenerRef != null) {
                UploadListener listener = listenerRef.get();
                if(listener != null) {
                    listener.onTaskPaused(key);
                }
            }
            startNextTask();
        }
    }

    /**
     * Removes the entry from both maps, stops its task and deletes its table row by id, then
     * starts the next waiting entry. Also called after a successful publish, so the listener hears
     * onTaskRemoved before onTaskFinished for that key.
     */
    public void deleteUpload(String key) {
        if(!TextUtils.isEmpty(key) && videoInfos.containsKey(key)) {
            VideoInfo videoInfo = videoInfos.remove(key);
            UploadTask task = uploadTasks.remove(key);
            task.stop();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("Upload_Table", "_id=" + videoInfo.id, null);
            db.close();
            if(listenerRef != null) {
                UploadListener listener = listenerRef.get();
                if(listener != null) {
                    listener.onTaskRemoved(key);
                }
            }
            startNextTask();
        }
    }

    /**
     * Sets status 4 and starts the task directly, without the check in startNextTask for another
     * entry already uploading, then tells the listener.
     */
    public void resumeUpload(String key) {
        if(!TextUtils.isEmpty(key) && videoInfos.containsKey(key)) {
            VideoInfo videoInfo = videoInfos.get(key);
            // 4: 上传中
            videoInfo.uploadStatus = 4;

            UploadTask task = uploadTasks.get(key);
            startTask(key, videoInfo, task);
            if(listenerRef != null) {
                UploadListener listener = listenerRef.get();
                if(listener == null) {
                    return;
                }
                listener.onTaskResumed(key);
            }
        }
    }

    /**
     * Hands a video task to UploadManager, first sending the local thumbnail when the entry names
     * one that still exists on disk. The video task is enqueued from the thumbnail task's finish
     * callback, so the two never run side by side; if the thumbnail fails, the video is not
     * enqueued and the entry is marked failed (2).
     */
    private void startTask(final String key, final VideoInfo videoInfo, final UploadTask uploadTask) {
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(videoInfo.thumbnail)) {
            File thumbnail = new File(videoInfo.thumbnail);
            if(thumbnail.exists()) {
                // 先上传缩略图，成功后再上传视频
                UploadTask.UploadTaskBuilder builder = new UploadTask.UploadTaskBuilder(2);
                String path = "screenshot/mobile/";
                // Example: with uid 42, key jellyfish/game/video/42/1500.mp4 gives name 1500 and
                // thumbnail key jellyfish/game/video/screenshot/mobile/42/1500.png. substring
                // needs a dot after the last slash, which keys built in this class have.
                int lastIndex = key.lastIndexOf("/") + 1;
                int lastDotIndex = key.lastIndexOf(".");
                String name = key.substring(lastIndex, lastDotIndex);
                String thumbnailFileName = videoPathPrefix + path + UserManager.getInstance().getUid() + "/" + name + ".png";
                builder.addFile(thumbnailFileName, videoInfo.thumbnail);
                // Stored before the upload runs so onUploadTaskFinish can send this path with the
                // publish call.
                thumbnailPaths.put(key, thumbnailFileName);
                builder.setListener(new EmptyUploadListener() {
                    @Override
                    public void onUploadTaskFinish(UploadTask task, LinkedList<String> successfulUploadKeys, LinkedList<String> failedUploadKeys) {
                        UploadManager.getInstance().addTask(uploadTask);
                    }

                    @Override
                    public void onUploadTaskFailure(UploadTask task, String content, int errCode, String errorMsg, LinkedList<String> successfulUploadKeys, LinkedList<String> failedUploadKeys) {
                        showErrorTip(getString(R.string.csrec_upload_video_thumbnail_failure));
                        markTaskFailed(key);
                    }
                });
                UploadManager.getInstance().addTask(builder.build());
            } else {
                UploadManager.getInstance().addTask(uploadTask);
            }
        } else {
            UploadManager.getInstance().addTask(uploadTask);
        }
    }

    /**
     * Replaces any previous listener; only one is notified at a time.
     */
    public void setListener(UploadListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Rebuilds both maps from every table row with a non-empty VideoFilePath; other rows are
     * skipped and stay in the table. Keyless rows get a temporary key that is written back so
     * later runs reuse it, then entries left in progress are restarted.
     */
    private void restoreTasks() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(true, "Upload_Table", null, null, null, null, null, null, null);
        if(cursor != null) {
            HashSet<String> videoPathsWithoutKeys = new HashSet<>();
            if(cursor.moveToFirst()) {
                // Seed for temporary keys, raised once per keyless row so keys made in one pass
                // differ: with the clock at 1500 and uid 42, two mp4 rows get
                // jellyfish/game/video/42/1500.mp4 and jellyfish/game/video/42/1501.mp4.
                long count = System.currentTimeMillis();
                String path = videoPathPrefix + UserManager.getInstance().getUid() + "/";
                int idIndex = cursor.getColumnIndex("_id");
                int videoPathIndex = cursor.getColumnIndex("VideoFilePath");
                int videoSizeIndex = cursor.getColumnIndex("VideoSize");
                int uploadStatusIndex = cursor.getColumnIndex("UploadStatus");
                int videoDurationIndex = cursor.getColumnIndex("VideoDuration");
                int videoTitleIndex = cursor.getColumnIndex("VideoTitle");
                int videoCategoryIndex = cursor.getColumnIndex("VideoCategory");
                int videoDescIndex = cursor.getColumnIndex("VideoDesc");
                int uploadProcessIndex = cursor.getColumnIndex("UploadProcess");
                int videoKeyIndex = cursor.getColumnIndex("VideoKey");
                int videoNameIndex = cursor.getColumnIndex("VideoName");
                int thumbnailIndex = cursor.getColumnIndex("VideoThumbnail");
                int videoLabelIndex = cursor.getColumnIndex("VideoLabel");
                int gameIdIndex = cursor.getColumnIndex("CategoryId");
                do {
                    String videoPath = cursor.getString(videoPathIndex);
                    String videoKey = cursor.getString(videoKeyIndex);
                    int status = cursor.getInt(uploadStatusIndex);
                    if(!TextUtils.isEmpty(videoPath)) {
                        if(TextUtils.isEmpty(videoKey)) {
                            //视频key为空，需要临时命名
                            String fileType = Utils.getFileExtension(videoPath);
                            videoKey = path + String.valueOf(count++) + "." + fileType;
                            // Collected so each generated key can be saved after the cursor is
                            // closed.
                            videoPathsWithoutKeys.add(videoKey);
                        }
                        // Builder type 1 is used here and in addVideo for video tasks; startTask
                        // uses type 2 for thumbnails.
                        UploadTask.UploadTaskBuilder builder = new UploadTask.UploadTaskBuilder(1);
                        builder.setListener(this);
                        // 3: 视频已上传成功，无需再上传文件
                        if(status != 3) {
                            builder.addFile(videoKey, videoPath);
                        }
                        uploadTasks.put(videoKey, builder.build());

                        int id = cursor.getInt(idIndex);
                        long videoSize = cursor.getLong(videoSizeIndex);
                        int uploadProcess = cursor.getInt(uploadProcessIndex);
                        long videoDuration = cursor.getLong(videoDurationIndex);
                        String videoTitle = cursor.getString(videoTitleIndex);
                        String videoCategory = cursor.getString(videoCategoryIndex);
                        String videoDesc = cursor.getString(videoDescIndex);
                        String videoName = cursor.getString(videoNameIndex);
                        String thumbnail = cursor.getString(thumbnailIndex);
                        String label = cursor.getString(videoLabelIndex);
                        String gameId = cursor.getString(gameIdIndex);
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.id = id;
                        videoInfo.fileSize = videoSize;
                        videoInfo.uploadStatus = status;
                        videoInfo.uploadProcess = uploadProcess;
                        videoInfo.duration = videoDuration;
                        videoInfo.title = videoTitle;
                        videoInfo.category = videoCategory;
                        videoInfo.description = videoDesc;
                        videoInfo.name = videoName;
                        videoInfo.key = videoKey;
                        videoInfo.filePath = videoPath;
                        videoInfo.thumbnail = thumbnail;
                        videoInfo.labelId = label;
                        videoInfo.categoryId = gameId;
                        // Keyed by the same key as the task put above, keeping the two maps in
                        // step.
                        videoInfos.put(videoKey, videoInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            //保存临时命名的视频key
            if(!videoPathsWithoutKeys.isEmpty()) {
                Iterator<String> iterator = videoPathsWithoutKeys.iterator();
                // Reopened because the read connection was closed above; all generated keys are
                // written in one transaction, matched by row id.
                db = dbHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        VideoInfo videoInfo = videoInfos.get(key);
                        ContentValues values = new ContentValues();
                        values.put("VideoKey", key);
                        db.update("Upload_Table", values, "_id=" + videoInfo.id, null);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
            // Restarts every entry left uploading (4) or with its file sent (3), which may be more
            // than one; only when none exists does startNextTask pick the first status 0 entry.
            int size = videoInfos.size();
            boolean canStart = true;
            for(int i = 0 ; i < size ; i++) {
                VideoInfo videoInfo = videoInfos.valueAt(i);
                if(videoInfo.uploadStatus == 3 || videoInfo.uploadStatus == 4) {
                    // valueAt(i) on uploadTasks depends on both maps holding the same keys in the
                    // same order.
                    UploadTask task = uploadTasks.valueAt(i);
                    startTask(videoInfo.key, videoInfo, task);
                    canStart = false;
                }
            }
            if(canStart) {
                startNextTask();
            }
        }

    }

    /**
     * Registers a new upload from the VideoInfo serialized in the intent extras; a file path
     * already queued is rejected with a tip. The key is prefix, uid, current milliseconds and the
     * file's extension, e.g. uid 42 at 1500 for an mp4 gives jellyfish/game/video/42/1500.mp4.
     */
    private void addVideo(Bundle args) {
        if(args == null) throw new IllegalArgumentException("no video info");
        VideoInfo videoInfo = (VideoInfo) args.getSerializable("com.jalvebex.miroro.lu.params.upload_video");
        if(videoInfo == null) {
            throw new IllegalArgumentException("no video info");
        }

        //检测文件路径是否已经存在
        int size = videoInfos.size();
        for(int i = 0 ; i < size; i++) {
            VideoInfo videoInfo1 = videoInfos.valueAt(i);
            // Duplicates are found by exact string equality of filePath.
            if(videoInfo1.filePath.equals(videoInfo.filePath)) {
                showErrorTip(getString(R.string.csrec_already_added));
                return;
            }
        }

        String path = videoPathPrefix + UserManager.getInstance().getUid() + "/";
        String key = path + (System.currentTimeMillis() + "." + Utils.getFileExtension(videoInfo.filePath));
        videoInfo.key = key;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on error, so an id above zero means the row exists
        // before the entry joins the maps.
        long id = db.insert("Upload_Table", null, videoInfo.toContentValues());
        db.close();
        if(id > 0) {
            String videoKey = videoInfo.key;
            String videoPath = videoInfo.filePath;
            UploadTask.UploadTaskBuilder builder = new UploadTask.UploadTaskBuilder(1);
            builder.setListener(this);
            builder.addFile(videoKey, videoPath);
            videoInfo.id = id;
            UploadTask task = builder.build();
            videoInfos.put(videoKey, videoInfo);
            uploadTasks.put(videoKey, task);
            if(listenerRef != null) {
                UploadListener listener = listenerRef.get();
                if(listener != null) {
                    listener.onTaskAdded(videoKey, videoInfo.copy());
                }
            }
            // Starts this entry at once if nothing is uploading; otherwise it waits with the
            // status it arrived with.
            startNextTask(videoKey);
        } else {
            showErrorTip(getString(R.string.csrec_str_insert_upload_failure));
        }
    }

    /**
     * Writes only UploadProcess and UploadStatus of each entry, by row id, in one transaction;
     * null entries are skipped. Keys are written by addVideo and restoreTasks.
     */
    private void saveVideoInfos(VideoInfo... videoInfo) {
        int length = videoInfo.length;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for(int i = 0 ; i < length; i++) {
                ContentValues values = new ContentValues();
                VideoInfo info = videoInfo[i];
                if(info == null) continue;
                values.put("UploadProcess", info.uploadProcess);
                values.put("UploadStatus", info.uploadStatus);
                db.update("Upload_Table", values, "_id=" + info.id, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * With a key, starts that entry; without one, starts the first entry with status 0 in map
     * order. Either way nothing starts while some entry has status 4, and the scan never picks
     * paused, failed or sent entries.
     */
    private void startNextTask(final String... keys) {
        if(videoInfos == null) {
            return;
        }
        int size = videoInfos.size();
        // 同一时间只上传一个视频
        for(int j = 0 ; j < size ; j++) {
            VideoInfo videoInfo = videoInfos.valueAt(j);
            if(videoInfo.uploadStatus == 4) {
                return;
            }
        }
        // Only the first key is used; further arguments are ignored.
        String key = keys.length > 0 ? keys[0] : null;
        if(!TextUtils.isEmpty(key)) {
            VideoInfo videoInfo = videoInfos.get(key);
            if(videoInfo.uploadStatus != 4) {
                videoInfo.uploadStatus = 4;
                UploadTask task = uploadTasks.get(key);
                startTask(key, videoInfo, task);
            }

        } else {
            //上传其他视频
            for(int i = 0 ; i < size ; i++) {
                VideoInfo videoInfo = videoInfos.valueAt(i);
                String thisKey = videoInfos.keyAt(i);
                if(videoInfo.uploadStatus == 0) {
                    //能上传
                    videoInfo.uploadStatus = 4;
                    UploadTask task = uploadTasks.get(thisKey);
                    startTask(thisKey, videoInfo, task);
                    break;
                }
            }
        }
    }


    /**
     * Shows a long toast using the custom tip layout stretched across the top of the screen, with
     * the given background colour and icon.
     */
    private void showTip(String msg, int bkg, Drawable icon) {
        Toast toast = new Toast(this);
        View convertView =  LayoutInflater.from(this).inflate(R.layout.csrec_upload_tip_layout, null);
        convertView.findViewById(R.id.csrec_cs_space_tip_layout).setBackgroundColor(bkg);
        TextView textView = (TextView) convertView.findViewById(R.id.csrec_tip_content);
        textView.setText(msg);
        ((ImageView)convertView.findViewById(R.id.csrec_tip_icon)).setImageDrawable(icon);
        toast.setView(convertView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setMargin(0f,0f);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }

    private void showSuccessTip(String msg) {
        showTip(msg, getResources().getColor(R.color.csrec_upload_success_tip_bkg)
                , getResources().getDrawable(R.drawable.csrec_confirm_hook));
    }

    /**
     * Used for thumbnail, file and publish failures and for a duplicate or failed insert.
     */
    private void showErrorTip(String msg) {
        showTip(msg, getResources().getColor(R.color.csrec_upload_net_error_tip_bkg)
                , getResources().getDrawable(R.drawable.csrec_network_error_tip_icon));
    }

    /**
     * Sets status 2 in memory and notifies; the table keeps the old status until saveVideoInfos
     * runs. No other entry is started from here.
     */
    private void markTaskFailed(String key) {
        if(!TextUtils.isEmpty(key) && videoInfos.containsKey(key)) {
            VideoInfo videoInfo = videoInfos.get(key);
            if(videoInfo != null) {
                // 2: 上传失败
                videoInfo.uploadStatus = 2;
            }
            if(listenerRef != null) {
                UploadListener listener = listenerRef.get();
                if(listener == null) {
                    return;
                }
                listener.onTaskFailed(key);
            }
        }
    }

    /**
     * At any trim level, writes status and progress of all entries so restoreTasks can resume them
     * if the process is killed.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.info(tag, "onTrimMemory = " + level);
        if(videoInfos != null) {
            saveVideoInfos(videoInfos.values().toArray(new VideoInfo[videoInfos.size()]));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same in-process binder.
        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        boolean v = super.onUnbind(intent);
        if(videoInfos != null) {
            // Status and progress are saved on each unbind as well.
            saveVideoInfos(videoInfos.values().toArray(new VideoInfo[videoInfos.size()]));
        }
        return v;
    }

    //region 代码块内请重写上传时候的任务回调
    @Override
    public void onUploadTaskFailure(UploadTask task, String content, int errCode, String errorMsg, LinkedList<String> successfulUploadKeys, LinkedList<String> failedUploadKeys) {
        // Finds the failed video task's key by scanning uploadTasks for an equal task; thumbnail
        // tasks use their own listener and do not arrive here. An unmatched task is only logged.
        LogUtils.debug(tag, "onUploadTaskFailure " + successfulUploadKeys + ",\n" + failedUploadKeys + ",\nerrorMsg : " + errorMsg);
        showErrorTip(getString(R.string.csrec_upload_failure_tip));
        int size = uploadTasks.size();
        String key = null;
        for(int i = 0 ; i < size ; i++) {
            UploadTask uploadTask = uploadTasks.valueAt(i);
            if(uploadTask.equals(task)) {
                key = uploadTasks.keyAt(i);
                break;
            }
        }
        if(TextUtils.isEmpty(key)) {
            LogUtils.debug(tag, "onUploadTaskFinish don't find current task key" + task);
            return;
        }
        markTaskFailed(key);
    }

    /**
     * Runs when a video task's files are done: finds its key and publishes the entry through
     * ApiClient.uploadVideo with its metadata and remote thumbnail path. Only success of that call
     * removes the entry; a failure leaves it with status 2, so a later resume uploads and
     * publishes again.
     */
    @Override
    public void onUploadTaskFinish(UploadTask task, LinkedList<String> successfulUploadKeys, LinkedList<String> failedUploadKeys) {
        if(task != null && uploadTasks.containsValue(task)) {
            String key = null;
            int size = uploadTasks.size();
            for(int i = 0 ; i < size ; i++) {
                UploadTask uploadTask = uploadTasks.valueAt(i);
                if(uploadTask.equals(task)) {
                    key = uploadTasks.keyAt(i);
                    break;
                }
            }
            if(TextUtils.isEmpty(key)) {
                LogUtils.debug(tag, "onUploadTaskFinish don't find current task key" + task);
                return;
            }
            final VideoInfo videoInfo = videoInfos.get(key);
            final String partnerClass = videoInfo.category;
            final long durationInSeconds = videoInfo.duration;
            // Example: name a4_match.mp4 or clip_01 sends "1", any other name sends "0".
            String auto_screenshot = videoInfo.name.startsWith("a4_") || videoInfo.name.startsWith("clip_") ? "1" : "0";
            String thumbnailPath = thumbnailPaths.get(key);
            final String taskKey = key;
            ApiClient.getInstance().uploadVideo(key, videoInfo.category, videoInfo.title, videoInfo.description, videoInfo.labelId, thumbnailPath, auto_screenshot, videoInfo.categoryId, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    showSuccessTip(getString(R.string.csrec_upload_success_tip));
                    UserManager.getInstance().refresh(null);
                    // deleteUpload already starts the next entry; the later startNextTask returns
                    // at once if that entry is now uploading.
                    deleteUpload(taskKey);
                    if(listenerRef != null) {
                        UploadListener listener = listenerRef.get();
                        if(listener != null) {
                            listener.onTaskFinished(taskKey);
                        }
                    }

                    startNextTask();
                    Map<String, String> params = new HashMap<>();
                    // partnerClass and durationInSeconds were captured before deleteUpload removed
                    // the entry from the map.
                    params.put("游戏", partnerClass);
                    params.put("视频时长", StatisticsUtils.formatDuration(durationInSeconds));
                    StatisticsUtils.onEvent(UploadService.this, "上传视频", null, params);

                    // Stops once the last entry is published; a bound client keeps it alive until
                    // it unbinds.
                    if(uploadTasks.isEmpty()) {
                        stopSelf();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    showErrorTip(message);
                    markTaskFailed(taskKey);
                }
            });

        } else {
            LogUtils.debug(tag, "mUploadTaskQueue don't contain current task" + task);
        }
    }

    @Override
    public void onUploadItemSuccess(UploadTask task, String key, ResponseInfo response, JSONObject responseBody) {
        // Marks the file as sent (3, 100%) and saves at once, so after a restart restoreTasks
        // builds the task without the file and restarts it.
        VideoInfo videoInfo = videoInfos.get(key);
        if(videoInfo != null && response.isOK()) {
            videoInfo.uploadStatus = 3;
            videoInfo.uploadProcess = 100;
            saveVideoInfos(videoInfo);
        }
    }

    @Override
    public void onUploadItemProgress(UploadTask task, String key, double percentage) {
        VideoInfo videoInfo = videoInfos.get(key);
        if(videoInfo == null) {
            LogUtils.info(tag, "onUploadItemProgress videoInfo is null");
            return;
        }
        int progress = videoInfo.uploadProcess;
        // Stores the whole percent, e.g. 0.456 becomes 45.
        videoInfo.uploadProcess = (int) (percentage * 100);

        // Notifies only when that percent rose above the stored value and task.isUploading()
        // returns false, so repeated calls within one percent send nothing.
        if(!task.isUploading() && listenerRef != null && progress < videoInfo.uploadProcess) {
            UploadListener listener = listenerRef.get();
            if(listener == null) {
                return;
            }
            listener.onTaskProgress(key, percentage);
        }
    }
    //endregion


    public class UploadBinder extends Binder {
        /**
         * Lets clients in the same process call the service's public methods directly.
         */
        public UploadService getService() {
            return UploadService.this;
        }
    }

    /**
     * The tag argument of every callback is the entry's remote key; onTaskAdded receives a copy()
     * of the VideoInfo.
     */
    public interface UploadListener {
        void onTaskAdded(String tag, VideoInfo videoInfo);
        void onTaskPaused(String tag);
        void onTaskResumed(String tag);
        void onTaskRemoved(String tag);
        void onTaskFinished(String tag);
        void onTaskFailed(String tag);
        void onTaskProgress(String tag, double percentage);
    }

}
