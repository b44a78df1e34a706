package tv.miroro.record.event;

import android.content.Context;
import android.view.View;

/**
 * A share the record bubble asks for, on the RxBus: what (type, shareId), where to
 * (platformType) and the picture (thumbnail, a local file for a screenshot).
 */
public class ShareParams {
    public final Context context;
    public final View anchor;
    public String type;
    public String shareId;
    public String platformType;
    public String thumbnail;

    public ShareParams(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }
}
