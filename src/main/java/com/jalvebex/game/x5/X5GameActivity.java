/*
 * Hosts a web game in a full-screen activity with an X5 web view: it reads launch options from the
 * intent, sets the screen orientation, shows a wait screen with the game's name and icon, and
 * loads the start URL taken from the session's game info. Events arriving over the RxBus drive the
 * UI. Progress events update or hide the wait screen, and volume events are turned into JSON and
 * handed to the page's JavaScript. Leaving goes only through a confirm dialog. Teardown destroys
 * the view, unregisters from the bus, releases the game controller and clears the session user.
 */
package com.jalvebex.game.x5;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.game.ILog;
import com.jalvebex.game.R;
import com.jalvebex.game.bean.GameUser;
import com.jalvebex.game.bean.VolumeBean;
import com.jalvebex.game.event.ProgressEvent;
import com.jalvebex.game.event.VolumeEvent;
import com.jalvebex.game.manager.GameApi;
import com.jalvebex.game.manager.GameManager;
import com.jalvebex.game.manager.GameSessionManager;
import com.jalvebex.game.ui.activity.BaseActivity;
import com.jalvebex.game.ui.dialog.ConfirmDialog;
import com.jalvebex.game.ui.view.GameWaitProgress;
import com.jalvebex.game.util.NotchUtils;
import com.jalvebex.game.util.ShareHelper;
import com.jalvebex.game.web.MiroRoGameJS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class X5GameActivity extends BaseActivity {
    private final String TAG = "X5GameActivity";

    /**
     * Both ids read -1 when the intent carries no such extra.
     */
    int gameId;
    int gameModel;
    String orientation;
    String startGameUrl;

    /**
     * Created from the layout in onCreate; set to null once onDestroy has torn it down.
     */
    X5WebView webView = null;
    private View shareButton;
    private View closeButton;
    private GameWaitProgress waitProgress;
    private TextView progressText;
    private TextView gameNameText;
    private FrescoThumbnailView gameThumb;
    private ViewStub waitViewStub;


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        gameId = getIntent().getIntExtra("gameId", -1);
        gameModel = getIntent().getIntExtra("gameModel", -1);
        orientation = getIntent().getStringExtra("csghOrientation");
        startGameUrl = getIntent().getStringExtra("csghStartGameUrl");
        setContentView(R.layout.actvity_test_x5);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!TextUtils.isEmpty(orientation)) {
            // "00" requests portrait, "01" landscape
            if (orientation.equalsIgnoreCase("00")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation.equalsIgnoreCase("01")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }
        // The view and stub must be found before initViews, which uses both.
        webView = (X5WebView) findViewById(R.id.web_game_view);
        waitViewStub = (ViewStub) findViewById(R.id.wait_view_stub);
        // The bridge is added before initViews loads the URL, so the page can reach it from its
        // first script.
        webView.addJavascriptInterface(new MiroRoGameJS(webView), "MiroRoGameJS");
        initViews();
        // Registration comes last so that bus events only arrive once progressText and the stub
        // are ready.
        RxBusHelper.register(this);
    }

    @Override protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // While the activity is not in front, the page and its JavaScript timers are
            // suspended; onResume undoes both.
            webView.pauseTimers();
        }

    }

    @Override protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override protected void onDestroy() {
        if (webView != null) {
            // The view is detached from its parent before it is stopped, cleared and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        // After this, bus events no longer reach the activity whose web view is gone; the
        // controller and session user are then reset for the next game.
        RxBusHelper.unregister(this);
        GameManager.getInstance().getController().release();
        GameSessionManager.getInstance().setGameUser(GameUser.NULL);
    }

    private void initViews() {
        // Move the floating buttons below the notch
        if (NotchUtils.isNotchSupported()) {
            if (NotchUtils.hasNotch()) {
                // The second entry of a two-element result is taken as the notch height; any other
                // shape leaves it 0, so the margin is unchanged. Example: an 80 px notch on a
                // screen where 10 dp is 30 px gives a top margin of 110.
                int[] notchSize = NotchUtils.getNotchSize();
                int notchHeight = 0;
                if (notchSize.length == 2) {
                    notchHeight = notchSize[1];
                }
                if (notchHeight > 0) {
                    View v = findViewById(R.id.rl_game_floating_icon);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    params.topMargin = notchHeight + DeviceUtils.dp2px(this, 10.0F);
                    v.setLayoutParams(params);
                }
            }
        }
        // The wait layout is inflated here, so its views exist before any progress event comes in.
        View view = waitViewStub.inflate();
        waitProgress = (GameWaitProgress) view.findViewById(R.id.pg_wait);
        progressText = (TextView) view.findViewById(R.id.tv_web_progress);
        gameNameText = (TextView) view.findViewById(R.id.tv_game_name);
        gameNameText.setText(GameSessionManager.getInstance().getGameInfo().csghGameName);
        gameThumb = (FrescoThumbnailView) view.findViewById(R.id.img_game_thumb);
        gameThumb.loadImage(GameSessionManager.getInstance().getGameInfo().csghGameIcon, R.drawable.game_sdk_group);
        waitProgress.start();
        shareButton = findViewById(R.id.btn_share);
        closeButton = findViewById(R.id.btn_close);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShareHelper.share(X5GameActivity.this);

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                new ConfirmDialog(X5GameActivity.this).setCancelListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                }).setConfirmListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        // Confirming destroys the page, closes the activity and tells the game API
                        // the game has ended.
                        dialog.dismiss();
                        webView.destroy();
                        finish();
                        GameApi.getInstance().exitGame();
                    }
                }).show();

            }
        });
        // The URL comes from the session's game info, not from the intent extra.
        webView.loadUrl(GameSessionManager.getInstance().getGameInfo().csghStartGameUrl);

    }

    // The back key is swallowed; the game is left through the close button
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe public void onMessageEvent(ProgressEvent event) {
        ILog.log(event.progress + "");
        // Type 1 hides the wait screen; after inflation, a ViewStub passes visibility on to the
        // view it inflated. Type 2 shows the percentage, e.g. 42 becomes "42%". Other types are
        // only logged.
        if (event.type == 1) {
            waitViewStub.setVisibility(View.GONE);
        } else if (event.type == 2) {
            progressText.setText(String.format("%d%%", event.progress));
        }
    }

    @Subscribe public void onMessageEven(VolumeEvent volumeEvent) {
        // A null or empty volume list sends nothing to the page.
        if (volumeEvent.getVolumes() == null) {
            return;
        }
        if (volumeEvent.getVolumes().length == 0) {
            return;
        }
        try {
            VolumeBean[] volumeBeans = volumeEvent.getVolumes();
            JSONArray jsonArray = new JSONArray();
            // One JSON object per bean, kept in array order, under the "volumeUpdate" key.
            for (VolumeBean volume : volumeBeans) {
                JSONObject valueObject = new JSONObject();
                ILog.log("openUid " + volume.openUid);
                valueObject.put("openUid", volume.openUid);
                valueObject.put("self", volume.self);
                valueObject.put("volume", volume.volume);
                jsonArray.put(valueObject);
            }
            JSONObject object = new JSONObject();
            object.put("volumeUpdate", jsonArray);
            ILog.log("string value " + object.toString());
            // Pass the JSON text as a properly escaped string literal
            webView.loadUrl(String.format("javascript:onCSUserVolumeUpdate(%s)", JSONObject.quote(object.toString())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
