/*
 * Shows a dialog anchored to the bottom of the screen that lets a viewer spend coins on one of
 * three fixed gift bundles for a video, then plays an emanate animation and posts a
 * SendGameGiftEvent. newInstance packs the video id, gift id, data string and full-screen flag
 * into arguments, and onCreate unpacks them. createContentView binds the views, and onViewCreated
 * fills in the balances and bundle prices. While logged in, balances are read from PrefsManager:
 * the cached values show first and are read again after each successful network call. A bundle tap
 * checks login and the cached balance, then either opens recharge or calls sendVideoGift.
 */
package com.jalvebex.miroro.view.dialog.player;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.SendGameGiftEvent;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.base.BaseDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.emanate.view.EmanateView;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class SendGiftDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * Coins per gift unit: a bundle's price is its count times this, so the 12-gift bundle costs
     * 120 coins and the 6789 bundle costs 67890.
     */
    private static final int COIN_MULTIPLIER = 10;
	/**
	 * Bundle sizes for the three gift slots, in the same order as the ll_gift_0N rows in onClick
	 * and the view arrays in updateGiftPrices; updateGiftPrices reads this array by the index of
	 * its three-element view arrays, so it must keep at least three entries.
	 */
	private static final long[] GIFT_COUNTS = { 12 , 345 ,6789};
	private static final String LOG_TAG = "SendGiftDialog";

	private TextView tvMyCoin, tvNobleCoin;
	private TextView tvGift01 , tvGift02 , tvGift03 ;
	private ImageView ivGift01 , ivGift02 , ivGift03 ;
	private TextView tvGiftCoin01 , tvGiftCoin02 , tvGiftCoin03 ;
	private EmanateView emanateView;
	/**
	 * Resolved from resources in createContentView, which runs before onViewCreated builds the
	 * price spans that use them.
	 */
	private int grayColor,redColor,blackColor;

    private LinearLayout sendGiftLayout;
    private TextView tvCancel;

    /**
     * Copied from the arguments in onCreate; sendVideoGift receives videoId, giftId and dataInfo
     * unchanged, and videoId also goes into both recharge parameter maps.
     */
    private String videoId;
    private int giftId = 0;
    private String dataInfo;
    /**
     * Read in onStart: true gives a 300dp-wide window, false gives the full display width.
     */
    private boolean isFullScreen;

    /**
     * onCreate reads back exactly these keys, including the spelling "isFullSceen", so a key
     * renamed here must be renamed there too.
     */
    public static SendGiftDialog newInstance(String videoId,int giftId,String dataInfo,boolean isFullScreen) {
        SendGiftDialog frag = new SendGiftDialog();
        Bundle args = new Bundle();
        args.putString("videoid",videoId);
        args.putInt("giftid",giftId);
        args.putString("datainfo",dataInfo);
        args.putBoolean("isFullSceen",isFullScreen);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Anchors the window to the bottom edge at full parent width with the
        // share_dialog_animation style; all of this is skipped when getWindow() returns null.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
            window.setWindowAnimations(R.style.share_dialog_animation);
        }
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; a missing giftid becomes 0.
        Bundle bundle = getArguments();
        videoId = bundle.getString("videoid");
        giftId = bundle.getInt("giftid",0);
        dataInfo = bundle.getString("datainfo");
        isFullScreen = bundle.getBoolean("isFullSceen");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_video_send_gift, container, false);
        tvMyCoin = (TextView) dialogView.findViewById(R.id.tv_my_coin) ;
        tvNobleCoin = (TextView) dialogView.findViewById(R.id.tv_noble_coin) ;
        tvNobleCoin.setOnClickListener(this);
        tvGift01 = (TextView) dialogView.findViewById(R.id.tv_gift_01) ;
        tvGift02 = (TextView) dialogView.findViewById(R.id.tv_gift_02) ;
        tvGift03 = (TextView) dialogView.findViewById(R.id.tv_gift_03) ;
        ivGift01 = (ImageView) dialogView.findViewById(R.id.iv_gift_01) ;
        ivGift02 = (ImageView) dialogView.findViewById(R.id.iv_gift_02) ;
        ivGift03 = (ImageView) dialogView.findViewById(R.id.iv_gift_03) ;
        tvGiftCoin01 = (TextView) dialogView.findViewById(R.id.tv_gift_coin_01) ;
        tvGiftCoin02 = (TextView) dialogView.findViewById(R.id.tv_gift_coin_02) ;
        tvGiftCoin03 = (TextView) dialogView.findViewById(R.id.tv_gift_coin_03) ;
		emanateView = (EmanateView) dialogView.findViewById(R.id.emanate_view);
        dialogView.findViewById(R.id.ll_gift_01).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_gift_02).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_gift_03).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_recharge).setOnClickListener(this);

		grayColor = ContextCompat.getColor(mContext, R.color.kas_gray);
		redColor = ContextCompat.getColor(mContext, R.color.kas_red_n);
		blackColor = ContextCompat.getColor(mContext, R.color.kas_black);

        sendGiftLayout = (LinearLayout) dialogView.findViewById(R.id.ll_sendgift);
        tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Overrides the MATCH_PARENT width set in onCreateDialog: full-screen playback gets a
        // fixed 300dp width, and otherwise the display width in pixels is used; both branches keep
        // the height already in the window attributes.
        if(isFullScreen){
            int height = getDialog().getWindow().getAttributes().height;
            getDialog().getWindow().setLayout(AppUtils.dp2px(mContext, 300), height);
        }else{
            int width = dm.widthPixels; // 屏幕宽度
            getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
        }
    }

    @Override
    public void onViewCreated(View view) {
        // Both calls write into views bound in createContentView, so they must run after it;
        // prices are fixed and set once, while balances may be updated again when the refresh
        // reply arrives.
        refreshCoins();
        updateGiftPrices();
    }

    @Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_cancel:
            // dismissAllowingStateLoss lets the tap close the dialog even after the host has saved
            // its state.
            dismissAllowingStateLoss();
            break;
		case R.id.ll_gift_01:
			// Each row passes its bundle size, the image whose window position starts the
			// animation, and the drawable to animate.
			sendGift(GIFT_COUNTS[0], ivGift01 , R.drawable.video_gift_icon_01);
			break;
		case R.id.ll_gift_02:
			sendGift(GIFT_COUNTS[1], ivGift02 , R.drawable.video_gift_icon_02);
			break;
		case R.id.ll_gift_03:
			sendGift(GIFT_COUNTS[2], ivGift03 , R.drawable.video_gift_icon_03);
			break;
		case R.id.tv_noble_coin:
			Navigator.openH5(mContext, MyHttpMgr.getH5Url(47), null);
			break;
		case R.id.iv_recharge:
			openRecharge();
			break;
		}
	}

    /***
     * refresh status and coins
     */
    private void refreshCoins()
    {
        // Logged in: the cached PrefsManager values show at once, then the server is asked to
        // refresh them; the reply's JSON is ignored, and the views are filled by reading
        // PrefsManager again, only while isContextInvalid() is false.
        if (LoginManager.getInstance().isLoggedIn()) {
            // update coins in local
            updateMyCoin(PrefsManager.getInstance().getPoint());
            updateNobleCoin(PrefsManager.getInstance().getNobleCoin(), PrefsManager.getInstance().getNobleState());
            // refresh coins and status
            MyHttpMgr.getInstance().refreshUserCoins(new MyHttpHandler(){
                @Override
                public void onStart()
                {
                }

                @Override
                public void onSuccess(String what, JSONObject json)
                {
                    if (!isContextInvalid())
                    {
                        updateMyCoin(PrefsManager.getInstance().getPoint());
                        updateNobleCoin(PrefsManager.getInstance().getNobleCoin(), PrefsManager.getInstance().getNobleState());
                    }
                }

                @Override
                public void onFailure(int code, String strMsg)
                {
                }
            },"");
        } else {
            // update coins in local
            updateMyCoin("0");
            updateNobleCoin(null, PrefsManager.getInstance().getNobleState());
        }
    }

    /**
     * A nobleState of -1 hides the row; 1 shows the active icon and any other value shows the
     * disabled one, each with the question icon on the right.
     */
    private void updateNobleCoin(String coin , int nobleState)
    {
        if (nobleState == -1)
        {
            tvNobleCoin.setVisibility(View.GONE);
        }
        else
        {
            tvNobleCoin.setVisibility(View.VISIBLE);
            tvNobleCoin.setCompoundDrawablesWithIntrinsicBounds(nobleState == 1 ? R.drawable.icon_noble_coin : R.drawable.icon_noble_coin_disable, 0, R.drawable.icon_question, 0);
            tvNobleCoin.setText(FormatUtils.formatNumber(coin)) ;
        }
    }

	private void updateMyCoin(String coin)
	{
		tvMyCoin.setText(FormatUtils.formatNumber(coin)) ;
	}
	
	private void updateGiftPrices()
	{
		TextView[] texts = { tvGift01 , tvGift02 , tvGift03 };
		TextView[] coins = { tvGiftCoin01 , tvGiftCoin02 , tvGiftCoin03 };
		// Sizes of 11sp and 10sp converted to pixels, because the int AbsoluteSizeSpan constructor
		// takes pixels.
		int s1 = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, mContext);
		int s2 = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, mContext);
        for (int i = 0; i < coins.length; i++)
        {
            Spanny spanny   = new Spanny();
            // Label is the count, a space and the video_send_gift_wave string, e.g. "345 "
            // followed by that string.
            spanny.append(String.valueOf(GIFT_COUNTS[i])).append(" ").append(mContext.getString(R.string.video_send_gift_wave));
            texts[i].setText(spanny);
            spanny = new Spanny();
			// Price line: the count times COIN_MULTIPLIER in red at the larger size, then the unit
			// string in gray at the smaller size, e.g. 345 gives "3450" followed by the unit.
			spanny
					.appendSpans(String.valueOf(GIFT_COUNTS[i] * COIN_MULTIPLIER), new ForegroundColorSpan(redColor), new AbsoluteSizeSpan(s1))
					.appendSpans(mContext.getString(R.string.video_send_gift_coin_unit), new ForegroundColorSpan(grayColor),new AbsoluteSizeSpan(s2));
			coins[i].setText(spanny);
		}

	}

    /**
     * A zero count does nothing, and because of short-circuiting the login check is then skipped
     * too. Otherwise checkLogin must return true, then the price is compared with the cached
     * balance. With 1000 coins cached, the 12 bundle (120) is sent, but the 345 bundle (3450)
     * opens recharge without any request.
     */
    private void sendGift(final long giftCount,final View icon, final int emanateGiftIcon)
    {
        // login ?
        if (giftCount != 0 && KasUtil.checkLogin(SendGiftDialog.this.mContext, null)) {
            // enough for coins?
            if (giftCount * COIN_MULTIPLIER > Utils.parseLong(PrefsManager.getInstance().getPoint())) {
                showInsufficientCoins();
            } else {
                // The count is sent as a string; the check above used only the cached balance, so
                // the server reply decides the outcome and failures go to onFailure.
                MyHttpMgr.getInstance().sendVideoGift(videoId, String.valueOf(giftCount), giftId, dataInfo, new MyHttpHandler()
                {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String strMsg, JSONObject json) {
                            if (!isContextInvalid()) {
                                KasLog.d(LOG_TAG, String.valueOf(json));
                                // update coins
                                updateMyCoin(PrefsManager.getInstance().getPoint());
                                updateNobleCoin(PrefsManager.getInstance().getNobleCoin(), PrefsManager.getInstance().getNobleState());
                                // 发送通知,礼物发送成功
                                SendGameGiftEvent mEvent = new SendGameGiftEvent();
                                // giftCount comes from the reply's data object, defaulting to an
                                // empty string when the field is missing; if json or data is null,
                                // the event keeps its own default.
                                if (json != null) {
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        mEvent.giftCount = data.optString("giftCount", "");
                                    }
                                }
                                // Window coordinates of the tapped gift image become the start
                                // point of the animation, and the event is posted after the
                                // animation starts.
                                int[] location = new int[2];
                                icon.getLocationInWindow(location);
                                playEmanate(emanateGiftIcon, location[0], location[1]);
                                RxBusHelper.post(mEvent);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg)
                        {
                            if (!isContextInvalid())
                            {
                                // 401 opens login, 1027 opens recharge with the video id, 1026
                                // shows the server message when it is not empty, and any other
                                // code is ignored.
                                switch (errCode) {
                                case 401: // not login
                                    KasUtil.startLogin(SendGiftDialog.this.mContext, null);
                                    break;
                                case 1027:
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("videoId", videoId);
                                    Navigator.startRecharge(getActivity(), JsonUtils.toJson(params));
                                    break;
                                case 1026:
                                    if(!Utils.isEmpty(errMsg)) {
                                        T.show(mContext, errMsg);
                                    }
                                default:
                                    break;
                                }
                            }
                        }
                    });
            }
        }

    }

    /**
     * Handles the recharge button: the same videoId parameter as the insufficient-coin path plus
     * two fixed source fields, serialized to JSON for Navigator; it starts from mContext, whereas
     * showInsufficientCoins uses getActivity().
     */
    private void openRecharge()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("_fromView", "19");
        params.put("_fromPos", "33");
        params.put("videoId", videoId);
        Navigator.startRecharge(mContext, JsonUtils.toJson(params));
    }

    /**
     * Opened from sendGift when the cached balance is below the price; only videoId is passed, as
     * JSON.
     */
    private void showInsufficientCoins()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("videoId", videoId);
        Navigator.startRecharge(getActivity(), JsonUtils.toJson(params));
    }

    /**
     * Starts the emanate animation with the drawable at its intrinsic size from (x, y), which
     * sendGift takes from getLocationInWindow; nothing happens when the layout has no
     * emanate_view.
     */
    private void playEmanate(int resid, int x, int y)
    {
        if(emanateView!=null) {
            Drawable drawable = ContextCompat.getDrawable(mContext, resid);
            emanateView.setDrawable(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            emanateView.setStartPoint(x, y);
            emanateView.emanate();
        }
    }


}
