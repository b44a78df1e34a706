// Stands in for GalleryFinal's gallery screen (tv.galleryfinal here; not served): picks through
// PickPhotoActivity and hands the photos to the callback that GalleryFinal holds.
package tv.galleryfinal;

import java.util.ArrayList;

import tv.galleryfinal.model.PhotoInfo;

public class GalleryActivity extends PickPhotoActivity {

    @Override
    protected void onPicked(ArrayList<PhotoInfo> photos) {
        GalleryFinal.deliver(photos, null);
    }

    @Override
    protected void onPickFailed(String message) {
        GalleryFinal.deliver(null, message);
    }
}
