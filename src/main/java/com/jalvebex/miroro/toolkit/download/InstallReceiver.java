/*
 * Listens for package-installed broadcasts and checks whether the new package matches a package
 * name stored on any download record. The name from the intent data is compared against the extra4
 * field of every record returned by DownloadNodeStore.listAll(). A single Analytics event is
 * reported on the first match, and the install is logged either way.
 */
package com.jalvebex.miroro.toolkit.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.down.database.DownloadNodeStore;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.List;

public class InstallReceiver extends BroadcastReceiver
{
    private final String action = "android.intent.action.PACKAGE_ADDED";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any other broadcast action is ignored entirely, including the log line.
        if (action.equals(intent.getAction()))
        {
            // The data is "package:<name>"; the name is compared with each download's package name.
            final String packageNameNew = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            List<DownloadNode> nodes = new DownloadNodeStore().listAll();
            if (!KasUtil.isEmpty(nodes))
            {
                boolean downloaded = false;
                for (DownloadNode node : nodes)
                {
                    // Records with an empty extra4 are skipped, and a null package name never
                    // matches, since equals against null returns false.
                    if(!KasUtil.isEmpty(node.extra4) && node.extra4.equals(packageNameNew))
                    {
                        downloaded = true;
                        break;
                    }
                }
                if (downloaded)
                {
                    Analytics.report("type","3","value","1","packagename",packageNameNew);
                }
            }
            KasLog.info("InstallReceiver","install:"+packageNameNew);
        }
    }
}
