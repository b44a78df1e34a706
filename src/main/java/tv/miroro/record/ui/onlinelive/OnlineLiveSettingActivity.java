/*
 * Settings screen for starting an online live stream, where the user picks a title, a game tag,
 * video density and orientation, public or private mode, and an optional share platform. Tag
 * categories come from the API into categories and tagMap, and TagAdapter lays them out in a
 * right-hand drawer. The start button runs a chain of steps: validation, then an optional dialog
 * for unverified users, then an optional share posted on the bus, then screen capture permission
 * (request code 17). After that, startLive saves the choices and asks for a stream URL;
 * startCallback checks the URL, and recordCallback starts RTMP recording and opens the chat
 * screen. ScreenRecorderService is bound in onStart and unbound in onStop, so recorderService is
 * set only while the activity is started.
 */
package tv.miroro.record.ui.onlinelive;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import com.jalvebex.miroro.record.video.VideoWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.ApiConfig;
import tv.miroro.record.customview.dialog.AlertDialogBuilder;
import tv.miroro.record.datastruct.ApiResponse;
import tv.miroro.record.datastruct.GameTag;
import tv.miroro.record.datastruct.TagCategory;
import tv.miroro.record.event.ShareMessage;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.ScreenTipDialog;
import tv.miroro.record.ui.WebViewActivity;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.ClickTracker;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.NetworkUtils;
import tv.miroro.record.utils.ScreenCaptureHelper;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Settings state lives in fields shared by the click listener, the API callbacks and the lifecycle
 * methods. startLive, startCallback, requestCreateLive and recordCallback run in that order, each
 * started by the previous step's result.
 */
public class OnlineLiveSettingActivity extends BaseAppCompatActivity {
    private DrawerLayout drawerLayout = null;
    private EditText titleEdit = null;
    private TextView tagText = null;
    private RadioGroup densityGroup = null;
    private RadioGroup orientationGroup = null;
    private RadioButton privateLiveBtn = null;
    private RadioButton publicLiveBtn = null;
    private Button controlBtn = null;
    private RadioGroup shareGroup;
    private LayoutInflater inflater = null;
    private CheckBox licenceCheck = null;
    private AutoCompleteTextView tagInput = null;
    private ImageView confirmTagBtn = null;

    /**
     * Created in onCreate before the first category request is sent, because the callback writes
     * into it. Index 0 may hold the my-tags category that refreshMyTags inserts, and TagAdapter
     * positions include it.
     */
    private List<TagCategory> categories = null;
    /**
     * Maps each tag name to its GameTag across all categories. A name that appears twice keeps the
     * later category's tag, because put replaces the earlier entry. The map is rebuilt on each
     * successful category load.
     */
    private HashMap<String, GameTag> tagMap = new HashMap<String, GameTag>();
    private TagAdapter tagAdapter = null;

    private ImageView authIcon;

    private ScreenTipDialog screenTipDialog;

    /**
     * Must be true for onActivityResult to continue into startLive once the capture permission is
     * granted.
     */
    private boolean permissionRequested = false;         //是否已请求录屏权限

    private String rtmpUrl;                //直播流地址
    /**
     * Copied from the stream response. Mode 1 takes the startLocalLive path in startCallback, and
     * any other value goes on to requestCreateLive.
     */
    private int liveMode;                  //直播模式
    /**
     * Snapshot taken in startLive. gameName holds the selected tag's name; recordCallback reports
     * it in statistics and onRestart compares against it.
     */
    private String liveTitle = null;
    private String gameName = null;
    /**
     * Id of the checked share button, or the RadioGroup's no-selection value. The start flow
     * treats any value above 0 as a platform to share to before starting.
     */
    private int checkedShareId;

    /**
     * Assigned by serviceConnection after bindService in onStart and cleared on disconnect.
     * recordCallback checks it for null, so a start without a bound service counts as failed.
     */
    private ScreenRecorderService recorderService;
    private ArrayAdapter<String> tagTipAdapter = null;

    /**
     * True only after a load that returned at least one category. While it is false, opening the
     * drawer requests the categories again.
     */
    private boolean categoriesLoaded = false;
    /**
     * Set when a posted share completes. onResume then replays the start click once; choosing a
     * new platform or finishing a start clears it.
     */
    public boolean startPending = false;
    /**
     * True from startLive until hideLoading. While true, the start button and the onResume replay
     * do nothing.
     */
    private boolean loading = false;
    /**
     * Limits the density tip to one showing per activity instance.
     */
    private boolean focusTipShown = false;

    private boolean capturePending = false;

    private final int maxReconnect = 3;
    /**
     * Built fresh by each startLive call. recordCallback reads its orientation, size and preset,
     * so it is valid only after a start has begun.
     */
    private VideoWorker.VideoConfig videoConfig;
    /**
     * Replaces all categories and tags with the server response and caches the raw JSON through
     * UserManager.
     */
    private ApiCallback<JSONObject> categoriesCallback = new ApiCallback<JSONObject>() {

        @Override
        public void onSuccess(JSONObject data) {
            // Both collections are cleared before parsing so that a reload replaces the old data
            // instead of appending to it. This also removes any my-tags category, which is added
            // back below.
            categories.clear();
            tagMap.clear();
            UserManager.getInstance().saveCategoryJson(data);
            JSONArray array = data.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    categories.add(new TagCategory(array.optJSONObject(i)));
                }

                // Second pass indexes every tag by name; categories without a tag list are
                // skipped.
                for (TagCategory category : categories) {
                    ArrayList<GameTag> rows = category.tags;
                    if (rows != null) {
                        for (GameTag gameTag : rows) {
                            tagMap.put(gameTag.name, gameTag);
                        }
                    }
                }
            }
            // An empty result leaves the flag false, so the next drawer opening retries the
            // request.
            if (categories.isEmpty()){
                categoriesLoaded = false;
            }else{
                categoriesLoaded = true;
                UserManager.getInstance().setCategories(categories);
                // findTagByName never returns null. If the saved game name is not among the loaded
                // tags, the saved name is stored again with the id of a tag built from that name
                // alone.
                GameTag gameTag = findTagByName(UserManager.getInstance().getGameName());
                UserManager.getInstance().setGame(gameTag.name, gameTag.gameId);
            }
            // Puts the my-tags category back at index 0, since the clear above removed it.
            refreshMyTags();
            tagAdapter.notifyDataSetChanged();
            // Hides the drawer's loading indicator only on success; on failure it stays visible.
            findViewById(R.id.csrec_loading_tag).setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int code, String message) {
            categoriesLoaded = false;
        }
    };

    /**
     * Handles searchTags calls from the text watcher. It builds the suggestion list from the
     * server's names, followed by the user's custom tags.
     */
    private ApiCallback<JSONObject> tagSearchCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject data) {
            JSONArray array = data.optJSONArray("data");
            List<String> tips = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    tips.add(array.optJSONObject(i).optString("name"));
                }
            }
            //添加自定义标签联想
            tips.addAll(UserManager.getInstance().getCustomTags());
            // A new adapter is built for each response, so the previous query's suggestions are
            // replaced wholesale.
            tagTipAdapter = new ArrayAdapter<String>(OnlineLiveSettingActivity.this, R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item, tips);
            tagInput.setAdapter(tagTipAdapter);
            tagTipAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int code, String message) {

        }
    };

    /**
     * Single dispatcher for every clickable view on this screen, chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            if (viewId == R.id.csrec_back_btn) {
                finish();
            } else if (viewId == R.id.csrec_confirm_input_tag_btn) {
                // Text that exactly matches a panel name is refused with a toast. Anything else,
                // including blank text, goes on to confirmInputTag, which rejects blank input
                // itself.
                String inputValue = tagInput.getText().toString();
                if (isPanelName(inputValue) && !TextUtils.isEmpty(inputValue)) {
                    ToastUtils.show(String.format(getString(R.string.csrec_input_in_panel_name), inputValue));
                } else {
                    // Looking the text up in tagMap lets a typed name that matches a known tag
                    // keep that tag's game id.
                    selectedTag = findTagByName(inputValue);
                    confirmInputTag();
                }
            } else if (viewId == R.id.csrec_live_tag_ll) {
                // The keyboard is hidden before the drawer opens so it does not cover the tag
                // list.
                hideKeyboard(titleEdit);
                drawerLayout.openDrawer(Gravity.RIGHT);
            } else if (viewId == R.id.csrec_online_live_control_btn) {
                // Checks run in this order: licence accepted, then title and tag filled in.
                if (!licenceCheck.isChecked()) {
                    ToastUtils.show(getString(R.string.csrec_agree_licence));
                } else if (!isInputValid()) {
                    ToastUtils.show(getString(R.string.csrec_input_invalid_tag_title));
                } else {
                    // A room id of 0 or below starts at once. It skips the verification dialog,
                    // the share step and the capture permission request that this branch would
                    // otherwise make.
                    if (UserManager.getInstance().getRoomId() <= 0) {
                        startLive();
                    } else {
                        // Unverified users (auth state 0) first see a dialog, unless a share has
                        // already completed. Its negative button continues the start, and its
                        // positive button opens verification instead.
                        if (UserManager.getInstance().getAuthState() == 0 && !startPending) {
                            final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getResources()
                                    .getString(R.string.private_live), getResources().getString(R.string.confirm_info_str),
                                    getResources().getString(R.string.unauth_alert_private_online));
                            dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
                                @Override
                                public void onNegative() {
                                    dialog.dismissAllowingStateLoss();
                                    // With a platform chosen and no share completed yet, the share
                                    // goes out as a type-2 ShareMessage and the start stops here.
                                    // The message's completion sets startPending, so the next
                                    // onResume clicks the button again and this branch is skipped.
                                    if (checkedShareId > 0) {
                                        if (!startPending) {
                                            final String shareTo = findViewById(checkedShareId).getTag().toString();
                                            UserManager.getInstance().setSharePlatform(shareTo);
                                            ShareMessage message = new ShareMessage();
                                            message.type = 2;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("platform", shareTo);
                                            message.extras = bundle;
                                            message.setCallback(new ShareMessage.RecordCommandCallback() {
                                                @Override
                                                public void onComplete() {
                                                    startPending = true;
                                                }
                                            });
                                            RxBusHelper.post(message);
                                            return;
                                        }
                                    } else {
                                        // With no platform chosen, the stored platform is cleared
                                        // so restoreTitleAndTag does not preselect one next time.
                                        UserManager.getInstance().setSharePlatform("");
                                    }
                                    ClickTracker.getInstance().track(v);
                                    capturePending =false;
                                    // Ignored while a start is already in progress.
                                    if (!loading) {
                                        if (NetworkUtils.isNetworkAvailable()) {
                                            // From Lollipop, capture needs MediaProjection
                                            // permission. If ScreenCaptureHelper is not ready yet,
                                            // the system dialog is requested with code 17 and
                                            // onActivityResult carries on.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                if (!ScreenCaptureHelper.getInstance().isReady()) {
                                                    Intent captureIntent = ScreenCaptureHelper.createCaptureIntent(OnlineLiveSettingActivity.this);
                                                    try {
                                                        startActivityForResult(captureIntent, 17);
                                                        permissionRequested = true;
                                                        // Lets onRestart show the screen tip while the
                                                        // permission dialog is still pending.
                                                        awaitingCapturePermission = true;
                                                    } catch (Exception e) {
                                                        DialogUtil.showTip(OnlineLiveSettingActivity.this,
                                                                getString(R.string.rom_do_not_support));
                                                    }
                                                } else {
                                                    startLive();
                                                }
                                            } else {
                                                startLive();
                                            }
                                        } else {
                                            ToastUtils.show(getString(R.string.unable_user_network));
                                        }
                                    }
                                }

                                @Override
                                public void onPositive() {
                                    dialog.dismissAllowingStateLoss();
                                    // Choosing verification drops any pending screen tip.
                                    awaitingCapturePermission = false;
                                    startAuth();
                                }
                            });
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            dialog.show(fragmentManager,"");
                        } else {
                            // Same flow as the dialog's negative button, used for verified users
                            // or once a share has completed. Unlike that path, it does not set
                            // awaitingCapturePermission.
                            if (checkedShareId > 0) {
                                if (!startPending) {
                                    final String shareTo = findViewById(checkedShareId).getTag().toString();
                                    UserManager.getInstance().setSharePlatform(shareTo);
                                    ShareMessage message = new ShareMessage();
                                    message.type = 2;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("platform", shareTo);
                                    message.extras = bundle;
                                    message.setCallback(new ShareMessage.RecordCommandCallback() {
                                        @Override
                                        public void onComplete() {
                                            startPending = true;
                                        }
                                    });
                                    RxBusHelper.post(message);
                                    return;
                                }
                            } else {
                                UserManager.getInstance().setSharePlatform("");
                            }
                            ClickTracker.getInstance().track(v);
                            capturePending = false;
                            if (!loading) {
                                if (NetworkUtils.isNetworkAvailable()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        if (!ScreenCaptureHelper.getInstance().isReady()) {
                                            Intent captureIntent = ScreenCaptureHelper.createCaptureIntent(OnlineLiveSettingActivity.this);
                                            try {
                                                startActivityForResult(captureIntent, 17);
                                                permissionRequested = true;
                                            } catch (Exception e) {
                                                DialogUtil.showTip(OnlineLiveSettingActivity.this,
                                                        getString(R.string.csrec_rom_do_not_support));
                                            }
                                        } else {
                                            startLive();
                                        }
                                    } else {
                                        startLive();
                                    }
                                } else {
                                    ToastUtils.show(getString(R.string.csrec_unalbe_user_network));
                                }
                            }
                        }
                    }
                }

            } else if (viewId == R.id.csrec_iv_auth) {
                // Registered only while the user is not verified; see onStart.
                startAuth();
            } else if (viewId == R.id.csrec_service_licence) {
                Intent intent = new Intent(OnlineLiveSettingActivity.this, WebViewActivity.class);
                // Opens the user agreement page under the API base URL in the in-app web view.
                intent.setData(Uri.parse(ApiConfig.BASE_URL + "m/agreement/user.htm"));
                startActivity(intent);
            } else if (viewId == R.id.rb_share_qq || viewId == R.id.rb_share_qqzone
                    || viewId == R.id.rb_share_sina || viewId == R.id.rb_share_wechat
                    || viewId == R.id.rb_share_wechatmoments) {
                // Share buttons get the raw click, so clicking the already checked platform
                // unchecks it and a platform can be deselected. Picking a different platform
                // clears startPending so that its share runs before the start.
                if (((RadioButton) v).isChecked()) {
                    if (viewId == checkedShareId) {
                        shareGroup.clearCheck();
                        checkedShareId = -1;
                    } else {
                        checkedShareId = viewId;
                        startPending = false;
                    }
                }
            }
        }
    };
    /**
     * Keeps recorderService in step with the binding made in onStart.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            recorderService = ((ScreenRecorderService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            recorderService = null;
        }
    };

    /**
     * Local copy of UserManager's count of private-mode tips already shown.
     */
    private int privateLiveCount;
    private final int defaultMode = 1;
    /**
     * Sent with the stream URL request. Value 1 makes recordCallback scale and attach the
     * watermark bitmap.
     */
    private int watermarkType = 1;

    private Pattern rtmpPattern = Pattern.compile("rtmp://.*");

    private boolean awaitingCapturePermission;    //onRestart时判断是否显示录屏提示

    //{1: 私密直播, 0: 公开直播}
    private int privacyFlag;

    /**
     * Wires up the views, restores saved choices and preselects privacy by auth state, then
     * fetches user info and the tag categories.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_online_setting_layout);

        // Starting from the saved game gives selectedTag a value even if the user never opens the
        // drawer.
        selectedTag = new GameTag(UserManager.getInstance().getGameName(), UserManager.getInstance().getGameId());

        FrescoThumbnailView scrbg = (FrescoThumbnailView) findViewById(R.id.csrec_iv_blur_bg);
        shareGroup = (RadioGroup) findViewById(R.id.rg_share);
        RadioGroup liveAccessGroup = (RadioGroup) findViewById(R.id.is_private_live_btn);
        privateLiveBtn = (RadioButton) findViewById(R.id.private_live_btn);
        publicLiveBtn = (RadioButton) findViewById(R.id.public_live_btn);
        // Registered before the auth check below so that the performClick there reaches
        // onPublicLiveSelected.
        liveAccessGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.private_live_btn) {
                    onPrivateLiveSelected();
                } else if (checkedId == R.id.public_live_btn) {
                    onPublicLiveSelected();
                }
            }
        });
        int childCount = shareGroup.getChildCount();

        scrbg.setBlur(true);
        final String backgroundUrl = UserManager.getInstance().getBackgroundUrl();
        // Verified users (auth state 1) get public preselected through a click. Unverified users
        // (state 0) stay private with a matching privacyFlag. Any other state leaves privacyFlag
        // at its default of 0.
        if (UserManager.getInstance().getAuthState() == 1) {
            publicLiveBtn.performClick();
        } else if (UserManager.getInstance().getAuthState() == 0) {
            privacyFlag = 1;
        }
        if (!TextUtils.isEmpty(backgroundUrl)) {
            scrbg.loadImage(backgroundUrl, 0);
        }
        categories = new ArrayList<TagCategory>();
        inflater = LayoutInflater.from(this);

        // Each share button gets the click listener directly, because a group change listener
        // would not fire when the already checked button is clicked again.
        for (int i = 0; i < childCount; i++) {
            View child = shareGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                child.setOnClickListener(clickListener);
            }
        }

        // Must run before reading the checked id, because restoreTitleAndTag may check a platform
        // button.
        initViews();

        checkedShareId = shareGroup.getCheckedRadioButtonId();

        initTagViews();
        // No callback is passed, so this screen does not wait for the refreshed user info.
        ApiClient.getInstance().refreshUserInfo(null);
        ApiClient.getInstance().getTagCategories(categoriesCallback);
    }

    /**
     * Sets up the drawer: a two-column grid of category tags, a typed-tag field with server
     * suggestions, and the drawer listener.
     */
    private void initTagViews() {
        tagInput = (AutoCompleteTextView) findViewById(R.id.csrec_tag_input_edit);
        RecyclerView tagList = (RecyclerView) findViewById(R.id.csrec_tag_list);
        // Two spans: onBindViewHolder gives category headers the full width, and each tag fills
        // one column.
        tagList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        tagAdapter = new OnlineLiveSettingActivity.TagAdapter();
        tagList.setAdapter(tagAdapter);

        confirmTagBtn = (ImageView) findViewById(R.id.csrec_confirm_input_tag_btn);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty edit sends a search. The confirm button is visible only while
                // the field has text.
                String inputString = tagInput.getText().toString();
                if (!"".equals(inputString)) {
                    if (confirmTagBtn.getVisibility() == View.GONE) {
                        confirmTagBtn.setVisibility(View.VISIBLE);
                    }
                    ApiClient.getInstance().searchTags(inputString, tagSearchCallback);
                } else if ("".equals(inputString) && confirmTagBtn.getVisibility() == View.VISIBLE) {
                    confirmTagBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmTagBtn.setOnClickListener(clickListener);
        tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same checks as the confirm button and
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String inputValue = tagInput.getText().toString();
                    if (isPanelName(inputValue) && !TextUtils.isEmpty(inputValue)) {
                        ToastUtils.show(String.format(getString(R.string.csrec_input_in_panel_name), inputValue));
                    } else {
                        selectedTag = findTagByName(inputValue);
                        confirmInputTag();
                    }
                    return true;
                }

                return false;
            }
        });
        // Starts with an empty adapter; tagSearchCallback replaces it with each result.
        tagTipAdapter = new ArrayAdapter<String>(this, R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item);
        tagInput.setAdapter(tagTipAdapter);

        drawerLayout = (DrawerLayout) findViewById(R.id.csrec_drawerlayout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // If the last load failed or came back empty, the request is retried and its
                // callback refreshes my tags. Otherwise only my tags are rebuilt, since they may
                // have changed.
                if (!categoriesLoaded) {
                    ApiClient.getInstance().getTagCategories(categoriesCallback);
                }
                if(categoriesLoaded){
                    refreshMyTags();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                ToastUtils.hideSoftInput(tagInput);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    /**
     * Shows the typed text as the tag and closes the drawer; callers set selectedTag beforehand.
     * Whitespace-only input gets a toast and the drawer stays open. The untrimmed text is what
     * gets displayed.
     */
    private void confirmInputTag() {
        String inputValue = tagInput.getText().toString();
        if (!TextUtils.isEmpty(inputValue.trim())) {
            tagText.setText(inputValue);
            drawerLayout.closeDrawers();
            hideKeyboard(tagText);
        } else {
            ToastUtils.show(getString(R.string.csrec_input_tag_tip));
        }
    }
    /**
     * Binds the main form. It checks horizontal and high density by default, then overrides them
     * with the saved setting.
     */
    private void initViews() {
        findViewById(R.id.csrec_back_btn).setOnClickListener(clickListener);
        titleEdit = (EditText) findViewById(R.id.csrec_live_title_edit);
        tagText = (TextView) findViewById(R.id.csrec_live_tag_tv);
        findViewById(R.id.csrec_live_tag_ll).setOnClickListener(clickListener);

        controlBtn = (Button) findViewById(R.id.csrec_online_live_control_btn);
        densityGroup = (RadioGroup) findViewById(R.id.csrec_live_density_radio_btn);
        orientationGroup = (RadioGroup) findViewById(R.id.csrec_orientation_radio_btn);
        orientationGroup.check(R.id.csrec_horizontal_btn);
        densityGroup.check(R.id.csrec_high_density);
        controlBtn.setOnClickListener(clickListener);
        authIcon = (ImageView) findViewById(R.id.csrec_iv_auth);
        findViewById(R.id.csrec_service_licence).setOnClickListener(clickListener);
        licenceCheck = (CheckBox) findViewById(R.id.csrec_read_licence_checkbox);
        // Needs titleEdit and tagText assigned above, and shareGroup from onCreate.
        restoreTitleAndTag();

        // startLive saves this setting as density#orientation. For example, HD#portrait checks
        // high density and portrait. An unrecognised part, or a string that does not split into
        // exactly two parts, leaves the defaults.
        String densityAndOrientation = UserManager.getInstance().getVideoSetting();
        if (!TextUtils.isEmpty(densityAndOrientation)) {
            String[] split = densityAndOrientation.split("#");
            if (split.length == 2) {
                String densityName = split[0];
                String orientationName = split[1];
                if (densityName.equalsIgnoreCase("SD")) {
                    densityGroup.check(R.id.csrec_normal_density);
                } else if (densityName.equalsIgnoreCase("HD")) {
                    densityGroup.check(R.id.csrec_high_density);
                } else if (densityName.equalsIgnoreCase("SHD")) {
                    densityGroup.check(R.id.csrec_super_density);
                }

                if (orientationName.equalsIgnoreCase("horizontal")) {
                    orientationGroup.check(R.id.csrec_horizontal_btn);
                } else if (orientationName.equalsIgnoreCase("portrait")) {
                    orientationGroup.check(R.id.csrec_portrait_btn);
                }
            }
        }

    }

    /**
     * Fills the form from saved values; also runs from onNewIntent when the activity is reused.
     */
    private void restoreTitleAndTag() {
        String liveTitle = UserManager.getInstance().getLiveTitle();
        String gameName = UserManager.getInstance().getGameName();
        if (!TextUtils.isEmpty(liveTitle)) {
            titleEdit.setText(liveTitle);
            // Puts the cursor after the restored title.
            titleEdit.setSelection(liveTitle.length());
        }
        if (!TextUtils.isEmpty(gameName)) {
            tagText.setText(gameName);
        }

        String platform = UserManager.getInstance().getSharePlatform();
        if (!TextUtils.isEmpty(platform)) {
            int childCount = shareGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = shareGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    // Share buttons carry their platform key as the view tag, so every RadioButton
                    // in the group needs one. The match ignores case, and the first match wins.
                    if (child.getTag().toString().equalsIgnoreCase(platform)) {
                        ((RadioButton) child).setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the my-tags category from UserManager's list and keeps it first in categories.
     */
    private void refreshMyTags() {
        List<String> tagData = UserManager.getInstance().getMyTags();
        // With no saved tags, an existing my-tags category is left as it was.
        if (tagData == null || tagData.size() == 0 || categories == null) {
            return;
        }
        // "我的标签"分类固定使用 -32768 作为id, 放在第一位
        TagCategory category = null;
        if (categories.size() > 0) {
            TagCategory myTagCategory = categories.get(0);
            // The category is reused when it already sits first, so repeated calls do not add a
            // second copy.
            if (myTagCategory.id == -32768L) {
                category = myTagCategory;
            }
        }

        if (category == null) {
            category = new TagCategory();
            category.id = -32768L;
            category.name = getString(R.string.csrec_online_live_mytag);
            category.tags = new ArrayList<>();
            categories.add(0, category);
        }
        category.tags.clear();
        GameTag gameTag;
        for (int i = 0; i < tagData.size(); i++) {
            gameTag = new GameTag();
            String name = tagData.get(i);
            // Entries may be stored as name#gameId and are split at the first #; for example,
            // abc#42 gives name abc and id 42. Plain names are resolved through tagMap, and an
            // unknown name yields a tag carrying only that name.
            if (name.contains("#")) {
                int index = name.indexOf("#");
                gameTag.name = name.substring(0, index);
                gameTag.gameId = name.substring(index + 1, name.length());
            } else {
                GameTag source = findTagByName(name);
                gameTag.name = source.name;
                gameTag.gameId = source.gameId;
            }
            category.tags.add(gameTag);
        }
        // Positions shift whenever this category's size changes, so the whole list is refreshed.
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * When the activity is brought back with a new intent, the form is refilled from the saved
     * values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        restoreTitleAndTag();
    }

    /**
     * Shows the game saved elsewhere when it differs from the one last started with. If a capture
     * permission request is still pending, it also shows the screen tip. This assumes getGameName
     * does not return null.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        String lastTagName = UserManager.getInstance().getGameName();
        if (!lastTagName.equals(gameName) && !"".equals(lastTagName)) {
            tagText.setText(UserManager.getInstance().getGameName());
        }
        if(UserManager.getInstance().isScreenTipEnabled() && awaitingCapturePermission){
            if (screenTipDialog == null) {
                screenTipDialog = new ScreenTipDialog(this);
            }
            if (!screenTipDialog.isShowing()) {
                screenTipDialog.show();
            }
        }
    }

    /**
     * Replays the start click after a share completes. startPending is cleared only after the
     * click, so the click sees it set and skips both the verification dialog and the share step.
     */
    @Override
    protected void onResume() {
        super.onResume(); 
        if (startPending && !loading) {
            controlBtn.performClick();
            startPending = false;
        }
    }

    /**
     * Only a granted request 17 continues; a denied one leaves the screen idle. The result goes to
     * ScreenCaptureHelper first, so its projection is available when recordCallback prepares
     * recording.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 17) {
            ScreenCaptureHelper.getInstance().handleResult(this, resultCode, data);
            if (permissionRequested) {
                startLive();
            }
        }
    }

    /**
     * Binds the recorder service and refreshes the verification icon each time the screen becomes
     * visible. An auth_type above 0 shows the verified icon and disables its click; otherwise the
     * icon opens verification.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, ScreenRecorderService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        if (UserManager.getInstance().getInt("auth_type") > 0) {
            if (authIcon != null) {
                authIcon.setImageResource(R.drawable.csrec_online_live_setting_auth);
                authIcon.setOnClickListener(null);
            }
        } else {
            if (authIcon != null) {
                authIcon.setImageResource(R.drawable.csrec_online_live_setting_no_auth);
                authIcon.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Pairs with the bind in onStart, so each start is matched by one unbind.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }


    /**
     * Created once and reused, so repeated 703 replies update the same dialog.
     */
    private MiroRoDialog forceOnlineDialog = null;
    /**
     * Sent with the next stream request after the user confirms the 703 prompt, and reset when
     * recordCallback succeeds.
     */
    private boolean forceOnline = false;
    /**
     * Handles the stream URL request. When the data reads true and the gender tip has not been
     * shown yet, the tip dialog comes first and no stream starts.
     */
    private ApiCallback startCallback = new ApiCallback<ApiResponse<String>>() {
        @Override
        public void onSuccess(final ApiResponse<String> response) {
            // Continues when the data is empty, does not parse as true, or the tip was already
            // shown. For example, data "true" with the tip unseen shows the dialog instead.
            if (TextUtils.isEmpty(response.data) || !Boolean.parseBoolean(response.data) || UserManager.getInstance().isGenderTipShown()){
                // Mode and URL are stored before validation so that the later steps can use them.
                liveMode = response.liveMode;
                rtmpUrl = response.streamUrl;
                if (TextUtils.isEmpty(rtmpUrl) || !rtmpPattern.matcher(rtmpUrl).matches()) {
                    //流地址非法, 开播失败
                    hideLoading();
                } else {
                    // Mode 1 calls startLocalLive with no callback. The create and recording steps
                    // run only for other modes.
                    if (response.liveMode == 1) {
                        ApiClient.getInstance().startLocalLive(null);
                    } else {
                        requestCreateLive();
                    }
                }
            } else {
                // The loading dialog is closed before the gender dialog appears.
                hideLoading();
                final MiroRoDialog dialog = MiroRoDialog.newInstance();
                dialog.setContent(getString(R.string.csrec_modify_gender_tip));
                dialog.setPositiveText(getString(R.string.csrec_modify));
                dialog.setNegativeText(getString(R.string.csrec_ignore));
                dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
                    @Override
                    public void onNegative() {
                        dialog.dismissAllowingStateLoss();
                        UserManager.getInstance().setGenderTipShown();
                        // Marking the tip as shown lets this retry get past the check above.
                        startLive();
                    }

                    @Override
                    public void onPositive() {
                        dialog.dismissAllowingStateLoss();
                        UserManager.getInstance().setGenderTipShown();
                        AccountManager.getInstance().openProfile(OnlineLiveSettingActivity.this);
                    }

                });
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(dialog, "modifyGender");
                // Committing with state loss allowed lets the dialog be added even if the response
                // arrives after the activity saved its state.
                transaction.commitAllowingStateLoss();
            }
        }

        @Override
        public void onFailure(int code, String message, ApiResponse<String> response) {
            // Code 701 opens the URL carried in the response data in the web view.
            super.onFailure(code, message, response);
            if (code == 701) {
                Intent intent = new Intent(OnlineLiveSettingActivity.this, WebViewActivity.class);
                intent.setData(Uri.parse(response.data));
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            hideLoading();
            // Code 703 asks whether to force the stream online; confirming retries startLive with
            // forceOnline set.
            if (code == 703) {
                if (forceOnlineDialog == null) {
                    forceOnlineDialog = MiroRoDialog.newInstance();
                    forceOnlineDialog.setButtonListener(new MiroRoDialog.ButtonListener() {
                        @Override
                        public void onNegative() {
                            forceOnlineDialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onPositive() {
                            forceOnlineDialog.dismissAllowingStateLoss();
                            forceOnline = true;
                            startLive();
                        }
                    });
                }
                forceOnlineDialog.setContent(message);
                Dialog dialog = forceOnlineDialog.getDialog();
                // The dialog is added only when it is not already showing, so a repeated 703
                // changes its text instead of stacking another copy.
                if (dialog == null || !dialog.isShowing()) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(forceOnlineDialog, "forceOnlineDlg");
                    transaction.commitAllowingStateLoss();
                }
            } else {
                ToastUtils.show(message);
            }
        }
    };

    /**
     * Runs after createLive succeeds. It logs statistics, builds the watermark, prepares the
     * recorder with the capture projection and starts streaming to rtmpUrl.
     */
    private ApiCallback recordCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject data) {
            forceOnline = false;
            Map<String, String> prop = new HashMap<>();
            // Event properties are the orientation, density and game names for the live-stream
            // statistics event.
            prop.put("屏幕方向", StatisticsUtils.getOrientationName(videoConfig.getOrientation()));
            prop.put("清晰度", StatisticsUtils.getDensityName(videoConfig.getPreset()));
            prop.put("游戏", gameName);
            StatisticsUtils.onEvent(OnlineLiveSettingActivity.this, "直播", null, prop);

            Bitmap bitmap = null;
            // The watermark is scaled against a 720-pixel reference edge: the height in landscape
            // (orientation 0), the width otherwise. For example, a landscape config 1080 pixels
            // high gives scale 1.5, so a 100x40 watermark becomes 150x60.
            if (watermarkType == 1) {
                Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                float scale;
                if (videoConfig.getOrientation() == 0) {
                    scale = videoConfig.getHeight() / 720f;
                } else {
                    scale = videoConfig.getWidth() / 720f;
                }
                bitmap = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), false);
                // createScaledBitmap can return the source itself, so the source is recycled only
                // when a new bitmap was made.
                if (bitmap != source) {
                    source.recycle();
                }
            }
            boolean success = false;
            // When isAND_V4_4 reports true, no MediaProjection is passed to the recorder, and a
            // failure shows a different tip.
            boolean useGraphMediaStream = RecorderUtil.getInstance().isAND_V4_4();

            if (recorderService != null) {
                recorderService.prepareRecord(null, videoConfig,
                        useGraphMediaStream ? null : ScreenCaptureHelper.getInstance().getProjection(), bitmap);
                // success stays false when the service is not bound.
                success = recorderService.startRtmpRecord(rtmpUrl, liveMode);
            }
            hideLoading();
            startPending = false;
            if (success) {
                // A successful live by an unverified user is recorded through UserManager.
                if (UserManager.getInstance().getAuthState() == 0) {
                    UserManager.getInstance().markUnauthLive();
                }
                Intent intent = new Intent(OnlineLiveSettingActivity.this, FullScreenChatNewActivity.class);
                // The chat screen receives the chosen orientation.
                intent.putExtra("orientation", videoConfig.getOrientation());
                startActivity(intent);
            } else {

                // After a failed start, the live already created for this room id is stopped on
                // the server. Only a failed stop is reported to the user.
                ApiClient.getInstance().stopLive(UserManager.getInstance().getRoomId(), new ApiCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.show(message);
                    }
                });
                if (useGraphMediaStream) {
                    DialogUtil.showTip(OnlineLiveSettingActivity.this, getString(R.string.csrec_err_failed_buildremote_noroot));
                } else {
                    ToastUtils.show(getString(R.string.csrec_start_record_failed));
                }
            }
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.show(message);
            hideLoading();
        }
    };

    /**
     * Requires a non-blank title, a non-blank tag text and a selected tag.
     */
    private boolean isInputValid() {
        String title = titleEdit.getText().toString();
        String gameName = tagText.getText().toString();
        if (TextUtils.isEmpty(title.trim()) || TextUtils.isEmpty(gameName.trim()) ||
                (selectedTag == null)) {
            return false;
        }
        return true;
    }

    /**
     * Saves the form choices, builds the video config and requests a stream URL. It may be called
     * from the click listener, the dialogs and onActivityResult.
     */
    private void startLive() {
        String liveTitle = titleEdit.getText().toString();
        final String gameName = tagText.getText().toString();

        // Checks again because several callers reach this method without the button's own checks.
        if (!isInputValid()) {
            ToastUtils.show(getString(R.string.csrec_input_invalid_tag_title));
            return;
        }

        //显示"连接服务器"
        DialogUtil.showLoading(getSupportFragmentManager(), getString(R.string.csrec_connecting_server));
        loading = true;
        this.liveTitle = liveTitle;
        // If the shown text differs from the selected tag's name, the tag takes the shown text as
        // its name and keeps its game id.
        if (!gameName.equals(selectedTag.name)) {
            selectedTag.setName(gameName);
        }
        this.gameName = selectedTag.name;

        // Saved before the request because requestCreateLive reads the title, game and id back
        // from UserManager.
        UserManager.getInstance().setGame(selectedTag.name, selectedTag.gameId);
        //记录历史
        UserManager.getInstance().setLiveTitle(this.liveTitle);
        UserManager.getInstance().addGameHistory(this.gameName, selectedTag.gameId);

        videoConfig = new VideoWorker.VideoConfig(this);

        //视频清晰度
        StringBuilder sb = new StringBuilder();      //存储清晰度和方向
        // Builds a string such as HD#horizontal, which initViews parses on the next visit.
        int recordDensity = densityGroup.getCheckedRadioButtonId();
        if (recordDensity == R.id.csrec_normal_density) {
            videoConfig.applyPreset(VideoWorker.VideoConfig.Preset.SD);
            sb.append("SD");
        } else if (recordDensity == R.id.csrec_high_density) {
            videoConfig.applyPreset(VideoWorker.VideoConfig.Preset.HD);
            sb.append("HD");
        } else if (recordDensity == R.id.csrec_super_density) {
            videoConfig.applyPreset(VideoWorker.VideoConfig.Preset.SHD);
            sb.append("SHD");
        }

        sb.append("#");
        //横屏&竖屏
        int orientationId = orientationGroup.getCheckedRadioButtonId();
        if (orientationId == R.id.csrec_horizontal_btn) {
            videoConfig.setOrientation(0);
            sb.append("horizontal");
        } else if (orientationId == R.id.csrec_portrait_btn) {
            videoConfig.setOrientation(1);
            sb.append("portrait");
        }
        UserManager.getInstance().setVideoSetting(sb.toString());

        // forceOnline is true only on a retry after the 703 prompt.
        ApiClient.getInstance().requestStreamUrl(forceOnline, watermarkType, startCallback);
    }

    /**
     * Creates the live using the values startLive saved. A game name equal to a panel name stops
     * the start and reopens the drawer so another tag can be picked.
     */
    private void requestCreateLive() {
        String liveTitle = UserManager.getInstance().getLiveTitle();
        String gameName = UserManager.getInstance().getGameName();
        String gameId = UserManager.getInstance().getGameId();
        if (isPanelName(gameName)) {
            ToastUtils.show(String.format(getString(R.string.csrec_exist_in_panel_name), gameName));
            hideLoading();
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            // Sends privacyFlag, which is 1 for private and 0 for public.
            ApiClient.getInstance().createLive(videoConfig.getOrientation(), UserManager.getInstance().getRoomId(), liveMode,
                    gameName, liveTitle, gameId, recordCallback, privacyFlag);
        }
    }

    /**
     * Public so that other code holding this activity can end the loading state.
     */
    public void hideLoading() {
        loading = false;
        DialogUtil.dismissLoading(getSupportFragmentManager());
    }

    /**
     * Never returns null. An empty name gives a fresh tag, an unknown name gives a new tag
     * carrying only that name, and a known name returns the shared instance from tagMap.
     */
    private GameTag findTagByName(String name) {
        GameTag gameTag = new GameTag("", "");
        if (!TextUtils.isEmpty(name)) {
            GameTag cached = tagMap.get(name);
            if (cached == null) {
                gameTag.name = name;
                return gameTag;
            }
            return cached;
        }
        return gameTag;
    }

    /**
     * Flattens categories into one list: each category is a header row followed by its tags,
     * padded to an even count so that pairs fill both columns. For example, categories with 3 and
     * 2 tags give 1+4+1+2 = 8 items, with headers at positions 0 and 5.
     */
    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Counts one header per category plus each padded tag count.
            int count = categories.size();
            for (int i = 0; i < categories.size(); i++) {
                TagCategory category = categories.get(i);
                int itemSize = category.tags.size();
                if (itemSize % 2 != 0) {
                    itemSize += 1;
                }
                count += itemSize;
            }
            return count;
        }

        /**
         * Returns 0 for a header and 1 for a tag cell. The loop walks the same running start
         * positions as findCategoryAt; with sizes 3 and 2, the starts are 0 and 5.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            int accum = 0;
            for (int i = 0; i < categories.size(); i++) {
                TagCategory category = categories.get(i);
                int itemSize = category.tags.size();
                if (position == accum) {
                    return 0;
                }
                if (accum > position) {
                    return 1;
                }
                if (itemSize % 2 != 0) {
                    itemSize += 1;
                }
                accum += itemSize + 1;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Type 0 inflates a header layout and type 1 a tag layout.
            if (viewType == 0) {
                viewHolder = new OnlineLiveSettingActivity.CategoryViewHolder(inflater.inflate(R.layout.csrec_game_category_tag_title, parent, false));
            } else if (viewType == 1) {
                viewHolder = new OnlineLiveSettingActivity.TagViewHolder(inflater.inflate(R.layout.csrec_game_category_tag_item, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast relies on the StaggeredGridLayoutManager set in initTagViews.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            if (holder instanceof OnlineLiveSettingActivity.CategoryViewHolder) {
                layoutParams.setFullSpan(true);
                OnlineLiveSettingActivity.CategoryViewHolder viewHolder = (OnlineLiveSettingActivity.CategoryViewHolder) holder;
                viewHolder.titleView.setText(findCategoryAt(position).name);
            } else if (holder instanceof OnlineLiveSettingActivity.TagViewHolder) {
                layoutParams.setFullSpan(false);
                OnlineLiveSettingActivity.TagViewHolder viewHolder = (OnlineLiveSettingActivity.TagViewHolder) holder;
                GameTag tag = findTagAt(position);
                // A null tag is the padding cell and is hidden. A recycled view is made visible
                // again when it shows a real tag.
                if (tag != null) {
                    if (viewHolder.tagView.getVisibility() == View.GONE) {
                        viewHolder.tagView.setVisibility(View.VISIBLE);
                    }
                    viewHolder.tagView.setText(tag.name);
                    // The GameTag is kept on the view so TagViewHolder's click handler can read it
                    // back.
                    viewHolder.tagView.setTag(tag);
                } else {
                    viewHolder.tagView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Uses the same walk as getItemViewType and returns null when the position is not a
         * header.
         */
        private TagCategory findCategoryAt(int position) {
            int accum = 0;
            for (int i = 0; i < categories.size(); i++) {
                int itemSize = categories.get(i).tags.size();
                if (position == accum) {
                    return categories.get(i);
                }
                if (itemSize % 2 != 0) {
                    itemSize += 1;
                }
                accum += itemSize + 1;
            }
            return null;
        }


        /**
         * Offsets 1 to itemSize within a category map to tags index offset-1; other offsets move
         * on to the next category. With sizes 3 and 2, position 2 gives the first category's
         * second tag, position 4 (the padding cell) gives null, and position 6 gives the second
         * category's first tag.
         */
        private GameTag findTagAt(int position) {
            int accum = 0;
            for (int i = 0; i < categories.size(); i++) {
                int itemSize = categories.get(i).tags.size();
                int offset = position - accum;
                // 奇数个标签时补一个空位, 空位返回null
                int paddedSize = itemSize % 2 == 0 ? itemSize : itemSize + 1;
                if (offset < 0 || offset > itemSize) {
                    accum += paddedSize + 1;
                    continue;
                }
                return categories.get(i).tags.get(offset - 1);
            }
            return null;
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.csrec_category_title);
        }
    }

    /**
     * A tag marked singleGame asks for a game name first. Any other tag becomes selectedTag at
     * once and closes the drawer.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.csrec_tag_tv);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameTag tag = (GameTag) v.getTag();
                    if (tag.singleGame) {
                        showSingleGameDialog(tag);
                    } else {
                        selectedTag = tag;
                        tagText.setText(tag.name);
                        drawerLayout.closeDrawers();
                    }
                }
            });
        }
    }

    /**
     * Hides the soft keyboard only when the input method is active, using the given view's window
     * token.
     */
    private void hideKeyboard(View v) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns whether either drawer was open; onBackPressed uses this to close a drawer instead of
     * leaving the screen.
     */
    private boolean closeDrawers() {
        boolean isOpen = false;
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT) || drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
            isOpen = true;
        }
        return isOpen;
    }


    @Override
    protected void onDestroy() {
        // Dismisses the screen tip if it is still showing when the activity is destroyed.
        if (screenTipDialog != null) {
            if (screenTipDialog.isShowing()) {
                screenTipDialog.dismiss();
                screenTipDialog = null;
            }
        }
        super.onDestroy();
    }

    OnlineSingleGameDialog singleGameDialog = null;
    /**
     * The tag that startLive uses. Drawer clicks, typed input and the single-game dialog replace
     * it, and startLive may rename it.
     */
    GameTag selectedTag = null;

    /**
     * Asks for a game name using the platform FragmentManager. The new tag takes the typed name
     * and keeps the clicked tag's game id, tag id and extra data.
     */
    private void showSingleGameDialog(final GameTag tag) {
        singleGameDialog = OnlineSingleGameDialog.newInstance(0, "", "", getString(R.string.csrec_input_single_game_name));
        android.app.FragmentManager manager = getFragmentManager();
        singleGameDialog.show(manager, "OnlineSingleGameDialog");
        singleGameDialog.setListener(new OnlineSingleGameDialog.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(int type, String gameName) {
                // Copies name, ids and extra into a new selectedTag object rather than using the
                // clicked tag itself.
                selectedTag = new GameTag();
                selectedTag.setName(gameName);
                selectedTag.setGameId(tag.gameId);
                selectedTag.setTagId(tag.tagId);
                selectedTag.setExtra(tag.getExtra());
                tagText.setText(gameName);
                drawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Shows the density tip once, on the first focus change while UserManager has it enabled, then
     * disables it for later visits.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (UserManager.getInstance().isDensityTipEnabled() && !focusTipShown) {
            showDensityTip();
            focusTipShown = true;
            UserManager.getInstance().setDensityTipEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不用保存任何东西
    }

    /**
     * The back key closes an open drawer first and leaves the screen only when no drawer is open.
     */
    @Override
    public void onBackPressed() {
        if (!closeDrawers()) {
            super.onBackPressed();
        }
    }

    /**
     * Shows an image popup anchored to the normal-density button, shifted right by the left
     * dimension and up by the top dimension.
     */
    private void showDensityTip() {
        Resources res = getResources();

        int popWidth = (int) res.getDimension(R.dimen.csrec_density_tip_w);
        int popHeight = (int) res.getDimension(R.dimen.csrec_density_tip_h);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.csrec_density_tip);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PopupWindow pop = new PopupWindow(imageView, popWidth, popHeight);

        pop.setOutsideTouchable(true);
        // A background drawable is needed for outside touches to dismiss the popup.
        pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        View anchorView = findViewById(R.id.csrec_normal_density);


        int xOffset = (int) res.getDimension(R.dimen.csrec_density_tip_left);
        int yOffset = -(int) res.getDimension(R.dimen.csrec_density_tip_top);
        // From API 22, the popup is not attached to the decor, so it is not limited to the decor's
        // bounds.
        if (Build.VERSION.SDK_INT >= 22) {
            pop.setAttachedInDecor(false);
        }
        pop.showAsDropDown(anchorView, xOffset, yOffset);
    }

    /**
     * Case-sensitive exact match against UserManager's panel names; a null set counts as no match.
     */
    private boolean isPanelName(String tagName) {
        Set<String> existedTags = UserManager.getInstance().getPanelNames();
        if (existedTags == null) {
            return false;
        }
        for (String tag : existedTags) {
            if (tag.equals(tagName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the verification web page. bizCode is FACE when isFaceSupported returns true and
     * FACE_SDK otherwise.
     */
    private void startAuth() {
        Bundle routeBundle = new Bundle();
        routeBundle.putString("h5title", getString(R.string.csrec_account_auth));
        routeBundle.putString("h5url", ApiConfig.BASE_URL + "m/anchor/verify/process.htm" +
                "?" + "_appkey" + "=" + "YOUR_APP_KEY" + "&bizCode=" + (ToastUtils.isFaceSupported(getApplication()) ? "FACE" : "FACE_SDK"));
        AccountManager.getInstance().openWebPage(OnlineLiveSettingActivity.this, routeBundle);
    }

    /**
     * Unverified users cannot go public. The private button is checked again, which runs
     * onPrivateLiveSelected through the group listener, and a dialog offers verification. Verified
     * users switch to public.
     */
    private void onPublicLiveSelected() {
        if (UserManager.getInstance().getAuthState() == 0) {
            final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getResources().getString(R.string.no_verify_info),
                    getResources().getString(R.string.confirm_info_str), getResources().getString(R.string.verify_info_dialog_content));
            dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
                @Override
                public void onNegative() {
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onPositive() {
                    dialog.dismissAllowingStateLoss();
                    startAuth();
                }
            });
            privateLiveBtn.setChecked(true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            dialog.show(fragmentManager,"");
            privacyFlag = 1;
        } else {
            privacyFlag = 0;
            applyPublicColors();
        }
    }

    /**
     * Dims the private label and highlights the public one.
     */
    private void applyPublicColors() {
        privateLiveBtn.setTextColor(getResources().getColorStateList(R.color.csrec_white_30));
        publicLiveBtn.setTextColor(getResources().getColorStateList(R.color.csrec_white_70));
    }

    /**
     * Verified users see an explanation dialog at most three times, counted in UserManager. For
     * example, a stored count of 2 becomes 3 and the dialog shows; at 3 it no longer shows.
     */
    private void onPrivateLiveSelected() {
        UserManager.getInstance().getInt("auth_type");

        if (UserManager.getInstance().getAuthState() == 1) {
            privateLiveCount = UserManager.getInstance().getPrivateTipCount();
            if (privateLiveCount < 3) {
                UserManager.getInstance().setPrivateTipCount(++privateLiveCount);
                AlertDialogBuilder.create(this).setPositiveButton(R.string.one_button_dialog_done, null).setMessage(R.string.one_button_dialog_content)
                        .show();
            }
        }
        applyPrivateColors();
        privacyFlag = 1;
    }

    /**
     * Highlights the private label and dims the public one.
     */
    private void applyPrivateColors() {
        privateLiveBtn.setTextColor(getResources().getColorStateList(R.color.csrec_white_70));
        publicLiveBtn.setTextColor(getResources().getColorStateList(R.color.csrec_white_30));
    }
}
