// Stands in for RxGalleryFinal (cn.finalteam.rxgalleryfinal; not served): a picked image, its file
// and size.
package cn.finalteam.rxgalleryfinal.bean;

import java.io.Serializable;

public class MediaBean implements Serializable {
    private String originalPath;
    private int width;
    private int height;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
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
