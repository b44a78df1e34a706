/*
 * Loads the recommended groups and keeps them in results, so the fragment can show them and look
 * up a tapped row with getItem. Each successful load replaces the whole list, and a failure leaves
 * the old one in place.
 */
package com.jalvebex.miroro.presenter.im;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ImParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.im.search.IMSearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IMSearchPresenter extends BasePresenter<IMSearchFragment> {
    private List<GroupInfo2> results = new ArrayList<>();

    /**
     * Replaces the base check with a plain null test on view. Callbacks therefore run whenever a
     * view is set.
     */
    @Override
    public boolean isAttached() {
        return view != null;
    }

    public void search() {
        // onStart is empty, so no loading status is shown for this request.
        ApiClient.getInstance().getRecommendGroups(new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String msg, JSONObject json) {
                if (isAttached()) {
                    view.showStatus(2);
                    CacheEntry cacheEntry = ImParser.parseRecommendGroups(json);
                    int code = cacheEntry.count;
                    String message = cacheEntry.tag;
                    if (code == 0 && cacheEntry.payload != null) {
                        List<GroupInfo2> groups = (List<GroupInfo2>) cacheEntry.payload;
                        // Replaced as a whole rather than appended to, so repeated searches do not
                        // pile up duplicates.
                        results.clear();
                        results.addAll(groups);
                        view.showStatus(2);
                        // The view gets the presenter's own list, not a copy.
                        view.setGroups(results);
                    } else {
                        onFailure(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if (isAttached()) {
                    // Only the status is reset; results keeps the previous groups.
                    view.showStatus(2);
                }
            }
        });
    }

    /**
     * Returns null for any index outside 0 to size-1, including when the list is empty, instead of
     * throwing.
     */
    public GroupInfo2 getItem(int index) {
        if (index < 0 || index >= results.size()) {
            return null;
        } else {
            return results.get(index);
        }
    }

}
