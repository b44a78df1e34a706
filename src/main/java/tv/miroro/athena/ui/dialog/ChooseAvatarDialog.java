/*
 * Lets the user pick an avatar either by taking a photo or by choosing one from the album, both
 * through GalleryFinal with one shared FunctionConfig that enables editing, rotation and a 400 by
 * 400 crop. Both buttons report to one shared callback, which turns the first returned photo path
 * into a file Uri and passes it to the listener given to setAvatarListener. That listener has to
 * be set before a result arrives. The window is resized on each start, and GalleryFinal's cache
 * files are cleared when the dialog is destroyed.
 */
package tv.miroro.athena.ui.dialog;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.zues.DebouncedClickListener;
import tv.miroro.zues.utils.NetworkUtils;
import tv.galleryfinal.model.PhotoInfo;
import tv.galleryfinal.FunctionConfig;
import tv.galleryfinal.GalleryFinal;

/**
 * 选择头像 dialog
 */
public class ChooseAvatarDialog extends IMBaseDialog {
    /**
     * Receives the Uri of the chosen and cropped image from the gallery callback.
     */
    public interface AvatarSelectListener {
        void onAvatarSelected(Uri uri);
    }

    private AvatarSelectListener avatarListener;

    /**
     * Separate request codes for camera and album, but the callback never reads requestCode, so
     * both results take the same path.
     */
    private final int takePhotoRequestCode = 1000;
    private final int albumRequestCode = 1001;

    /**
     * Shared by the camera and album requests, so a change here affects both sources.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                // Only the first entry of the result list is used, and its local path is prefixed
                // with the file scheme to form the Uri.
                Uri uri = Uri.parse("file:///" + resultList.get(0).getPhotoPath());
                avatarListener.onAvatarSelected(uri);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A failure shows the library's own error text as a short toast and does not call the
            // listener.
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_dlg_choose_photo, container, false);
    }

    @Override
    public void onViewCreated(View rootView) {
        // Built once per view creation and captured by both click handlers, so camera and album
        // results are cropped to the same 400 by 400 size.
        final FunctionConfig config = new FunctionConfig.Builder()
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setCropHeight(400)
                .setCropWidth(400)
                .setEnableRotate(true)
                .build();
        rootView.findViewById(R.id.take_photo).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                GalleryFinal.openCamera(takePhotoRequestCode, config, galleryCallback);
            }
        });
        rootView.findViewById(R.id.photo_album).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                GalleryFinal.openGallerySingle(albumRequestCode, config, galleryCallback);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is the screen width divided by 1.5 and truncated to int, so a 1080-pixel-wide
        // screen gives 720; height follows the content.
        Point point = NetworkUtils.getScreenSize(getActivity());
        setWindowSize((int) (point.x / 1.5), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears GalleryFinal's cached files only after the dialog itself is destroyed.
        GalleryFinal.cleanCacheFile();
    }

    public void setAvatarListener(AvatarSelectListener avatarListener) {
        this.avatarListener = avatarListener;
    }
}
