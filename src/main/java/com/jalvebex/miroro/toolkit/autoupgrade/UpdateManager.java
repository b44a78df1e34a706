/*
 * Asks a remote update service whether a newer build of the running app exists, reports the
 * outcome to a listener, and can then download the new APK and start its installation. A single
 * shared instance, made by createInstance, holds the activity, the listener, the cache file paths
 * and the last parsed reply. checkUpdate must run before update: it sets downloadDir and apkFile,
 * and its background thread fills responseCode and updateResponse through requestNetVersion and
 * UpdateParse.parse2, then dealWithResponse turns them into a ResultType. update then either opens
 * a store app, or streams the APK to a .tmp file, renames it to the .apk path, checks its package
 * and signatures against the installed app and fires an install intent. Static helpers query the
 * same service for other packages, and every request is built on baseUrl, which setBaseUrl must
 * set first.
 */
package com.jalvebex.miroro.toolkit.autoupgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;

import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateManager 
{
    /**
     * The one shared object: createInstance fills it only while it is null, and release clears it.
     */
    private static UpdateManager	    instance = null;
    private String					    packageName = null;
    /**
     * Installed versionCode as a decimal string, for example 42 becomes "42"; set by loadApkInfo
     * and sent as app_version.
     */
    private String 					    localVersion = null;
    /**
     * Copied from checkUpdate's argument and sent as forceupdate=1 when true, forceupdate=0 when
     * false.
     */
    private boolean				    	forceUpdate=false;
    /**
     * Set by checkUpdate to the external storage directory plus "/jalvebex/". The trailing slash
     * lets file names be appended directly, and downloadFile builds its .tmp path from it, so it
     * is null until checkUpdate has run.
     */
    private String 	 				    downloadDir = null;
    private Activity 				    activity = null;

    /**
     * Gets onResult, onProgress and onFailed; the onResult and onProgress calls come from the
     * background threads started here, not from the caller's thread.
     */
    private IUpdateListener listener = null;

    // Cache apk file
    private File 					    apkFile = null;

    // Network response
    private UpdateResponse 			    updateResponse = null;
    /**
     * The rc attribute of the last reply's response element, written by UpdateParse.parse2 and
     * cleared by checkUpdate; only "0" counts as success in dealWithResponse.
     */
    private String 				        responseCode = null;

    /**
     * True while downloadFile is streaming; it is set back to false both after a normal finish and
     * in the exception path.
     */
    private boolean 		 		    downloading = false;
    private Thread 					    updateThread = null;

    /**
     * Prefix of every request URL, shared by all instances and the static helpers, and null until
     * setBaseUrl is called with a non-null domain.
     */
    private static String baseUrl;

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance as given, without clearing the old one's activity or listener
     * the way release does.
     */
    public static void setInstance(UpdateManager updateManager) {
        instance = updateManager;
    }

    /**
     * If an instance already exists it is returned unchanged, so a later call with a different
     * activity keeps the first activity.
     */
    public static UpdateManager createInstance(Activity context)
    {
        KasLog.debug("UpdateManager", "instance()");
        if(instance==null)
        {
            instance = new UpdateManager();
            instance.activity = context;
        }
        else
        {
            KasLog.info("UpdateManager", "updateManager!=null");
        }
        return instance;
    }
    /**
     * Clears the activity and listener before dropping the reference. A download still running on
     * the old object then finds activity null at its next buffer, stops and deletes its .tmp file,
     * with no listener left to be told.
     */
    public static void release()
    {
        KasLog.error("UpdateManager", "release");
        if(instance!=null)
        {	
            instance.activity = null;
            instance.setListener(null);
            instance =null;
            
        }
        else
        {
            KasLog.error("UpdateManager", "updateManager==null");
        }
    }

    /**
     * Writes to the shared instance rather than to this object; when no instance exists the call
     * has no effect. release relies on calling it before instance is set to null.
     */
    public void setListener(IUpdateListener listener)
    {
        if(instance!=null)
        {
            instance.listener = listener;
        }
    }

    public class UpdateRequestParameter
    {
    }

    //Result of UpdateManager
    public static class ResultType
    {
        /**
         * Values passed as the first argument of IUpdateListener.onResult by checkUpdate and
         * dealWithResponse.
         */
        public static final int	UPDATE 			      = 0;   
        public static final int	NO_UPDATE 		      = 1;  
        public static final int	UPDATE_ERROR 	      = 2;   
    }

    /** 
     * Get the apk package info
     */	
    private void loadApkInfo()
    {
        KasLog.debug("UpdateManager", "getApkInfo");
        PackageManager pm = activity.getPackageManager();
        PackageInfo info;
        try 
        {
            // Looks up this app's own package. If NameNotFoundException is thrown, packageName and
            // localVersion keep their earlier values, which are null on the first run, and the
            // check thread then skips the request.
            info = pm.getPackageInfo(activity.getPackageName(), 0);

            packageName = info.packageName;
            int nVersionCode = info.versionCode;
            localVersion=nVersionCode+"";
            KasLog.debug("UpdateManager", "packageName"+packageName+"localVersion:"+localVersion);
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            KasLog.error("UpdateManager", "NameNotFoundException"+e.toString());
        }
    }
    /**
     * One version entry from a reply. A field stays null when the reply lacks its tag, and apkName
     * is filled only by getPluginVersions.
     */
    public static class funcRet
    {
        public String uri=null;
        public String versionCode=null;
        public String apkName = null;
    }
    /**
     * Static, so it needs no instance. It returns null for a null or empty version, for no HTTP
     * response, for a parse exception or for an rc other than "0"; with rc "0" it returns an entry
     * whose uri and versionCode may still be null if those tags were absent.
     */
    public static funcRet fetchFuncSoVersion(String localVersion)
    {
        funcRet fr = null;
        KasLog.debug("UpdateManager", "getFuncSoNetVersion");
        if(localVersion==null||localVersion.isEmpty())
        {
            KasLog.error("UpdateManager", "version"+localVersion);
            return null;
        }
        String token = "YOUR_UPDATE_TOKEN";

        String temp = "method=common.getUpdateVersionInfoType&osType=1&" + "app_name=com.jalvebex.funcso&app_version=" + localVersion + "&appkey=YOUR_APP_KEY&token=" + token+
                "&apkSource="+ KasUtil.getApkSource((Context) null);

        // The signature is computed over the query part alone, before baseUrl is prefixed, and is
        // appended last as appsig; requestNetVersion and fetchDownloadUri follow the same order.
        temp = baseUrl + temp + "&appsig="+UpdateUtil.getAppSig(temp);
        KasLog.debug("HttpManage", ""+temp);

        HttpResponse response = UpdateUtil.httpGet(temp);

        if(response!=null)
        {
            KasLog.debug("UpdateManager", "response not null");
            HttpEntity entity = response.getEntity();
            fr = new funcRet();
            String responseCode=null; 
            try 
            {
                InputStream inputStream = entity.getContent();

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8"); 

                // Pull loop: only start tags carry data. nextText moves the parser to the matching
                // end tag, so the following next() steps past that element.
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT)
                {
                    String tag = parser.getName();
                    switch(event)
                    {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if(tag.equals("response"))
                            {
                                responseCode = parser.getAttributeValue(null, "rc").toString();
                            }
                            else if(tag.equals("uri"))
                            {
                                fr.uri = parser.nextText();
                            }
                            else if(tag.equals("apk_versionCode"))
                            {
                                fr.versionCode = parser.nextText();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                        event = parser.next();  
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            // rc must be exactly "0"; any other value, or a reply with no response element, throws
            // away the parsed uri and version.
            if(responseCode==null||!responseCode.equals("0"))
                fr = null;
        }
        return fr;
    }
    /**
     * Lists every updateApk entry under a fixed parent package. Each updateApk start tag opens a
     * new funcRet, its child tags fill it, and its end tag adds it. For example, a response with
     * rc "0" holding one updateApk with uri "a" and apk_versionCode "5" yields a one-item list
     * whose apkName is null. It returns null when there is no HTTP response, when rc is not "0",
     * when no response element precedes the entries, or on an exception; rc "0" with no entries
     * gives an empty list.
     */
    public static ArrayList<funcRet> getPluginVersions() {
        ArrayList<funcRet> fr = null;
        KasLog.debug("UpdateManager", "getPluginNetVersion");
        String token = "YOUR_UPDATE_TOKEN";
        String temp = "method=common.getUpdateVersionInfo&osType=1&" + "app_parent=com.jalvebex.chushouplugin&appkey=YOUR_APP_KEY&token=" + token+
                "&apkSource="+ KasUtil.getApkSource((Context) null);

        temp = baseUrl + temp + "&appsig="+UpdateUtil.getAppSig(temp);
        KasLog.debug("HttpManage", ""+temp);

        HttpResponse response = UpdateUtil.httpGet(temp);
        funcRet tempRet = null;

        if(response!=null) {
            KasLog.debug("UpdateManager", "response not null");
            HttpEntity entity = response.getEntity();
            String responseCode=null; 
            try {
                InputStream inputStream = entity.getContent();

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8"); 

                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    String tag = parser.getName();
                    switch(event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if(tag.equals("response")) {
                                responseCode = parser.getAttributeValue(null, "rc").toString();
                                KasLog.info("UpdateManager", "getPluginupdate rc="+responseCode);
                                // The list exists only after a response element with rc "0". A
                                // different rc returns null at once without reading the rest of
                                // the reply.
                                if(responseCode != null && responseCode.equals("0")) {
                                    fr = new ArrayList<UpdateManager.funcRet>();
                                } else {
                                    return null;
                                }
                            } else if(tag.equals("updateApk")) {
                                tempRet = new funcRet();
                            } else if(tag.equals("uri")) {
                                if(tempRet!=null) {
                                    tempRet.uri = parser.nextText();
                                }
                            } else if(tag.equals("apk_versionCode")) {
                                if(tempRet!=null) {
                                    tempRet.versionCode = parser.nextText();
                                }
                            } else if (tag.equals("apk_name")) {
                            	if(tempRet!=null) {
                                    tempRet.apkName = parser.nextText();
                                }
							}
                            break;
                        case XmlPullParser.END_TAG:
                            if(tag.equals("updateApk")) {
                                // The entry is added only if the list was created by an earlier
                                // response element.
                                if(fr!=null && tempRet!=null) {
                                    fr.add(tempRet);
                                }
                            }
                            break;
                    }
                    event = parser.next();  
                }
            } catch (Exception e) {
                e.printStackTrace();
                fr = null;
            }
        }
        return fr;
    }
    /**
     * Builds the check request for this app, including the device SDK level and the force flag.
     * Results are not returned: parse2 stores them in responseCode and updateResponse. If any
     * argument is null or empty it returns before any request, leaving responseCode null, which
     * dealWithResponse reports as UPDATE_ERROR.
     */
    private void requestNetVersion(String name, String temp_version,String temp_token,boolean force) throws RemoteException
    {
        KasLog.debug("UpdateManager", "getNetVersion");
        if(name==null||name.isEmpty()||temp_token==null||temp_token.isEmpty()||temp_version==null||temp_version.isEmpty())
        {
            KasLog.error("UpdateManager", "name"+name+"token"+temp_token+"version"+temp_version);
            return;
        }
        String temp = "method=common.getUpdateVersionInfo&" + "app_name=" + name + "&app_version=" + temp_version + "&appkey=YOUR_APP_KEY&token="+temp_token+"&sdkVersion="+Build.VERSION.SDK_INT+
                "&apkSource="+KasUtil.getApkSource(activity);
        if(force==false)
            temp=temp+ "&forceupdate=0";
        else
            temp=temp+ "&forceupdate=1";
        // The signature covers the query including the forceupdate flag, so the flag must be
        // appended before this line.
        temp = baseUrl + temp + "&appsig="+UpdateUtil.getAppSig(temp);
        KasLog.debug("HttpManage", ""+temp);
        HttpResponse response = UpdateUtil.httpGet(temp);
        if(response!=null)
        {
            UpdateParse updateParse = new UpdateParse();
            KasLog.debug("UpdateManager", "response not null");
            updateParse.parse2(response);
            KasLog.debug("UpdateManager", "parse responese rc="+responseCode);
        }
    }
    /**
     * Static lookup of just the download URI for a package and version. It returns null for empty
     * arguments, no HTTP response, a parse exception or an rc other than "0"; if several uri tags
     * appear, the last one wins.
     */
    public static String fetchDownloadUri(String name, String temp_version)
    {
        KasLog.debug("UpdateManager", "getNetVersion");
        if(name==null||name.isEmpty()||temp_version==null||temp_version.isEmpty())
        {
            KasLog.error("UpdateManager", "name"+name+"version"+temp_version);
            return null;
        }
        String token = "YOUR_UPDATE_TOKEN";
        String downloadUri = null;
        String temp = "method=common.getUpdateVersionInfo&" + "app_name=" + name + "&app_version=" + temp_version + "&appkey=YOUR_APP_KEY&token="+token +
                "&apkSource="+KasUtil.getApkSource((Context) null);
        temp = baseUrl + temp + "&appsig="+UpdateUtil.getAppSig(temp);
        KasLog.debug("HttpManage", ""+temp);
        HttpResponse response = UpdateUtil.httpGet(temp);
        if(response!=null)
        {
            KasLog.debug("UpdateManager", "response not null");
            HttpEntity entity = response.getEntity();
            String responseCode = null;
            try 
            {
                InputStream inputStream = entity.getContent();

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8"); 
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT)
                {
                    String tag = parser.getName();
                    switch(event)
                    {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if(tag.equals("response"))
                            {
                                responseCode = parser.getAttributeValue(null, "rc").toString();
                            }
                            else if(tag.equals("uri"))
                            {
                                downloadUri = parser.nextText();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    event = parser.next();  
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            if(responseCode==null||!responseCode.equals("0"))
                downloadUri = null;
        }
        return downloadUri;
    }
    /**
     * Streams the URL to downloadDir plus package name plus ".tmp" in 10240-byte chunks, reports
     * progress, and renames the result onto apkFile only when the byte count equals the reported
     * content length. On an exception it closes both streams, calls onFailed and deletes the .tmp
     * file. A size mismatch returns false without onFailed and leaves the .tmp file, which the
     * next checkUpdate deletes.
     */
    private boolean downloadFile(String url)
    {
        KasLog.debug("UpdateManager", "downloadFile");
        File tmpFile = null;
        FileOutputStream fos = null;
        InputStream is = null;
        downloading = true;
        int nPre=0;
        try {
            URL urlConnect = new URL(url);
            URLConnection conn = urlConnect.openConnection();

            // URLConnection gives -1 when the server sends no length; readedLength can then never
            // equal it, so the size check at the end returns false.
            long totalLength = conn.getContentLength();
            is = conn.getInputStream();

            tmpFile = new File(downloadDir + this.activity.getPackageName()+ ".tmp");
            fos = new FileOutputStream(tmpFile);

            byte[] buffer = new byte[10240];
            long readedLength = 0;

            while(fos != null) {
                int count = is.read(buffer);
                if(count <= 0)
                    break;

                readedLength += count;

                // Each chunk is written only while an activity is attached and not finishing.
                // Otherwise the listener is told, and the thrown exception routes control to the
                // cleanup that deletes the partial file.
                if(this.activity!=null&&(this.activity==null||this.activity.isFinishing()==false))
                {
                    fos.write(buffer, 0, count);
                }
                else
                {
                    if(listener != null)
                        listener.onFailed();
                    fos.close();
                    KasLog.error("UpdateManager", "download failed: Activity is null or Activity is finished");
                    throw new Exception();
                }

                // Progress is reported when the percentage has risen more than 3 points since the
                // last report, or at completion. For a 1000-byte file: at 40 bytes per is 4 and
                // 4-0>3 reports 4; at 70 bytes per is 7 and 7-4 is not >3, so it is skipped; at 80
                // bytes 8 is reported.
                if(listener != null&&totalLength!=0)
                {
                    // The multiplication happens in long before the division, so small fractions
                    // are not truncated to 0 early and large files do not overflow int.
                    int per = (int)((100*readedLength)/totalLength);
                    if(readedLength == totalLength ||(per-nPre)>3)
                    {
                        nPre = per;
                        listener.onProgress(per);
                    }
                }
            }
            is.close();
            fos.close();	
            downloading = false;	
            KasLog.debug("UpdateManager", "-------finish----");

            // Only a byte-exact download is moved to the .apk path; a shorter or longer stream
            // falls through to return false.
            if(readedLength == totalLength)
                return renameDownloadedFile(tmpFile);
        } 
        catch (Exception e) 
        {
            downloading = false;
            try { if(is != null) is.close(); } catch (IOException ignored) {}
            try { if(fos != null) fos.close(); } catch (IOException ignored) {}

            if(listener != null)
            {
                listener.onFailed();
                KasLog.error("UpdateManager", "listener != null");
            }

            if(tmpFile != null && tmpFile.exists()){
                tmpFile.delete();
            }
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Moves the finished .tmp file onto apkFile. It returns false when either file is null or
     * File.renameTo fails; apkFile is set only by checkUpdate.
     */
    private boolean renameDownloadedFile(File file) {
        if (file == null) {
            return false;
        }

        if (apkFile != null) {
            return file.renameTo(apkFile);
        }

        return false;
    }

    /**
     * Returns true once the install intent has been started.
     * Returns false when the file is missing, there is no activity, the signature check fails,
     * or startActivity throws.
     */
    private boolean installApk() 
    {
        boolean ret = false;
        if(apkFile != null && apkFile.exists()) 
        {
            KasLog.debug("UpdateManager", "install....file path:"+apkFile.getPath());
            if(activity != null) 
            {
                // The archive must carry this app's package name and the same signatures as the
                // installed copy. A file that fails is deleted, so a later call cannot install it.
                if(!isSignedAsInstalledApp(apkFile))
                {
                    KasLog.error("UpdateManager", "apk package or signature does not match installed app");
                    apkFile.delete();
                    return false;
                }
                // Mode 644 makes the file readable by other users, so the package installer,
                // running as a separate process, can open it through the file URI below.
                chmodFile("644", apkFile.getPath());

                try 
                {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW); 
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive"); 
                    activity.startActivity(intent);
                } 
                catch (Exception e) 
                {
                    KasLog.error("UpdateManager", "file size="+apkFile.length());
                    if(listener != null)
                        listener.onFailed();
                    return false;
                }

                KasLog.debug("UpdateManager", "install  over");
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Reads the archive with GET_SIGNATURES and compares it with the installed package. It returns
     * false if the archive cannot be parsed, names another package or has no signatures.
     * Arrays.equals requires the same number of signatures in the same order, and any exception
     * also yields false.
     */
    private boolean isSignedAsInstalledApp(File file)
    {
        try
        {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if(archive == null || !activity.getPackageName().equals(archive.packageName))
                return false;
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        }
        catch (Exception e)
        {
            KasLog.error("UpdateManager", "signature check failed " + e.toString());
            return false;
        }
    }

    private class ResponseTag
    {
    }
    /**
     * Inner class, so it writes the outer object's responseCode and updateResponse directly
     * instead of returning a result.
     */
    private class UpdateParse 
    {
        public String version=null;
        private String versionCode = null;
        private String updateDesc=null;

        /**
         * A fresh UpdateResponse is created only when the response element carries rc "0", and
         * each later setter checks updateResponse for null. With any other rc the reply object
         * stays null after checkUpdate's reset. An exception is printed and swallowed, leaving
         * whatever was stored before it, so rc "0" with a partial reply is still reported as
         * UPDATE.
         */
        public void parse2(HttpResponse response) 
        {
            KasLog.debug("UpdateManager", "parse()");
            HttpEntity entity = response.getEntity();
            UpdateResponse.MarketItem marke=null;
            try 
            {
                InputStream inputStream = entity.getContent();

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8"); 

                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT)
                {
                    String tag = parser.getName();
                    switch(event)
                    {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:

                            if(tag.equals("response"))
                            {
                                responseCode = parser.getAttributeValue(null, "rc").toString();
                                // Any earlier reply is reset before being replaced, so its market
                                // list is emptied as well.
                                if("0".equalsIgnoreCase(responseCode))
                                {
                                    if(updateResponse != null)
                                    {
                                        updateResponse.reset();
                                        updateResponse = null;
                                    }
                                    updateResponse = new UpdateResponse();
                                }
                            }
                            else if(tag.equals("uri"))
                            {
                                String downloadUri = parser.nextText();
                                if(downloadUri != null && updateResponse != null)
                                {
                                    updateResponse.setDownloadUrl(downloadUri);
                                    KasLog.debug("UpdateManager", "Network downloadURL=" + downloadUri);
                                }
                            }
                            else if(tag.equals("apk_version"))
                            {
                                version=parser.nextText();
                                if(version != null && updateResponse != null)
                                {
                                    updateResponse.setVersion(version);
                                }
                            }
                            else if(tag.equals("apk_versionCode"))
                            {
                                versionCode = parser.nextText();
                                if(versionCode != null && updateResponse != null)
                                {
                                    updateResponse.setVersionCode(versionCode);
                                }
                            }
                            else if(tag.equals("apk_updateDesc"))
                            {
                                updateDesc=parser.nextText();
                                if(updateDesc != null && updateResponse != null)
                                {
                                    updateResponse.setChangeLog(updateDesc);
                                }
                            }
                            else if(tag.equals("notify")) 
                            {
                                // Both notify attributes are read from the same start tag, and
                                // each is stored only when a reply object exists.
                                String notifyid = parser.getAttributeValue(null, "notifyid").toString();
                                if(notifyid != null&& updateResponse != null) 
                                {
                                    updateResponse.setNotifyId(notifyid);
                                }
                                String leven = parser.getAttributeValue(null,"level").toString();
                                if(leven != null && updateResponse != null) 
                                {
                                    updateResponse.setLevel(leven);
                                }
                            }
                            else if(tag.equals("message")) 
                            {
                                String message = parser.nextText();
                                if(message != null && updateResponse != null)
                                {
                                    updateResponse.setMessage(message);
                                }
                            }
                            else if(tag.equals("market"))
                            {
                            	if(updateResponse != null)
                            	{
                            		// Each market start tag begins a new item. description, url
                            		// and thumbnail fill the most recent item, and its end tag
                            		// decides whether it is kept.
                            		marke	=updateResponse.new MarketItem();
	                            	String name = parser.getAttributeValue(null, "name").toString();
									marke.name	=name;
                            	}
							}
                            else if(tag.equals("description"))
                            {
                            	if(marke!=null)
                            		marke.description=parser.nextText();
                            }
                            else if(tag.equals("url"))
                            {
                            	if(marke!=null)
                            		marke.url	= parser.nextText();
                            }
                            else if(tag.equals("thumbnail"))
                            {
                            	if(marke!=null)
                            		marke.thumbnail	= parser.nextText();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                        	if(tag.equals("market"))
                        	{
								if(updateResponse != null&&marke!=null)
								{
									// A store entry is kept only if the package named by its name
									// attribute is installed on this device, so the listener sees
									// only stores that openInMarket could target.
									if(isAppInstalled(activity,marke.name)==true)
										updateResponse.addMarketItem(marke);
								}
							}
                            break;
                    }
                    event = parser.next();  
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a listener: without one it returns with no callback at all, and without an activity it
     * reports UPDATE_ERROR at once. It deletes leftover .tmp and .apk files, clears the previous
     * reply, and then returns right away. The result arrives later through the listener, on the
     * started thread.
     */
    public void checkUpdate(boolean fu)
    {
        KasLog.debug("UpdateManager", "checkUpdate");
        forceUpdate=fu;
        if(listener == null)
        {
            KasLog.error("UpdateManager", "update failed :listener is null");
            return;
        }

        if(activity == null)
        {
            KasLog.error("UpdateManager", "update failed :activity is null");
            listener.onResult(ResultType.UPDATE_ERROR, null);
            KasLog.debug("UpdateManager", "listener.onResult(ResultType.UPDATE_ERROR, null);");
            return;
        }
        // Fixes the cache directory that downloadFile and installApk use, so update must not run
        // before this.
        downloadDir = StoragePaths.externalStorageDir + "/jalvebex/";
        File tmpFile = new File(downloadDir + activity.getPackageName() + ".tmp");
        if(tmpFile != null && tmpFile.exists())
        {
            tmpFile.delete();
        }

        apkFile = new File(downloadDir + activity.getPackageName() + ".apk");
        if(apkFile != null && apkFile.exists())
        {
            KasLog.error("UpdateManager", "file path"+apkFile.getPath());
            apkFile.delete();
        }
        // Clearing these first means a request that fails or is skipped is reported as an error,
        // not as the previous check's result.
        responseCode = null;
        if(updateResponse != null )
        {
            updateResponse.reset();
            updateResponse = null;
        }
        updateThread = new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {
                // loadApkInfo and the network request run off the caller's thread.
                // dealWithResponse always runs afterwards, so the listener gets one onResult even
                // when the request was skipped, unless it was cleared in the meantime.
                loadApkInfo();
                if(packageName == null || localVersion == null)
                {
                    KasLog.error("UpdateManager", "packageName == null || localVersion == null");
                }
                else
                {
                    try 
                    {
                        requestNetVersion(packageName, localVersion,"YOUR_UPDATE_TOKEN",forceUpdate);
                    } 
                    catch (RemoteException e) 
                    {
                        KasLog.error("UpdateManager", "getNetVersion exception");
                    }
                }
                dealWithResponse();
            }
        });
        updateThread.start();

    }
    /**
     * Maps the stored state to a result: rc "0" with a reply gives UPDATE with that reply, rc "0"
     * without one gives NO_UPDATE, and a missing or different rc gives UPDATE_ERROR.
     */
    private void dealWithResponse()
    {
        KasLog.debug("UpdateManager", "dealWithResponse");
        if(listener == null)
        {
            KasLog.debug("UpdateManager", "listener==null");
            return;
        }

        if(responseCode != null&&"0".equalsIgnoreCase(responseCode))
        {
            if(updateResponse != null)
            {
                KasLog.debug("UpdateManager", "listener.onResult(ResultType.UPDATE, updateResponse);");
                listener.onResult(ResultType.UPDATE, updateResponse);
            }
            else
            {
                listener.onResult(ResultType.NO_UPDATE, null);
                KasLog.debug("UpdateManager", "listener.onResult(ResultType.NO_UPDATE, null);");
            }
        }
        else
        {
            listener.onResult(ResultType.UPDATE_ERROR, null);
            KasLog.debug("UpdateManager", "listener.onResult(ResultType.UPDATE_ERROR, null);");
        }
    }
    public boolean isDownloading(){
        return downloading;
    }

    /**
     * An item named "com.jalvebex.miroro" downloads directly from the reply's uri. Any other name
     * opens that store if it is installed. If it is not installed, the name is set to null and the
     * direct download is used.
     */
    public void update(UpdateResponse.MarketItem item)
    {
        KasLog.debug("UpdateManager", "update");
        // Returns with no callback when storage is neither mounted nor mounted read-only.
        if (!isExternalStorageAvailable()) {
            KasLog.error("UpdateManager", "sdcard not available return");
            return;
        }

        // Requires the reply from an earlier checkUpdate; without one, or with a null item, only
        // an error is logged.
        if(updateResponse != null && item != null)
        {
            String marketName = item.name;

            if(marketName.equals("com.jalvebex.miroro")) 
            {
                KasLog.info("UpdateManager", "Try to download update APK from examplecorp");

                final String downloadUri = updateResponse.getDownloadUrl();
                if(downloadUri == null)
                {
                    KasLog.error("UpdateManager", "downloadUri==null");
                }
                else
                {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The download and the install both run on a new thread. installApk is
                            // called only when downloadFile returned true and the renamed file
                            // exists.
                            if(downloadFile(updateResponse.getDownloadUrl())==true){
                                if(apkFile != null && apkFile.exists()) {
                                    installApk();
                                } else {
                                    KasLog.error("UpdateManager", "Download file Error");
                                }
                            }
                        }
                    })).start();
                }

            } 
            else 
            {
                // The item name is treated as a package name. An installed store is opened;
                // otherwise marketName becomes null and the branch below downloads directly.
                if(isAppInstalled(activity,marketName)==true) 
                {
                    KasLog.info("UpdateManager", marketName + " is installed");
                } else 
                {
                	KasLog.error("UpdateManager", marketName + " is not installed");
                    marketName = null;
                }

                if(marketName != null) 
                {
                    //open upgrade url in market。
                    if(openInMarket(marketName) == false)
                    {
                    }
                }
                else 
                {
                    KasLog.info("UpdateManager", "start download " + marketName);
                    final String downloadUri = updateResponse.getDownloadUrl();

                    if(downloadUri == null)
                    {
                        KasLog.error("UpdateManager", "downloadUri==null");
                    }
                    else
                    {
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(downloadFile(updateResponse.getDownloadUrl())==true)
                                {
                                    if(apkFile != null && apkFile.exists())
                                    {
                                        installApk();
                                    } else {
                                        KasLog.error("UpdateManager", "Download file Error");
                                    }
                                }
                            }
                        })).start();
                    }
                }
            }
        }
        else
        {
            KasLog.error("UpdateManager", "mUpdateResponse==null");
        }
    }
    /**
     * Static and usable with any Context: a null name gives false, and NameNotFoundException means
     * the package is not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) 
    {
        boolean installed = false;
        if(packageName != null) 
        {
            try 
            {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if(info != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return installed;
    }
    private boolean openInMarket(String marketName) 
    {
        boolean ret = false;
        if(marketName != null) 
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.setPackage(marketName);

            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(list.size() > 0) 
            {
                KasLog.debug("UpdateManager", marketName + " support Intent.ACTION_VIEW, try to startActivity");
                activity.startActivity(intent);
                ret = true;
            } 
            else
            {
                KasLog.error("UpdateManager", marketName + " not support Intent.ACTION_VIEW!");
            }
        }
        return ret;
    }

    /**
     * Runs chmod as a separate process through Runtime.exec, without waiting for it or checking
     * its exit status; only an IOException from starting it is caught.
     */
    private static void chmodFile(String mode, String path) 
    {
        try 
        {
            String command = "chmod " + mode + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }


    /**
     * For example, domain "x/" gives StoragePaths.baseUrl + "x/osmcommon?", and each query string
     * is appended right after the "?". A null domain keeps the previous value.
     */
    public static void setBaseUrl(String domain) {
        if (domain != null) {
            baseUrl = StoragePaths.baseUrl + domain + "osmcommon?";
        }
    }
    /**
     * Counts both mounted and mounted read-only as available.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }
}
