/*
 * Lets the user trim a local video: it plays the file on a SurfaceView and lets them set start and
 * end points on a slider. It then either clips the chosen range into a new file or passes the
 * original file unchanged to the upload screen. The video path is read from the launching intent
 * in onStart, and the player is built and prepared once, when the surface is first created, which
 * also sets totalDuration and the initial end point. Slider callbacks, the play button and a
 * handler that polls every 100 ms share startPosition, endPosition and resumeFromStart to keep
 * playback inside the chosen range. A successful clip reaches openUploadPage through clipCallback,
 * and the upload screen's result is either passed back or, on cancel, used to delete the clipped
 * copy.
 */
package tv.miroro.record.ui.localrecord;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videoclip.core.api.ProcessCallback;
import com.videoclip.core.api.VideoClipper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.VideoEditSlidLayout;
import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.VideoUploadActivity;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.utils.FileUtils2;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.zues.utils.NetworkUtils;

public class VideoEditActivity extends BaseDialogActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = " VideoEditActivity";

    private MediaPlayer mediaPlayer = null;
    private SurfaceView surfaceView = null;
    private TextView startPositionView = null;
    private TextView endPositionView = null;
    private TextView totalTimeView = null;

    private int spareCounter = 0;
    private String startTimeText = null;
    private String endTimeText = null;
    private String clipDurationText = null;
    private int startPosition = 0;//剪辑起始播放位置
    private int endPosition = 0;//剪辑结束播放位置
    private int totalDuration = 0;
    /**
     * Clip length in milliseconds, but built from whole seconds by updateClipDuration; it becomes
     * the upload duration when the range was edited.
     */
    private int clipLength = 0;
    private VideoEditSlidLayout editProgressLayout = null;
    private ImageView playResumeButton = null;
    private ImageButton backButton = null;
    private TextView titleView = null;
    private Button clipButton = null;
    private String videoPath = null;
    /**
     * When true, the next play seeks back to startPosition first; only pausePlayback sets it
     * false, so play resumes from the paused point.
     */
    private boolean resumeFromStart = true;
    /**
     * Makes player setup in surfaceCreated run once; later surface creations only reattach the
     * display.
     */
    private boolean surfaceReady = false;
    /**
     * Set only for the store action; its metadata is carried over to the upload page.
     */
    private VideoInfo uploadInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_edit_video_layout);
        initViews();
        NetworkUtils.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so videoPath is read again each time the activity comes back to
        // the foreground.
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.jalvebex.miroro.lu.action.record_to_video_edit")) {
                    Uri uri = intent.getData();
                    // The path segments are copied into an ArrayList so that remove(0) can take
                    // the first segment as the video path.
                    List<String> pathSegments = new ArrayList<>(uri.getPathSegments());
                    videoPath = pathSegments.remove(0);
                } else if (action.equals("com.jalvebex.miroro.lu.action.store_to_video_edit")) {
                    uploadInfo = (VideoInfo) intent.getSerializableExtra("com.jalvebex.miroro.lu.params.upload_video");
                    if (uploadInfo != null) {
                        videoPath = uploadInfo.filePath;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * On success the clipper's first parameter is taken as the output file path and handed on to
     * the upload page.
     */
    private ProcessCallback clipCallback = new ProcessCallback() {

        @Override
        protected void onSuccess(Object... params) {
            dismissProgressDialog();
            String path = params[0].toString();
            openUploadPage(path);
        }

        @Override
        protected void onFailure(Object... params) {
            dismissProgressDialog();
            ToastUtils.showToast(VideoEditActivity.this, getString(R.string.csrec_str_video_clip_failure));
        }
    };

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.csrec_video_suface_view);
        editProgressLayout = (VideoEditSlidLayout) findViewById(R.id.csrec_slid_edit_progress);
        playResumeButton = (ImageView) findViewById(R.id.csrec_play_resume_btn);
        startPositionView = (TextView) findViewById(R.id.csrec_start_position);
        endPositionView = (TextView) findViewById(R.id.csrec_end_position);
        totalTimeView = (TextView) findViewById(R.id.csrec_edited_all_time);
        totalTimeView.setText(ToastUtils.formatDuration(0L));
        startPositionView.setText(ToastUtils.formatDuration(0L));
        backButton = (ImageButton) findViewById(R.id.csrec_back_btn);
        backButton.setBackgroundResource(R.drawable.csrec_close_edit_video_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.csrec_title_content);
        titleView.setText(R.string.csrec_edit_video);
        clipButton = (Button) findViewById(R.id.csrec_clip_video_btn);
        clipButton.setOnClickListener(this);
        playResumeButton.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);
        // Gives startTimeText a value before any slider move, so hasEdits and the clip call have
        // one; with startPosition 0 it equals the formatted zero used as the unedited start.
        startTimeText = ToastUtils.formatDuration(startPosition / 1000);
        // Moving the start or end thumb seeks the player to show that frame, updates the labels
        // and clip duration, and sets resumeFromStart so that the next play begins at the new
        // start. A move of the play thumb only seeks.
        editProgressLayout.setPositionListener(new VideoEditSlidLayout.PositionListener() {
            @Override
            public void onStartChanged(int startPositionBy) {
                if (mediaPlayer == null) return;
                LogUtils.debug(TAG, "startPosition = " + startPositionBy);
                mediaPlayer.seekTo(startPositionBy);
                startPosition = startPositionBy;
                startTimeText = ToastUtils.formatDuration(startPositionBy / 1000);
                startPositionView.setText(startTimeText);
                updateClipDuration(startPosition, endPosition);
                resumeFromStart = true;
            }

            @Override
            public void onEndChanged(int endPositionBy) {
                if (mediaPlayer == null) return;
                LogUtils.debug(TAG, "endPosition = " + endPositionBy);
                mediaPlayer.seekTo(endPositionBy);
                endPosition = endPositionBy;
                endTimeText = ToastUtils.formatDuration(endPositionBy / 1000);
                endPositionView.setText(endTimeText);
                updateClipDuration(startPosition, endPosition);
                resumeFromStart = true;
            }

            @Override
            public void onPlayChanged(int seekPosition) {
                if (mediaPlayer == null) return;
                LogUtils.debug(TAG, "seekPosition = " + seekPosition);
                Log.d(TAG, " seek position comming posistion == " + seekPosition);
                mediaPlayer.seekTo(seekPosition);
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pausePlayback();
                // Returns false, so the touch still reaches the view after playback is paused.
                return false;
            }
        });
    }

    /**
     * Truncates both ends to whole seconds before subtracting. For example, start 1500 and end
     * 9800 give 9 - 1 = 8 s, so clipLength is 8000. When end is not after start, the previous
     * length and text are kept.
     */
    private void updateClipDuration(int start, int end) {
        if (end > start) {
            clipLength = (end / 1000 - start / 1000) * 1000;
            clipDurationText = ToastUtils.formatDuration(end / 1000 - start / 1000);
            totalTimeView.setText(clipDurationText);
        }
    }

    /**
     * Handles the playback poll. While more than 100 ms of the file remain, it reschedules itself
     * every 100 ms. It pauses and hides the play thumb once the position comes within 100 ms of
     * endPosition. Near the end of the file it stops rescheduling and the completion listener
     * takes over.
     */
    private Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // periodic playback progress check
                case 17:
                    if (mediaPlayer.isPlaying()) {
                        int progress = mediaPlayer.getCurrentPosition();
                        int spareTime = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
                        if (spareTime > 100) {
                            sendEmptyMessageDelayed(17, 100);
                            if (endPosition - mediaPlayer.getCurrentPosition() > 100) {
                                // The play thumb is only moved once playback has passed
                                // startPosition, so it never shows before the start thumb.
                                if (progress > startPosition) {
                                    editProgressLayout.setPosition(VideoEditSlidLayout.SlidePointType.PLAY, progress);
                                }
                            } else {
                                pausePlayback();
                                resumeFromStart = true;
                                editProgressLayout.hideMiddleThumb();
                            }
                        }
                    }
            }
        }
    };

    /**
     * Compares formatted whole-second texts, not raw positions. For example, with a total of 63500
     * ms the unedited end text is formatDuration(63); dragging the end to 63200 still gives
     * formatDuration(63), so that move does not count as an edit. An end text that is still null,
     * because the end was never moved, is skipped.
     */
    private boolean hasEdits() {
        boolean edited = false;
        String originEditStart = ToastUtils.formatDuration(0L);
        String originEditEnd = ToastUtils.formatDuration(totalDuration / 1000);
        if (!TextUtils.isEmpty(startTimeText)) {
            edited |= !startTimeText.equals(originEditStart);
        }
        if (!TextUtils.isEmpty(endTimeText)) {
            edited |= !endTimeText.equals(originEditEnd);
        }
        return edited;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_play_resume_btn) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                // a clip must be longer than 5 seconds
                if (endPosition - startPosition <= 5000) {
                    ToastUtils.showToast(VideoEditActivity.this, getString(R.string.csrec_clip_video_time_more_than_5s));
                    return;
                }
                // Playback starts before the optional seek to startPosition, and the first poll
                // follows 200 ms later.
                mediaPlayer.start();
                playResumeButton.setVisibility(View.GONE);
                if (resumeFromStart) {
                    LogUtils.debug(TAG, " middle thumb test = start position === " + startPosition);
                    mediaPlayer.seekTo(startPosition);
                    editProgressLayout.setPosition(VideoEditSlidLayout.SlidePointType.PLAY, startPosition);
                }
                editProgressLayout.showMiddleThumb();
                playbackHandler.sendEmptyMessageDelayed(17, 200L);
            }
        } else if (id == R.id.csrec_back_btn) {
            confirmExit();
        } else if (id == R.id.csrec_clip_video_btn) {
            // The same five-second minimum is checked again here, since the range can be clipped
            // without being played first.
            if (endPosition - startPosition <= 5000) {
                ToastUtils.showToast(VideoEditActivity.this, getString(R.string.csrec_clip_video_time_more_than_5s));
                return;
            }
            boolean edited = hasEdits();
            boolean isExceed = false;
            // Free space is checked only when a new file will be written. The whole source file
            // size is compared with the usable space in the cache directory, and the check is
            // skipped if no cache directory is returned.
            if (!TextUtils.isEmpty(videoPath) && edited) {
                File cacheDir = FileUtils2.getCacheDirectory();
                long videoSize = new File(videoPath).length();
                if (cacheDir != null) {
                    if (cacheDir.getUsableSpace() < videoSize) {
                        isExceed = true;
                    }
                }
                if (isExceed) {
                    ToastUtils.showToast(this, getString(R.string.csrec_str_free_space_not_enough));
                    return;
                }
            }
            pausePlayback();
            // An unedited range sends the original file straight to upload, without making a copy.
            if (edited) {
                showProgressDialog(getString(R.string.csrec_edit_video_progress));
                String outputPath = FileUtils2.createOutputPath(null);
                // Start and duration are passed as the formatted texts, so the clip is cut at
                // whole seconds. The result arrives asynchronously through clipCallback, which
                // also dismisses the progress dialog.
                VideoClipper.getInstance().clip(videoPath, outputPath, startTimeText, clipDurationText, clipCallback);
            } else {
                openUploadPage(videoPath);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == RESULT_CANCELED && data != null) {
                String intentVideoPath = data.getStringExtra("VideoFilePath");
                if (intentVideoPath != null) {
                    boolean edited = hasEdits();
                    if (edited) {
                        File file = new File(intentVideoPath);
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds the VideoInfo for upload from uploadInfo, when present, and from the file on disk.
     * The duration is clipLength for an edited range and totalDuration otherwise.
     */
    private void openUploadPage(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(this, getString(R.string.csrec_str_video_not_found));
            return;
        }
        File f = new File(path);
        if (!f.exists()) {
            ToastUtils.showToast(VideoEditActivity.this, getString(R.string.csrec_file_error));
        } else {
            VideoInfo video = new VideoInfo();
            if (uploadInfo != null) {
                video.copyFrom(uploadInfo);
            }
            video.filePath = path;
            video.fileName = f.getName();

            boolean edited = hasEdits();
            video.fileSize = f.length();

            if (uploadInfo != null) {
                video.id = uploadInfo.id;
                video.title = uploadInfo.title;
                video.categoryName = uploadInfo.categoryName;
                video.description = uploadInfo.description;
            }

            if (edited) {
                video.duration = clipLength;
            } else {
                video.duration = totalDuration;
            }

            Intent intent = new Intent(VideoEditActivity.this, VideoUploadActivity.class);
            intent.putExtra("mode", VideoUploadActivity.MODE_EDIT);
            intent.putExtra("videoInfo", video);
            String category = video.categoryId;
            if (!TextUtils.isEmpty(category)) {
                // A category that fails to parse leaves -1, so the category extras are left out,
                // just as for a negative id.
                int tempCategoryId = -1;
                try {
                    tempCategoryId = Integer.parseInt(category);
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "category error", e);
                }
                if (tempCategoryId >= 0) {
                    intent.putExtra("categoryId", video.categoryId);
                    intent.putExtra("categoryName", video.categoryName);
                }
            }
            startActivityForResult(intent, 1);
        }

    }

    /**
     * Both the back key and the back button come here; only the positive button finishes the
     * activity, and dismissing allowing state loss avoids an exception when state is already
     * saved.
     */
    private void confirmExit() {
        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getString(R.string.csrec_cancel),
                getString(R.string.csrec_confirm), getString(R.string.csrec_quit_edit_video_tip));
        dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive() {
                dialog.dismissAllowingStateLoss();
                VideoEditActivity.this.finish();
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        dialog.show(manager, "");
    }

    /**
     * Does nothing unless the player is playing. It clears resumeFromStart so that play continues
     * from the paused point, and removes any pending poll.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playResumeButton.setVisibility(View.VISIBLE);
            resumeFromStart = false;
            playbackHandler.removeMessages(17);
        }
    }

    /**
     * Reapplies the start and end thumbs to the slider; before the player is prepared both are
     * still 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (editProgressLayout != null) {
            editProgressLayout.setPosition(VideoEditSlidLayout.SlidePointType.START, startPosition);
            editProgressLayout.setPosition(VideoEditSlidLayout.SlidePointType.END, endPosition);
        }
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.debug(TAG, " media completing invoke" + mediaPlayer.getCurrentPosition() + " duration == " + mediaPlayer.getDuration());
                // At the end of the file the play thumb moves to the full duration, and the next
                // play restarts from startPosition.
                editProgressLayout.setPosition(VideoEditSlidLayout.SlidePointType.PLAY, mediaPlayer.getDuration());
                playResumeButton.setVisibility(View.VISIBLE);
                editProgressLayout.hideMiddleThumb();
                resumeFromStart = true;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {

            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (width == 0 || height == 0) {
                    return;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

                // Fits the video's aspect ratio inside the surface by shrinking one side. For
                // example, a 1080x1920 surface and a 1280x720 video give 1920*1280 >= 1080*720, so
                // the height becomes 1080*720/1280 = 607.
                if (surfaceView.getHeight() * width < surfaceView.getWidth() * height) {
                    lp.width = surfaceView.getHeight() * width / height;
                } else {
                    lp.height = surfaceView.getWidth() * height / width;
                }
                surfaceView.setLayoutParams(lp);
            }
        });
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // Stops playback first if the player is playing, then releases it and nulls the field
            // so that later null checks skip it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (!surfaceReady) {
                // Any earlier player is released before a new one is built for videoPath.
                releaseMediaPlayer();
                createMediaPlayer();
                mediaPlayer.setDataSource(videoPath);
                // prepare blocks until the file is ready. Any failure here is logged and shown,
                // leaving the player unprepared.
                mediaPlayer.prepare();
                editProgressLayout.setMaxPosition(mediaPlayer.getDuration());
                editProgressLayout.loadThumbnails(videoPath);
                // The end point defaults to the full duration, so the initial range covers the
                // whole video.
                endPosition = mediaPlayer.getDuration();
                totalDuration = endPosition;
                endPositionView.setText(ToastUtils.formatDuration(mediaPlayer.getDuration() / 1000));
                // Seeking to 0 shows the first frame before anything is played.
                mediaPlayer.seekTo(0);
                totalTimeView.setText(ToastUtils.formatDuration(endPosition / 1000));
                surfaceReady = true;
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "player setup error", e);
            ToastUtils.showToast(this, getString(R.string.csrec_file_error));
        }
        // Runs on every surface creation, so a recreated surface is attached to the existing
        // player.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    protected void onDestroy() {
        // Pending polls are removed before the player is released, since the poll reads
        // mediaPlayer without a null check.
        playbackHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and stops the poll.
        pausePlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            this.surfaceView.setKeepScreenOn(true);

            // The scaling-mode call is made only from Jelly Bean on, and any exception from it is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mediaPlayer.setVideoScalingMode(1);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
