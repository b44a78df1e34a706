// Stands in for GalleryFinal's picker screens (tv.galleryfinal here; not served): a small working
// replacement that asks the system camera or image picker and copies each picked image into a
// file of the app, so that callers get file paths. Extras: "camera" (boolean), "max" (int).
package tv.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tv.galleryfinal.model.PhotoInfo;

public abstract class PickPhotoActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    protected abstract void onPicked(ArrayList<PhotoInfo> photos);

    protected abstract void onPickFailed(String message);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if (getIntent().getBooleanExtra("camera", false)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("max", 1) > 1);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            onPickFailed("No app can take or pick a photo");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            try {
                ArrayList<PhotoInfo> photos = new ArrayList<>();
                Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
                if (thumbnail instanceof Bitmap) {
                    File file = newFile();
                    try (OutputStream out = new FileOutputStream(file)) {
                        ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    photos.add(new PhotoInfo(file.getAbsolutePath()));
                } else {
                    List<Uri> uris = new ArrayList<>();
                    ClipData clip = data.getClipData();
                    for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                    if (uris.isEmpty() && data.getData() != null) {
                        uris.add(data.getData());
                    }
                    int max = getIntent().getIntExtra("max", 1);
                    for (Uri uri : uris.subList(0, Math.min(uris.size(), Math.max(1, max)))) {
                        photos.add(new PhotoInfo(copy(uri).getAbsolutePath()));
                    }
                }
                if (photos.isEmpty()) {
                    onPickFailed("No photo was picked");
                } else {
                    onPicked(photos);
                }
            } catch (Exception e) {
                onPickFailed("The photo can't be read");
            }
        }
        finish();
    }

    private File copy(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = newFile();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private File newFile() {
        File dir = GalleryFinal.photoFolder(this);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + ".jpg");
    }
}
