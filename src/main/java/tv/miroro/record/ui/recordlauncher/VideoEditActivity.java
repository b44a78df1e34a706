/*
 * Trims a recorded video before upload: it plays the file on a SurfaceView, lets the user drag
 * start and end thumbs on a VideoEditSlidLayout, and either clips the chosen range or keeps the
 * whole file. The video path arrives in the launching intent's data in onStart, and the surface
 * callback then prepares one MediaPlayer that every other method shares through the startPosition,
 * endPosition and needSeekOnPlay fields. A Handler polls playback every 100 ms to move the play
 * thumb and stops at the end thumb. A clip runs through ClipVideoManager and reports back to
 * clipHandler; either way the result goes to an upload-info dialog that starts UploadService and
 * returns to RecordLauncherActivity.
 */
package tv.miroro.record.ui.recordlauncher;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.yixia.videoeditor.adapter.ClipVideoHandler;
import com.yixia.videoeditor.adapter.ClipVideoManager;

import java.io.File;
import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.UploadService;
import tv.miroro.record.customview.view.VideoEditSlidLayout;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.MiroRoLoadingDialog;
import tv.miroro.record.ui.SetUploadVideoInfoDlg;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.Utils;

public class VideoEditActivity extends BaseDialogActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private MediaPlayer mediaPlayer = null;
    private SurfaceView surfaceView = null;
    private TextView startPositionText = null, endPositionText = null, editedTimeText = null;
    private int unusedIndex = 0;
    private String startTimeString = null, endTimeString = null, editedTimeString = null;
    /**
     * Trim range in milliseconds; endPosition starts as the full duration once the player is
     * prepared, and both are reset by the slide layout's thumb callbacks.
     */
    private int startPosition = 0, endPosition = 0;
    private int totalDuration = 0;
    private int editedDuration = 0;
    private VideoEditSlidLayout editProgressLayout = null;
    private ImageView playResumeButton = null;
    private ImageButton backButton = null;
    private TextView titleText = null;
    private Button clipButton = null;
    /**
     * Path segments of the intent data after the first one is removed as the video path;
     * showQuitDialog deletes these files when the user leaves without uploading.
     */
    private ArrayList<String> pathSegments = null;
    private SetUploadVideoInfoDlg uploadInfoDialog = null;
    private MiroRoLoadingDialog loadingDialog = null;
    private boolean unusedFlag = false;
    private String videoPath = null;
    /**
     * True when the next play should restart from startPosition, after a thumb moved, playback
     * reached the end or on first play; pausePlayback clears it so play resumes where it paused.
     */
    private boolean needSeekOnPlay = true;
    /**
     * Guards surfaceCreated so the player is prepared only once, even if the surface is created
     * again.
     */
    private boolean prepared = false;
    private Handler progressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Moves the play thumb while playing and stops at the end position
                case 0x11:
                    // The message reschedules itself only while the player is playing and more
                    // than 100 ms of media remain, so the polling loop dies on its own near the
                    // end of the file.
                    if (mediaPlayer.isPlaying()) {
                        int pos = mediaPlayer.getCurrentPosition();
                        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() > 100) {
                            LogUtils.log(" VideoEditActivity", " middle thumb test pos == " + pos);
                            // Scheduled before the end check on purpose: pausePlayback removes
                            // pending 0x11 messages, so reaching the end thumb cancels this same
                            // message.
                            sendEmptyMessageDelayed(0x11, 100);
                            // Example: with endPosition 9000 the loop pauses once the position
                            // reaches 8900 or later, which at a 100 ms poll keeps the overshoot
                            // under about one tick.
                            if (endPosition - mediaPlayer.getCurrentPosition() <= 100) {
                                pausePlayback();
                                needSeekOnPlay = true;
                                editProgressLayout.stopPlaying();
                            } else {
                                // Positions before the start thumb are not drawn, so the play
                                // thumb never appears left of the trim range.
                                if (pos > startPosition)
                                    editProgressLayout.setThumbPosition(VideoEditSlidLayout.SlideType.PLAY, pos);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private ClipVideoHandler clipHandler = new ClipVideoHandler() {
        @Override
        protected void onSuccess(Object... params) {
            VideoEditActivity.this.dismissLoadingDialog();
            // The first callback parameter is taken as the path of the clipped output file, which
            // then becomes the file offered for upload.
            final String outputPath = params[0].toString();
            showUploadInfoDialog(outputPath);
        }

        @Override
        protected void onFailure(Object... params) {
            VideoEditActivity.this.dismissLoadingDialog();
            MiroRoLuUtils.showToast(VideoEditActivity.this, getString(R.string.csrec_str_video_clip_failure));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_edit_video_layout);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            // Only this action carries a video; the first path segment of the data URI is the
            // video file and any further segments are kept for cleanup on quit.
            if (!TextUtils.isEmpty(action) && action.equals("com.jalvebex.miroro.lu.action.record_to_video_edit")) {
                Uri data = intent.getData();
                pathSegments = new ArrayList<>(data.getPathSegments());
                videoPath = pathSegments.remove(0);
                editProgressLayout.setVideoPath(videoPath);
            }
        }
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.csrec_video_suface_view);
        editProgressLayout = (VideoEditSlidLayout) findViewById(R.id.csrec_slid_edit_progress);
        playResumeButton = (ImageView) findViewById(R.id.csrec_play_resume_btn);
        startPositionText = (TextView) findViewById(R.id.csrec_start_position);
        endPositionText = (TextView) findViewById(R.id.csrec_end_position);
        editedTimeText = (TextView) findViewById(R.id.csrec_edited_all_time);
        // formatTime is given seconds here and throughout, hence every millisecond value is
        // divided by 1000 before formatting.
        editedTimeText.setText(MiroRoLuUtils.formatTime(0L));
        startPositionText.setText(MiroRoLuUtils.formatTime(0L));
        backButton = (ImageButton) findViewById(R.id.csrec_back_btn);
        backButton.setBackgroundResource(R.drawable.csrec_close_edit_video_btn);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.csrec_title_content);
        titleText.setText(R.string.csrec_edit_video);
        clipButton = (Button) findViewById(R.id.csrec_clip_video_btn);
        clipButton.setOnClickListener(this);
        playResumeButton.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);
        editProgressLayout.setSeekPositionListener(new VideoEditSlidLayout.SeekPositionListener() {
            @Override
            public void onStartPositionChanged(int position) {
                if (mediaPlayer != null) {
                    LogUtils.log(" VideoEditActivity", "startPosition = " + position);
                    // Seeking to the new start shows that frame as a preview, and needSeekOnPlay
                    // makes the next play begin there.
                    mediaPlayer.seekTo(position);
                    startPosition = position;
                    startTimeString = MiroRoLuUtils.formatTime(position / 1000);
                    startPositionText.setText(startTimeString);
                    updateEditedTime(startPosition, endPosition);
                    needSeekOnPlay = true;
                }
            }

            @Override
            public void onEndPositionChanged(int position) {
                if (mediaPlayer != null) {
                    LogUtils.log(" VideoEditActivity", "endPosition = " + position);
                    mediaPlayer.seekTo(position);
                    endPosition = position;
                    endTimeString = MiroRoLuUtils.formatTime(position / 1000);
                    endPositionText.setText(endTimeString);
                    updateEditedTime(startPosition, endPosition);
                    needSeekOnPlay = true;
                }
            }

            @Override
            public void onSeekPositionChanged(int position) {
                if (mediaPlayer != null) {
                    LogUtils.log(" VideoEditActivity", "seekPosition = " + position);
                    Log.d(" VideoEditActivity", " seek position comming posistion == " + position);
                    // Scrubbing only moves the playback position; it leaves needSeekOnPlay alone,
                    // so a play after a pause resumes from the scrubbed point unless a trim thumb
                    // has also moved.
                    mediaPlayer.seekTo(position);
                }
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the video pauses it; returning false leaves the event unconsumed.
                pausePlayback();
                return false;
            }
        });
    }

    /**
     * Works at whole-second granularity: start 2500 and end 9700 give 9 - 2 = 7 seconds, so
     * editedDuration becomes 7000. When the end is not after the start, the previous values are
     * kept.
     */
    private void updateEditedTime(int startPostion, int endPosition) {
        if (endPosition > startPostion) {
            int duration = endPosition / 1000 - startPostion / 1000;
            editedDuration = duration * 1000;
            editedTimeString = MiroRoLuUtils.formatTime(duration);
            editedTimeText.setText(editedTimeString);
        }
    }

    /**
     * Compares formatted strings, so a range counts as edited only when a thumb moved to a
     * different whole second. A null start or end string means that thumb was never moved and
     * counts as unchanged.
     */
    private boolean isEdited() {
        boolean edited = false;
        String startTime = MiroRoLuUtils.formatTime(0L);
        String endTime = MiroRoLuUtils.formatTime(totalDuration / 1000);
        if (!TextUtils.isEmpty(startTimeString)) {
            edited |= !startTimeString.equals(startTime);
        }
        if (!TextUtils.isEmpty(endTimeString)) {
            edited |= !endTimeString.equals(endTime);
        }
        return edited;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_play_resume_btn) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                // Both play and clip require the range to be longer than five seconds; a range of
                // exactly 5000 ms is rejected.
                if (endPosition - startPosition <= 5 * 1000) {
                    MiroRoLuUtils.showToast(this, getString(R.string.csrec_clip_video_time_more_than_5s));
                } else {
                    // The player starts first and then seeks when needed; without needSeekOnPlay
                    // it resumes from the paused position.
                    mediaPlayer.start();
                    playResumeButton.setVisibility(View.GONE);
                    if (needSeekOnPlay) {
                        LogUtils.log(" VideoEditActivity", " middle thumb test = start position === " + startPosition);
                        mediaPlayer.seekTo(startPosition);
                        editProgressLayout.setThumbPosition(VideoEditSlidLayout.SlideType.PLAY, startPosition);
                    }
                    editProgressLayout.startPlaying();
                    // The first progress poll runs after 200 ms; later polls reschedule every 100
                    // ms from the handler.
                    progressHandler.sendEmptyMessageDelayed(0x11, 200);
                }
            }
        } else if (id == R.id.csrec_back_btn) {
            showQuitDialog();
        } else if (id == R.id.csrec_clip_video_btn) {
            if (endPosition - startPosition <= 5 * 1000) {
                MiroRoLuUtils.showToast(this, getString(R.string.csrec_clip_video_time_more_than_5s));
            } else {
                boolean edited = isEdited();
                // Free space is checked only when a clip will be written; the source file size
                // serves as the space required for the output.
                if (!TextUtils.isEmpty(videoPath) && edited) {
                    File directory = Utils.getStorageDir();
                    long needSpace = new File(videoPath).length();
                    if (null != directory && directory.getUsableSpace() < needSpace) {
                        MiroRoLuUtils.showToast(this, getString(R.string.csrec_str_free_space_not_enough));
                        return;
                    }
                }
                pausePlayback();
                // An unchanged range skips clipping and uploads the recorded file as is; otherwise
                // clipHandler receives the outcome and shows or dismisses the dialogs.
                if (edited) {
                    {
                        showLoadingDialog(getString(R.string.csrec_edit_video_progress));
                        String outputPath = Utils.getVideoSavePath(null);
                        // A never-moved start thumb leaves startTimeString null, so the clip
                        // begins at zero, and the length passed is the formatted edited duration.
                        String clipStart = TextUtils.isEmpty(startTimeString) ? MiroRoLuUtils.formatTime(0L) : startTimeString;
                        ClipVideoManager.getInstance().clipVideo(videoPath, outputPath, clipStart, editedTimeString, clipHandler);
                    }
                } else {
                    showUploadInfoDialog(videoPath);
                }
            }
        }
    }

    private void showUploadInfoDialog(final String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            MiroRoLuUtils.showToast(this, getString(R.string.csrec_str_video_not_found));
        } else {
            File videoFile = new File(videoPath);
            if (!videoFile.exists()) MiroRoLuUtils.showToast(this, getString(R.string.csrec_file_error));
            else {
                final NoPubVideoInfo info = new NoPubVideoInfo();
                info.path = videoPath;
                info.fileName = videoFile.getName();
                // The reported duration follows isEdited: the trimmed length when edited,
                // otherwise the full duration read when the player was prepared.
                boolean edited = isEdited();
                info.fileSize = videoFile.length();
                if (edited) info.duration = editedDuration;
                else {
                    info.duration = totalDuration;
                }
                uploadInfoDialog = SetUploadVideoInfoDlg.newInstance(info);
                uploadInfoDialog.show(getSupportFragmentManager(), "");
                uploadInfoDialog.setUploadVideoCallback(new SetUploadVideoInfoDlg.UploadVideoCallback() {
                    @Override
                    public void onConfirm(String title, String description, String tags) {
                        info.description = description;
                        info.tags = tags;
                        info.title = title;
                        Intent uploadIntent = new Intent(VideoEditActivity.this, UploadService.class);
                        uploadIntent.putExtra("com.jalvebex.miroro.lu.params.upload_video", info);
                        uploadIntent.setAction("com.jalvebex.miroro.lu.action.upload_insert");
                        startService(uploadIntent);
                        // After an edit the clipped output is what gets uploaded, so the recorded
                        // source is deleted; it is checked to still be a regular file first.
                        if (isEdited()) {
                            File originalVideo = new File(VideoEditActivity.this.videoPath);
                            if (originalVideo.exists() && originalVideo.isFile()) {
                                originalVideo.delete();
                            }
                        }
                        // Returns to the launcher and ends this screen so the edit cannot be
                        // repeated on the deleted source.
                        startActivity(new Intent(VideoEditActivity.this, RecordLauncherActivity.class));
                        finish();
                    }
                });
            }
        }
    }

    private void showQuitDialog() {
        final MiroRoDialog dialog = MiroRoDialog.newInstance(getString(R.string.csrec_cancel), getString(R.string.csrec_confirm), getString(R.string.csrec_quit_edit_video_tip));
        dialog.setOnMiroRoDialogClickListener(new MiroRoDialog.OnMiroRoDialogClickListener() {
            @Override
            public void onConfirm() {
                // This listener only closes the dialog and keeps the user on the edit screen.
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
                // This listener finishes the activity and deletes the extra files from the intent
                // data; the main video file removed from pathSegments in onStart is not among
                // them.
                dialog.dismissAllowingStateLoss();
                finish();
                if (null != pathSegments) {
                    for (String path : pathSegments) {
                        File file = new File(path);
                        file.delete();
                    }
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    private void pausePlayback() {
        // Does nothing unless playing, so calling it from onPause, touch or clip is harmless when
        // already paused, and needSeekOnPlay is cleared only on a real pause.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playResumeButton.setVisibility(View.VISIBLE);
            needSeekOnPlay = false;
            progressHandler.removeMessages(0x11);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editProgressLayout != null) {
            // Re-applies the stored trim range to the slide layout each time the screen resumes,
            // so the thumbs match the fields.
            editProgressLayout.setThumbPosition(VideoEditSlidLayout.SlideType.START, startPosition);
            editProgressLayout.setThumbPosition(VideoEditSlidLayout.SlideType.END, endPosition);
        }
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.log(" VideoEditActivity", " media completing invoke" + mediaPlayer.getCurrentPosition() + " duration == " + mediaPlayer.getDuration());
                // On natural completion the play thumb goes to the very end and needSeekOnPlay is
                // set, so the next play restarts at the start thumb.
                editProgressLayout.setThumbPosition(VideoEditSlidLayout.SlideType.PLAY, mediaPlayer.getDuration());
                playResumeButton.setVisibility(View.VISIBLE);
                needSeekOnPlay = true;
                editProgressLayout.stopPlaying();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets MediaPlayer also call the completion listener after an
                // error.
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
                if (width != 0 && height != 0) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    // Fits the video inside the surface keeping its aspect ratio: for a 1080x600
                    // surface and 1920x1080 video, 600*1920 is less than 1080*1080, so width
                    // becomes 600*1920/1080 = 1066 and height is left as is.
                    if (surfaceView.getHeight() * width < surfaceView.getWidth() * height) {
                        lp.width = surfaceView.getHeight() * width / height;
                    } else {
                        lp.height = surfaceView.getWidth() * height / width;
                    }
                    surfaceView.setLayoutParams(lp);
                }
            }
        });

    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // Stopping before release is only done while playing; release always follows and
                // the field is nulled so the other methods see no player.
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (!prepared) {
                initMediaPlayer();
                // Prepared synchronously on the UI thread, so the duration is known right away to
                // set the slide layout, the end thumb, totalDuration and the labels.
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepare();
                editProgressLayout.setDuration(mediaPlayer.getDuration());
                endPosition = mediaPlayer.getDuration();
                totalDuration = endPosition;
                endPositionText.setText(MiroRoLuUtils.formatTime(mediaPlayer.getDuration() / 1000));
                mediaPlayer.seekTo(0);
                editedTimeText.setText(MiroRoLuUtils.formatTime(endPosition / 1000));
                prepared = true;
            }
        } catch (Exception e) {
            // On any failure the player is released and nulled, and the method returns before
            // setDisplay, so later null checks skip playback.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            MiroRoLuUtils.showToast(this, getString(R.string.csrec_file_error));
            return;
        }
        // The display is attached on every surface creation, including when the player was already
        // prepared earlier.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    protected void onDestroy() {
        // Pending progress messages are removed before the player is released, so no poll reaches
        // a released player.
        progressHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing on onPause stops playback and its polling while the screen is hidden.
        pausePlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            surfaceView.setKeepScreenOn(true);
            // Exceptions are swallowed, which covers a null player after a failed prepare in
            // surfaceCreated.
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
