/*
 * Opens ad landing pages through Core after calling Core.init. Each method returns Core's boolean,
 * or false if anything is thrown. The Context and adSpaceId are not forwarded.
 */
package com.ak.torch.shell.landingpage;

import android.content.Context;

import com.ak.torch.core.Core;

public class LandingpageUtils {

    public static boolean openLandingPage(Context context, String adSpaceId, String adType, String url) {
        boolean result = false;
        try {
            Core.init();
            return Core.openLandingPage(adType,url);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return result;
    }
    public static boolean openLandingPageWithExtras(Context context, String adSpaceId, String adType, String url ,String bannerSpaceId,String bannerSpaceType) {
        boolean result = false;
        try {
            Core.init();
            // Only the two banner values are added to what the plain openLandingPage call passes.
            return Core.openLandingPageWithExtras(adType,url,bannerSpaceId,bannerSpaceType);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return result;
    }
}
