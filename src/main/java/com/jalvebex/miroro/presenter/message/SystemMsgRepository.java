package com.jalvebex.miroro.presenter.message;

import com.jalvebex.miroro.constants.SystemMessageBean;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.NotificationItem;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.MessageParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.systemmsg.SystemMsgFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The system notices, a page at a time; the next page starts at the last notice's breakpoint.
 */
public class SystemMsgRepository extends BasePresenter<SystemMsgFragment> {
    public final List<SystemMessageBean> items = new ArrayList<>();
    private String cursor = "";

    public void requestData(boolean refresh) {
        if (refresh) {
            cursor = "";
        }
        ApiClient.getInstance().getSystemMessages(cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject jo) {
                if (!isAttached()) {
                    return;
                }
                view.showState(2);
                CacheEntry entry = MessageParser.parseSystemMessages(jo);
                if (entry.count != 0 || entry.payload == null) {
                    onFailure(entry.count, entry.tag);
                    return;
                }
                view.onLoadSuccess();
                if (cursor == null || cursor.isEmpty()) {
                    items.clear();
                }
                @SuppressWarnings("unchecked")
                List<NotificationItem> page = (List<NotificationItem>) entry.payload;
                for (NotificationItem n : page) {
                    SystemMessageBean bean = new SystemMessageBean();
                    bean.url = n.url;
                    bean.title = n.title;
                    bean.iconUrl = n.icon;
                    bean.content = n.content;
                    bean.time = (int) (n.createdTime / 1000); // seconds: milliseconds overflow an int
                    items.add(bean);
                    cursor = n.breakpoint;
                }
                if (page.isEmpty()) {
                    view.showState(items.isEmpty() ? 6 : 7);
                } else {
                    view.notifyAdapterChanged();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isAttached()) {
                    view.showState(2);
                    view.showLoadError(items.isEmpty(), code, message);
                }
            }
        });
    }
}
