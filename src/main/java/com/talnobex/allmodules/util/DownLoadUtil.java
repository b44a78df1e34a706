package com.talnobex.allmodules.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载广告推广的应用（type 1：安装包）到应用的缓存目录，完成后打开系统安装；进度交给 DownLoadListener
 */
public class DownLoadUtil {

    public DownLoadUtil(final Context context, int type, String url, final DownLoadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                name == null || name.isEmpty() || name.contains("/") ? "ad.apk" : name);
        listener.startLoad();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.failedLoad();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("download failed: " + response.code());
                    }
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.successLoad();
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                    }
                });
            }
        });
    }
}
