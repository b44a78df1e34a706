package tv.miroro.zues.widget.adapterview;

import android.view.View;

/** A list that shows header views above its items and footer views below them. */
public interface HeaderAndFooterProvider {
    void addHeaderView(View view);

    boolean containsHeaderView(View view);

    boolean isHeaderPosition(int position);

    void removeHeaderView(View view);

    int getHeaderViewsCount();

    void addFooterView(View view);

    boolean isFooterPosition(int position);
}
