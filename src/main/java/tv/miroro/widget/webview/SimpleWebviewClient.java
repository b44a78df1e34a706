/*
 * Routes every resource request from a WebView through the shared WebViewCacheInterceptorInst
 * instance. When the interceptor returns a response, the WebView uses it instead of loading from
 * the network; a null return lets the WebView load the resource itself. Both overloads are
 * handled: the WebResourceRequest form and the older URL-string form. Network image loading is
 * switched back on at page start and again at page finish, so images appear even if blocking was
 * enabled elsewhere.
 */
package tv.miroro.widget.webview;

import android.graphics.Bitmap;

import android.net.http.SslError;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.miroro.widget.cachewebviewlib.WebViewCacheInterceptorInst;

public class SimpleWebviewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (view != null) {
            view.getSettings().setBlockNetworkImage(false);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view != null) {
            view.getSettings().setBlockNetworkImage(false);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Keeps the default WebViewClient handling, which cancels the load on a certificate error.
        super.onReceivedSslError(view, handler, error);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse webResourceResponse = WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        return webResourceResponse;
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        return webResourceResponse;
    }
}
