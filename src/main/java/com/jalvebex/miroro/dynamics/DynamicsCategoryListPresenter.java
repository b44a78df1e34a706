/*
 * Loads the category list into categories, which the fragment reads. Each call shows state 1, and
 * a successful response replaces the whole list. An empty result shows state 6, and a filled one
 * notifies the view. Errors go to onLoadResult along with whether any categories are held.
 */
package com.jalvebex.miroro.dynamics;

import com.jalvebex.miroro.data.Avatar;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class DynamicsCategoryListPresenter extends BasePresenter<DynamicsCategoryListFragment> {

    /**
     * Shared with the fragment; it changes only when a response parses successfully.
     */
    public List<Avatar> categories = new ArrayList<>();

    public void loadCategories() {
        ApiClient.getInstance().getDynamicsCategories(new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if (isAttached()) {
                    view.showState(2);
                    CacheEntry entry = DynamicsParser.parseCategoryList(object);
                    int errNo = entry.count;
                    // A nonzero code or a missing payload is forwarded to onFailure so that an
                    // error is shown.
                    if (errNo == 0 && entry.payload != null) {
                        // Cleared before the emptiness check, so an empty success leaves no
                        // categories and shows state 6.
                        categories.clear();
                        List<Avatar> list = (List<Avatar>) entry.payload;
                        if (StringUtils.isEmpty(list)) {
                            view.showState(6);
                        } else {
                            categories.addAll(list);
                            view.notifyDataChanged();
                        }
                    } else {
                        onFailure(errNo, tag);
                    }
                }
            }

            @Override
            public void onFailure(int errNo, String tag) {
                if (isAttached()) {
                    view.showState(2);
                    // Example: a failed first load passes true; a failed refresh after categories
                    // loaded passes false and keeps the old list.
                    view.onLoadResult(categories.isEmpty(), errNo, tag);
                }
            }
        });
    }

}
