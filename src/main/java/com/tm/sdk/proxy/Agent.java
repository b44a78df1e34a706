package com.tm.sdk.proxy;

import android.content.Context;

import com.albetor.android.matoid.service.mtunnel.Config;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.model.ApplicationInformation;
import com.tm.sdk.model.Carrier;
import com.tm.sdk.model.DeviceInformation;
import com.tm.sdk.model.DynamicInformation;
import com.tm.sdk.model.MaaInitializeException;
import com.tm.sdk.model.MaaNetworkType;
import com.tm.sdk.schedual.Schedual;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * 接口代理类
 */
public class Agent {

    /**
     * 空的代理实现类对象
     */
    public static NullAgentImpl NullImpl = new NullAgentImpl();
    /**
     * Starts as the empty implementation so every static call below works before setImpl is
     * called. It is never null after that, because setImpl swaps null for NullImpl.
     */
    private static AgentImpl mImpl = NullImpl;

    /**
     * A single lock guards both writes and reads of mImpl, so a thread calling getImpl sees an
     * implementation set by another thread.
     */
    private static Object implLock = new Object();

    /**
     * 设置代理实现类对象，传入null时使用空实现
     *
     * @param impl 接口代理实现类
     * @see AgentImpl
     */
    public static void setImpl(AgentImpl impl) {
        synchronized (implLock) {
            // A null argument falls back to the empty implementation, so callers never need to
            // check getImpl for null.
            if (impl == null) {
                mImpl = NullImpl;
            } else {
                mImpl = impl;
            }
        }
    }

    /**
     * 获取代理实现类对象
     *
     * @return 接口代理实现类
     * @see AgentImpl
     */
    private static AgentImpl getImpl() {
        // The lock is taken on reads as well as writes so that reads see the latest setImpl.
        synchronized (implLock) {
            return mImpl;
        }
    }

    /**
     * 启动MaaID服务
     *
     * @throws MaaInitializeException 初始化异常
     */
    public static void start() throws MaaInitializeException {
        // Each facade call fetches the implementation once. A setImpl between two calls can send
        // them to different implementations.
        getImpl().start();
    }

    /**
     * 执行鉴权
     */
    public static void performAuth() {
        getImpl().performAuth();
    }

    /**
     * 停止MaaID服务
     */
    public static void stop() {
        getImpl().stop();
    }

    /**
     * 建立连接
     *
     * @param host    目标主机
     * @param port    目标端口
     * @param timeout 超时间隔
     * @return 套接字
     */
    public static Socket connect(String host, int port, int timeout) {
        return getImpl().connect(host, port, timeout);
    }

    /**
     * 关闭连接
     *
     * @param sock 使用{@link #connect(String, int, int)}打开的连接
     * @throws IOException IO异常
     */
    public static void close(Socket sock) throws IOException {
        // The close call goes to whichever implementation is current now, which may not be the one
        // whose connect opened this socket.
        getImpl().close(sock);
    }

    /**
     * 获得错误码
     *
     * @return 错误码
     */
    public static int getErrorCode() {
        return getImpl().getErrorCode();
    }

    /**
     * 设置错误码
     *
     * @param code 错误码
     * @see #getErrorCode()
     */
    public static void setErrorCode(int code) {
        // The code is held by the current implementation. A value set before a later setImpl is
        // not carried over to the new one.
        getImpl().setErrorCode(code);
    }

    /**
     * 获取代理地址
     *
     * @return Address 二元对象
     */
    public static Address getAddress() {
        return getImpl().getAddress();
    }

    /**
     * 手动开启或者关闭加速
     *
     * @param via 是否加速
     */
    public static void setViaProxyByUser(boolean via) {
        getImpl().setViaProxyByUser(via);
    }

    /**
     * 获得加速状态
     *
     * @return true表示加速，false表示没有加速
     */
    public static boolean isViaProxy() {
        return getImpl().isViaProxy();
    }

    /**
     * 启用webview支持
     *
     * @param context 上下文
     */
    public static void supportWebview(Context context) {
        getImpl().supportWebview(context);
    }

    /**
     * 重置webview代理
     */
    public static void resetWebviewProxy() {
        // The public name differs from the interface method it forwards to.
        getImpl().resetWebview();
    }

    /**
     * 获得网络类型
     *
     * @return 网络类型
     */
    public static MaaNetworkType getNetworkType() {
        return getImpl().getNetworkType();
    }

    /**
     * 获得运营商名称
     *
     * @return 运营商名称
     */
    public static String getNetworkCarrier() {
        // This does not use AgentImpl.getNetworkCarrier. It derives the name from the IMSI in the
        // current device information, so it relies on getDeviceInformation returning an object.
        return Carrier.nameFromImsi(getDeviceInformation().getImsi());
    }

    /**
     * 获得运营商代码
     *
     * @return 运营商代码
     */
    public static String getNetworkCarrierCode() {
        // The code comes from the same IMSI as getNetworkCarrier, so both stay consistent for one
        // device information object.
        return Carrier.codeFromImsi(getDeviceInformation().getImsi());
    }

    /**
     * 获取SDK版本
     *
     * @return 版本号
     */
    public static String getVersion() {
        // The version strings are fixed here and do not depend on the current implementation, so
        // they are available even with NullImpl installed.
        return "4.1.2";
    }

    /**
     * 获取MaaNdk版本
     *
     * @return 版本号
     */
    public static String getNdkVersion() {
        return "3.6.0";
    }

    /**
     * 获取小沃版本
     *
     * @return 版本号
     */
    public static String getXiaowoVersion() {
        return "2.0.1_20190719";
    }

    /**
     * 获取Maa配置类
     *
     * @return MaaConfig
     */
    public static MaaConfig getMaaConfig() {
        return getImpl().getMaaConfig();
    }

    /**
     * 获取应用信息类
     *
     * @return ApplicationInformation
     */
    public static ApplicationInformation getApplicationInformation() {
        return getImpl().getApplicationInformation();
    }

    /**
     * 获取设备信息类
     *
     * @return DeviceInformation
     */
    public static DeviceInformation getDeviceInformation() {
        return getImpl().getDeviceInformation();
    }

    /**
     * 获取动态信息类
     *
     * @return DynamicInformation
     */
    public static DynamicInformation getDynamicInformation() {
        return getImpl().getDynamicInformation();
    }

    /**
     * WebP支持情况
     *
     * @param forceCheck 是否强制检查
     * @return WebP支持情况枚举
     * @throws IOException 异常信息
     */
    public static Config.WebPSupportStatus getWebpSupportStatus(boolean forceCheck) throws IOException {
        return getImpl().getWebpSupportStatus(forceCheck);
    }

    /**
     * 获取调度器
     *
     * @return Schedual
     */
    public static Schedual getSchedual() {
        return getImpl().getSchedual();
    }

    /***
     * 返回SDK状态类
     *
     * @return SavedState
     */
    public static SavedState getSavedState() {
        return getImpl().getSavedState();
    }

    /**
     * 获得SDK是否启动状态
     *
     * @return true代表已启动，false表示未启动
     * @see #start()
     * @see #stop()
     */
    public static boolean isStarted() {
        return getImpl().isStarted();
    }

    /**
     * 执行登录业务
     */
    public static void authAction() {
        getImpl().authAction();
    }

    /**
     * 获取SDK管理的手机号
     *
     * @return 手机号
     */
    public static String getPhoneNumber() {
        return getImpl().getPhoneNumber();
    }

    /**
     * 获取订购页面地址
     *
     * @return 地址
     */
    public static String getOrderUrl() {
        return getImpl().getOrderUrl();
    }

    /**
     * 获取客户端信息
     *
     * @param action 业务标识
     * @param params 参数
     * @return 信息
     */
    public static String getClientInfo(String action, Map<String, String> params) {
        return getImpl().getClientInfo(action, params);
    }

    /**
     * 执行鉴权动作
     *
     * @param force true强制执行
     */
    public static void doAuthAction(boolean force) {
        getImpl().doAuthAction(force);
    }

    /**
     * 获取唯一标识
     *
     * @return 唯一标识
     */
    public static String getUniqueSign() {
        return getImpl().getUniqueSign();
    }

    /**
     * 平台服务
     *
     * @return CoreService
     */
    public static CoreService getCoreService() {
        return getImpl().getCoreService();
    }

    /**
     * 获取用户token
     *
     * @return token
     */
    public static String getUserToken() {
        return getImpl().getUserToken();
    }

    /**
     * 设置用户token
     *
     * @param token token值
     */
    public static void saveUserToken(String token) {
        getImpl().saveUserToken(token);
    }

    /**
     * 获取流量信息
     *
     * @return 流量统计
     */
    public static long[] getTMTrafficCount() {
        return getImpl().getTMTrafficCount();
    }

    /**
     * 代理是否健康
     *
     * @return true表示有效，false表示无效
     */
    public static boolean isProxyHealth() {
        return getImpl().isProxyHealth();
    }

    /**
     * wspx设置变更时调用
     */
    public static void wspxSettingChanged() {
        getImpl().wspxSettingChanged();
    }

    /**
     * 判断加速原生库是否成功加载.
     *
     * @return true成功，false失败
     * @see #start()
     */
    public static boolean isLoadLibSucceed() {
        return getImpl().isLoadLibSucceed();
    }

}
