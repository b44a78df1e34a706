/*
 * Loads the list of country dialing codes for ImSelectCountryCodeFragment. loadCountryCodes
 * requests the codes, parses each entry into a CountryCode, copies the result into the shared
 * countryCodes list and asks the view to refresh. Server errors and request failures reach the
 * view through onLoadFailed. Every view call waits until the view is attached.
 */
package tv.miroro.athena.ui.fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.athena.model.CountryCode;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.zues.utils.Utils;

public class ImCountryCodePresenter extends BasePresenter<ImSelectCountryCodeFragment> {

    /**
     * The fragment's adapter holds this same list instance, so updates must change it in place.
     */
    public List<CountryCode> countryCodes = new ArrayList<>();


    public void loadCountryCodes() {
        ImApi.getCountryCodes(new Callback<JSONObject>() {

            @Override
            public void onStart() {
                if (!isViewAttached()) {
                }
            }


            @Override
            public void onSuccess(JSONObject json) {
                if (isViewAttached()) {
                    List<CountryCode> countryCodes = new ArrayList<>();
                    if (json != null) {
                        // A reply without "code" gets -1 and takes the failure path.
                        int code = json.optInt("code", -1);
                        String message = json.optString("message");
                        if (code == 0) {
                            JSONArray dataArr = json.optJSONArray("data");
                            if (dataArr != null && dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject tmp = dataArr.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped.
                                    if (tmp != null) {
                                        CountryCode c = new CountryCode();
                                        c.areaCode = tmp.optInt("areaCode");
                                        c.country = tmp.optString("country");
                                        countryCodes.add(c);
                                    }
                                }
                            }
                        } else {
                            // A non-zero code goes to this callback's onFailure, which reports to
                            // the view when attached.
                            onFailure(code, message, null);
                        }
                    }
                    // Only a non-empty result replaces the list; a null reply or empty data leaves
                    // the old list and reports no failure.
                    if (!Utils.isEmpty(countryCodes)) {
                        ImCountryCodePresenter.this.countryCodes.clear();
                        ImCountryCodePresenter.this.countryCodes.addAll(countryCodes);
                        view.refreshList();
                    }
                }
            }


            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                if (isViewAttached()) {
                    view.onLoadFailed(false, code, message);
                }
            }
        });
    }

}
