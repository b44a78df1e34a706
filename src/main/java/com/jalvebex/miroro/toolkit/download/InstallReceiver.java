package com.jalvebex.miroro.toolkit.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvebex.miroro.constants.DownloadNode;
import com.jalvebex.miroro.database.DBManager_Download;
import com.jalvebex.miroro.toolkit.analyse.FeedbackUtil;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;

/**
 * Reacts only to package-added broadcasts; any other action is ignored.
 */
public class InstallReceiver extends BroadcastReceiver
{
    private final String action = "android.intent.action.PACKAGE_ADDED";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (action.equals(intent.getAction()))
        {
            // The data string is compared unchanged against each stored packageName.
            final String packageNameNew = intent.getDataString();
            DBManager_Download manager = (DBManager_Download)DBManager_Download.getInstance();
            ArrayList<DownloadNode> nodes = manager.getDownloadList();
            if (!KasUtil.isEmpty(nodes))
            {
                boolean downloaded = false;
                for (DownloadNode node : nodes)
                {
                    if(!KasUtil.isEmpty(node.packageName) && node.packageName.equals(packageNameNew))
                    {
                        downloaded = true;
                        break;
                    }
                }
                // Feedback is sent at most once per broadcast, and only if a download node
                // matches. The log line below runs for every added package.
                if (downloaded)
                {
                    FeedbackUtil.sendFeedback("type","3","value","1","packagename",packageNameNew);
                }
            }
            KasLog.info("InstallReceiver","install:"+packageNameNew);
        }
    }
}
