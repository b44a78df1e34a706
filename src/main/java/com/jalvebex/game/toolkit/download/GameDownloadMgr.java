/*
 * A process-wide registry of download jobs, keyed by a game's local URL with its query string cut
 * off, plus one fixed key for the runtime job. A start request for a key that has no job creates
 * one and registers it. A request for a key that already has a job adds the caller's listener to
 * it, pauses every other job and resumes that one. Jobs call removeTask when they end, so a later
 * request for the same key builds a fresh job. preloadGames also keeps a list of the game infos it
 * has already queued, so a repeat preload of the same version and URL is skipped until
 * clearGameInfos empties that list.
 */
package com.jalvebex.game.toolkit.download;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.jalvebex.game.ILog;
import com.jalvebex.game.bean.GameUpdateInfo;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.toolkit.gamecache.GameCacheTask;
import com.jalvebex.game.toolkit.gamecache.RunntimeCacheTask;
import com.jalvebex.game.utils.ParseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.miroro.zues.utils.Utils;

public class GameDownloadMgr
{
    /**
     * Keyed by stripQuery(localUrl), or RUNTIME_TASK_KEY. Every read or write of this map happens
     * while holding its monitor.
     */
    private final ArrayMap<String,AbstractDownloadTask> tasks = new ArrayMap<>();
    private static final GameDownloadMgr INSTANCE = new GameDownloadMgr();
    public static final String RUNTIME_TASK_KEY = "egret_runtime_task";
    /**
     * Infos queued by preloadGames. Entries stay after their jobs finish and are removed only by
     * clearGameInfos. This list serves as the duplicate filter for preloads.
     */
    private List<GameUpdateInfo> gameInfos = new ArrayList<>();

    public static GameDownloadMgr getInstance(){
        return INSTANCE;
    }

    public void preloadGames(String json)
    {
        // The raw JSON is reported before parsing, so it is sent even when parsing yields null.
        HttpMgr.getInstance().sendFeedback("type",15,"_preloadGameInfo",json);
        List<GameUpdateInfo> updateInfos = ParseUtils.parseGameUpdateInfoList(json);
        if(updateInfos!=null)
        {
            for(int i=0;i<updateInfos.size();i++)
            {
                GameUpdateInfo info = updateInfos.get(i);
                synchronized (gameInfos)
                {
                    // The duplicate check and the add share one lock on gameInfos, so two
                    // concurrent preloads cannot both queue the same info. Preloads pass no
                    // callback, so under shouldRetry their jobs keep retrying until a listener is
                    // attached.
                    if(!isDuplicate(info))
                    {
                        GameDownloadMgr.getInstance().startDownload(info, null);
                        gameInfos.add(info);
                    }
                }
            }
        }
    }

    public void clearGameInfos()
    {
        if (gameInfos != null)
        {
            gameInfos.clear();
        }
    }

    private boolean isDuplicate(GameUpdateInfo info)
    {
        boolean isDuplicate = false;
        for(int j=0;j<gameInfos.size();j++)
        {
            GameUpdateInfo gameInfo = gameInfos.get(j);
            // Two infos match only when the version codes are equal and the URLs are equal once
            // their queries are stripped. For example, "a/b?x=1" and "a/b?x=2" at the same version
            // are duplicates.
            if(gameInfo.mPackageVersionCode==info.mPackageVersionCode&&TextUtils.equals(stripQuery(gameInfo.mLocalUrl),stripQuery(info.mLocalUrl)))
            {
                isDuplicate=true;
                break;
            }
        }
        return isDuplicate;
    }

    private String stripQuery(String url)
    {
        String strippedUrl = url;
        // A null URL gives -1 and is returned unchanged.
        int pos = url == null ? -1 : url.indexOf("?");
        // The test is pos>0, not >=0, so a "?" at index 0 is kept. For example, "a/b?v=2" becomes
        // "a/b" and "?v=2" stays as it is.
        if(pos>0)
        {
            strippedUrl = url.substring(0,pos);
        }
        return strippedUrl;
    }

    public void startDownload(final GameUpdateInfo info, DownloadCallback callback)
    {
        // An empty local URL does nothing, and the callback is never called.
        if (!Utils.isEmpty(info.mLocalUrl))
        {
            String gameCacheKey = stripQuery(info.mLocalUrl);
            AbstractDownloadTask task = null;
            synchronized (tasks)
            {
                task = tasks.get(gameCacheKey);
                if (task == null)
                {
                    // The listener goes in through the constructor here. For existing jobs it is
                    // added through setListener instead.
                    task = new GameCacheTask(info, callback);
                    tasks.put(gameCacheKey, task);
                }
                else
                {
                    task.setListener(callback);
                    // The other jobs stay paused until resumeAll is called or they are started
                    // again through this method.
                    pauseOtherTasks(gameCacheKey);
                    task.resume();
                }
            }
            // start() runs outside the lock. On a GameCacheTask that is already running, start()
            // only delegates to resume(), so the resume above is simply repeated.
            task.start();
        }
    }

    private void pauseOtherTasks(String key)
    {
        ILog.log("pauseOtherDownloadTasks loadingLocalUrl=" + key);
        synchronized (tasks)
        {
            Iterator<Map.Entry<String,AbstractDownloadTask>> it = tasks.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String,AbstractDownloadTask> entry = it.next();
                if (entry.getKey() != null && !entry.getKey().equals(key))
                {
                    AbstractDownloadTask task = entry.getValue();
                    if (task != null)
                    {
                        ILog.log("pause task key=" + entry.getKey());
                        task.pause();
                    }
                }
            }
        }
    }

    /**
     * Pauses all jobs but keeps them in the map, so resumeAll or a later startDownload can
     * continue them.
     */
    public void cancelDownload()
    {
        synchronized (tasks)
        {
            for (AbstractDownloadTask task : tasks.values())
            {
                if (task != null)
                {
                    task.pause();
                }
            }
        }
    }

    public void resumeAll()
    {
        synchronized (tasks)
        {
            for (Map.Entry<String,AbstractDownloadTask> entry : tasks.entrySet())
            {
                AbstractDownloadTask task = entry.getValue();
                if (task != null)
                {
                    task.resume();
                }
            }
        }
    }

    public void removeTask(String key)
    {
        if (!Utils.isEmpty(key))
        {
            // The key is stripped the same way as in startDownload, so a job can pass its raw
            // localUrl and still match its entry.
            String gameCacheKey = stripQuery(key);
            synchronized (tasks)
            {
                tasks.remove(gameCacheKey);
            }
        }
    }

    /**
     * Uses the same find-or-create logic as startDownload, but under the fixed runtime key and
     * without calling resume on an existing job.
     */
    public void startRuntimeTask(DownloadCallback callback)
    {
        AbstractDownloadTask task = null;
        synchronized (tasks)
        {
            task = tasks.get(RUNTIME_TASK_KEY);
            if (task == null)
            {
                task = new RunntimeCacheTask(callback);
                tasks.put(RUNTIME_TASK_KEY, task);
            }
            else
            {
                task.setListener(callback);
                pauseOtherTasks(RUNTIME_TASK_KEY);
            }

        }
        task.start();
    }
}
