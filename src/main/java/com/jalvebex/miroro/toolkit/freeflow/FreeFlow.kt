package com.jalvebex.miroro.toolkit.freeflow

import android.content.Context
import android.content.Intent

import com.jalvebex.miroro.R
import com.jalvebex.miroro.view.activity.freeflow.UnionProxyH5Activity
import com.tm.sdk.proxy.Proxy

/**
 * The operator's free-flow service: whether the traffic proxy runs free of charge, and its pages
 * (order, the running order's detail, the bottom link), shown in UnionProxyH5Activity.
 */
object FreeFlow {

    @JvmStatic
    fun isRunning(): Boolean = Proxy.isTrafficEnabled()

    @JvmStatic
    fun openDetail(context: Context) = open(context, UnionProxyH5Activity.TYPE_ACTION_FIRST)

    @JvmStatic
    fun openRunningDetail(context: Context) = open(context, UnionProxyH5Activity.TYPE_ACTION_SECOND)

    @JvmStatic
    fun openBottomLink(context: Context) = open(context, UnionProxyH5Activity.TYPE_URL)

    private fun open(context: Context, type: Int) {
        // The SDK's pages load only once it is started; nothing else starts it.
        if (!Proxy.isWspxStart()) {
            Proxy.start(context.applicationContext)
        }
        context.startActivity(Intent(context, UnionProxyH5Activity::class.java).putExtra("type", type)
                .putExtra("title", context.getString(R.string.free_flow_purchase)))
    }
}
