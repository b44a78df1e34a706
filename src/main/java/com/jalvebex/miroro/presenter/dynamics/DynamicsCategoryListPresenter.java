/*
 * Loads the list of timeline categories into the public categories list for
 * DynamicsCategoryListFragment, showing state 1 when the request starts and state 2 when a reply
 * arrives. A failed parse is sent through onFailure the same way as a request error.
 */
package com.jalvebex.miroro.presenter.dynamics;

import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.TimelineCategory;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Dynamics;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicsCategoryListPresenter extends BasePresenter<DynamicsCategoryListFragment> {
    public List<TimelineCategory> categories = new ArrayList<>();

    public void loadCategories() {
        MyHttpMgr.getInstance().requestDynamicsCategories (new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if (isViewAttached()) {
                    view.showState(2);
                    ParserRet ret = Parser_Dynamics.parseCategories(object);
                    // A zero code alone is not enough; ret.data must also be present before it is
                    // cast to a list.
                    if (ret.code == 0 && ret.data != null) {
                        // Cleared before the emptiness check, so an empty reply leaves the list
                        // empty and the view shows state 6 instead of the old categories.
                        categories.clear();
                        List<TimelineCategory> tmp = (List<TimelineCategory>) ret.data;
                        if (KasUtil.isEmpty(tmp)) {
                            view.showState(6);
                        }else{
                            categories.addAll(tmp);
                            view.refreshAdapter();
                        }
                    } else {
                        onFailure(ret.code, ret.message);
                    }
                }
            }

            @Override
            public void onFailure(int errorid, String msg) {
                if (isViewAttached()) {
                    view.showState(2);
                    // A failed reply leaves the list untouched, so this reports whether categories
                    // from an earlier load are still held.
                    view.showError(categories.isEmpty(), errorid, msg);
                }
            }
        });
    }
}
