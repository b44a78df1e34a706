package tv.miroro.zues;

import android.view.View;

/** A {@link DebouncedClickListener} whose accepted clicks arrive in onViewClick. */
public abstract class OnViewClickListener extends DebouncedClickListener {

    @Override
    public final void onDebouncedClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
