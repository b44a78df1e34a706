/*
 * Keeps a native library file in the storage directory, seeds it from the APK's assets when it is
 * absent, loads it into the process at most once per release cycle, and fetches newer builds from
 * the network. copyAssetSo releases any prior instance, copies the asset if needed, then builds a
 * new instance whose constructor runs checkUpdate. checkUpdate reads the stored version, loading
 * the library to ask its version when the stored value is zero or less, then asks UpdateManager
 * for a newer build; a returned URI starts a download into a temp file that is renamed over the
 * library on success. The static loaded flag and the stored version in PrefsManager are the shared
 * state; the version is reset to 0 after a successful asset copy and after every download outcome.
 */
package com.jalvebex.miroro.player.nativelib;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.jni.ParserJni;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.update.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;

/**
 * 动态库管理器.
 * 用来更新so库
 */
public class FuncSoManager
{
    /**
     * Single live instance; release() drops it and copyAssetSo replaces it.
     */
    private static FuncSoManager instance;
    /**
     * Absolute path that System.load reads; asset copies and finished downloads both end up here.
     */
    public static final String soPath = StoragePaths.iniDir + "libcsfun.so";
    /**
     * Downloads are written here and renamed to soPath only when they succeed.
     */
    private static final String tempSoPath = StoragePaths.iniDir + "libcsfun.sotmp";
    
    /**
     * Set only after System.load returns normally; release() clears it only when an instance
     * exists.
     */
    private static boolean loaded = false;//保证只加载一次
    public FuncSoManager()
    {
        // Constructing an instance starts the network version check, so creating one has side
        // effects.
        checkUpdate();
    }
    
    /**
     * A file already at soPath is kept as is; replacing it is left to the update path.
     */
    public static void copyAssetSo(Context ctx)
    {
        // Runs first so the loaded flag is cleared before the new instance's update check may call
        // loadSo.
        release();
        if(!new File(soPath).exists())//本地没有so时从assets拷贝
        {
            copyAssetSo2(ctx);
        }
        createInstance();
    }
    
    private static void createInstance()
    {
        Logger.debug("funcSoManager", "start init funcSoManager");
        instance = new FuncSoManager();
        Logger.debug("funcSoManager", "end init funcSoManager");
    }
    
    public static void release()
    {
        if(instance == null)
            return;
        // Clearing the flag lets a later loadSo call System.load again.
        loaded = false;
        instance.destroy();
        instance = null;
        
    }
    
    private void destroy()
    {
    }
    
    /**
     * 把安装包中assets目录下的libcsfun.so拷贝到so存放路径。
     */
    public static boolean copyAssetSo2(Context ctx)
    {
        boolean copysuc = false;
        if(ctx != null)
        {
            Logger.debug("funcSoManager", "CopyAssetPatch");
            AssetManager am = ctx.getAssets();
            if(am != null)
            {
                InputStream is = null;
                FileOutputStream output = null;
                try
                {
                    String filePath = soPath;
                    is = am.open("libcsfun.so");
                    if(is == null)
                    {
                        Logger.debug("funcSoManager", "CopyAssetPatch :can not found asset so file");
                    }
                    else
                    {
                        File file = new File(filePath);
                        // An old file is deleted; otherwise the parent directories are created so
                        // the stream can be opened.
                        if(file.exists())
                        {
                            file.delete();
                        }
                        else
                        {
                            file.getParentFile().mkdirs();
                        }
                        output = new FileOutputStream(filePath, false);
                        // The whole asset is read into one buffer sized by available(); a size of
                        // 0 writes nothing but still counts as a copy.
                        int size = is.available();
                        if(size > 0)
                        {
                            byte[] buffer = new byte[size];
                            is.read(buffer);
                            output.write(buffer);
                            output.flush();
                        }
                        output.close();
                        is.close();
                        // Version 0 means unknown, so the next checkUpdate loads the library and
                        // asks it for its real version.
                        PrefsManager.getInstance().setFuncsoVersion(0);
                        copysuc = true;
                    }
                }
                catch(Exception e)
                {
                    Logger.error("funcSoManager", "CopyAssetPatch exception:" + e.getMessage());
                }
                finally
                {
                    try
                    {
                        if(output != null)
                            output.close();
                    }
                    catch(Exception ignored)
                    {
                    }
                    try
                    {
                        if(is != null)
                            is.close();
                    }
                    catch(Exception ignored)
                    {
                    }
                }
            }
        }
        // False when ctx or the asset manager is null, the asset stream is null, or any step
        // throws.
        return copysuc;
    }
    
    private boolean downloadNewVersion(UpdateManager.ApkInfo apkInfo)
    {
        // True means only that the download was started; its outcome arrives later through the
        // callback.
        boolean startdownload = false;
        Logger.debug("funcSoManager", "downloadNewVersion start url:" + apkInfo.downloadUri);
        try
        {
            final File tempFile = new File(tempSoPath);
            // A stale temp file from an earlier attempt is removed before downloading again.
            if(tempFile.exists())
            {
                tempFile.delete();
            }
            ApiClient.getInstance().download(apkInfo.downloadUri, tempFile, new ApiClient.DownloadCallback()
            {
                
                @Override
                public void onSuccess(File file)
                {
                    File filept = new File(soPath);
                    // The old library is deleted first so the rename has a free target path.
                    if(filept.exists())
                        filept.delete();
                    tempFile.renameTo(filept);
                    // checkUpdate logs this flag as needkill.
                    KasConfigManager.initialized = true;
                    PrefsManager.getInstance().setFuncsoVersion(0);
                }
                
                @Override
                public void onStart()
                {
                }
                
                @Override
                public void onProgress(int progress)
                {
                }
                
                @Override
                public void onFailure()
                {
                    // A failed download leaves soPath untouched and resets the version so the next
                    // check queries the library again.
                    new File(tempSoPath).delete();
                    PrefsManager.getInstance().setFuncsoVersion(0);
                }
            });
            startdownload = true;
        }
        catch(Exception e)
        {
            Logger.error("funcSoManager", "downloadApkParser exception:" + e.toString());
            new File(tempSoPath).delete();
            PrefsManager.getInstance().setFuncsoVersion(0);
        }
        return startdownload;
    }
    
    /**
     * 读取当前so版本，并检查是否有新版本可下载
     */
    private void checkUpdate()
    {
        // Without a network the check is skipped entirely, and the library is not loaded here.
        if(!DeviceUtils.isNetworkAvailable())
            return;
        int currentver = PrefsManager.getInstance().getFuncsoVersion();
        Logger.debug("funcSoManager", "funcso version from sp=" + currentver);
        // Example: right after an asset copy the stored version is 0, so the library is loaded
        // and, if it reports 12, 12 is stored and "12" is sent as the prefix.
        if(currentver <= 0)
        {
            loadSo();
            currentver = ParserJni.getVersion();
            Logger.debug("funcSoManager", "so version from engine=" + currentver);
            PrefsManager.getInstance().setFuncsoVersion(currentver);
        }
        final String prefix = String.valueOf(currentver);
        Logger.debug("funcSoManager", "get UpdateVersion start name=funcso  ver=" + currentver + "  needkill=" + KasConfigManager.initialized);
        UpdateManager.getFuncSoNetVersion(prefix, new UpdateManager.ResultCallback()
        {
            @Override
            public void onResult(Object obj)
            {
                // A null result or a result of any other type means no update is offered.
                if(obj == null || !(obj instanceof UpdateManager.ApkInfo))
                    return;
                UpdateManager.ApkInfo apkinfo = (UpdateManager.ApkInfo) obj;
                Logger.debug("funcSoManager", "get UpdateVersion url = " + apkinfo.downloadUri + "  versioncode=" + apkinfo.versionCode);
                // A null or empty URI is treated as no newer build.
                if (apkinfo.downloadUri != null && !apkinfo.downloadUri.equals("")) {
                    downloadNewVersion(apkinfo);
                }
            }
            
        });
        
    }
    
    public static void loadSo()
    {
        Logger.debug("funcSoManager", "load so<---");
        // A second call while loaded is only logged and returns, because System.load is never
        // repeated.
        if(loaded)
        {
            Logger.error("funcSoManager", "load so--->already loaded");
            return;
        }
        try{
            System.load(soPath);
            loaded = true;
        }catch(Exception e){
            Logger.error("funcSoManager", "load so fail! " + e.toString());
            // The unloadable file is deleted so the asset copy can replace it before one more load
            // attempt.
            new File(soPath).delete();
            //如果加载不了，那么就只能是用默认的so，所以要把存在sd卡的文件先删除
            if(copyAssetSo2(KasConfigManager.application))
            {
                try{
                    System.load(soPath);
                    loaded = true;
                }catch(Throwable t){
                    Logger.error("funcSoManager", "load asset so fail! " + t.toString());
                }
            }
        }catch(UnsatisfiedLinkError ule)
        {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch;
            // recovery matches the Exception case.
            Logger.error("funcSoManager", "load so UnsatisfiedLinkError!");
            new File(soPath).delete();
            if(copyAssetSo2(KasConfigManager.application))
            {
                try{
                    System.load(soPath);
                    loaded = true;
                }catch(Throwable t){
                    Logger.error("funcSoManager", "load asset so fail! " + t.toString());
                }
            }
        }
        // Reached whether or not loading succeeded; callers must check loaded to know which.
        Logger.debug("funcSoManager", "load so--->");
    }
    
    
}
