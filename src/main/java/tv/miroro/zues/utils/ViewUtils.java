package tv.miroro.zues.utils;

import android.view.View;

/** View lookups. */
public class ViewUtils {

    /** The child of parent with this id, null when parent is null or holds none. */
    public static View findView(View parent, int id) {
        return parent == null ? null : parent.findViewById(id);
    }
}
