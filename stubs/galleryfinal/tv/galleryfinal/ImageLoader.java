// Stands in for GalleryFinal (tv.galleryfinal here; not served): the image loader the gallery is
// set up with. The system picker shows the images here, so nothing calls it.
package tv.galleryfinal;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
}
