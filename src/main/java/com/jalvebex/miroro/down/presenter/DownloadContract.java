/*
 * Pairs the download screen's view and presenter. The presenter loads tasks from the server
 * (fetchTasks) or from the local store (loadTasks) and forwards task actions. The view receives
 * results through showTasks, onTasksLoaded and showUrlInfo.
 */
package com.jalvebex.miroro.down.presenter;

import com.jalvebex.miroro.data.Notice;
import com.jalvebex.miroro.down.bean.DownloadNode;

import java.util.List;

public interface DownloadContract {
    interface DownloadView extends BaseView<DownloadPresenter> {
        void showTasks(List<DownloadNode> taskList);

        void onTasksLoaded(List<DownloadNode> taskList, boolean pause);

        void showUrlInfo(boolean ret, Notice notice);
    }

    interface DownloadPresenter extends BasePresenter {
        void fetchTasks();

        void removeTask(DownloadNode task);

        void restartTask(DownloadNode task);

        void pauseTask(DownloadNode task);

        void resumeTask(DownloadNode task);

        void loadTasks(boolean pause);
    }
}
