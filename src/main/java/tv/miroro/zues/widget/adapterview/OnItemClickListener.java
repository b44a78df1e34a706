package tv.miroro.zues.widget.adapterview;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
