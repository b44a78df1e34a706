package com.jalvebex.miroro.toolkit.upload;

import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.parser.ApiCallback;

import org.json.JSONObject;

import java.io.File;

import tv.miroro.zues.utils.StringUtils;

/**
 * 上传一个文件：先按类型取上传token，再用 type 和 id 生成的 key 传到七牛。
 * 成功时 onSuccess 的第一个参数是文件的 key，失败都以 onFailure(-1, null) 回调。
 */
public class FileUploader {

    private ApiCallback callback = null;

    public void upload(final String type, final String id, final File file, ApiCallback callback) {
        this.callback = callback;
        if (file == null || !file.exists() || file.isDirectory()) {
            fail();
            return;
        }
        MyHttpMgr.getInstance().getUploadToken(new ApiCallback() {
            @Override
            public void onStart() {
                if (FileUploader.this.callback != null) {
                    FileUploader.this.callback.onStart();
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject rst) {
                String token = rst == null || rst.optInt("code", -1) != 0 ? null : rst.optString("data", null);
                String key = QiniuFileUpload.buildUploadKey(type, id);
                if (StringUtils.isEmpty(token) || StringUtils.isEmpty(key)) {
                    fail();
                    return;
                }
                QiniuFileUpload uploader = new QiniuFileUpload();
                uploader.setListener(uploadListener);
                uploader.upload(file.getAbsolutePath(), token, key);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (FileUploader.this.callback != null) {
                    FileUploader.this.callback.onFailure(errorCode, msg);
                }
            }
        }, type);
    }

    private void fail() {
        if (callback != null) {
            callback.onFailure(-1, null);
        }
    }

    private AbstractHttpFileUpload.HttpFileUploadListener uploadListener = new AbstractHttpFileUpload.HttpFileUploadListener() {
        @Override
        public void onProgress(Object target, int progress) {
        }

        @Override
        public void onStateChange(Object target, Object state) {
        }

        @Override
        public void onError(Object target, Object errmsg) {
            fail();
        }

        @Override
        public void onComplete(Object target, Object response) {
            String key = response instanceof JSONObject ? ((JSONObject) response).optString("key", null) : null;
            if (StringUtils.isEmpty(key)) {
                fail();
            } else if (callback != null) {
                callback.onSuccess(key, null);
            }
        }
    };
}
