/*
 * Holds result codes that the IpFlow callbacks in XiaowoSdkManager pass as resCode; that class
 * tests SUCCESS, NOTUNICOM, GETPHONENUMFAILED and SYSTEMERROR, and none of the others.
 */
package com.tm.sdk.model;

public class XiaoWoResCode {

    public static final int SUCCESS = 0;//成功
    public static final int NOTUNICOM = 1002;//当前网络非联通网络
    public static final int GETPHONENUMFAILED = 1003;//未获取到手机号
    public static final int NOORDERRELATION = 1004;//无订购关系
    public static final int IDKEYINCONSISTENT = 1005;//idKey不一致
    public static final int TRAFICOUT = 1010;//可用流量不足
    public static final int FAILED1 =  1011;
    public static final int FAILED2 =  1012;
    public static final int SYSTEMERROR = 9999;//系统错误
    public static final int URLLISTFAILED =  1024;// 通过手机号获得URL列表方式失败

}
