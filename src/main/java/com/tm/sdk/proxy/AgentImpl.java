package com.tm.sdk.proxy;

import android.content.Context;

import com.albetor.android.matoid.service.mtunnel.Config;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.model.ApplicationInformation;
import com.tm.sdk.model.DeviceInformation;
import com.tm.sdk.model.DynamicInformation;
import com.tm.sdk.model.MaaInitializeException;
import com.tm.sdk.model.MaaNetworkType;
import com.tm.sdk.schedual.Schedual;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * 接口类
 */
public interface AgentImpl {

    /**
     * 启动加速
     *
     * @throws MaaInitializeException 初始化异常
     */
    void start() throws MaaInitializeException;

    /**
     * 执行鉴权
     */
    void performAuth();

    /**
     * 停止加速
     */
    void stop();

    /**
     * 建立连接
     *
     * @param host    目标主机
     * @param port    目标端口
     * @param timeout 超时间隔
     * @return 套接字
     */
    Socket connect(String host, int port, int timeout);

    /**
     * 关闭连接
     *
     * @param sock 使用{@link #connect(String, int, int)}打开的连接
     * @throws IOException IO异常
     */
    void close(Socket sock) throws IOException;

    /**
     * 获得错误码
     *
     * @return 错误码
     */
    int getErrorCode();

    /**
     * 设置错误码
     *
     * @param Code 错误码
     * @see #getErrorCode()
     */
    void setErrorCode(int Code);

    /**
     * 获取代理地址
     *
     * @return Address 二元对象
     */
    Address getAddress();

    /**
     * 手动开启或者关闭加速
     *
     * @param vp 是否加速
     */
    void setViaProxyByUser(boolean vp);

    /**
     * 获得加速状态
     *
     * @return true表示加速，false表示没有加速
     */
    boolean isViaProxy();

    /**
     * 启用webview支持
     *
     * @param context 上下文
     */
    void supportWebview(Context context);

    /**
     * 重置webview代理
     */
    void resetWebview();

    /**
     * 获得网络类型
     *
     * @return 网络类型
     */
    MaaNetworkType getNetworkType();

    /**
     * 获得运营商名称
     *
     * @return 运营商名称
     */
    String getNetworkCarrier();

    /**
     * 获取Maa配置类
     *
     * @return MaaConfig
     */
    MaaConfig getMaaConfig();

    /**
     * 获取应用信息类
     *
     * @return ApplicationInformation
     */
    ApplicationInformation getApplicationInformation();

    /**
     * 获取设备信息类
     *
     * @return DeviceInformation
     */
    DeviceInformation getDeviceInformation();

    /**
     * 获取动态信息类
     *
     * @return DynamicInformation
     */
    DynamicInformation getDynamicInformation();

    /**
     * WebP支持情况
     *
     * @param forceCheck 是否强制检查
     * @return WebP支持情况枚举
     * @throws IOException 异常信息
     */
    Config.WebPSupportStatus getWebpSupportStatus(boolean forceCheck) throws IOException;

    /**
     * 获取调度器
     *
     * @return Schedual
     */
    Schedual getSchedual();

    /***
     * 返回SDK状态类
     *
     * @return SavedState
     */
    SavedState getSavedState();

    /**
     * 获得SDK是否启动状态
     *
     * @return true代表已启动，false表示未启动
     * @see #start()
     * @see #stop()
     */
    boolean isStarted();

    /**
     * 执行登录业务
     */
    void authAction();

    /**
     * 获取SDK管理的手机号
     *
     * @return 手机号
     */
    String getPhoneNumber();

    /**
     * 获取订购页面地址
     *
     * @return 地址
     */
    String getOrderUrl();

    /**
     * 获取客户端信息
     *
     * @param action 业务标识
     * @param params 参数
     * @return 信息
     */
    String getClientInfo(String action, Map<String, String> params);

    /**
     * 执行鉴权动作
     *
     * @param force true强制执行
     */
    void doAuthAction(boolean force);

    /**
     * 获取唯一标识
     *
     * @return 唯一标识
     */
    String getUniqueSign();

    /**
     * 平台服务
     *
     * @return CoreService
     */
    CoreService getCoreService();

    /**
     * 获取用户token
     *
     * @return token
     */
    String getUserToken();

    /**
     * 设置用户token
     *
     * @param token token值
     */
    void saveUserToken(String token);

    /**
     * 获取流量信息
     *
     * @return 流量统计
     */
    long[] getTMTrafficCount();

    /**
     * 代理是否健康
     *
     * @return true表示有效，false表示无效
     */
    boolean isProxyHealth();

    /**
     * wspx设置变更时调用
     */
    void wspxSettingChanged();

    /**
     * 判断加速原生库是否成功加载.
     *
     * @return true成功，false失败
     * @see #start()
     */
    boolean isLoadLibSucceed();
}
