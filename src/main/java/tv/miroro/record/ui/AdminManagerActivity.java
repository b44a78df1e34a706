/*
 * Runs a full-screen room management panel with three swipeable tabs. Each tab is backed by a
 * fragment kept in a SparseArray, keyed by the same index used for titles and adapter positions. A
 * slide-up panel takes a nickname or ID and, depending on the selected tab, calls the API to add a
 * room admin or lift a ban, then updates that tab's fragment. While started, the activity stays
 * bound to ScreenRecorderService, which the user card from showSpeakBanDialog needs for its mic
 * action; the card's other choices ban speaking or add an admin through the API.
 */
package tv.miroro.record.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.event.EventMessage;
import tv.miroro.record.customview.simple.SimpleAnimatorListener;
import tv.miroro.record.customview.tablayout.ITabLayout;
import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.rtc.RtcCallback;
import tv.miroro.record.rtc.RtcCommon;
import tv.miroro.record.ui.admin.BannedFragment;
import tv.miroro.record.ui.admin.RoomAdminFragment;
import tv.miroro.record.ui.admin.VipFragment;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.ui.onlinelive.FscConfirmDialog;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.bus.RxBusHelper;

/**
 * room管理
 */
public class AdminManagerActivity extends BaseAppCompatActivity {
    /**
     * Tab indices serve as SparseArray keys, tabTitles indices and ViewPager positions, because
     * the adapter looks fragments up by position; they must stay the contiguous values 0, 1 and 2.
     */
    private final int roomAdminTab = 1;
    private final int bannedTab = 2;


    /**
     * VIP is the first tab; the add button sends nothing while it is selected.
     */
    private final int vipTab = 0;
    private ITabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private ImageButton closeButton;
    private SparseArray<Fragment> fragments;
    private CharSequence[] tabTitles;
    private AdminPagerAdapter pagerAdapter;
    // 添加管理面板
    private View addAdminPanel;
    // 要添加的用户ID或昵称输入框
    private EditText conditionInput;
    private ColorMatrixColorFilter colorFilter;
    private ColorMatrixColorFilter grayFilter;
    /**
     * User ID held back for a mic action until the service reports being in a room; 0 means
     * nothing is pending.
     */
    private long pendingUid;
    /**
     * Set when the bind completes and cleared when the service disconnects, so it is null before
     * the first connection; every use checks for null.
     */
    private ScreenRecorderService recorderService;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderService = ((ScreenRecorderService.LocalBinder) service)
                    .getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorderService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootView = LayoutInflater.from(this).inflate(R.layout.csrec_activity_admin_manager, null);
        setContentView(rootView);
        // A tap on the root view that no child handles plays the same close animation as the close
        // button. closeButton is assigned further down, but no click can arrive before onCreate
        // returns.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.performClick();
            }
        });
        tabLayout = (ITabLayout) findViewById(R.id.csrec_tabs);
        viewPager = (ViewPager)findViewById(R.id.csrec_vp);
        // Keys appended are the tab constants 0 to 2, so for this array a key and its index
        // coincide.
        fragments = new SparseArray<Fragment>(3);
        fragments.append(roomAdminTab, RoomAdminFragment.newInstance(roomAdminTab));
        fragments.append(bannedTab, BannedFragment.newInstance(bannedTab));
        fragments.append(vipTab, VipFragment.newInstance(vipTab));

        tabTitles = new CharSequence[3];
        // Titles start with zero as their format arguments; fragments can replace them later
        // through setTabTitle.
        tabTitles[roomAdminTab] = getString(R.string.csrec_rec_tab_room_admin,0,0);
        tabTitles[bannedTab] = getString(R.string.csrec_rec_tab_banned,0);
        tabTitles[vipTab] = getString(R.string.rec_tab_vip,0);
        // A limit of 3 keeps all three pages attached at once, so switching tabs never tears a
        // page's view down.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new AdminPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        addAdminPanel = findViewById(R.id.csrec_ll_addAdmin);
        // The mask consumes every touch and asks for the add panel to hide; toggleAddPanel ignores
        // the request while the panel is animating.
        findViewById(R.id.csrec_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleAddPanel(false);
                return true;
            }
        });
        closeButton = (ImageButton) findViewById(R.id.csrec_btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the root view stops further background taps from starting the close
                // animation again.
                rootView.setEnabled(false);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat( rootView, "alpha", 1.0f, 0f);
                objectAnimator.setDuration(700);
                View view = findViewById(R.id.csrec_ll_content);
                // The content slides down by its own height over 500 ms while the whole view fades
                // over 700 ms; fillAfter keeps the content off-screen until the activity finishes.
                Animation animation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF , 1.0f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                view.startAnimation(animation);
                objectAnimator.start();
                objectAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // finish runs only when the 700 ms fade ends, and the zero transition
                        // keeps a system animation from playing over the fade just shown.
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
        conditionInput = (EditText) findViewById(R.id.csrec_edt_condition);
        findViewById(R.id.csrec_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String condition = conditionInput.getText().toString();
                // Empty input shows a failure-styled toast and sends no request.
                if (TextUtils.isEmpty(condition)) {
                    showToast(getString(R.string.csrec_rec_hint_input_nick_id),true);
                    return;
                }
                final int selectedTab = tabLayout.getSelectedTabPosition();
                // On the room admin tab the text goes to addRoomAdmin. On success the field is
                // cleared, the admin list is reloaded and the panel closes; on failure the server
                // message is shown and the panel stays open.
                if (selectedTab == roomAdminTab) {
                    //房管
                    ApiClient.getInstance().addRoomAdmin(condition, new ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            showToast(getString(R.string.csrec_rec_add_admin_success),false);
                            conditionInput.setText("");
                            ((RoomAdminFragment) fragments.get(roomAdminTab)).refreshAdmins();
                            toggleAddPanel(false);
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            showToast(msg,true);
                        }
                    });
                } else if (selectedTab == bannedTab) {
                    // Lifts the ban in the room held by UserManager. On success the entry is
                    // removed from the banned list by the typed text instead of reloading the
                    // list.
                    ApiClient.getInstance().unbanUser(String.valueOf(UserManager.getInstance().getRoomId()), condition, new ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            showToast(getString(R.string.csrec_rec_free_banned_success),false);
                            conditionInput.setText("");
                            ((BannedFragment) fragments.get(bannedTab)).removeBannedUser(condition);
                            toggleAddPanel(false);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            showToast(msg,true);
                        }
                    });
                }
            }
        });
        ColorMatrix cmColored = new ColorMatrix();
        cmColored.setSaturation(1.0f);
        colorFilter = new ColorMatrixColorFilter(cmColored);
        ColorMatrix cmGray = new ColorMatrix();
        cmGray.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(cmGray);
        // The view starts hidden and is revealed 50 ms later: the root fades in over 700 ms while
        // the content slides up from one of its own heights below, over 500 ms.
        rootView.setVisibility(View.INVISIBLE);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat( rootView, "alpha", 0f, 1.0f);
                objectAnimator.setDuration(700);
                View view = findViewById(R.id.csrec_ll_content);
                Animation animation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF , 0.0f);
                animation.setDuration(500);
                view.startAnimation(animation);
                objectAnimator.start();
            }
        }, 50);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //关闭悬浮框
        RxBusHelper.post(new EventMessage<>("hide_float_view_action"));
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open add panel, otherwise plays the close animation; super runs only
        // if closeButton was never set.
        if (addAdminPanel.isShown()) {
            toggleAddPanel(false);
        } else if (closeButton != null) {
            closeButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this,
                ScreenRecorderService.class);
        // Binding here and unbinding in onStop keeps the two calls paired; BIND_AUTO_CREATE
        // creates the service if it is not running.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }

    /**
     * Out-of-range indices are ignored. The title is stored for getPageTitle and also pushed to
     * the visible tab.
     */
    public void setTabTitle(int tabIndex, String title) {
        if (tabIndex < 0 || tabIndex >= tabTitles.length) {
            return;
        }
        tabTitles[tabIndex] = title;
        tabLayout.getTabAt(tabIndex).setText(title).update();
    }

    public void toggleAddPanel(boolean show) {
        // The panel's enabled flag marks an animation in progress: each animation disables it on
        // start and enables it again on end, so calls made mid-animation are dropped.
        if (addAdminPanel.isEnabled()) {
            if (show) {
                Animation upAnimation = AnimationUtils.loadAnimation(this, R.anim.csrec_translate_up_current);
                upAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        addAdminPanel.setEnabled(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the slide-up ends, the input is made focusable and focused and the
                        // keyboard is shown.
                        addAdminPanel.setEnabled(true);
                        conditionInput.setFocusable(true);
                        conditionInput.setFocusableInTouchMode(true);
                        conditionInput.requestFocusFromTouch();
                        ToastUtils.showKeyboard(conditionInput);
                    }
                });
                // The panel is made visible before its animation starts so the slide is drawn.
                addAdminPanel.setVisibility(View.VISIBLE);
                addAdminPanel.startAnimation(upAnimation);
            } else {
                Animation downAnimation = AnimationUtils.loadAnimation(this, R.anim.csrec_translate_down);
                downAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The keyboard is hidden as the slide-down starts. The panel becomes GONE
                        // only at the end, so isShown stays true while it moves.
                        addAdminPanel.setEnabled(false);
                        ToastUtils.hideKeyboard(addAdminPanel);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        addAdminPanel.setVisibility(View.GONE);
                        addAdminPanel.setEnabled(true);
                    }
                });
                addAdminPanel.startAnimation(downAnimation);
            }
        }
    }

    /**
     * Opens the user card for uid. The uid travels in the dialog's Bundle, and each listener reads
     * it back from there.
     */
    public void showSpeakBanDialog(final long uid){
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        FscConfirmDialog dialog = FscConfirmDialog.newUserDialogWithMiddle(getString(R.string.csrec_ban_speak),
                getString(R.string.csrec_fsc_prompt_invite_mic),
                getString(R.string.fsc_prompt_set_maneger), bundle);
        dialog.setButtonListener(new FscConfirmDialog.ButtonClickListener() {
            @Override
            public void onLeftClick(Bundle bundle) {
                // Left click bans the user from speaking in the current room; with a null bundle
                // nothing is sent.
                if (null != bundle) {
                    long uid = bundle.getLong("uid");
                    ApiClient.getInstance().banSpeak(UserManager.getInstance().getRoomId(), uid, new ApiCallback<JSONObject>() {
                        @Override public void onSuccess(JSONObject ro) {
                            ToastUtils.showToast(getString(R.string.csrec_ban_speak_success));
                        }

                        @Override public void onFailure(int code, String msg) {
                            ToastUtils.showToast(msg);
                        }
                    });
                }
            }

            @Override
            public void onRightClick(Bundle bundle) {
                // Right click does nothing until the service is bound. The uid becomes pendingUid;
                // if the service is not in a room it first joins the mic room and sends after a
                // successful join or rejoin, otherwise it sends at once. A null bundle keeps any
                // earlier pendingUid.
                if(recorderService!=null){
                    //判断是否在房间中
                    if(null != bundle){
                        pendingUid = bundle.getLong("uid");
                    }
                    if(!recorderService.isInRoom()){
                        recorderService.createMicRoom(UserManager.getInstance().getRtcRoomId(),new RtcCallback(){
                            @Override
                            public void onRejoinResult(RtcCommon.RtcErrorCode errorCode, CSRtcRoomInfo roomInfo, String retMsg) {
                                super.onRejoinResult(errorCode, roomInfo, retMsg);
                                if(errorCode == RtcCommon.RtcErrorCode.CSRtc_Error_NoError){
                                    applyPendingUid();
                                }
                            }

                            @Override
                            public void onJoinResult(RtcCommon.RtcErrorCode errorCode, CSRtcRoomInfo roomInfo, String retMsg) {
                                super.onJoinResult(errorCode, roomInfo, retMsg);
                                if(errorCode == RtcCommon.RtcErrorCode.CSRtc_Error_NoError){
                                   applyPendingUid();
                                }
                            }
                        });
                    }else{
                        applyPendingUid();
                    }
                }
            }
        });
        dialog.setMiddleListener(new FscConfirmDialog.MiddleClickListener() {
            @Override public void onMiddleClick(Bundle bundle) {
                // Middle click adds the user as room admin; with a null bundle the uid is -1 and
                // "-1" is sent.
                long uid = bundle != null ? bundle.getLong("uid") : -1;
                ApiClient.getInstance().addRoomAdmin(uid + "", new ApiCallback() {
                    @Override public void onSuccess(Object ro) {
                        ToastUtils.showToast(AdminManagerActivity.this,
                                getString(R.string.csrec_rec_add_admin_success));
                    }

                    @Override public void onFailure(int code, String msg) {
                        ToastUtils.showToast(AdminManagerActivity.this, msg);
                    }
                });
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Committing with state loss allowed lets the card open even after the activity state is
        // saved, though such a dialog is then not restored.
        transaction.add(dialog, "userCard");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Sends action 7 only when a user is pending and the service reports being in a room. Clearing
     * pendingUid stops a later join or rejoin callback from sending it twice.
     */
    private void applyPendingUid(){
        if(pendingUid >0 && recorderService!=null && recorderService.isInRoom()) {
            recorderService.sendMicAction(pendingUid, 7);
            pendingUid = 0;
        }
    }

    /**
     * Restyles the default toast view with white 14 sp text and 5 dp vertical and 10 dp horizontal
     * padding, converted to pixels (at density 2.0 that is 10 px and 20 px). The background
     * depends on isFailed and the toast is centred. Relies on the default view holding a TextView
     * with android.R.id.message.
     */
    public void showToast(String msg, boolean isFailed) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        View view = toast.getView();
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics());
        int padding2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics());
        view.setPadding(padding2, padding, padding2, padding);
        if (isFailed) {
            view.setBackgroundResource(R.drawable.csrec_assign_amin_failed_bkg);
        } else {
            view.setBackgroundResource(R.drawable.csrec_assign_amin_success_bkg);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }

    /**
     * Serves fragments and titles straight from the activity by position. Count follows
     * fragments.size(), so the SparseArray keys must run from 0 to size minus 1.
     */
    class AdminPagerAdapter extends FragmentPagerAdapter{
        public AdminPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }
}
