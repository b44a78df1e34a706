package tv.miroro.record.http.activity.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page in a fragment: the "url" of its arguments, links followed inside it.
 */
public class WebViewFragment extends Fragment {
    private WebView webView;
    private Integer backgroundColor;

    public static WebViewFragment newInstance(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The page's background, kept until the view exists. */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    /** Loads the page again; nothing before the view exists. */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (backgroundColor != null) {
            webView.setBackgroundColor(backgroundColor);
        }
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
