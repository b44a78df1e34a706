/*
 * Static helpers that turn a scheme-less local game URL into a host name, an HTTPS URL or a cache
 * directory path, and that empty cache directories. GameCacheTask and clearCache build cache paths
 * through the same buildCachePath, so both resolve to the same directory for a given URL.
 */
package com.jalvebex.game.toolkit.gamecache;

import android.text.TextUtils;

import com.jalvebex.game.GameHotelConstants;

import java.io.File;

public class GameCacheUtils
{
    /**
     * Returns the text before the first '/', or "" when the URL is empty or has no '/'. For
     * example, "h:8080/g/i.html" gives "h:8080".
     */
    public static String getHost(String url)
    {
        String host = "";
        if (TextUtils.isEmpty(url))
        {
            host = "";
        }
        else
        {
            int n = url.indexOf('/');
            if (n != -1)
            {
                host = url.substring(0, n);
            }
        }
        return host;
    }

    public static String toHttpsUrl(String url)
    {
        return "https://"+url;
    }

    // Maps the URL's directory part to a path below the cache directory
    public static String buildCachePath(String cacheDir, String httpsUrl){
        return cacheDir + httpsUrl.substring(0, httpsUrl.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A") ;
    }

    public static void clearCache(String url){
        String remoteUrl = toHttpsUrl(url);
        String cacheDir = buildCachePath(GameHotelConstants.GameCache.CACHE_DIR, remoteUrl);
        File cacheDirFile = new File(cacheDir);
        deleteRecursively(cacheDirFile);
    }

    public static String toFileUrl(String localUrl)
    {
        String host = getHost(localUrl);
        String httpsUrlMock = "https://".replaceFirst("://", "/");
        String result = "file://" + GameHotelConstants.GameCache.CACHE_DIR + httpsUrlMock + host + "/" + localUrl;
        return result;
    }

    public static String buildUrl(String localUrl)
    {
        String host = getHost(localUrl);
        String remoteUrl = toHttpsUrl(host);
        return remoteUrl + "/" + localUrl;
    }

    public static void deleteRecursively(File file)
    {
        // Null, missing or non-directory arguments do nothing. Only the contents are deleted, and
        // the directory itself is kept.
        if ((file != null) && (file.exists()) && (file.isDirectory()))
        {
            File[] arrayOfFile;
            int j = (arrayOfFile = file.listFiles()).length;
            for (int i = 0; i < j; i++)
            {
                File child = arrayOfFile[i];
                if (child.isFile())
                {
                    child.delete();
                }
                else if (child.isDirectory())
                {
                    deleteRecursively(child);
                    child.delete();
                }
            }
        }
    }

}
