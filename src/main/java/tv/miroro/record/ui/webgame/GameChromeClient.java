package tv.miroro.record.ui.webgame;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 游戏页面的ChromeClient：页面的alert不弹窗，直接确认
 */
public class GameChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }
}
