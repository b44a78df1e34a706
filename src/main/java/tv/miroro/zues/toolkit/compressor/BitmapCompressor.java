package tv.miroro.zues.toolkit.compressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import tv.miroro.zues.utils.IOUtils;
import tv.miroro.zues.utils.StringUtils;

/**
 * Shrinks a picture before it is sent: it is scaled down to fit the options' largest size and
 * written as JPEG at their quality into the app's cache. A GIF, or a picture already within the
 * size, is handed back as it is.
 */
public class BitmapCompressor {

    /** Compression settings: the largest width and height, and the JPEG quality (0-100). */
    public static class Options {
        public final int maxWidth;
        public final int maxHeight;
        public final int quality;

        public Options(int maxWidth, int maxHeight, int quality) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.quality = quality;
        }
    }

    public static final Options DEFAULT_OPTIONS = new Options(1280, 1280, 80);

    /** A compressed picture: its file, size and format ("jpeg", "png", "gif" ...). */
    public static class Result {
        private final File file;
        private final int width;
        private final int height;
        private final String format;

        Result(File file, int width, int height, String format) {
            this.file = file;
            this.width = width;
            this.height = height;
            this.format = format;
        }

        public File getFile() {
            return file;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getFormat() {
            return format;
        }
    }

    private static final BitmapCompressor instance = new BitmapCompressor();

    public static BitmapCompressor getInstance() {
        return instance;
    }

    /** Compresses when subscribed; a file that can't be read gives an error. */
    public Observable<Result> compress(final String path, final Options options) {
        return Observable.fromCallable(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return compressNow(path, options);
            }
        });
    }

    Result compressNow(String path, Options options) throws IOException {
        File source = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        String format = bounds.outMimeType == null ? "" : bounds.outMimeType.replace("image/", "");
        if ("gif".equals(format) || (bounds.outWidth <= options.maxWidth && bounds.outHeight <= options.maxHeight)) {
            return new Result(source, bounds.outWidth, bounds.outHeight, format);
        }
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= options.maxWidth || bounds.outHeight / (sample * 2) >= options.maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            throw new IOException("can't decode " + path);
        }
        float scale = Math.min(1f, Math.min(options.maxWidth / (float) bitmap.getWidth(), options.maxHeight / (float) bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dir = new File(StringUtils.context.getCacheDir(), "compressed");
        dir.mkdirs();
        File out = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, stream);
        } finally {
            IOUtils.closeQuietly(stream);
        }
        Result result = new Result(out, bitmap.getWidth(), bitmap.getHeight(), "jpeg");
        bitmap.recycle();
        return result;
    }
}
