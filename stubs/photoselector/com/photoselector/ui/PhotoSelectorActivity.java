// Stands in for the PhotoSelector library's picker (com.photoselector; not served): picks up to
// "key_max" images through GalleryFinal's small replacement and answers RESULT_OK with the
// "photos" list (tv.galleryfinal.model.PhotoInfo).
package com.photoselector.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import tv.galleryfinal.PickPhotoActivity;
import tv.galleryfinal.model.PhotoInfo;

public class PhotoSelectorActivity extends PickPhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("max", getIntent().getIntExtra("key_max", 1));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPicked(ArrayList<PhotoInfo> photos) {
        setResult(RESULT_OK, new Intent().putExtra("photos", photos));
    }

    @Override
    protected void onPickFailed(String message) {
        setResult(RESULT_CANCELED);
    }
}
