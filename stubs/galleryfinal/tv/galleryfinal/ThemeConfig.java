// Stands in for GalleryFinal (tv.galleryfinal here; not served): the gallery's colour theme.
package tv.galleryfinal;

import java.io.Serializable;

public class ThemeConfig implements Serializable {
    public static final ThemeConfig DEFAULT = new ThemeConfig();
}
