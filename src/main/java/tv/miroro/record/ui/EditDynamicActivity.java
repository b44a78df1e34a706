/*
 * Lets the user write a timeline post of up to 500 characters with up to nine photos, then
 * publishes it. Topic tags of the form #...# are recolored on every edit. Photos come back from
 * the selector and preview screens, and topics from the topic screen, all through
 * onActivityResult; the photos land in selectedPhotos, which feeds the grid adapter. Publishing
 * packs the text and photos into a Bundle for PublishTask. The task compresses each photo off the
 * main thread and queues an upload with UploadManager. When the upload finishes, it posts the text
 * with the uploaded keys and pixel sizes through ApiClient.
 */
package tv.miroro.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.UploadManager;
import tv.miroro.record.api.UploadTask;
import tv.miroro.record.api.UploadTask.UploadListener;
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider.DividerBuilder;
import tv.miroro.record.ui.adapter.EditDynamicPicAdapter;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.ui.dynamic.TopicActivity;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.ImageUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;

/**
 * 动态发布界面
 */
public class EditDynamicActivity extends BaseDialogActivity implements View.OnClickListener {
    /**
     * Upper bound on attached photos; the selector is asked only for the remaining free slots, and
     * the adapter is capped at this count.
     */
    private final int maxPhotos = 9;

    private RecyclerView picRecycler;
    private EditDynamicPicAdapter picAdapter;
    private EditDynamicPicAdapter.DynamicPicLayoutManager picLayoutManager;

    /**
     * Photos in display order: appended by the selector result, replaced wholesale by the preview
     * result, and copied into the publish Bundle.
     */
    private LinkedList<tv.galleryfinal.model.PhotoInfo> selectedPhotos;
    private EditText contentEdit;
    /**
     * Request codes that onActivityResult uses to tell the selector, preview and topic results
     * apart.
     */
    private final int requestSelectPhoto = 1;
    private final int requestPreviewPhotos = 2;
    private final int requestTopic = 3;
    /**
     * Holds the most recent publish task; each publish click creates a new one.
     */
    private PublishTask publishTask = null;

    // 匹配 #话题# 形式的文字
    private Pattern topicPattern = Pattern.compile("(#[^#]+#)");
    /**
     * Maps the start offset of each topic match to its end; the LinkedHashMap keeps insertion
     * order, which is ascending by start, and afterTextChanged relies on that to color the gaps
     * between matches.
     */
    private HashMap<Integer, Integer> topicRanges = new LinkedHashMap<>();

    // 加载图片解码所需的本地库，失败时忽略
    static {
        // Catching Throwable also catches UnsatisfiedLinkError, so a missing library never stops
        // the class from loading.
        try {
            System.loadLibrary("webp");
            System.loadLibrary("imagepipeline");
        } catch (Throwable ignore) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_edit_dynamic);
        initViews();

        // Long-pressing this view toggles the debug flag held by AccountManager.
        findViewById(R.id.csrec_beta).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AccountManager.getInstance().toggleDebug();
                return true;
            }
        });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        selectedPhotos = new LinkedList<>();
        contentEdit = (EditText) findViewById(R.id.csrec_edt_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes every topic range from the whole text on each edit, so a change
                // anywhere keeps the highlighting in step; "##" never matches because at least one
                // non-# character is required.
                String editContent = s.toString();
                Matcher matcher = topicPattern.matcher(editContent);
                topicRanges.clear();
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end() ;
                    topicRanges.put(start, end);
                }

                int hintColor = getResources().getColor(R.color.csrec_text_edit_hint);
                // With no topic in the text, the whole text gets the hint color.
                if (topicRanges.isEmpty()) {
                    s.setSpan(new ForegroundColorSpan(hintColor), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    Iterator<Integer> iterator = topicRanges.keySet().iterator();
                    int lastRangeEnd = 0;
                    int colorValue = getResources().getColor(R.color.csrec_text_edit_topic);
                    // Each match paints the gap from the previous match end to its own start in
                    // the hint color and the match itself in the topic color; e.g. "hi #a# x"
                    // gives hint 0-3 and topic 3-6, then the tail 6-8 gets the hint color after
                    // the loop.
                    while (iterator.hasNext()) {
                        int start = iterator.next();
                        int end = topicRanges.get(start);
                        s.setSpan(new ForegroundColorSpan(hintColor), lastRangeEnd, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(colorValue), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        lastRangeEnd = end;
                    }

                    s.setSpan(new ForegroundColorSpan(hintColor), lastRangeEnd, editContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        });

        picRecycler = (RecyclerView) findViewById(R.id.csrec_rv_pic);
        // The adapter calls back into AddPhotoClickListener for the add cell and into
        // PhotoPreviewClickListener for a chosen photo.
        picAdapter = new EditDynamicPicAdapter(new AddPhotoClickListener(), new PhotoPreviewClickListener(), null);
        picAdapter.setMaxCount(maxPhotos);
        // DynamicPicLayoutManager is an inner class of the adapter, so it must be created through
        // the adapter instance.
        picLayoutManager = picAdapter.new DynamicPicLayoutManager(this, 4);
        picRecycler.setLayoutManager(picLayoutManager);
        picRecycler.addItemDecoration(new DividerBuilder(this).sizeResId(R.dimen.csrec_diver_line_large).build());
        picRecycler.setAdapter(picAdapter);

        ImageButton backBtn = (ImageButton) findViewById(R.id.csrec_back_btn);
        backBtn.setBackgroundResource(R.drawable.csrec_title_btn_back_selector);
        backBtn.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.csrec_title_content);
        titleView.setText(R.string.csrec_str_say_something);

        Button publishBtn = (Button) findViewById(R.id.csrec_btn_publish);
        publishBtn.setOnClickListener(this);

        ImageButton topicBtn = (ImageButton) findViewById(R.id.csrec_btn_topic);
        topicBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Publishing needs text or at least one photo; text is limited to 500 characters, and that
        // limit is passed into the error message.
        if (id == R.id.csrec_btn_publish) {
            String text = contentEdit.getText().toString();
            if (TextUtils.isEmpty(text) && (null == selectedPhotos || selectedPhotos.size() == 0)) {
                ToastUtils.show(this, getString(R.string.csrec_str_publish_cannot_null_tip));
                return;
            }

            if (!TextUtils.isEmpty(text) && text.length() > 500) {
                ToastUtils.show(this, getString(R.string.csrec_str_edit_dynamic_text_max_length, 500));
                return;
            }

            // Only keys that have content go into the Bundle, so buildUpload always receives a
            // non-empty one from here; the photos are copied into an ArrayList because buildUpload
            // reads them back as one.
            showProgressDialog(getString(R.string.csrec_str_publishing));
            Bundle data = new Bundle();
            if (null != selectedPhotos && selectedPhotos.size() > 0) {
                ArrayList<tv.galleryfinal.model.PhotoInfo> photos = new ArrayList<>(selectedPhotos);
                data.putSerializable("photos", photos);
            }
            if (!TextUtils.isEmpty(text)) {
                data.putString("content", text);
            }
            // The task holds the activity only through a weak reference, so finishing the activity
            // during an upload does not keep it alive.
            publishTask = new PublishTask(this);
            publishTask.execute(new Bundle[]{data});
        } else if (id == R.id.csrec_back_btn) {
            // Hides the keyboard before leaving.
            DialogUtil.hideSoftInput(EditDynamicActivity.this, contentEdit);
            finish();
        } else if (id == R.id.csrec_btn_topic) {

            Intent topicIntent = new Intent(this, TopicActivity.class);
            startActivityForResult(topicIntent, requestTopic);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Selector results are appended to the current photos, since the selector was offered only
        // the free slots.
        if (requestCode == requestSelectPhoto) {
            if (resultCode == RESULT_OK) {
                ArrayList<tv.galleryfinal.model.PhotoInfo> photos = (ArrayList<tv.galleryfinal.model.PhotoInfo>) data.getSerializableExtra("photos");
                selectedPhotos.addAll(photos);
                picAdapter.setData(selectedPhotos);
            }
        } else if (requestCode == requestPreviewPhotos) {
            if (resultCode == RESULT_OK) {
                ArrayList<tv.galleryfinal.model.PhotoInfo> photos = (ArrayList<tv.galleryfinal.model.PhotoInfo>) data.getSerializableExtra("photos");
                selectedPhotos.clear();
                selectedPhotos.addAll(photos);
                picAdapter.setData(selectedPhotos);
            }
        } else if (requestCode == requestTopic){
            // Inserts the returned topic text at the cursor and places the cursor after it; e.g.
            // cursor 5 and topic "#x#" give cursor 8. The edit passes through the text watcher, so
            // the new topic gets highlighted.
            if (resultCode == Activity.RESULT_OK) {
                int cursorIndex = contentEdit.getSelectionStart();
                Editable text = contentEdit.getText();
                String topic = data.getDataString();
                text.insert(cursorIndex, topic);
                contentEdit.setText(text);
                contentEdit.setSelection(cursorIndex + topic.length());
            }
        }
    }

    /**
     * 选择照片按钮点击
     */
    class AddPhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EditDynamicActivity.this, PhotoSelectorActivity.class);
            // Asks the selector only for the remaining slots; with 3 photos already chosen,
            // key_max is 6.
            intent.putExtra("key_max", maxPhotos - selectedPhotos.size());
            intent.putExtra("key_show_camera", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, requestSelectPhoto);
        }
    }

    /**
     * 已选照片点击，打开预览
     */
    class PhotoPreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The adapter must tag each photo view with its Integer position; the preview opens at
            // that position with deletion enabled.
            int position = (int) v.getTag();
            Intent intent = new Intent(EditDynamicActivity.this, PhotoPreviewActivity.class);
            intent.putExtra("key_delete", true);
            intent.putExtra("position", position);
            intent.putExtra("photos", selectedPhotos);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, requestPreviewPhotos);
        }
    }

    /**
     * doInBackground compresses the photos into an upload builder, and onPostExecute queues the
     * upload on the main thread. The UploadListener callbacks then drive the final timeline post.
     * decodeOptions and matrix are reused across photos, and imageSizes collects the key-to-size
     * entries that submitPost joins.
     */
    private static class PublishTask extends AsyncTask implements UploadListener {

        private String content = "";
        private BitmapFactory.Options decodeOptions = null;
        private Matrix matrix = null;
        /**
         * Maps each upload key to its final pixel size as "widthxheight"; compressImage fills it
         * and submitPost reads it.
         */
        private ArrayMap<String, String> imageSizes = null;

        private WeakReference<EditDynamicActivity> activityRef;

        public PublishTask(EditDynamicActivity activity) {
            activityRef = new WeakReference<>(activity);
            imageSizes = new ArrayMap<>();
            decodeOptions = new BitmapFactory.Options();
            // Starts in bounds-only mode; compressImage switches it off for the real decode and
            // restores it after each photo.
            decodeOptions.inJustDecodeBounds = true;
            matrix = new Matrix();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return buildUpload((Bundle[]) params);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUploadBuilt((UploadTask.UploadTaskBuilder) result);
        }

        /**
         * A null builder means the Bundle was missing or empty. Otherwise the upload is queued; if
         * the queue refuses it, the dialog is dismissed and the recorded sizes are dropped. Once
         * the task is accepted, the listener callbacks below take over.
         */
        protected void onUploadBuilt(UploadTask.UploadTaskBuilder taskBuilder) {
            EditDynamicActivity activity = activityRef.get();
            if(null == taskBuilder) {
                activity.dismissProgressDialog();
                ToastUtils.show(activity, activity.getString(R.string.csrec_str_upload_build_failure));
            } else {
                UploadTask task = taskBuilder.build();
                if(!UploadManager.getInstance().addTask(task)) {
                    if (null != activity) {
                        activity.dismissProgressDialog();
                        ToastUtils.show(activity, activity.getString(R.string.csrec_str_upload_queue_full));
                    }
                    imageSizes.clear();
                }
            }
        }

        /**
         * Returns null for a missing or empty Bundle. Each photo gets the key
         * "jellyfish/timeline/attachment/<userId>/<id>.jpg", where id starts at the current time
         * in milliseconds and advances only when a photo yields bytes. Two good photos thus get
         * ids 1000 and 1001, and a photo that fails is skipped while its key passes to the next
         * one. A text-only post returns a builder with no files.
         */
        protected UploadTask.UploadTaskBuilder buildUpload(Bundle... args) {
            if (null != args && args.length != 0) {
                Bundle  data = args[0];
                if (null != data && !data.isEmpty()) {
                    content = data.containsKey("content") ? data.getString("content") : "";
                    UploadTask.UploadTaskBuilder builder = new UploadTask.UploadTaskBuilder();
                    builder.setListener(this);
                    String filePath = "jellyfish/timeline/attachment/" + UserManager.getInstance().getUserId() + "/";
                    if (data.containsKey("photos")) {
                        ArrayList<tv.galleryfinal.model.PhotoInfo> photos = (ArrayList<tv.galleryfinal.model.PhotoInfo>) data.getSerializable("photos");
                        long photoId = System.currentTimeMillis();
                        for (tv.galleryfinal.model.PhotoInfo photoInfo : photos) {
                            String key = filePath + photoId + ".jpg";
                            String photoPath = photoInfo.getPhotoPath();
                            LogUtils.debug("EditDynamicActivity", "convert byte array time = " + System.currentTimeMillis() + "\n path = " + photoPath);
                            byte[] photoData = compressImage(key, photoPath);
                            if (null != photoData && photoData.length != 0) {
                                builder.addFile(key, photoData);
                                photoId++;
                            }
                        }
                    }
                    return builder;
                }
            }
            return null;
        }

        @Override
        public void onUploadTaskFailure(UploadTask task, String shortKey, int statusCode, String message, LinkedList<String> finishedUrls, LinkedList<String> failedUrls) {
            EditDynamicActivity activity = activityRef.get();
            if (null != activity) {
                DialogUtil.dismissDialog(activity.getSupportFragmentManager());
                if (statusCode == 502) {
                    DialogUtil.showMessage(activity, activity.getString(R.string.csrec_connect_error_try));
                } else {
                    DialogUtil.showMessage(activity, message + "[" + statusCode + "]");
                }
            }
        }

        @Override
        public void onUploadTaskFinish(UploadTask task, LinkedList<String> finishedUrls, LinkedList<String> failedUrls) {
            submitPost();
        }

        @Override
        public void onUploadItemSuccess(UploadTask task, String shortKey, ResponseInfo responseInfo, JSONObject response) {
            // A successful item reports its key alone as progress, while an item in progress
            // reports its key plus the fraction done.
            publishProgress(shortKey);
            LogUtils.debug("EditDynamicActivity", "complete key = " + shortKey);
        }

        @Override
        public void onUploadItemProgress(UploadTask task, String shortKey, double progress) {
            publishProgress(shortKey, progress);
            LogUtils.debug("EditDynamicActivity", "progress key = " + shortKey + ",progress = " + progress);
        }

        /**
         * 提交动态
         */
        private void submitPost() {
            // Keys and sizes are joined in the same key order, so the i-th size belongs to
            // the i-th URI, e.g. "a.jpg,b.jpg" with "1280x853,720x1280". Keys are sorted, and
            // their ascending photo ids follow the upload order.
            final StringBuffer uriBuffer = new StringBuffer();
            StringBuffer sizeBuffer = new StringBuffer();
            ArrayList<String> sortedKeys = new ArrayList<>(imageSizes.keySet());
            Collections.sort(sortedKeys);
            Iterator<String> keyIterator = sortedKeys.iterator();
            while(keyIterator.hasNext()) {
                String key = keyIterator.next();
                String value = imageSizes.get(key);
                uriBuffer.append(key);
                sizeBuffer.append(value);
                if(keyIterator.hasNext()) {
                    uriBuffer.append(",");
                    sizeBuffer.append(",");
                }
            }
            // On success the activity returns RESULT_OK to its caller, closes, and logs a
            // statistics event with the attachment count. On failure the server's description is
            // shown as a toast and the user stays on the screen.
            ApiClient.getInstance().publishTimeline(content, uriBuffer.toString(), sizeBuffer.toString(), null, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    EditDynamicActivity activity = activityRef.get();
                    if (null != activity) {
                        activity.dismissProgressDialog();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        Map<String, String> params = new HashMap<>();
                        params.put("附件数量", String.valueOf(imageSizes.size()));
                        StatisticsUtils.onEvent(activity, "发布动态", null, params);
                    }
                }

                @Override
                public void onFailure(int code, String desc) {
                    EditDynamicActivity activity = activityRef.get();
                    if (null != activity) {
                        activity.dismissProgressDialog();
                        ToastUtils.show(activity, desc);
                    }
                }
            });
        }

        /**
         * 压缩图片
         * @param key 上传后的key
         * @param imagePath 图片路径
         * @return 压缩后的图片流
         */
        private byte[] compressImage(String key, String imagePath) {
            // Decodes one photo and shrinks it so neither side exceeds 1280 pixels, then applies
            // the EXIF rotation. It records the final size under key and returns JPEG bytes at
            // quality 80, or null when the path is empty or decoding or compression fails.
            if (TextUtils.isEmpty(imagePath)) {
                return null;
            }
            // This first pass reads only the dimensions, because inJustDecodeBounds is still set.
            BitmapFactory.decodeFile(imagePath, decodeOptions);
            int originalWidth = decodeOptions.outWidth;
            int originalHeight = decodeOptions.outHeight;

            // The sample size is the larger of the rounded-up ratios to 1280; e.g. 4000x3000 gives
            // ceil(3.125)=4 and ceil(2.34)=3, so inSampleSize 4 decodes about 1000x750. Photos
            // within 1280 on both sides keep sample size 1.
            double widthDiff = originalWidth / 1280f;
            widthDiff = Math.ceil(widthDiff);
            double heightDiff = originalHeight / 1280f;
            heightDiff = Math.ceil(heightDiff);
            if (widthDiff > 1 || heightDiff > 1) {
                if (widthDiff > heightDiff) {
                    decodeOptions.inSampleSize = (int) widthDiff;
                } else {
                    decodeOptions.inSampleSize = (int) heightDiff;
                }
            }
            decodeOptions.inJustDecodeBounds = false;
            Bitmap originalPhoto = BitmapFactory.decodeFile(imagePath, decodeOptions);

            // outWidth and outHeight now hold the sampled size, and if either side still exceeds
            // 1280 the matrix scales down by the tighter ratio. For instance, a decoded 1300x500
            // gives min(0.985, 2.56) = 0.985, while 1000x750 gives a ratio above 1 and is left
            // unscaled.
            double scale = Math.min(1280 / (float)decodeOptions.outWidth, 1280 / (float)decodeOptions.outHeight);
            boolean need = false;
            if (scale < 1) {
                matrix.setScale((float) scale, (float) scale);
                need = true;
            }
            // Rotation is added after the scale, so the recorded size reflects the turned image; a
            // 90 degree turn swaps width and height.
            int angle = ImageUtils.getExifRotation(imagePath);
            if (angle > 0) {
                matrix.postRotate(angle);
                need = true;
            }
            // A new bitmap is made only when scaling or rotation is needed, and the source is then
            // recycled to free its memory.
            if (need && null != originalPhoto) {
                Bitmap fixedPhoto = Bitmap.createBitmap(originalPhoto, 0, 0, originalPhoto.getWidth(), originalPhoto.getHeight(), matrix, true);
                if (null == originalPhoto || originalPhoto.isRecycled()) {
                    originalPhoto = fixedPhoto;
                } else {
                    originalPhoto.recycle();
                    originalPhoto = fixedPhoto;
                }
            }

            // decodeOptions and matrix are restored before every return that follows decoding, so
            // the next photo starts in bounds-only mode with sample size 1 and an identity matrix.
            if (null == originalPhoto) {
                decodeOptions.inJustDecodeBounds = true;
                decodeOptions.inSampleSize = 1;
                matrix.reset();
                return null;
            }

            // The size is recorded before compression and uses the transformed bitmap's
            // dimensions.
            imageSizes.put(key, originalPhoto.getWidth() + "x" + originalPhoto.getHeight());
            decodeOptions.inJustDecodeBounds = true;
            decodeOptions.inSampleSize = 1;
            matrix.reset();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // On success the bytes are returned at once; the cleanup below runs only when
            // compression fails.
            boolean ret = originalPhoto.compress(Bitmap.CompressFormat.JPEG, 80, baos);

            if (ret) {
                return baos.toByteArray();
            }

            try {
                if (null != originalPhoto && !originalPhoto.isRecycled()) {
                    originalPhoto.recycle();
                }

                baos.reset();
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
