package com.jalvebex.miroro.view;

import tv.miroro.widget.res.Res;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/** Placeholders and image loading shared by the app's lists. */
public class UiCommons {

    /** The default avatar for a gender. */
    public static int getDefaultAvatar(String gender) {
        return Res.getDefaultAvatar(gender);
    }

    public static int getAvatarPlaceholder(String gender) {
        return getDefaultAvatar(gender);
    }

    public static int getDefaultAvatarRes() {
        return Res.getDefaultAvatar();
    }

    public static void loadImage(FrescoThumbnailView view, String url, int width, int height) {
        view.loadImage(url, Res.getDefaultPlaceholder(), width, height);
    }
}
