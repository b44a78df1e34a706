/*
 * Hosts a TMWebView page chosen by the "type" extra and mirrors its load events onto a loading,
 * content or error view. retryLoad starts the load and sets the title from the "title" extra. The
 * listener installed in initView then switches between status 1, 2 and 4. A second field holds the
 * inner WebView pulled out by reflection, which is paused and resumed with the activity, while the
 * TMWebView is destroyed in onDestroy.
 */
package com.jalvebex.miroro.view.activity.freeflow

import android.view.View
import android.webkit.WebView

import com.jalvebex.miroro.R
import com.jalvebex.miroro.view.base.BaseActivity
import com.tm.sdk.webview.TMWebView

import kotlinx.android.synthetic.main.activity_unionproxy_h5.*

import tv.miroro.basis.router.Router

class UnionProxyH5Activity : BaseActivity() {
    /**
     * Distinct from the layout's webview: this is the inner WebView taken by reflection. It stays
     * null if reflection fails, and then pause and resume are skipped.
     */
    private var webView: WebView? = null
    override fun initView() {
        setContentView(R.layout.activity_unionproxy_h5)
        // Must follow setContentView, since it reads the inflated webview.
        reflectInnerWebView()
        webview?.setListener(object : TMWebView.Listener {
            override fun onWebViewFinishLoad(view: TMWebView?, url: String?) {
                showPageStatus(2)
            }

            override fun onWebViewStartLoad(view: TMWebView?, url: String?) {
                showPageStatus(1)
            }

            // Every failure maps to status 4, whatever the error text.
            override fun onWebViewFailLoad(error: String?) {
                showPageStatus(4)
            }
        })
    }

    override fun retryLoad() {
        // 1002 and 1003 are TMWebView action codes
        when (intent.getIntExtra("type", TYPE_ACTION_FIRST)) {
            TYPE_ACTION_FIRST -> webview?.loadAction(1002)
            TYPE_ACTION_SECOND -> webview?.loadAction(1003)
            TYPE_URL -> webview?.loadUrl()
        }
        // A missing title extra gives an empty title.
        val title: String = intent.getStringExtra("title") ?: ""
        tittle_name?.text = title
    }

    override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView?.onResume()
            webView?.resumeTimers()
        }
    }

    override fun onPause() {
        if (webView != null) {
            webView?.onPause()
            // pauseTimers acts on all WebViews in the process, not only this one.
            webView?.pauseTimers()
        }
        super.onPause()
    }

    override fun onDestroy() {
        webview?.onDestroy()
        super.onDestroy()
    }

    // 1: loading, 2: content shown, 3..6: empty or error states
    override fun showPageStatus(status: Int) {
        when (status) {
            1 -> {
                webview?.visibility = View.GONE
                empty_view?.visibility = View.VISIBLE
                empty_view?.showView(1)
            }
            2 -> {
                webview?.visibility = View.VISIBLE
                // Unlike the other states, status 2 hides the empty view without calling showView.
                empty_view?.visibility = View.GONE
            }
            3, 4, 5, 6 -> {
                webview?.visibility = View.GONE
                empty_view?.visibility = View.VISIBLE
                empty_view?.showView(status)
            }
        }
    }

    // TMWebView keeps its inner WebView in a private field; it is needed for pause/resume
    private fun reflectInnerWebView() {
        try {
            val field = TMWebView::class.java.getDeclaredField("tmWebView")
            field.isAccessible = true
            // as? yields null if the field holds some other type; any exception, such as a missing
            // field, is logged and leaves webView null.
            webView = field.get(webview) as? WebView
            Router.logger().log("FreeFlow", "reflect innterWebview success")
        } catch (throwable: Throwable) {
            Router.logger().error("FreeFlow", "", throwable)
        }

    }

    companion object {
        /**
         * Values of the "type" extra that retryLoad reads.
         */
        const val TYPE_ACTION_FIRST = 1
        const val TYPE_ACTION_SECOND = 2
        const val TYPE_URL = 3
    }
}
