package com.talnobex.common;

import android.graphics.Point;
import android.view.View;

import java.util.List;

/**
 * 一条原生广告的素材
 */
public interface NativeWmResponse {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    List<String> getImageList();

    List<String> getWinUrls();

    List<String> getClickUrls();

    String getVideoUrl();

    String getVideoPreImgurl();

    String getVideoEndImgurl();

    View getView();

    void onExposured(View clickView);

    void onClick(View view, Point downPoint, Point upPoint);
}
