/*
 * Static Android bitmap helpers that capture an activity's window as a bitmap, rescale or
 * re-encode a bitmap, compute decode sample sizes from image bounds, and read a file's EXIF
 * rotation. The sample-size helpers expect options already filled by a bounds-only decode
 * (inJustDecodeBounds). calculateUriSampleSize runs that decode itself and also caps the result by
 * the GL texture limit. No state is shared between the methods.
 */
package tv.miroro.record.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES10;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static Bitmap captureActivity(Activity activity) {

        Bitmap bmp = null;

        // A null or finishing activity yields null without touching any view.
        if(null != activity && !activity.isFinishing()) {
            try {
                View decorView = activity.getWindow().getDecorView();

                // The previous drawing-cache flag is saved so the decor view can be put back as it
                // was once the capture is done.
                boolean drawingCacheEnabled = decorView.isDrawingCacheEnabled();
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();

                Bitmap bitmap = decorView.getDrawingCache();
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                // The top of the visible frame is taken as the status bar height, and the crop
                // below starts under it.
                int statusBarHeight = frame.top;

                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                // 获得屏幕宽和高
                int widthPixels = dm.widthPixels;
                int heightPixels = dm.heightPixels;

                if(null != bitmap) {
                    try {
                        // The crop is sized from the display metrics, not from the cache bitmap.
                        // For a 1080x1920 display with a 72 px status bar, it takes 1080x1848
                        // starting at y=72, so the cache must be at least 1920 tall. Otherwise
                        // createBitmap throws IllegalArgumentException and the fallback below
                        // runs.
                        bmp = Bitmap.createBitmap(bitmap, 0, statusBarHeight, widthPixels, heightPixels - statusBarHeight);
                    } catch (IllegalArgumentException e) {
                        bmp = null;
                    }
                }

                // The fallback draws the whole measured decor view, status bar included, into a
                // new ARGB_8888 bitmap. If the view has not been measured, bmp stays null.
                if(null == bmp) {
                    if(decorView.getMeasuredHeight() > 0 && decorView.getMeasuredWidth() > 0) {
                        bmp = Bitmap.createBitmap(decorView.getMeasuredWidth(), decorView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        decorView.draw(canvas);
                    }
                }

                // These two steps restore the view's drawing-cache state. Any exception in the
                // block above skips them and returns whatever bmp held at that point.
                decorView.destroyDrawingCache();
                decorView.setDrawingCacheEnabled(drawingCacheEnabled);
            } catch (Exception e) {

            }
        }

        return bmp;
    }



    /** The bitmap drawn at width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 按长宽限定缩放分辨率之后的图片
     */
    public static Bitmap compressBitmap(Bitmap bitmap, float w, float h) {
        // be becomes inSampleSize for the second decode, so 1 means full resolution.
        int be = 1;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // If the quality-100 JPEG is more than 1024 whole KiB (integer division), it is re-encoded
        // at quality 50.
        if (baos.toByteArray().length / 1024 > 1024) {

            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%, 把压缩后的数据存到baos中
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, no pixels are decoded and only outWidth and outHeight are
        // filled. bitmap is therefore replaced by the real decode further down.
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w0 = newOpts.outWidth;
        int h0 = newOpts.outHeight;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        if (w0 > h0 && w0 > w) {//如果宽度大的话根据宽度固定大小缩放
            // For example, a 4000x3000 image with w=800 gives be=5. A square image matches neither
            // branch and keeps be=1.
            be = (int) (newOpts.outWidth / w);
        } else if (w0 < h0 && h0 > h) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / h);
        }
        // This keeps inSampleSize positive when w or h is zero or negative, which makes the ratio
        // non-positive or not a number.
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        // The second decode reads the same JPEG bytes with the sample size and RGB_565 applied. It
        // returns null if decoding fails.
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return bitmap;
    }


    /**
     * 根据Bitmap取得Bitmap采样大小
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The sample size stays a power of two, and the loop stops before either dimension would
        // drop below the request. A 4000x3000 image with a 1000x1000 request has halves of
        // 2000x1500: size 1 passes the loop test and doubles to 2, then 750 fails it, so the
        // result is 2 and the decode is 2000x1500. An image already within bounds returns 1.
        int inSampleSize = 1;

        // inSampleSize取2的N次方
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * The EXIF orientation is mapped to 0, 90, 180 or 270 degrees. Mirrored or transposed tags, a
     * missing tag, and any read failure all give 0.
     */
    public static int getExifRotation(String imagePath) {

        int degree = 0;

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // 读取图片中相机方向信息
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return degree;
    }


    /**
     * 计算OpenGL限制下的采样率
     * @throws IOException
     */
    public static int calculateUriSampleSize(Uri uri, Context context) throws IOException {
        // Bounds are read from the content URI without decoding pixels. Open and decode failures
        // are swallowed, so the loops below work from whatever bounds the options still hold.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }


        int maxSize = 0;

        // This is the value of the GL_MAX_TEXTURE_SIZE enum, passed directly to glGetIntegerv.
        final int GL_MAX_TEXTURE_SIZE = 3379;
        int[] maxSizeArr = new int[1];
        GLES10.glGetIntegerv(GL_MAX_TEXTURE_SIZE, maxSizeArr, 0);
        // If the query wrote nothing, for example because no GL context is current on this thread,
        // the array stays 0 and 2048 is used. Reported limits are capped at 4096.
        if (maxSizeArr[0] == 0) {
            maxSize = 2048;
        } else {
            maxSize = maxSizeArr[0] > 4096 ? 4096 : maxSizeArr[0];
        }


        int inSampleSizeWidth = 1;
        // Each loop doubles its factor until that dimension fits maxSize, and the larger factor
        // wins so both dimensions fit. A 6000x8000 image with maxSize 4096 needs 2 for both
        // dimensions and returns 2.
        while (options.outHeight / inSampleSizeWidth > maxSize) {
            inSampleSizeWidth <<= 1;
        }

        int inSampleSizeHeight = 1;
        while (options.outWidth / inSampleSizeHeight > maxSize) {
            inSampleSizeHeight <<= 1;
        }

        return Math.max(inSampleSizeWidth, inSampleSizeHeight);

    }
}
