/*
 * Bridges the app and an Egret native player. A version file under the runtime directory records
 * the installed runtime, and checkRuntimeUpdate reads it to decide between reporting success and
 * starting a runtime download. sendToEgret pushes JSON messages into the player, and
 * injectNativeMethods exposes an object's public methods as external interfaces the player can
 * call. Calls in both directions actually run on the main thread through RxExecutor. The
 * alwaysDownload flag is static and shared, so setAlwaysDownload affects every later update check.
 */
package com.jalvebex.game.egret;

import android.content.Context;

import com.jalvebex.game.GameHotelConstants;
import com.jalvebex.game.toolkit.download.DownloadCallback;
import com.jalvebex.game.toolkit.download.GameDownloadMgr;
import com.jalvebex.game.toolkit.nativethird.Injectable;
import tv.miroro.zues.utils.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.IOUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class EgretUtils {

    private static final String logTag = "EgretUtils";
    public final static String noVersion = "-1";

    public static String readRuntimeVersion() {
        String earVersion = IOUtils.readFile(GameHotelConstants.Egret.RUNTIME_DIR + "/" + "EgretRuntimeVersion", "UTF-8");
        return earVersion;
    }

    /**
     * Deletes any previous file before writing, so the file holds only the new version. Returns
     * false, after printing the stack trace, if any step throws.
     */
    public static boolean saveRuntimeVersion(final String version) {
        boolean rt;
        try {
            String path = GameHotelConstants.Egret.RUNTIME_DIR + "/" + "EgretRuntimeVersion";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(version.getBytes());
            fos.flush();
            fos.close();
            rt = true;
        } catch (Exception e) {
            rt = false;
            e.printStackTrace();
        }

        return rt;
    }

    /**
     * Defaults to true, which makes checkRuntimeUpdate start the runtime download even when a
     * version is recorded; a recorded version skips the download only after
     * setAlwaysDownload(false).
     */
    private static volatile boolean alwaysDownload = true;

    public static void setAlwaysDownload(final boolean flag) {
        alwaysDownload = flag;
    }

    public static void checkRuntimeUpdate(Context context, DownloadCallback callback) {
        // A runtime counts as installed only when the version file exists and holds a non-empty
        // value other than noVersion ("-1").
        boolean exist = false;
        File version = new File(GameHotelConstants.Egret.RUNTIME_DIR + "/" + "EgretRuntimeVersion");
        if (version.exists()) {
            String versionStr = EgretUtils.readRuntimeVersion();
            if (!Utils.isEmpty(versionStr) && !versionStr.equals(noVersion)) {
                exist = true;
            }
        }

        // Example: with alwaysDownload false and the file holding "5", callback.onSuccess() runs
        // at once. With the file holding "-1", or with alwaysDownload true, the download task
        // receives the callback instead; a null callback is passed along unchanged.
        if (!alwaysDownload && exist) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            GameDownloadMgr.getInstance().startRuntimeTask(callback);
        }
    }

    /**
     * Posts to the main thread. A null player drops the message, a null value is sent as an empty
     * string, and any other value is first serialized with JsonUtils.toJson.
     */
    public static void sendToEgret(final EgretNativeAndroid egret, final String name, final Object value) {
        RxExecutor.post(null, EventThread.MAIN_THREAD, new Runnable() {
            @Override
            public void run() {
                if (egret != null) {
                    if (value == null) {
                        egret.callExternalInterface(name, "");
                    } else {
                        String msg = JsonUtils.toJson(value);
                        egret.callExternalInterface(name, msg);
                    }
                }
            }
        });
    }

    public static void injectNativeMethods(final EgretNativeAndroid egret, final Injectable object) {
        // Does nothing unless both the player and the object are non-null.
        if ((egret != null) && (object != null)) {
            Class<? extends Injectable> tempClass = object.getClass();
            // The returned set is added to, so it must be mutable; a null result is replaced by an
            // empty set.
            Set<String> names = object.namesShouldNotInjected();
            if (names == null) {
                names = new HashSet<>();
            }
            // namesShouldNotInjected is itself public on the object, so it is always excluded from
            // registration.
            names.add("namesShouldNotInjected");
            // getDeclaredMethods lists only methods declared by the concrete class, so inherited
            // public methods are not exposed.
            final Method[] methodList = tempClass.getDeclaredMethods();
            for (final Method method : methodList) {
                if (Modifier.isPublic(method.getModifiers())) {
                    final String methodName = method.getName();
                    if (names.contains(methodName) || Utils.isEmpty(methodName) || methodName.contains("$")) {
                        continue;
                    }

                    //check return type
                    Class<?> returnType = method.getReturnType();

                    //check parameter type
                    final Class<?>[] paramTypes = method.getParameterTypes();
                    // Only methods taking no argument or a single String are registered; the
                    // others are skipped without notice, and the method's return value is never
                    // used.
                    if (paramTypes.length == 0 || (paramTypes.length == 1 && paramTypes[0] == String.class)) {
                        egret.setExternalInterface(methodName, new INativePlayer.INativeInterface() {
                            @Override
                            public void callback(final String msg) {
                                KasLog.d(logTag, "egret call native, method=" + methodName + ", msg=" + msg);
                                // The method is not run on the player's callback thread: each call
                                // is posted to the main thread, and paramTypes decides whether msg
                                // is passed.
                                RxExecutor.post(null, EventThread.MAIN_THREAD, new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (paramTypes.length == 0) {
                                                method.invoke(object);
                                            } else {
                                                method.invoke(object, msg);
                                            }
                                        } catch (Throwable e) {
                                            // Any reflection failure, or any exception thrown by
                                            // the method itself, is logged and swallowed, so the
                                            // player never receives an error.
                                            KasLog.e(logTag, "", e);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }
}
