package tv.miroro.zues.widget.fresco.photo;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
