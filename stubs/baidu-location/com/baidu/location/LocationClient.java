// Stand-in for the Baidu location SDK (BaiduLBS; not served here, native locator): no locator is
// rebuilt. start() reports the platform's last known position (GPS first, then network) to each
// listener on the main thread, again every scan span while started; without one it reports
// TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.coorType = option.coorType;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return result;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            Location last;
            try {
                last = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                last = null;
            }
            if (last != null) {
                result.locType = LocationManager.GPS_PROVIDER.equals(provider)
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                result.latitude = last.getLatitude();
                result.longitude = last.getLongitude();
                result.altitude = last.getAltitude();
                result.radius = last.getAccuracy();
                return result;
            }
        }
        return result;
    }
}
