/*
 * Lets the user take a photo or pick one from the gallery, crops it to a square of at most 400 by
 * 400, and hands the cropped Uri to a listener. The camera writes to the fixed tempUri, while the
 * gallery pick goes through Crop.pickImage. Both come back to onActivityResult, which sends the
 * source to cropImage. The crop result then arrives with its own request code and goes to
 * handleCropResult. If no listener is set when the crop succeeds, the image is dropped but the
 * dialog still closes.
 */
package com.jalvebex.miroro.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.NoDoubleClickListener;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class ChooseAvatarDialog extends DialogFragment
{
    private final Uri tempUri = Uri.parse("file:///" + StoragePaths.headIconFile);
    private OnSelectListener selectListener;
    private Context context;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        context = getActivity();
        Dialog dialog = new Dialog(getActivity(), R.style.alert_dialog);
        dialog.setContentView(R.layout.dlg_choose_photo);
        final Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width divided by 1.5, e.g. 1080 px gives 720, and the height fits
        // two list rows.
        final int mScreenWidth = (int) (KasUtil.getScreenSize(context).x / 1.5);
        final int itemHeight = getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height) * 2;
        params.width = mScreenWidth;
        params.height = itemHeight;
        window.setAttributes(params);

        dialog.findViewById(R.id.take_photo).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                // The camera app saves to tempUri, so 3002 later crops that fixed file rather than
                // reading the result intent.
                startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).putExtra(android.provider.MediaStore.EXTRA_OUTPUT, tempUri), 3002);
            }
        });
        dialog.findViewById(R.id.photo_album).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                Crop.pickImage(getActivity(), ChooseAvatarDialog.this);
            }
        });
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 6709: crop finished, 9162: picked from gallery, 3002: taken with camera
        if (requestCode == 6709)
        {
            // The crop result is handled for any result code so failures can be reported; other
            // requests count only on RESULT_OK.
            handleCropResult(resultCode, data);
        } else if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 9162)
            {
                // A gallery pick carries the chosen image as the result intent's data Uri.
                cropImage(data.getData());
            } else if (requestCode == 3002)
            {
                cropImage(tempUri);
            }
        }
    }

    private void cropImage(Uri source)
    {
        final File imageDir = new File(StoragePaths.accountThumbnailDir, "cropped");
        // Any file already at the output path is removed before the crop writes a fresh one there.
        if (imageDir.exists())
        {
            imageDir.delete();
        }

        Crop.of(source, Uri.fromFile(imageDir)).withMaxSize(400, 400).asSquare().start(context, ChooseAvatarDialog.this);
    }

    private void handleCropResult(int resultCode, Intent result)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (selectListener != null)
            {
                selectListener.onImageSelected(Crop.getOutput(result));
            }
            dismiss();
        } else if (resultCode == 404)
        {
            T.show(context, Crop.getError(result).getMessage());
        }
    }

    public void setOnSelectListener(OnSelectListener selectListener)
    {
        this.selectListener = selectListener;
    }

    public interface OnSelectListener
    {
        void onImageSelected(Uri uri);
    }
}
