package com.talnobex.appsdkdex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnobex.appsdkdex.utils.FileUtils;
import com.talnobex.common.IAdLoader;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * 说明 loader工厂
 */
public class AdLoaderFactory {

    private static volatile IAdLoader mSingleInstance = null;
    private static int adloadNumble = 0;
    private static int adloadNumbleDex = 11;

    /**
     * 获取广告加载器
     * 单例模式，如果有，则立即返回，没有就进行加载
     *
     * @param appToken appToken
     * @param appSign appSign
     * @param context 上下文
     * @return 广告加载器
     */
    public static IAdLoader getAdLoader(Context context, String appToken, String appSign) {
        try {
            if (mSingleInstance == null) {
                //wmdex模块未初始化的时候初始化
                if (!WmDexLoader.isInited()) {
                    Log.d("WmDexLoader--","isInited--");
                    WmDexLoader.initWMADModule(context, appToken, appSign);
                }
                synchronized (IAdLoader.class) {
                    if (mSingleInstance == null) {
                        mSingleInstance = loadDex(context, appToken, appSign, true);
                    }
                }
            }
        } catch (Throwable throwable) {
            Log.e("WmDexLoader--", "getAdLoader failed", throwable);
        }
        return mSingleInstance;
    }

    /**
     * 获取dex包的路径，目录不存在时创建
     *
     * @param context 上下文
     * @param islocalDex true为下载目录，false为assets释放目录
     * @return 路径
     */
    private static String download(Context context, boolean islocalDex) {
        String path = "";
        try {
            String fileDir = "";
            if (islocalDex) {
                fileDir = FileUtils.getFilePathLoth(context);
            } else {
                fileDir = FileUtils.getFilePathLothAssets(context);
            }
            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = file.getAbsoluteFile() + File.separator + "wmdex.jar";
        } catch (Throwable e) {
        }
        return path;
    }

    /**
     * 使用动态解析dex包的方式，获取dex包中AdLoader的实例
     *
     * @param context 上下文
     * @param appToken appToken
     * @param appSign appSign
     * @param islocalDex true为下载目录，false为assets释放目录
     * @return 广告加载器
     */
    public static IAdLoader loadDex(Context context, String appToken, String appSign, boolean islocalDex) {
        try {
            Log.d("WmDexLoader--","loadDex--Iad");
            String dexPath = download(context, islocalDex);
            if (!TextUtils.isEmpty(dexPath)) {

                final File optimizedDexOutputPath = context.getDir("dex", Context.MODE_PRIVATE);
                File jar = new File(dexPath);
                DexClassLoader cl = new DexClassLoader(jar.getAbsolutePath(), optimizedDexOutputPath.getAbsolutePath(), null, context.getClassLoader());
                Class libClazz = cl.loadClass("com.talnobex.allmodules.AdLoader");
                mSingleInstance = (IAdLoader) libClazz.newInstance();
            }
        } catch (Throwable e) {
            Log.d("WmDexLoader--","mSingleInstance");
            adloadNumble++;
            //失败次数未达上限时重新初始化
            if (adloadNumble < adloadNumbleDex) {
                //第一次失败 直接获取本地模块
                if (adloadNumble == 1) {
                    mSingleInstance = loadDex(context, appToken, appSign, false);
                }
                //容错 重新初始化
                WmDexLoader.initWMADModule(context, appToken, appSign);
            } else {
                //预防当前不在循环范围内又调用
                adloadNumble = adloadNumbleDex;
            }
        }
        return mSingleInstance;
    }

}
