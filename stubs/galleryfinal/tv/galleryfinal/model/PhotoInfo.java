// Stands in for GalleryFinal (cn.finalteam:galleryfinal, kept in this app as tv.galleryfinal; not
// served): a picked photo, a file on the device, and its size once
// measured.
package tv.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private final String photoPath;
    private int width;
    private int height;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
