// Stands in for GalleryFinal's photo editor (tv.galleryfinal here; not served): editing (crop,
// rotate) is not part of the small replacement, so the photos stay as they are and the screen
// closes at once.
package tv.galleryfinal;

import android.app.Activity;
import android.os.Bundle;

public class PhotoEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
