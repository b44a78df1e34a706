/*
 * Chooses the share screens for this theme. The platform-picking page is built in a portrait or
 * landscape layout to match the device's current orientation, and the edit page is given the
 * chosen platform and share parameters before it is shown.
 */
package cn.sharesdk.onekeyshare.themes.cs;

import android.content.Context;
import android.content.res.Configuration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.onekeyshare.themes.cs.land.CSPlatformPageLand;
import cn.sharesdk.onekeyshare.themes.cs.port.CSPlatformPagePort;

public class CSTheme extends OnekeyShareThemeImpl {

	@Override
	protected void showPlatformPage(Context context, boolean silent) {
		// Any orientation value other than portrait, including undefined or square, goes to the
		// landscape page.
		int oritention = context.getResources().getConfiguration().orientation;
		if (oritention == Configuration.ORIENTATION_PORTRAIT) {
			new CSPlatformPagePort(this).show(context, null, silent);
		} else {
			new CSPlatformPageLand(this).show(context, null, silent);
		}
	}

	@Override
	protected void showPlatformPage(Context context) {
		// The one-argument form always shows the page in non-silent mode.
		showPlatformPage(context, false);
	}

	@Override
	protected void showEditPage(Context context, Platform platform, Platform.ShareParams params) {
		CSEditPage editPage = new CSEditPage(this);
		editPage.setPlatform(platform);
		editPage.setShareParams(params);
		editPage.show(context, null);
	}

}
