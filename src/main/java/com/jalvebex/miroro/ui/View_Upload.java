/*
 * Lets the user pick a photo from the camera or the gallery, uploads it, and then tells the server
 * about the uploaded file. onCreate reads the upload settings from a JSON argument: type, target
 * key, index, path and whether cropping is enabled. Building the view opens the chooser right
 * away, and the button opens it again. The first chosen photo is resolved to a file and sent with
 * FileUploader. The key it returns goes to notifyUpdateSuccess along with the type, target key and
 * index. Progress, success and failure are all sent through the handler as messages 1, 2 and 3.
 */
package com.jalvebex.miroro.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.toolkit.upload.FileUploader;
import com.jalvebex.miroro.parser.ApiCallback;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.UriPathUtils;
import tv.galleryfinal.GalleryConfig;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.model.PhotoInfo;

public class View_Upload extends View_Base {
    String param;
    private String filePath, uploadType, targetKey, index;
    private Uri imageUri;
    private TextView button;
    /**
     * The two request codes passed to GalleryFinal tell a camera capture apart from a gallery
     * pick.
     */
    private final int takePhotoRequestCode = 1000;
    private final int albumRequestCode = 1001;
    private ProgressDialog progressDialog = null;
    /**
     * Crop, edit and rotate are all switched by this one flag, and it is read from the "isClip"
     * key of the parameter.
     */
    private boolean clipEnabled = false; // 裁减编辑开关

    public static View_Upload newInstance(String param) {
        Bundle bundle = new Bundle();
        bundle.putString("uploadParam", param);
        View_Upload view = new View_Upload();
        view.setArguments(bundle);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        param = getArguments().getString("uploadParam");
        Logger.debug(logTag, "param=" + param);
        // Any key missing from the JSON gives an empty string, or false for "isClip". If the whole
        // string fails to parse, the fields stay null and clipEnabled stays false.
        try {
            JSONObject js = new JSONObject(param);
            uploadType = js.optString("type");
            targetKey = js.optString("targetKey");
            index = js.optString("index");
            filePath = js.optString("path");
            clipEnabled = js.optBoolean("isClip");
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_upload, null);
        initViews(v);
        return v;
    }

    /**
     * This view loads no list data, so the base-class loading hooks are left empty.
     */
    @Override
    protected void onRequestStart() {

    }

    @Override
    protected void onRequestFailed(int what, String msg) {

    }

    @Override
    protected void onDataLoaded(JSONObject jsonData) {

    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void release() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        param = null;
        filePath = null;
        uploadType = null;
        targetKey = null;
        index = null;
        button = null;
        imageUri = null;
        // Removes GalleryFinal's cached files after the view references are dropped.
        GalleryFinal.cleanCacheFile();
    }

    @Override
    protected void initViews(View v) {
        button = (TextView) v.findViewById(R.id.tv_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseDialog();
            }
        });
        // Opens the chooser as soon as the view is built, so the user lands straight in the
        // camera-or-album choice without tapping.
        showChooseDialog();
    }

    private void showChooseDialog() {
        GalleryConfig.PhotoConfigBuilder builder = new GalleryConfig.PhotoConfigBuilder();
        // With clipping off, editing, cropping and rotating are all disabled. With it on, the
        // result is sized 400 by 400.
        builder.setEditEnabled(clipEnabled).setCropEnabled(clipEnabled).setRotateEnabled(clipEnabled);
        if (clipEnabled) {
            builder.setHeight(400).setWidth(400);
        }
        final GalleryConfig config = builder.build();
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        Window mWindow = dialog.getWindow();
        mWindow.setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        Point point = NetworkUtils.getScreenSize(context);
        // The dialog takes two-thirds of the screen width, so a 1080 px screen gives a 720 px
        // dialog. It is two list rows tall, one row for each option.
        int w = (int) (point.x / 1.5);
        int height = context.getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height) * 2;
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_choose_photo, null);
        view.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the picker opens, so it does not stay behind the
                // camera or gallery screen.
                dialog.dismiss();
                GalleryFinal.openCamera(takePhotoRequestCode, config, photoCallback);
            }
        });
        view.findViewById(R.id.photo_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GalleryFinal.openGallery(albumRequestCode, config, photoCallback);
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(w, height));
        dialog.show();
    }

    private GalleryFinal.GalleryResultListener photoCallback = new GalleryFinal.GalleryResultListener() {
        @Override
        public void onSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Only the first photo is used. An empty or null list does nothing, so the user can
            // tap the button to try again.
            if (resultList != null && resultList.size() > 0) {
                Uri uri = Uri.parse("file:///" + resultList.get(0).getPhotoPath());
                uploadIcon(uri);
            }
        }

        @Override
        public void onFailure(int requestCode, String errorMsg) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void uploadIcon(Uri furi) {
        if (null == furi) {
            Logger.e(logTag, "uploadIconToQiNiu uri is null!");
            return;
        }
        Logger.debug(logTag, "uploadIconToQiNiu uri=" + furi.toString());
        // Turns the file URI back into a local path. An empty result stops here without a toast,
        // while a path whose file is missing shows the failure toast.
        String path = UriPathUtils.getPath(context, furi);
        Logger.debug(logTag, "file path=" + path);
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(context, R.string.update_userinfo_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        FileUploader uploader = new FileUploader();
        // The upload type and the configured path go to the uploader together with the file. The
        // key passed to onSuccess is what the server is told about next.
        uploader.upload(uploadType, filePath, file, new ApiCallback() {
            @Override
            public void onStart() {
                if (!isActivityGone()) {
                    if (handler != null) {
                        // Message 1 shows the progress dialog, and the handler reuses the dialog
                        // if it already exists.
                        handler.sendEmpty(1);
                    }
                }
            }

            @Override
            public void onSuccess(String key, JSONObject json) {
                if (!isActivityGone()) {
                    Logger.debug(logTag, "upload sucess=" + key);
                    // The upload counts as done only after this second request succeeds. The
                    // server gets the type, target key, index and uploaded key in that order.
                    RequestManager.getInstance().notifyUpdateSuccess(new JsonCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String requestUrl, JSONObject jsonData) {
                            if (!isActivityGone()) {
                                Logger.debug(logTag, "notifyUpdateSuccess success response=" + jsonData);
                                int code = jsonData.optInt("code", -1);
                                String msg = jsonData.optString("message");
                                if (code == 0) {
                                    if (handler != null) {
                                        handler.sendEmpty(2);
                                    }
                                } else {
                                    if (handler != null) {
                                        // A non-zero code sends message 3 with the code in arg1
                                        // and the server text in obj, so the failure toast can
                                        // show the server's reason.
                                        Message message = handler.obtain(3);
                                        message.arg1 = code;
                                        message.obj = msg;
                                        handler.send(message);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int what, String msg) {
                            if (!isActivityGone()) {
                                if (handler != null) {
                                    // Network failures send message 3 with no text, so the handler
                                    // falls back to the generic failure string.
                                    handler.sendEmpty(3);
                                }
                            }
                        }
                    }, uploadType, targetKey, index, key);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isActivityGone()) {
                    if (handler != null) {
                        handler.sendEmpty(3);
                    }
                }
            }
        });
    }

    private DelayedHandler handler = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 opens the progress dialog, message 2 reports success and closes the
                // screen, and message 3 reports failure with an optional text.
                case 1: {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setMessage(context.getText(R.string.update_userinfo_ing));
                        progressDialog.setCancelable(true);
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
                break;
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, R.string.update_userinfo_success, Toast.LENGTH_SHORT).show();
                    // On success the hosting context is closed.
                    getActivity().finish();
                    break;
                case 3: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String str = context.getResources().getString(
                            R.string.update_userinfo_failed);
                    // The server text is used only when obj is a non-empty String. Otherwise the
                    // default failure string is shown, for example when the failure came from
                    // onFailure.
                    if (null != msg.obj && msg.obj instanceof String && !StringUtils.isEmpty((String) msg.obj)) {
                        str = (String) msg.obj;
                    }
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            return false;
        }
    });
}
