package tv.miroro.record.utils;

import android.content.res.Resources;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the clicks on the record screens' controls as a "click" usage event, labelled with the
 * control's id name.
 */
public class ClickTracker {

    private static final ClickTracker instance = new ClickTracker();

    public static ClickTracker getInstance() {
        return instance;
    }

    public void track(View view) {
        if (view == null) {
            return;
        }
        String name = String.valueOf(view.getId());
        try {
            name = view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // a view without an id name keeps its number
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("view", name);
        StatisticsUtils.onEvent(view.getContext(), "click", view.getContext().getClass().getSimpleName(), params);
    }

    public void trackClick(View view) {
        track(view);
    }
}
