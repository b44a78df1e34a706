// Stands in for GalleryFinal (cn.finalteam:galleryfinal, kept in this app as tv.galleryfinal; not
// served): a picked photo, a file on the device.
package tv.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
