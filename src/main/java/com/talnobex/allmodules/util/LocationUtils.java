package com.talnobex.allmodules.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 设备最近一次的位置（系统已知的最后位置），没有位置或没有定位权限时为空串
 */
public class LocationUtils {

    /**
     * 纬度（Constant.getHeadBean 填入 latitude）
     */
    public String getLngAndLat(Context context) {
        Location location = last(context);
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public String getLongitude(Context context) {
        Location location = last(context);
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    private static Location last(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限
        }
        return null;
    }
}
