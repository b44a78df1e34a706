/*
 * Loads the page named by the launching intent's data URI in a WebView. Unless the URL already
 * contains "token", it appends an app key, plus the user token when ToastUtils.isTrustedUrl
 * accepts the URL. WebViewClient callbacks drive a loading overlay: onPageStarted records pageUrl
 * and clears the view tag, onReceivedError tags the view "error", and onPageFinished reads that
 * tag to show the failure image or hide the overlay. The activity is exposed to page JavaScript,
 * and switchView and getToken check pageUrl before acting. An "upload" call starts an image pick
 * whose result reaches onActivityResult, which builds an ImagePickerHelper and, on success,
 * reports the path through submitUpload.
 */
package tv.miroro.record.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.net.http.OkHttpClientManager;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.utils.NetworkUtils;

public class WebViewActivity extends BaseAppCompatActivity {
  private static final String TAG = WebViewActivity.class
      .getSimpleName();

  private WebView webView;

  private TextView titleView;

  private View emptyLayout;

  private ImageView loadingView;

  private TextView emptyText;

  /**
   * Set by an "upload" JavaScript call and sent with the upload result in submitUpload.
   */
  private String targetKey = null;

  /**
   * Picker and upload type; starts at 2 and is replaced by the "type" field of each upload call,
   * which falls back to 3 when absent.
   */
  private int type = 2;

  /**
   * Upload folder prefix from the upload call; optString gives "" for a missing "path", which
   * onActivityResult replaces with defaultPath plus the user id.
   */
  private String avatarPath = null;

  /**
   * Path the picker reports on success, forwarded by submitUpload.
   */
  private String uploadPath = null;

  /**
   * From the upload call's "index", which optInt turns into 0 when absent.
   */
  private int index = -1;

  /**
   * Each upload call resets this to null, so the next activity result builds a picker with the new
   * path and type.
   */
  private ImagePickerHelper picker = null;

  private final String defaultPath = "jellyfish/idcard/";

  /**
   * Written in onPageStarted and read by JavaScript bridge methods, which run on another thread,
   * hence volatile.
   */
  private volatile String pageUrl = null;

  /**
   * Created during construction on the main thread, so its messages let bridge and picker
   * callbacks reach the UI thread.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
      // Closes any dialog and toasts the String in msg.obj; the picker callback sends this for
      // both success and failure text.
      case 34:
        DialogUtil.dismiss(getSupportFragmentManager());
        ToastUtils.show((String)msg.obj);
        break;
      // Shows a dialog with the upload-success text; the picker callback sends this for its code
      // 19.
      case 17:
        DialogUtil.show(getSupportFragmentManager(),
            getString(R.string.csrec_upload_picture_success_tip));
        break;
      // Sent by closeView and after autoLogin has set the result.
      case 51:
        finish();
        break;
      case 68:
        startActivity((Intent)msg.obj);
        break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.csrec_webview_activity_layout);
    Intent intent = getIntent();
    // Without an intent or a data URI there is nothing to load, so the activity closes at once.
    if (intent == null) {
      finish();
      return;
    }
    Uri uri = intent.getData();
    if (uri == null) {
      finish();
      return;
    }

    String url = uri.toString();

    webView = (WebView)findViewById(R.id.csrec_webview);
    titleView = (TextView)findViewById(R.id.csrec_title);
    emptyLayout = findViewById(R.id.csrec_rl_empty);
    loadingView = (ImageView)findViewById(R.id.csrec_iv_loading);
    emptyText = (TextView)findViewById(R.id.csrec_tv_empty);


    // Shown until the page reports its own title through onReceivedTitle.
    String title = intent.getStringExtra("title");
    if (title != null) {
      titleView.setText(title);
    }

    StringBuilder urlSB = new StringBuilder(url);
    // A plain substring test: any URL containing the text "token" anywhere loads unchanged and
    // keeps the default user agent.
    if (!url.contains("token")) {
      Map<String, String> params = new HashMap<String, String>();
      params.put("_appkey", "YOUR_APP_KEY");
      String token = UserManager.getInstance().getToken();
      if (token != null && ToastUtils.isTrustedUrl(url)) {
        params.put("token", token);
      }
      String query = OkHttpClientManager.getInstance().buildQueryString(params);
      if (url.contains("?")) {
        urlSB.append("&");
        urlSB.append(query.substring(1));
      } else {
        urlSB.append(query);
      }

      String ua = ApiClient.getInstance().getUserAgent();
      webView.getSettings().setUserAgentString(ua);
    }


    // Records the URL as received, before any parameters are added, so the token never reaches the
    // event.
    Map<String, String> page = new HashMap<String, String>();
    page.put("URL", url);
    StatisticsUtils.onEvent(this, "展示网页", null, page);

    webView.setWebChromeClient(new WebChromeClient() {
      @Override public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        titleView.setText(title);
      }
    });

    // Downloads open in another app through ACTION_VIEW, and only when ToastUtils.canResolve
    // accepts the intent; otherwise they are dropped.
    webView.setDownloadListener(new DownloadListener() {
      @Override public void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {
        if (url != null) {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          if (ToastUtils.canResolve(WebViewActivity.this, intent)) {
            startActivity(intent);
          }
        }
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Updated at every navigation, so the bridge's trust checks follow the page being loaded;
        // clearing the tag drops any error left by the previous load.
        pageUrl = url;
        view.setTag(null);
        loadingView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        if(loadingView != null) {
          Drawable drawable = loadingView.getDrawable();
          if(drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
          }
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only onReceivedError sets this tag during the current load.
        String tag = (String)view.getTag();
        if (tag != null && tag.equals("error")) {
          if(loadingView != null) {
            Drawable drawable = loadingView.getDrawable();
            if(drawable instanceof AnimationDrawable) {
              ((AnimationDrawable)drawable).stop();
            }
            // On failure the overlay stays visible with a static image and the failure text.
            loadingView.setImageResource(R.drawable.csrec_record_not_support);
          }
          emptyText.setText(getString(R.string.csrec_get_data_failed));
        } else {
          if(loadingView != null) {
            Drawable drawable = loadingView.getDrawable();
            if(drawable instanceof AnimationDrawable) {
              ((AnimationDrawable)drawable).stop();
            }
            loadingView.setVisibility(View.GONE);
          }
          emptyLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        view.setTag("error");
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The error may be null, which leaves turl null for the trust check; untrusted URLs get
        // the default WebViewClient handling, which cancels the load.
        String turl = null;
        if (error != null) {
          turl = error.getUrl();
        }
        if (ToastUtils.isTrustedUrl(turl)) {
          handler.cancel();
        } else {
          super.onReceivedSslError(view, handler, error);
        }
      }
    });

    WebSettings settings = webView.getSettings();
    if (Build.VERSION.SDK_INT >= 21) {
      // Mixed-content mode exists only from API 21, so older devices skip it.
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    // Every page loaded here can call the annotated methods under this name; getVersion and
    // closeView do no URL check.
    webView.addJavascriptInterface(this, "MiroRoJS");
    webView.getSettings().setDomStorageEnabled(true);
    findViewById(R.id.csrec_back_btn).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });

    // url now carries the added parameters; the stats event above already used the bare value.
    url = urlSB.toString();
    webView.loadUrl(url);
    NetworkUtils.checkNetwork(this);
  }

  protected boolean paused = false;

  @Override public void onResume() {
    super.onResume();
    paused = false;
    if (this.webView != null) {
      // resumeTimers and pauseTimers act on all WebViews in the process, not just this one.
      webView.resumeTimers();
      if (Build.VERSION.SDK_INT >= 11) {
        webView.onResume();
      }
    }
  }

  @Override public void onPause() {
    super.onPause();
    paused = true;
    if (this.webView != null) {
      this.webView.pauseTimers();
      if (Build.VERSION.SDK_INT >= 11) {
        webView.onPause();
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (this.webView != null) {
      // The field is nulled after destroy so later lifecycle calls skip the WebView.
      this.webView.loadUrl("");
      this.webView.removeAllViews();
      this.webView.destroy();
      this.webView = null;
    }
  }

  /**
   * Request codes are not filtered here; every result goes to the picker, which is built on the
   * first result after each upload call.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (picker == null) {
      if (TextUtils.isEmpty(avatarPath)) {
        avatarPath = defaultPath + UserManager.getInstance().getUserId();
        LogUtils.warn(TAG, "update avatar path is null, use default = " + avatarPath);
      }
      picker = ImagePickerHelper.create(this, new ImagePickerHelper.PickCallback<String>() {
        @Override public void onResult(int code, String param) {
          // 17 carries the uploaded path, then a toast and submitUpload follow; 19 shows the
          // dialog; any other code toasts param as the message.
          if (code == 17) {
            uploadPath = param;
            handler.sendMessage(
                handler.obtainMessage(34, getString(R.string.csrec_upload_picture_success_tip)));
            submitUpload();
          } else if (19 == code) {
            handler.sendEmptyMessage(17);
          } else {
            handler.sendMessage(handler.obtainMessage(34, param));
          }
        }
      }).setCrop(false).setUploadPath(avatarPath + "/").setType(type).handleResult(requestCode, resultCode, data);
    } else {
      picker.handleResult(requestCode, resultCode, data);
    }
  }

  /**
   * Sends type, targetKey, uploadPath and index as strings; both callback bodies are empty.
   */
  private void submitUpload() {
    ApiClient.getInstance().submitUploadResult(String.valueOf(type), targetKey, uploadPath, String.valueOf(index), new ApiCallback() {
      @Override public void onFailure(int errorCode, String message) {

      }

      @Override public void onSuccess(Object param) {

      }
    });
  }

  /**
   * Runs on the bridge thread and ignores every call while pageUrl fails the trust check.
   * Unparsable JSON leaves the fields null, so nothing happens.
   */
  @JavascriptInterface public void switchView(String name, String param) {
    LogUtils.debug(TAG, "switchView name == " + name);
    if (!ToastUtils.isTrustedUrl(pageUrl)) {
      return;
    }
    if (name.equals("innerH5")) {
      String url = null;
      try {
        JSONObject json = new JSONObject(param);
        if (json.has("url")) {
          url = json.getString("url");
        }
      } catch (Exception ignored) {
      }
      if (!TextUtils.isEmpty(url)) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
      }
    } else if (name.equals("autoLogin")) {
      String account = null;
      String password = null;
      try {
        JSONObject json = new JSONObject(param);
        if (json.has("username")) {
          account = json.getString("username");
        }
        if (json.has("password")) {
          password = json.getString("password");
        }
      } catch (Exception ignored) {
      }
      if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
        Intent intent = new Intent();
        intent.putExtra("user_account", account);
        intent.putExtra("user_password", password);
        setResult(RESULT_OK, intent);
        handler.sendEmptyMessage(51);
      }
    } else if(name.equals("upload")) {
      if (!TextUtils.isEmpty(param)) {
        JSONObject data = null;
        try {
          data = new JSONObject(param);
          avatarPath = data.optString("path");
          targetKey = data.optString("targetKey");
          // A missing "path" or "targetKey" becomes "", and "index" becomes 0.
          type = data.optInt("type", 3);
          index = data.optInt("index");
          picker = null;
          ImagePickerHelper.pickImage(this);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @JavascriptInterface public String getVersion() {
    return AccountManager.getInstance().getVersion();
  }

  @JavascriptInterface public String getToken() {
    // Untrusted pages get null instead of the token.
    if (!ToastUtils.isTrustedUrl(pageUrl)) {
      return null;
    }
    return UserManager.getInstance().getToken();
  }

  @JavascriptInterface public void closeView() {
    LogUtils.debug(TAG, "closeView()");
    handler.sendEmptyMessage(51);
  }
}
