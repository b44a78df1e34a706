// Stands in for the PhotoSelector library's preview (com.photoselector; not served): previewing
// and deleting there is not part of the small replacement, so it closes at once and the caller
// keeps its photos.
package com.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;

public class PhotoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
