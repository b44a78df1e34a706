package tv.miroro.record.event;

import android.content.Context;
import android.view.View;

/**
 * A share the floating windows ask for, on the Otto bus: what (type, shareId), where to
 * (shareType) and the picture (thumbnail, a local file for a screenshot).
 */
public class ShowShareEvent {
    public final Context context;
    public final View anchor;
    public String type;
    public String shareId;
    public String shareType;
    public String thumbnail;

    public ShowShareEvent(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }
}
