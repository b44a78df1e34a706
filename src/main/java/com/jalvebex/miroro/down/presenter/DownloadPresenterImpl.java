/*
 * Presenter for the download list. fetchTasks asks the server for downloadable entries and shows
 * only those not already in DownloadNodeStore, while loadTasks shows what the store holds. The
 * task actions post coded events on the RxBus for the download service. The view is held from
 * attachView until detachView. Server results that arrive with no view are dropped, but loadTasks
 * needs a view attached.
 */
package com.jalvebex.miroro.down.presenter;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Notice;
import com.jalvebex.miroro.down.database.DownloadNodeStore;
import com.jalvebex.miroro.down.model.IndexedValue;
import com.jalvebex.miroro.down.json.DownloadUtils;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.GameParser;
import com.jalvebex.miroro.prefs.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

public class DownloadPresenterImpl implements DownloadContract.DownloadPresenter {
    private final String TAG = "DownloadPresenter";
    /**
     * Set by attachView and cleared by detachView. fetchTasks checks it for null; loadTasks does
     * not.
     */
    private DownloadContract.DownloadView view;

    @Override
    public void fetchTasks() {
        // onStart and onFailure do nothing, so a failed request leaves the view unchanged.
        ApiClient.getInstance().requestGameDownloadList(new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onSuccess(String tag, JSONObject jo) {
                if (view != null) {
                    List<DownloadNode> taskList = new ArrayList<>();
                    CacheEntry cacheEntry = GameParser.parseGameNavList(jo);
                    Logger.debug(TAG, "ret = " + cacheEntry.count + ", mdata = " + cacheEntry.payload);
                    // A count of 0 with a payload marks success. Anything else goes to the empty
                    // onFailure with the count and tag.
                    if (cacheEntry.count == 0 && cacheEntry.payload != null) {
                        List<DownloadNode> apilist = (List<DownloadNode>) cacheEntry.payload;
                        Logger.debug(TAG, "api list = " + apilist.toString());
                        DownloadNodeStore store = new DownloadNodeStore();
                        List<DownloadNode> dbtmplist = store.listAll();
                        // Keeps API entries whose taskId matches no stored node; e.g. API [A, B,
                        // C] with store [B] shows [A, C]. A null taskId never matches, so such
                        // entries are always kept. An empty store shows every entry.
                        if (!StringUtils.isEmpty(dbtmplist)) {
                            for (DownloadNode tmpnode : apilist) {
                                boolean exist = false;
                                for (DownloadNode dbnode : dbtmplist) {
                                    if ((tmpnode.taskId != null) && (dbnode.taskId != null) && (dbnode.taskId.equals(tmpnode.taskId))) {
                                        exist = true;
                                    }
                                }
                                if (!exist) {
                                    taskList.add(tmpnode);
                                }
                            }
                        } else {
                            taskList.addAll(apilist);
                        }
                        view.showTasks(taskList);

                        // The notice is shown only when extra is present and both its title and
                        // content are non-empty. Otherwise the view gets showUrlInfo(false, null).
                        if ((cacheEntry.extra != null)) {
                            Notice notice = (Notice) (cacheEntry.extra);
                            if ((StringUtils.isEmpty(notice.title) || StringUtils.isEmpty(notice.content))) {
                                view.showUrlInfo(false, null);
                            } else {
                                view.showUrlInfo(true, notice);
                            }
                        } else {
                            view.showUrlInfo(false, null);
                        }
                    } else {
                        onFailure(cacheEntry.count, cacheEntry.tag);
                    }
                }
            }
        });
    }

    @Override
    public void loadTasks(boolean pause) {
        Logger.debug(TAG, "getDownloadTaskList, into");
        // Rebuilds the store from the .index task files only while the need-scan flag is false.
        if (!PrefsManager.getInstance().isInboxNeedScan()) {
            DownloadUtils.recoverTasksFromFiles();
        }
        DownloadNodeStore store = new DownloadNodeStore();
        List<DownloadNode> downlist = store.listAll();
        Logger.debug(TAG, "downlist = " + downlist.toString());
        // Hands over the full store listing, with pause passed on unchanged.
        view.onTasksLoaded(downlist, pause);
    }

    @Override
    public void removeTask(DownloadNode task) {
        // Event code 5 means remove. The codes are DownService's: 1 add, 2 pause, 3 resume, 4 restart
        // from scratch and 5 remove.
        RxBusHelper.sendEvent(new IndexedValue(5, task));
    }

    @Override
    public void resumeTask(DownloadNode task) {
        RxBusHelper.sendEvent(new IndexedValue(3, task));
    }

    @Override
    public void pauseTask(DownloadNode task) {
        RxBusHelper.sendEvent(new IndexedValue(2, task));
    }

    @Override
    public void restartTask(DownloadNode task) {
        RxBusHelper.sendEvent(new IndexedValue(4, task));
    }

    @Override
    public void attachView(BaseView baseView) {
        // The cast fails unless the view is a DownloadView. The view then receives this presenter,
        // so each side holds the other.
        view = (DownloadContract.DownloadView) baseView;
        view.setPresenter(this);
    }

    @Override
    public void detachView() {
        // Dropping the reference makes late fetchTasks responses skip the view.
        view = null;
    }
}
