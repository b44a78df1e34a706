// Stand-in for the Baidu location SDK (BaiduLBS; not served here, native): the result callback.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
