/*
 * Shows a captured screenshot in a full-screen overlay with save, share and close buttons, and
 * composes that screenshot into a shareable PNG on a worker thread. show inflates a portrait or
 * landscape layout and attaches it. A button sets saveAction and calls startSave, which raises the
 * volatile saving flag and starts a Thread running this object's run. run stacks the screenshot, a
 * scaled background footer and a QR code of the room URL onto one bitmap, writes it, and reports
 * back through a main-looper Handler as a toast or a share event. The saving and showing flags,
 * checked under a lock on this object, decide whether run or the dismiss animation recycles the
 * shared screenshot.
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
import tv.miroro.record.event.ShareParams;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.ClickUtils;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.record.utils.FileUtils;
import tv.miroro.record.utils.WindowUtils;
import tv.miroro.zues.bus.RxBusHelper;

/**
 * 截屏浮窗
 */
public class ScreenCaptureWindow implements View.OnTouchListener, Runnable {
    private Context context = null;
    private Bitmap screenshot;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private View rootView = null;
    private boolean showing = false;
    private QRCodeWriter qrWriter;
    private int qrSize;
    private float qrOffsetXRatio;
    private float qrOffsetYRatio;
    private float footerRatio;
    /**
     * Runs on the main thread so run can raise toasts and posts from its worker thread. A what of
     * 1 carries a toast string; a what of 2 carries the saved file path, which becomes the
     * thumbnail of a share event tagged with the stored room id. Messages are dropped while
     * context is null.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int action = msg.what;
            Object obj = msg.obj;
            if (context == null) {
                return;
            }
            switch (action) {
                case 1:
                    //成功,提醒
                    String text = (String) obj;
                    CommonUtils.showAppToast(text);
                    break;
                case 2:
                    ShareParams sharePictureParams = new ShareParams(context, null);
                    sharePictureParams.platformType = "6";
                    sharePictureParams.thumbnail = (String) obj;
                    sharePictureParams.type = "5";
                    sharePictureParams.shareId = String.valueOf(AppPreferences.getInstance().getRoomId());
                    RxBusHelper.post2(sharePictureParams);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Value 0 is also accepted through saveImage and silences the busy toast, most failure toasts
     * and the result message.
     */
    private int saveAction = 1;//1是保存到本地，2是保存并分享

    /**
     * Save and share both call startSave before dismiss, so saving is already true when the
     * dismiss animation ends and the screenshot is left for the worker thread to recycle.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickUtils.getInstance().temporarilyDisableClick(v);
            int id = v.getId();
            if (id == R.id.csrec_save_screen_capture_picture) {
                saveAction = 1;
                startSave();
                dismiss();
            } else if (id == R.id.csrec_share_screen_capture_picture) {
                saveAction = 2;
                startSave();
                dismiss();
            } else if (id == R.id.csrec_close_share_screen_capture_btn) {
                dismiss();
            }
        }
    };

    /**
     * Each ratios array holds, in order, the QR top offset as a fraction of the scaled background
     * height, the QR left offset as a fraction of its width, and the fraction of the background
     * height that overlaps the screenshot's bottom edge. The QR sizes are in background-image
     * pixels and get multiplied by the same scale as the background.
     */
    private final int portraitQrSize = 145;
    private final float[] portraitRatios = new float[]{0.11071429f, 0.275f, 0.26785713f};
    private final int landscapeQrSize = 120;
    private final float[] landscapeRatios = new float[]{-0.10555556f, 0.34453124f, 0.33333334f};
    /**
     * Side length passed to the QR encoder; the result is cropped to its dark modules and rescaled
     * to qrSize, so this only sets the resolution it is rendered at first.
     */
    private final int qrCodeSize = 297;
    /**
     * Written by the worker thread and read on the main thread, hence volatile; it stays true from
     * startSave until the end of run.
     */
    private volatile boolean saving = false;

    //竖版和横版指定的background资源Id
    private int verticalBgRes = -1;
    /**
     * For both background ids, values of zero or below make run fall back to the built-in
     * drawables.
     */
    private int horizontalBgRes = -1;
    //保存图片的监听器
    private ImageSaveListener saveListener;

    public ScreenCaptureWindow(Context context) {
        this.context = context;
        initLayoutParams();
    }

    /**
     * Builds a full-screen, transparent overlay centred on the display; CommonUtils picks the
     * overlay window type.
     */
    private void initLayoutParams() {
        windowManager = WindowUtils.getWindowManager(context);
        layoutParams = new WindowManager.LayoutParams();
        CommonUtils.setOverlayType(layoutParams);
        layoutParams.alpha = 1.0f;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;  // 添加动画
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    /**
     * 展示
     */
    public void show(Bitmap screenshotBitmap) {
        // A null bitmap makes show do nothing. The shutter plays only when showing is false, so
        // rebuild, which calls show again while showing is true, stays silent.
        if (null != screenshotBitmap) {
            screenshot = screenshotBitmap;
            if (!showing) {
                playShutterSound();
                showing = true;
            }
            //判断是横版还是竖版
            int rotation = WindowUtils.getScreenRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                rootView = LayoutInflater.from(context).inflate(R.layout.csrec_screen_capture_handle_window_portrait, null);
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.csrec_screen_capture_handle_window_landscanp, null);
            }
            rootView.setOnTouchListener(this);

            rootView.findViewById(R.id.csrec_save_screen_capture_picture).setOnClickListener(clickListener);
            rootView.findViewById(R.id.csrec_share_screen_capture_picture).setOnClickListener(clickListener);
            rootView.findViewById(R.id.csrec_close_share_screen_capture_btn).setOnClickListener(clickListener);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.csrec_screen_capture_picture);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.csrec_screen_capture_shrink);
            rootView.findViewById(R.id.csrec_window_content).startAnimation(animation);

            // Both layouts must have a KeyWindow as their root for the cast that follows, which
            // hooks the back key to dismiss.
            windowManager.addView(rootView, layoutParams);
            //按返回键时关闭浮窗
            ((KeyWindow) rootView).setOnKeyEventListener(new KeyWindow.OnKeyEventListener() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        ScreenCaptureWindow.this.dismiss();
                    }
                }
            });

            imageView.setImageBitmap(screenshotBitmap);
        }
    }

    /**
     * 外部设置竖版的背景图
     *
     * @param resId
     */
    public void setVerticalBgRes(int resId) {
        // Changes are ignored while a save is running, so run keeps the background it may already
        // have read.
        if (!saving) {
            verticalBgRes = resId;
        }
    }

    /**
     * 保存截图图片
     */
    public void saveImage(Bitmap screenshotBitmap, int action) {
        // Lets callers save a bitmap without showing the window; while another save is running,
        // the request is dropped with the busy toast instead of being queued.
        if (saving) {
            CommonUtils.showAppToast(context.getString(R.string.csrec_save_screen_capture_mixing));
        } else {
            saveAction = action;
            screenshot = screenshotBitmap;
            startSave();
        }
    }

    /**
     * Any nonzero saveAction shows the in-progress toast before the checks run. A null, recycled
     * or zero-sized bitmap is rejected before saving is set, so a rejected request never blocks
     * later saves; the recycled and zero-size checks are skipped for action 0.
     */
    private void startSave() {
        if (saveAction != 0) {
            CommonUtils.showAppToast(context.getString(R.string.csrec_save_screen_capture_mixing));
        }
        if (!saving) {
            if (screenshot == null || (screenshot.isRecycled() && saveAction != 0)) {
                CommonUtils.showAppToast(context.getString(R.string.csrec_save_screen_capture_failure));
                return;
            }
            int screenWidth = screenshot.getWidth();
            int screenHeight = screenshot.getHeight();
            if ((screenWidth == 0 || screenHeight == 0) && (saveAction != 0)) {
                CommonUtils.showAppToast(context.getString(R.string.csrec_save_screen_capture_failure));
                return;
            }
            // Set on the calling thread before the worker starts, so a second call, or a dismiss
            // that ends in between, already sees the save as running.
            saving = true;
            new Thread(this).start();
        }
    }

    private Map<EncodeHintType, Object> qrHints = new HashMap<>();

    /**
     * Lazily creates the writer and its hints (UTF-8, medium error correction, no quiet zone) on
     * first use. The matrix is cropped to the enclosing rectangle of its dark modules, painted
     * black on white and rescaled to the qrSize field, which run must set before calling. Empty
     * content or any encoding exception returns null, which makes run skip the composite.
     */
    private Bitmap generateQrCode(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (qrWriter == null) {
            qrWriter = new QRCodeWriter();
            qrHints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            qrHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            qrHints.put(EncodeHintType.MARGIN, 0);
        }
        Bitmap result = null;
        try {
            BitMatrix matrix = qrWriter.encode(content, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, qrHints);
            int[] rect = matrix.getEnclosingRectangle();
            int left = rect[0], top = rect[1], width = rect[2], height = rect[3];
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, 0xFFFFFFFF);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(left + x, top + y)) {
                        pixels[x + y * width] = 0xFF000000;
                    }
                }
            }
            Bitmap temp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // Only width is compared because the QR bitmap is square; the temp bitmap is recycled
            // unless createScaledBitmap returned it unchanged.
            if (width != qrSize) {
                result = Bitmap.createScaledBitmap(temp, qrSize, qrSize, true);
                if (result != temp) {
                    temp.recycle();
                }
            } else {
                result = temp;
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    @Override
    public void run() {
        // Landscape values are the default, and portrait overrides them when the bitmap is taller
        // than it is wide; a square bitmap takes landscape.
        int width = screenshot.getWidth();
        int height = screenshot.getHeight();
        int bgRes = horizontalBgRes > 0 ? horizontalBgRes : R.drawable.csrec_screen_capture_horizontal_share_info;
        qrOffsetYRatio = landscapeRatios[0];
        qrOffsetXRatio = landscapeRatios[1];
        footerRatio = landscapeRatios[2];
        qrSize = landscapeQrSize;
        if (width < height) {//竖排版
            bgRes = verticalBgRes > 0 ? verticalBgRes : R.drawable.csrec_screen_capture_vertical_share_info;
            qrOffsetYRatio = portraitRatios[0];
            qrOffsetXRatio = portraitRatios[1];
            footerRatio = portraitRatios[2];
            qrSize = portraitQrSize;
        }
        // The first decode reads only the background's bounds, so the scale that fits it to the
        // screenshot width is known before the full decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources resources = context.getApplicationContext().getResources();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, bgRes, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        // Example: a 1080x1920 portrait shot over a 720x560 background gives scale 1.5, realWidth
        // 1080, realHeight 840 and footerHeight (int)(560*0.26785713*1.5+0.5) = 225.
        float scale = width * 1.0f / actualWidth;
        int realWidth = (int) (actualWidth * scale + 0.5f);
        int realHeight = (int) (actualHeight * scale + 0.5f);
        int footerHeight = (int) (actualHeight * footerRatio * scale + 0.5f);

        Bitmap scaledBg = null;
        options.inJustDecodeBounds = false;
        try {
            Bitmap temp = BitmapFactory.decodeResource(resources, bgRes, options);
            scaledBg = Bitmap.createScaledBitmap(temp, realWidth, realHeight, false);
            if (scaledBg != temp) {
                temp.recycle();
            }
        } catch (OutOfMemoryError ignore) {
            handler.obtainMessage(1, context.getString(R.string.csrec_save_screen_capture_failure)).sendToTarget();
        }
        // The compound assignment truncates to int: 145 * 1.5 = 217.5 becomes 217 in the example.
        qrSize *= scale;
        String targetUrl = AppPreferences.getInstance().getRoomUrl();
        Bitmap qrCode = generateQrCode(targetUrl);
        // Offsets are measured from the background's top-left corner. In the example qrLeft =
        // (int)(0.275*1080+0.5) = 297 and qrTop = 93. The landscape top ratio is negative, so that
        // QR starts above the screenshot's bottom edge, inside the overlapping footer, and the int
        // cast rounds such negatives toward zero.
        int qrLeft = (int) (qrOffsetXRatio * realWidth + 0.5f);
        int qrTop = (int) (qrOffsetYRatio * realHeight + 0.5f);
        if (scaledBg != null && qrCode != null && screenshot != null && !screenshot.isRecycled()) {
            // Total height is the screenshot plus the part of the background hanging below it: 840
            // - 225 + 1920 = 2535 in the example. The background is drawn from y = 1695, so its
            // top 225 rows cover the screenshot's bottom, and the QR lands at y = 1920 + 93.
            int realHeight2 = realHeight - footerHeight + height;
            if (width != 0 && realHeight2 != 0) {
                boolean success = false;
                Bitmap result = Bitmap.createBitmap(width, realHeight2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(screenshot, 0, 0, null);
                canvas.drawBitmap(scaledBg, 0, height - footerHeight, null);
                canvas.drawBitmap(qrCode, qrLeft, height + qrTop, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                //保存图片
                String path = null;
                FileOutputStream outputStream = null;
                try {
                    path = FileUtils.newScreenshotPath();
                    outputStream = new FileOutputStream(path);
                    result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    // The listener runs on this worker thread. If it returns true it takes
                    // ownership of result and the finally block leaves it alone; if it returns
                    // false, or there is no listener, result is recycled there.
                    if (saveListener != null) {
                        success = saveListener.onImageSaved(result, path);
                    }

                    // The result message is sent even when a listener handled the image; action 0
                    // sends nothing.
                    if (saveAction == 1) {
                        handler.obtainMessage(1, context.getString(R.string.csrec_save_screen_capture_success)).sendToTarget();
                    } else if (saveAction == 2) {
                        handler.obtainMessage(2, path).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors while writing the file post the failure toast unless saveAction is 0.
                    if (saveAction != 0) {
                        handler.obtainMessage(1, context.getString(R.string.csrec_save_screen_capture_failure)).sendToTarget();
                    }
                } finally {
                    if (!success && !result.isRecycled()) {
                        result.recycle();
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        // The background and QR bitmaps belong to this run and are recycled on every path,
        // including when the composite was skipped.
        if (scaledBg != null && !scaledBg.isRecycled()) {
            scaledBg.recycle();
        }
        if (qrCode != null && !qrCode.isRecycled()) {
            qrCode.recycle();
        }
        // saving is cleared before the screenshot is recycled below. A dismiss that ends while
        // saving is true leaves the screenshot for this thread; while the window still shows, the
        // dismiss recycles it instead.
        synchronized (this) {
            saving = false;
            if (!showing && screenshot != null && !screenshot.isRecycled()) {
                screenshot.recycle();
            }
        }
    }

    /**
     * 变成横屏或者竖屏,需要重新添加进去
     */
    public void rebuild() {
        // Expects the window to be attached; removeViewImmediate detaches it before returning, so
        // show can add the layout for the current rotation at once with the same screenshot.
        windowManager.removeViewImmediate(rootView);
        show(screenshot);
    }

    private MediaActionSound shutterSound = null;

    /**
     * 播放快门声音
     */
    public void playShutterSound() {
        // The sound object is created once and reused; any Throwable is swallowed so a failing
        // audio path never stops the window from showing.
        try {
            if (shutterSound == null) {
                shutterSound = new MediaActionSound();
            }
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is consumed. The content's hit rect is in its parent's coordinates, which
        // match the touch coordinates when the content is a direct child of the root view; a
        // release outside it dismisses.
        boolean isConsume = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            rootView.findViewById(R.id.csrec_window_content).getHitRect(rect);
            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                if (isShowing()) {
                    dismiss();
                }
            }
            isConsume = true;
        }
        return isConsume;
    }

    /**
     * 关闭
     */
    public void dismiss() {
        // Does nothing once rootView is null. The view is removed only after the exit animation
        // ends, and the screenshot is recycled there only when no save still holds it.
        if (rootView != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.csrec_screen_capture_remove);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Cleared before the lock is taken, so if run finishes later its final check
                    // sees the window gone and recycles the screenshot itself.
                    showing = false;
                    if (rootView != null) {
                        rootView.clearAnimation();
                        windowManager.removeView(rootView);
                        rootView = null;
                    }
                    synchronized (ScreenCaptureWindow.this) {
                        if (!saving) {
                            if (screenshot != null && !screenshot.isRecycled()) {
                                screenshot.recycle();
                                screenshot = null;
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rootView.findViewById(R.id.csrec_window_content).startAnimation(animation);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Releases the shutter sound; a later playShutterSound creates a fresh one.
     */
    public void onDestroy() {
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
    }

    /**
     * 让外面也可以监听保存图片事件,要自己去提示保存成功或失败
     */
    public interface ImageSaveListener {
        /**
         * Called on the save thread after the PNG is written; imagePath names that file.
         */
        boolean onImageSaved(Bitmap imageBitmap, String imagePath);
    }

    /**
     * Read on the worker thread when a save finishes, so a listener set while a save is running
     * may or may not be used by it.
     */
    public void setSaveListener(ImageSaveListener saveListener) {
        this.saveListener = saveListener;
    }
}
