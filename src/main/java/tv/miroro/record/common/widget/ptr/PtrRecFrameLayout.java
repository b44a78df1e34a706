package tv.miroro.record.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * The pull-to-refresh frame of the record lists.
 */
public class PtrRecFrameLayout extends PtrClassicFrameLayout {

    public PtrRecFrameLayout(Context context) {
        super(context);
    }

    public PtrRecFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
