package com.talnobex.appsdkdex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnobex.appsdkdex.utils.FileUtils;
import com.talnobex.appsdkdex.utils.Utils;
import com.talnobex.appsdkdex.utils.WmAppEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WmDexLoader {
    private static Context application;
    private static String appToken;
    private static String appSign;
    private static String downloadUrl = "";
    private static String apkVersion = "";
    private static boolean dexLoad = true;
    private static long checkSum;
    private static boolean hasInited = false;

    public static boolean isInited(){
        return hasInited;
    }

    public static void initWMADModule(Context application, String appToken, String appSign) {
        WmDexLoader.application = application;
        WmDexLoader.appToken = appToken;
        WmDexLoader.appSign = appSign;
        Log.d("WmDexLoader"," desLoad " + dexLoad);
        //下载更新模块
        if (dexLoad) {
            dexLoad = false;
            //读取它的assets文件
            readAssetsFile(WmDexLoader.application);
            requestGet(appToken, appSign);
            hasInited = true;
        }
    }

    /**
     * get方式传值
     *
     * @param appToken appToken
     * @param appSign  appSign
     */
    private static void requestGet(String appToken, String appSign) {
        try {
            //1.获取本地存储的dex版本号，如果没有是"",然后上传
            apkVersion = getDexApkVersion();

            //基础的URL
            String url = "https://api.dexupdate.example/sdk/getApkInfo?sdkVersion=4.4.1&apkVersion=" + apkVersion + "&token=" + appToken + "&sign=" + appSign;
            //创建okhttpClient对象
            OkHttpClient mOkHttpClient = new OkHttpClient();
            //创建一个Request
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            //new call
            Call call = mOkHttpClient.newCall(request);
            //请求加入调度
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dexLoad = true;
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        try {
                            //服务器返回的数据
                            String result = response.body().string();
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsb = new JSONObject(result);
                                //ret = 0 代表成功
                                int ret = jsb.getInt("ret");
                                if (ret == 0) {
                                    String version = jsb.getString("version");
                                    downloadUrl = jsb.getString("downloadUrl");
                                    checkSum = jsb.getLong("checkSum");
                                    if (!TextUtils.isEmpty(version)) {
                                        //比较并存储版本
                                        checkDexLoadEdition(version);
                                    }
                                } else {
                                    //dex包 表示获取不到，直接本地加载
                                    dexLoad  = true;
                                }
                            } else {
                                //服务器返回空
                                dexLoad = true;
                            }
                        } catch (Throwable e) {
                            //服务器返回出现问题
                            dexLoad = true;
                        }
                    } else {
                        //服务器返回出现问题
                        response.close();
                        dexLoad = true;
                    }
                }
            });
        } catch (Throwable e) {
            dexLoad = true;
        }
    }


    /**
     * 版本号
     *
     * @return 版本号
     */
    private static String getDexApkVersion() {
        String xmlEdition = "";
        try {
            //1.获取本地存储的dex版本号，如果没有是""
            String fileDir = FileUtils.getFilePathLoth(application);
            Log.d("WmDexLoader", "--4.4.8");
            //判断文件存在不，没有创建文件夹
            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File fileTwo = new File(fileDir + File.separator + "configEdition.txt");
            if (!fileTwo.exists()) {
                //版本号文件不存在时创建
                fileTwo.createNewFile();
            }
            //首次读取版本不用管
            xmlEdition = WmAppEnvironment.readFromExternalFile(fileDir + File.separator + "configEdition.txt");
        } catch (Throwable e) {
            dexLoad = true;
        }
        return xmlEdition;
    }

    /**
     * 比较版本号
     *
     * @param serverEdition 后台版本号
     */
    private static void checkDexLoadEdition(String serverEdition) {
        try {
            //获取本地dex目录
            String fileDir = FileUtils.getFilePathLoth(application);
            String edition = apkVersion;
            if (!TextUtils.isEmpty(edition)) {
                //返回是"local",那保存的是本地，不需要更新的
                if ("local".equals(edition)) {
                    //不需要进行更新
                    dexLoad = true;
                } else {
                    //进行比较
                    switch (Utils.compareVersions(serverEdition, edition)) {
                        case -1:
                            //服务器版本大于本地版本进行更新，并且开启线程，进行更新
                            //修改本地版本号文件
                            WmAppEnvironment.storeToExternalFile(fileDir + File.separator + "configEdition.txt", serverEdition);
                            //进行文件的下载
                            downloadAPK();
                            break;
                        default:
                            //检测文件存在不，有就校验，没有下载
                            //判断dex包存在不
                            File file = new File(fileDir, "wmdex.jar");
                            boolean isExists = file.exists();
                            if (!isExists) {
                                //不存在
                                Log.d("WmDexLoader", "exists");
                                //进行文件的下载
                                downloadAPK();
                            } else {
                                //检测当前的dex包CRC值和服务器的一样不
                               boolean desCrcValue = checkDexCrcValue(fileDir, checkSum);
                                if (!desCrcValue) {
                                    Log.d("WmDexLoader", "desCrcValue");
                                    //进行文件的下载
                                    downloadAPK();
                                } else {
                                    //不需要更新,不需要加载下载的jar包
                                    dexLoad = true;
                                }
                            }
                            break;
                    }
                }
            } else {
                //本地没有版本号，可能是本地不存在 去下载
                WmAppEnvironment.storeToExternalFile(fileDir + File.separator + "configEdition.txt", serverEdition);
                downloadAPK();
            }
        } catch (Throwable e) {
            dexLoad = true;
        }
    }

    /**
     * 检测本地Dex的CRC值与服务器的一样不
     *
     * @param fileDir dex包所在目录
     * @param desCrcValue 服务器dex包CRC值
     * @return dexCrcValue 比较结果
     */
    private static boolean checkDexCrcValue(String fileDir, long desCrcValue) {
        boolean dexCrcValue = false;
        try {
            File file = new File(fileDir, "wmdex.jar");
            String path = file.getAbsolutePath();
            File fileZ = new File(path);
            //本地dex文件
            FileInputStream fileInputStream = new FileInputStream(fileZ);
            CRC32 crc32 = new CRC32();
            CheckedInputStream cis = new CheckedInputStream(fileInputStream, crc32);
            byte[] buf = new byte[1024];
            while (cis.read(buf) >= 0) {
            }

            long crValue = crc32.getValue();
            Log.d("WmDexLoader", "crValue-" + crValue);
            dexCrcValue = crValue == desCrcValue;

        } catch (Throwable e) {
            dexLoad = true;
        }
        return dexCrcValue;
    }

    /**
     * 开启线程，进行dex包的下载
     */
    private static void downloadAPK() {
        try {
            if (!TextUtils.isEmpty(downloadUrl)) {
                Thread downloadApk = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream outputSteam = null;
                        InputStream is = null;

                        try {
                            //获取本地dex目录
                            String fileDir = FileUtils.getFilePathLoth(application);
                            //判断文件存在不，没有创建文件夹
                            File file = new File(fileDir);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            //进行连接
                            URL url = new URL(downloadUrl);
                            //URL是url对象
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            //连接
                            conn.connect();
                            //判断连接成功不
                            int statusNum = conn.getResponseCode();
                            if (statusNum == 200) {
                                //获取输入流
                                is = conn.getInputStream();
                                if (is != null) {
                                    File fileTwo = new File(fileDir, "wmdexload.jar");
                                    if (fileTwo.exists() && fileTwo.isFile()) {
                                        fileTwo.delete();
                                    }
                                    outputSteam = new FileOutputStream(fileTwo);
                                    byte[] buff = new byte[1024];
                                    int len = 0;
                                    //读入缓冲区
                                    while ((len = is.read(buff)) != -1) {
                                        //进行写入
                                        outputSteam.write(buff, 0, len);
                                    }
                                    //删除旧的文件
                                    FileUtils.removeFile(fileDir);
                                }
                                if (outputSteam != null) {
                                    outputSteam.flush();
                                    //关闭
                                    outputSteam.close();
                                }

                                if (is != null) {
                                    is.close();
                                }
                                //下载成功才加载一下
                                //拿到jar包进行使用
                                AdLoaderFactory.loadDex(application, appToken, appSign, true);

                            } else {
                                conn.disconnect();
                            }
                            Log.d("WmDexLoader", "fileload");
                            dexLoad = true;
                        } catch (Throwable e) {
                            dexLoad = true;
                        } finally {
                            try {
                                dexLoad = true;
                                if (outputSteam != null) {
                                    outputSteam.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                            }
                        }

                    }
                });
                downloadApk.start();
            } else {
                dexLoad = true;
            }
        } catch (Throwable e) {
            dexLoad = true;
        }

    }


    /**
     * 读取本地wmdex.jar
     *
     * @param context context
     */
    private static void readAssetsFile(Context context) {
        try {
            String fileDir = FileUtils.getFilePathLothAssets(application);
            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File fileTwo = new File(fileDir, "wmdex.jar");
            if (!fileTwo.exists()) {
                ClassLoader loader = context.getClass().getClassLoader();
                //assets目录下面的
                String path = "assets/wmdex.jar";
                InputStream is = loader.getResourceAsStream(path);
                FileOutputStream os = new FileOutputStream(fileTwo);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    os.flush();
                }
                is.close();
                os.close();
            }

        } catch (Throwable e) {
        }
    }

}
