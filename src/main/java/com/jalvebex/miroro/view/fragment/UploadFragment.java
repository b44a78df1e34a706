package com.jalvebex.miroro.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.toolkit.upload.FileUploader;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseFragment;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.galleryfinal.GalleryConfig;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.model.PhotoInfo;

/**
 * The upload page a web page opens: the user picks photos, each goes up through FileUploader with
 * the page's upload parameter (its "type" and "path", as View_Upload reads them), and the key of
 * each upload is kept as a result. The host hands the results back with the page's JS method and
 * upload parameter when it finishes.
 */
public class UploadFragment extends BaseFragment {
    private final List<Parcelable> uploadResults = new ArrayList<>();
    private TextView button;

    public static UploadFragment newInstance(String jsMethod, String uploadParam) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putString("jsMethod", jsMethod);
        args.putString("uploadParam", uploadParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_upload, container, false);
        button = (TextView) view.findViewById(R.id.tv_btn);
        button.setText(R.string.str_upload);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFinal.openGallery(1001, new GalleryConfig.PhotoConfigBuilder().setMaxCount(9).build(), new GalleryFinal.GalleryResultListener() {
                    @Override
                    public void onSuccess(int requestCode, List<PhotoInfo> resultList) {
                        for (PhotoInfo photo : resultList) {
                            upload(new File(photo.getPhotoPath()));
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, String errorMsg) {
                        T.show(context, errorMsg);
                    }
                });
            }
        });
        return view;
    }

    private void upload(File file) {
        JSONObject param;
        try {
            param = new JSONObject(getUploadCallback());
        } catch (Exception e) {
            param = new JSONObject();
        }
        new FileUploader().upload(param.optString("type"), param.optString("path"), file, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(final String key, JSONObject json) {
                // the uploader reports from its own thread
                button.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadResults.add(Uri.parse(key));
                        button.setText(getString(R.string.str_upload) + " " + uploadResults.size());
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                button.post(new Runnable() {
                    @Override
                    public void run() {
                        T.show(context, R.string.update_userinfo_failed);
                    }
                });
            }
        });
    }

    public List<Parcelable> getUploadResults() {
        return uploadResults;
    }

    public String getJsMethod() {
        return getArguments().getString("jsMethod");
    }

    public String getUploadCallback() {
        return getArguments().getString("uploadParam");
    }
}
