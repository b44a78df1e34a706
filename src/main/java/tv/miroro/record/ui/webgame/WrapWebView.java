package tv.miroro.record.ui.webgame;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 游戏和QQ页面共用的WebView，打开JS、DOM存储和自适应缩放
 */
public class WrapWebView extends WebView {

    public WrapWebView(Context context) {
        this(context, null);
    }

    public WrapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings ws = getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setMediaPlaybackRequiresUserGesture(false);
    }
}
