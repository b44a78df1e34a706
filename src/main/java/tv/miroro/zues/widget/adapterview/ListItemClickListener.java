package tv.miroro.zues.widget.adapterview;

import android.view.View;

public interface ListItemClickListener<T> {
    void onItemClick(View view, T item);
}
