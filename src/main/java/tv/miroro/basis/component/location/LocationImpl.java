/*
 * Wraps the Baidu LocationClient behind the router's Location interface. init builds and
 * configures one client and registers an inner listener. start runs init first, so it also works
 * without an earlier init; stop halts the client and release drops it. Each fix, and each failed
 * fix, is written into one shared LocationBean and forwarded to the optional Listener.
 */
package tv.miroro.basis.component.location;

import android.app.Application;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Location;

/**
 * 描述：定位实现类
 *
 */

public class LocationImpl implements Location {
    private LocationClient locationClient;
    private BDAbstractLocationListener locationListener;
    private Listener listener;
    /**
     * One instance for the object's lifetime: getLocationBean returns it and the listener
     * overwrites its fields in place, so callers holding it see later fixes.
     */
    private final LocationBean locationBean = new LocationBean();

    @Override
    public void init(Application app) {
        // Guarded so that repeated calls, including the one in every start, keep the existing
        // client and its single registered listener.
        if (locationClient == null) {
            //声明LocationClient类
            locationClient = new LocationClient(app);
            //配置定位SDK参数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            // Scan interval of 2000 ms between location requests while the client runs.
            option.setScanSpan(2000);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            locationClient.setLocOption(option);
            locationListener = new LocationListener();
            //注册监听函数
            locationClient.registerLocationListener(locationListener);
        }
    }

    @Override
    public void release() {
        stop();
        // Nulling the client after unregistering makes a later start build a fresh one through
        // init.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient = null;
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public LocationBean getLocationBean() {
        return locationBean;
    }

    @Override
    public void start() {
        init(Router.getApplication());
        if (locationClient != null) {
            //开始定位
            locationClient.start();
        }
    }

    @Override
    public void stop() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    private class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS and network fix types count as success; any other type, or a null location,
            // takes the reset branch.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
                locationBean.coorType = location.getCoorType();
                // Longitude comes first: 116.4 and 39.9 become "116.4,39.9".
                locationBean.gps = location.getLongitude() + "," + location.getLatitude();
                locationBean.radius = location.getRadius();

                if (listener != null) {
                    listener.onLocationChanged(locationBean.coorType, locationBean.gps, locationBean.radius);
                }
                Router.logger().d("Router", "定位成功，coorType=" + locationBean.coorType + ", gps=" + locationBean.gps + ", radius=" + locationBean.radius);
            } else {
                //搜不到定位时初始化改变量
                locationBean.coorType = "";
                locationBean.gps = "";
                locationBean.radius = 0f;
                // The listener is notified on failure too and receives the reset values: "", ""
                // and 0.
                if (listener != null) {
                    listener.onLocationChanged(locationBean.coorType, locationBean.gps, locationBean.radius);
                }
                Router.logger().d("Router", "定位失败");
            }
        }
    }
}
