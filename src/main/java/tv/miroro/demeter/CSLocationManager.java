/*
 * Wraps the Baidu LocationClient in one shared instance that reports each fix to a single
 * registered listener. initialize stores the first Context, and start builds and configures the
 * client on first use, then starts it. A GPS or network fix is copied into the public location
 * field and passed to the listener as the coordinate type, a longitude,latitude string and the
 * radius. Any other result reaches the listener as empty strings and zero. stop pauses the client,
 * while destroy unregisters the callback and drops the instance, so a later initialize builds a
 * new one.
 */
package tv.miroro.demeter;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class CSLocationManager {

    private static final String TAG = "CSLocationManager";

    private Context context;

    /**
     * Holds the last good fix. It is created on the first GPS or network result and then
     * overwritten in place by each later one. It stays null until then, and it keeps its old
     * values when a later result fails.
     */
    public CSLocation location;

    /**
     * client and callback are built together in start and cleared together in release. A null
     * client is what makes start build a new one.
     */
    private LocationClient locationClient = null;
    private BDAbstractLocationListener locationCallback = null;
    private LocationClientOption locationOption = null;

    private LocationListener listener;

    private static CSLocationManager instance;

    public CSLocationManager(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        // Only the first call creates the instance. Later calls, even with another Context, are
        // ignored until destroy clears it.
        if (instance == null) {
            instance = new CSLocationManager(context);
        }
    }

    public static CSLocationManager getInstance() {
        if (instance == null) {
            new Throwable("请先调用initialize");
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * Stops the client, then unregisters the callback before dropping the client, so the next
     * start registers a new callback on a new client.
     */
    private void release() {
        stop();
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationCallback);
            locationCallback = null;
            locationClient = null;
        }
    }

    public void stop() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when context is null. The first call, or the first call after release, creates
     * the client, registers the callback and sets its options. Every call then starts the client,
     * so calling start after stop resumes with the same setup.
     */
    public void start() {
        if (context != null) {
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                // 设置定位监听
                locationCallback = new MyAMapLocationListener();

                locationClient.registerLocationListener(locationCallback);
                //创建定位参请求数
                locationOption = new LocationClientOption();
                //设置打开gps
                locationOption.setOpenGps(true);
                //百度经纬度坐标系
                locationOption.setCoorType("bd09ll");

                //是否需要地址信息
                locationOption.setIsNeedAddress(true);
                // A span of 2000 ms keeps fixes arriving periodically until stop is called.
                locationOption.setScanSpan(2000);
                locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                locationOption.setIgnoreKillProcess(false);
                locationOption.SetIgnoreCacheException(false);
                locationClient.setLocOption(locationOption);
            }
            //启动定位
            locationClient.start();
        }
    }

    /**
     * Inner class, so it can write the outer location field and read the current listener at each
     * callback. A listener set later gets the next result.
     */
    private class MyAMapLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation aMapLocation) {
            if (aMapLocation != null) {
                int errorCode = aMapLocation.getLocType();
                Log.d(TAG, "Location: " + errorCode);
                // Only GPS and network fixes count as success. Any other locType goes to the else
                // branch and reports empty values.
                if (errorCode == BDLocation.TypeGpsLocation
                        || errorCode == BDLocation.TypeNetWorkLocation) {
                    if (location == null) {
                        location = new CSLocation();
                    }
                    location.setLatitude(aMapLocation.getLatitude());
                    location.setLongitude(aMapLocation.getLongitude());
                    location.setAltitude(aMapLocation.getAltitude());
                    location.setAddress(aMapLocation.getAddrStr());
                    location.setCity(aMapLocation.getCity());
                    location.setCityCode(aMapLocation.getCityCode());
                    location.setProvince(aMapLocation.getProvince());
                    location.setCountry(aMapLocation.getCountry());
                    location.setCountryCode(aMapLocation.getCountryCode());

                    StringBuilder sb = new StringBuilder();
                    // Longitude comes first: a fix at latitude 39.9, longitude 116.4 gives
                    // 116.4,39.9, built from the values just stored in location.
                    sb.append(location.getLongitude()).append(",").append(location.getLatitude());
                    if (listener != null) {
                        listener.onLocationResult(aMapLocation.getCoorType(), sb.toString(), aMapLocation.getRadius());
                    }
                } else {
                    if (listener != null) {
                        // A failure is reported the same way as a null result below: empty
                        // coordinate type, empty location and accuracy 0. Listeners must test for
                        // an empty string, since there is no separate error callback.
                        listener.onLocationResult("", "", 0);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onLocationResult("", "", 0);
                }
            }
        }
    }

    /**
     * Called once per callback when set; accuracy carries the fix radius.
     */
    public interface LocationListener {

        void onLocationResult(String coorType, String location, float accuracy);
    }
}
