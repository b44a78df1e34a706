/*
 * Shows a full-screen overlay with a just-taken screen capture and save, share and close buttons,
 * then builds a composite image on a worker thread. The composite is the capture with a scaled
 * info banner over its bottom edge and a QR code of the room URL drawn on that banner, written to
 * a PNG file. Results return to the main thread through a handler, either as a toast or as a share
 * event posted on the bus. The capture bitmap is shared by the window, the worker and the dismiss
 * animation. The `processing` and `showing` flags decide which of them recycles it, and
 * `synchronized(this)` guards that choice.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.miroro.record.R;
import tv.miroro.record.event.BusProvider;
import tv.miroro.record.event.ShowShareEvent;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.FileUtils;
import tv.miroro.record.utils.InteractHelper;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.WindowManagerUtil;

/**
 * Description: 截图处理弹窗
 * 可保存或分享附带二维码信息图的截图
 */
public class ScreenCapHandleWindow implements View.OnTouchListener, Runnable {
    /**
     * Base QR icon sizes in the banner image's own pixel space; `run` multiplies the chosen one by
     * the capture-to-banner scale before encoding.
     */
    private final int portraitIconSize = 145;
    private final int landscapeIconSize = 120;
    /**
     * Size requested from the QR encoder; the result is later cropped to the dark modules and
     * rescaled to `iconSize`, so this only sets encoder resolution.
     */
    private final int qrCodeSize = 297;
    private Context context = null;
    /**
     * True from the first `showCapture` until the dismiss animation ends; while true, the capture
     * is recycled by dismiss rather than by the worker.
     */
    private boolean showing = false;
    private View rootView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Written by the UI thread and read by the worker thread, so it must not be replaced or
     * recycled while `processing` is true.
     */
    private Bitmap capturedBitmap;
    /**
     * 线程执行中标识，正在进行二维码图片合成
     */ 
    private volatile boolean processing = false;
    /**
     * 竖屏信息图资源id
     */
    private int portraitResId = -1;
    /**
     * 横屏信息图资源id
     */
    private int landscapeResId = -1;

    private OnScreenCapHandleListener saveListener;
    /**
     * 二维码左侧位置，相对信息图宽度的比例
     */
    private float qrLeftRatio;
    /**
     * 二维码顶部位置，相对信息图高度的比例
     */
    private float qrTopRatio;
    /**
     * 信息图与截图重叠部分的高度比例
     */
    private float bannerHeightRatio;

    private QRCodeWriter qrCodeWriter;
    private int iconSize;
    private Map<EncodeHintType, Object> encodeHints = new HashMap<>();

    /**
     * Window parameters are built once here and reused by every `addView` in `showCapture`.
     */
    public ScreenCapHandleWindow(Context context) {
        this.context = context;
        initWindowParams();
    }

    private void initWindowParams() {
        windowManager = WindowManagerUtil.getWindowManager(context);
        layoutParams = new WindowManager.LayoutParams();
        MiroRoLuUtils.setWindowType(layoutParams);
        //透明度，0.0完全透明，1.0完全不透明
        layoutParams.alpha = 1.0f;
        //图片格式，效果为背景透明
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        // Outside-touch watching is paired with `onTouch`, which dismisses on a tap outside the
        // content area.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    /**
     * Each call inflates a fresh layout chosen by current rotation and adds it, so callers must
     * remove the previous view first, as `refresh` does. The shutter plays only when the window
     * was not already showing. A null capture does nothing.
     */
    public void showCapture(Bitmap capture) {
        if (capture != null) {
            this.capturedBitmap = capture;
            if (!showing) {
                playShutterSound();
                showing = true;
            }
            int rotate = WindowManagerUtil.getRotation();
            if (rotate == Surface.ROTATION_0 || rotate == Surface.ROTATION_180) {
                rootView = LayoutInflater.from(context).inflate(R.layout.csrec_screen_capture_handle_window_portrait, null);
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.csrec_screen_capture_handle_window_landscanp, null);
            }

            rootView.setOnTouchListener(this);
            rootView.findViewById(R.id.csrec_save_screen_capture_picture).setOnClickListener(clickListener);
            rootView.findViewById(R.id.csrec_share_screen_capture_picture).setOnClickListener(clickListener);
            rootView.findViewById(R.id.csrec_close_share_screen_capture_btn).setOnClickListener(clickListener);
            ImageView iv = (ImageView) rootView.findViewById(R.id.csrec_screen_capture_picture);
            Animation shrink = AnimationUtils.loadAnimation(context, R.anim.csrec_screen_capture_shrink);
            rootView.findViewById(R.id.csrec_window_content).startAnimation(shrink);
            windowManager.addView(rootView, layoutParams);
            ((KeyWindow) rootView).setOnKeyEventListener(new KeyWindow.OnKeyEventListener() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                    }
                }
            });
            iv.setImageBitmap(capture);
        }
    }

    /**
     * Ignored while the worker runs, because `run` reads the resource id on the worker thread.
     */
    public void setPortraitResId(int portraitResId) {
        if (!processing) {
            this.portraitResId = portraitResId;
        }
    }

    /**
     * Entry point for composing without the window; while a previous job runs, only the "mixing"
     * toast is shown and this bitmap and mode are dropped.
     */
    public void processBitmap(Bitmap bitmap, int mode) {
        if (processing) {
            MiroRoLuUtils.showToast(context, context.getString(R.string.csrec_save_screen_capture_mixing));
        } else {
            this.mode = mode;
            this.capturedBitmap = bitmap;
            startProcessing();
        }
    }

    /**
     * Job mode read by `run`: 1 toasts success after saving, 2 posts a share event with the file
     * path, 0 runs with no toasts at all.
     */
    private int mode = 1;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Brief disabling stops a double tap from starting two jobs before `processing` is
            // set.
            InteractHelper.getInstance().disableClickableBriefly(v);
            int i = v.getId();
            if (i == R.id.csrec_save_screen_capture_picture) {
                mode = 1;
                // Processing starts before dismiss, so `processing` is already true when the
                // dismiss animation ends and the capture is not recycled under the worker.
                startProcessing();
                dismiss();

            } else if (i == R.id.csrec_share_screen_capture_picture) {
                mode = 2;
                startProcessing();
                dismiss();

            } else if (i == R.id.csrec_close_share_screen_capture_btn) {
                dismiss();

            }
        }
    };

    /**
     * Shows the "mixing" toast for modes 1 and 2 even when a job is already running, then starts a
     * thread only when none is running. A null capture always fails. A recycled or zero-sized
     * capture fails only for modes 1 and 2; mode 0 skips those checks.
     */
    private void startProcessing() {
        if (mode != 0) {
            MiroRoLuUtils.showToast(context, context.getString(R.string.csrec_save_screen_capture_mixing));
        }
        if (!processing) {
            if (capturedBitmap == null || (capturedBitmap.isRecycled() && mode != 0)) {
                MiroRoLuUtils.showToast(context, context.getString(R.string.csrec_save_screen_capture_failure));
            } else if ((capturedBitmap.getWidth() != 0 && capturedBitmap.getHeight() != 0) || mode == 0) {
                processing = true;
                new Thread(this).start();
            } else {
                MiroRoLuUtils.showToast(context, context.getString(R.string.csrec_save_screen_capture_failure));
            }
        }
    }

    /**
     * Returns null for an empty URL or when encoding throws. Hints are filled only once, together
     * with the lazily created writer.
     */
    private Bitmap createQrBitmap(String url) {
        Bitmap scaledBitmap = null;
        if (!TextUtils.isEmpty(url)) {
            if (qrCodeWriter == null) {
                qrCodeWriter = new QRCodeWriter();
                //字符集、错误恢复等级等信息化设置
                encodeHints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                encodeHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                encodeHints.put(EncodeHintType.MARGIN, 0);
            }
            try {
                BitMatrix matrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, encodeHints);
                // `getEnclosingRectangle` gives {left, top, width, height} of the set modules, so
                // the loop below copies only that region, dropping any quiet zone.
                int[] rect = matrix.getEnclosingRectangle();
                int left = rect[0], top = rect[1], width = rect[2], height = rect[3];
                int[] pixels = new int[width * height];

                // White background first; only set modules are overwritten with opaque black.
                Arrays.fill(pixels, 0xffffffff);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(left + x, top + y)) {
                            pixels[y * width + x] = 0xff000000;
                        }
                    }
                }

                Bitmap srcBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

                // Only width is compared because the QR region is square; a scale that returns the
                // same object must not recycle its source.
                if (width != iconSize) {
                    scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, iconSize, iconSize, true);
                    if (scaledBitmap != srcBitmap) {
                        srcBitmap.recycle();
                    }
                } else {
                    scaledBitmap = srcBitmap;
                }
            } catch (Exception e) {
            }
        }
        return scaledBitmap;
    }

    @Override
    public void run() {
        int captureWidth = capturedBitmap.getWidth();
        int captureHeight = capturedBitmap.getHeight();

        int resId = R.drawable.csrec_screen_capture_horizontal_share_info;
        if (landscapeResId > 0) {
            resId = landscapeResId;
        }
        qrTopRatio = landscapeRatios[0];
        qrLeftRatio = landscapeRatios[1];
        bannerHeightRatio = landscapeRatios[2];
        iconSize = landscapeIconSize;
        if (captureWidth < captureHeight) {
            if (portraitResId > 0) {
                resId = portraitResId;
            } else {
                resId = R.drawable.csrec_screen_capture_vertical_share_info;
            }
            qrTopRatio = portraitRatios[0];
            qrLeftRatio = portraitRatios[1];
            bannerHeightRatio = portraitRatios[2];
            iconSize = portraitIconSize;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources resources = context.getApplicationContext().getResources();

        // First decode reads only the banner's dimensions, giving the scale before any pixels are
        // loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        // Banner is scaled to the capture width. Example: a 1080x1920 capture with a banner
        // decoding to 720x560 gives ratio 1.5, banner 1080x840, and an overlap of
        // 560*0.26785713*1.5 rounded to 225 pixels.
        float ratio = captureWidth * 1.0f / bitmapWidth;
        int desBitmapWidth = (int) (bitmapWidth * ratio + 0.5f);
        int desBitmapHeight = (int) (bitmapHeight * ratio + 0.5f);
        int needCopyHeight = (int) (bitmapHeight * bannerHeightRatio * ratio + 0.5f);

        Bitmap srcBitmap;
        Bitmap desBitmap = null;
        options.inJustDecodeBounds = false;

        try {
            srcBitmap = BitmapFactory.decodeResource(resources, resId, options);
            desBitmap = Bitmap.createScaledBitmap(srcBitmap, desBitmapWidth, desBitmapHeight, false);
            if (desBitmap != srcBitmap) {
                srcBitmap.recycle();
            }
        } catch (OutOfMemoryError error) {
            if (mode != 0) {
                handler.obtainMessage(1, context.getString(R.string.csrec_save_screen_capture_failure)).sendToTarget();
            }
        }

        // Compound assignment truncates to int: with ratio 1.5 the portrait size 145 becomes 217.
        iconSize *= ratio;
        Bitmap qrBitmap = createQrBitmap(ShaPreUtil.getInstance().getRoomUrl());
        // QR offsets are fractions of the scaled banner. In the example above qrLeft = 297 and
        // qrTop = 93, and the top offset is measured from the capture's bottom edge, not from the
        // banner top; the negative landscape ratio places the code above that edge, inside the
        // overlap.
        int qrLeft = (int) (desBitmapWidth * qrLeftRatio + 0.5f);
        int qrTop = (int) (desBitmapHeight * qrTopRatio + 0.5f);
        // Every input must still be valid here, since the capture may have been recycled or the QR
        // may have failed while this thread ran.
        if (desBitmap != null && qrBitmap != null && capturedBitmap != null && !capturedBitmap.isRecycled() && captureWidth != 0 && (desBitmapHeight - needCopyHeight + captureHeight) != 0) {
            // Output height is the capture plus the banner minus the overlap: 1920 + 840 - 225 =
            // 2535 in the example.
            Bitmap bitmap = Bitmap.createBitmap(captureWidth, desBitmapHeight - needCopyHeight + captureHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(capturedBitmap, 0, 0, null);

            // Banner top sits at captureHeight - needCopyHeight, so it covers the bottom strip of
            // the capture (y = 1695 in the example).
            canvas.drawBitmap(desBitmap, 0, captureHeight - needCopyHeight, null);
            canvas.drawBitmap(qrBitmap, qrLeft, captureHeight + qrTop, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            // This class recycles the composite unless the listener returns true and takes
            // ownership of it.
            boolean needRecycle = false;

            FileOutputStream fos = null;
            try {
                String path = FileUtils.newScreenshotPath();
                fos = new FileOutputStream(path);

                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                if (saveListener != null) {
                    // The listener runs on this worker thread, not the main thread.
                    needRecycle = saveListener.onCaptureSaved(bitmap, path);
                }
                if (mode == 1) {
                    handler.obtainMessage(1, context.getString(R.string.csrec_save_screen_capture_success)).sendToTarget();
                } else if (mode == 2) {
                    handler.obtainMessage(2, path).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mode != 0) {
                    handler.obtainMessage(1, context.getString(R.string.csrec_save_screen_capture_failure)).sendToTarget();
                }
            } finally {
                if (!needRecycle) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The banner and QR bitmaps are owned only by this job and are freed on every path,
        // including when the composite was skipped.
        if (desBitmap != null && !desBitmap.isRecycled()) {
            desBitmap.recycle();
        }

        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
        // processing is cleared before the capture is recycled. While the window is still showing,
        // the dismiss handler recycles the capture instead, so a later save or share needs a new bitmap.
        synchronized (this) {
            processing = false;

            if (!showing && capturedBitmap != null && !capturedBitmap.isRecycled()) {
                capturedBitmap.recycle();
            }
        }
    }

    /**
     * 移除窗口并重新显示当前截图
     */
    public void refresh() {
        windowManager.removeViewImmediate(rootView);
        showCapture(capturedBitmap);
    }

    /**
     * 播放截屏声音
     */
    public void playShutterSound() {
        try {
            if (shutterSound == null) {
                shutterSound = new MediaActionSound();
            }
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        } catch (Throwable t) {

        }
    }

    private MediaActionSound shutterSound = null;

    // {二维码顶部比例, 二维码左侧比例, 重叠高度比例}
    private final float portraitRatios[] = new float[]{0.11071429f, 0.275f, 0.26785713f};
    // {二维码顶部比例, 二维码左侧比例, 重叠高度比例}
    private final float landscapeRatios[] = new float[]{-0.10555556f, 0.34453124f, 0.33333334f};

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // 点击内容区域以外时关闭窗口
            Rect rect = new Rect();
            rootView.findViewById(R.id.csrec_window_content).getHitRect(rect);
            if (!rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()) && isShowing()) {
                dismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * Removal waits for the exit animation to finish; until then `showing` stays true and the view
     * stays attached.
     */
    public void dismiss() {
        if (rootView != null) {
            Animation zoom = AnimationUtils.loadAnimation(context, R.anim.csrec_screen_capture_remove);
            zoom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Cleared before the synchronized check below, so a worker finishing
                    // afterwards sees the window gone and recycles the capture itself.
                    showing = false;

                    if (rootView != null) {
                        rootView.clearAnimation();
                        windowManager.removeView(rootView);
                        rootView = null;
                    }

                    synchronized (ScreenCapHandleWindow.this) {
                        // While a job is running the worker keeps the capture, and recycles it at
                        // its end because `showing` is now false.
                        if (!processing && capturedBitmap != null && !capturedBitmap.isRecycled()) {
                            capturedBitmap.recycle();
                            capturedBitmap = null;
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.findViewById(R.id.csrec_window_content).startAnimation(zoom);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Only the shutter sound is freed; the window and bitmaps are handled by `dismiss` and the
     * worker.
     */
    public void release() {
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
    }

    /**
     * Receives results from the worker on the main thread: what 1 carries a toast string, what 2
     * carries the saved file path used as the share thumbnail.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Object obj = msg.obj;
            if (context != null) {
                switch (what) {
                    case 2:
                        // The share event is posted on the app bus with the room id read at
                        // delivery time, not when the image was saved.
                        ShowShareEvent showShareEvent = new ShowShareEvent(context, null);
                        showShareEvent.shareType = String.valueOf(6);
                        showShareEvent.thumbnail = (String) obj;
                        showShareEvent.type = String.valueOf(5);
                        showShareEvent.shareId = String.valueOf(ShaPreUtil.getInstance().getRoomId());
                        BusProvider.getInstance().getBus().post(showShareEvent);
                        break;
                    case 1:
                        MiroRoLuUtils.showToast(context, (String) obj);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void setOnScreenCapHandleListener(OnScreenCapHandleListener l) {
        this.saveListener = l;
    }

    public interface OnScreenCapHandleListener {
        /**
         * 截图合成并保存到文件后回调
         *
         * @param bitmap 合成后的截图
         * @param path   保存路径
         * @return true 表示由实现者负责回收bitmap，false 表示由本类回收
         */
        boolean onCaptureSaved(Bitmap bitmap, String path);
    }
}
