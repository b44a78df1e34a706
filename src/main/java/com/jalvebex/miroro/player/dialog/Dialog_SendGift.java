/*
 * Shows a dialog for sending a gift in a chosen quantity from the VideoPlayer screen and displays
 * the user's balance. The constructor builds four preset quantity tiles plus one editable custom
 * tile, and all of them share a single click listener that keeps exactly one tile selected. The
 * selected quantity is stored in mStrCount, and the count to send is stored in mGiftCount; the
 * custom text watcher and the preset clicks both update the count and total labels. The send
 * button posts the request and, on success, closes the dialog and announces the result on the
 * event bus.
 */
package com.jalvebex.miroro.player.dialog;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.SendGameGiftEvent;
import com.jalvebex.miroro.constants.GamePlayerInfo;
import com.jalvebex.miroro.im.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赠送礼物
 */
public class Dialog_SendGift extends MiroRo_Dialog
{
	/**
	 * Preset quantities, one tile each; each string is also used as the tile's tag and as the
	 * count that gets sent.
	 */
	private String[] arr_num={
			"10",
			"100",
			"1000",
			"10000"
	};
	private LinearLayout mLLayoutGifts=null;
	private LinearLayout mLLayoutGiftsCustom=null;
	private TextView mTvTotal=null;
	private TextView mTvNumber=null;
	private Button mBtnPres=null;
	private ImageView mIvPay=null;
	private TextView mTvMiroRoBi=null;
	private VideoPlayer mAc= null;
	private GiftItemClickListener mLsnGiftClick=null;
	private GamePlayerInfo mGplayInfo=null;
	private FrescoThumbnailView mHtvIcon=null;
	private EditText mEt_CustomNum=null;
	/**
	 * First preset tile, clicked on every show() so each opening starts from the first preset.
	 */
	private View mFirstGift=null;
	public Dialog_SendGift(VideoPlayer context) 
	{
		super(context);
		mAc=context;
		// The order is required: findViews needs the content view, and initListeners must create
		// mLsnGiftClick before addGiftItems and addCustomItem attach it to their tiles.
		super.setContentView(getLayoutId());
		findViews();
		initListeners();
		addGiftItems();
		addCustomItem();
		loadMyCount();
	}
	
	public void setPlayerInfo(GamePlayerInfo info)
	{
		mGplayInfo=info;
	}
	
	private void initListeners()
	{
		mLsnGiftClick=new GiftItemClickListener();
		mIvPay.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v)
			{
				Dialog_SendGift.this.dismiss();
				// The pay page URL gets a token query parameter only when a user is logged in.
				String url=MyHttpMgr.webBaseUrl+"m/pay.htm";
				if(LoginManager.getInstance().isLoggedIn())
				{
					url+="?token="+LoginManager.getInstance().getAccount().token;
				}
				KasUtil.b(mAc, url, mAc.getString(R.string.str_ownmoney_title));
				kasAnalyse.a(mAc, "充值", "视频礼物面板", "当前屏幕方向", "竖屏");
			}
		});
		mBtnPres.setOnClickListener(new SendGiftClickListener());
	}
	
	@Override
	public void show()
	{
		// The icon is only set when the player info and its r object are present.
		if(mGplayInfo!=null && mGplayInfo.r!=null)
		{
			mHtvIcon.a(mGplayInfo.r.c,KasUtil.h(mGplayInfo.r.c),R.drawable.default_gift);
		}
		super.show();
	    // Runs after super.show so the click goes through GiftItemClickListener: it clears the
	    // custom text, sets mStrCount to "10" and shows that count, resetting any earlier choice.
	    if(mFirstGift!=null)
		{
			mFirstGift.performClick();
		}
	}
	
	@Override
	public void dismiss()
	{
		KeyboardUtil.b(getCurrentFocus());
		// Clearing the custom field means a reopened dialog starts with an empty custom quantity.
		if(mEt_CustomNum!=null)
		{
			mEt_CustomNum.setText("");
		}
		super.dismiss();
	}
	
	/**获取用户的钱*/
	public void loadMyCount()
	{
		String money=SP_Manager.a().q();
		// A stored value is shown at once and then refreshed from the server. With no stored
		// value, "0" is shown and no request is made.
		if(money != null)
		{
			showMyCount(mAc.getString(R.string.game_str_miroro_mycount, KasUtil.d(money)));
			MyHttpHandler handler=new MyHttpHandler()
			{
				@Override
				public void a(int returnCode, String str)
				{
				}
				
				@Override
				public void a(String rel, JSONObject joData)
				{
					// Updates the label only if the activity is still alive and the re-read stored
					// value is non-empty.
					if(mAc!=null && !mAc.isFinishing())
					{
						String money = SP_Manager.a().q();
						if (money != null && money.length() > 0)
						{
							showMyCount(mAc.getString(R.string.game_str_miroro_mycount, KasUtil.d(money)));
						}
					}
				}

				@Override
				public void a() {

				}
			};
			MyHttpMgr.getInstance().refreshUserCoins(handler, "");
		}
		else
		{
			showMyCount(mAc.getString(R.string.game_str_miroro_mycount, "0"));
		}
	}
	
	public int getLayoutId() 
	{
		return R.layout.dlg_send_gift;
	}
	
	private void findViews()
	{
		mLLayoutGifts=(LinearLayout)findViewById(R.id.ll_gifts);
		mLLayoutGiftsCustom=(LinearLayout)findViewById(R.id.ll_gifts_custom);
		mTvTotal=(TextView)findViewById(R.id.tvNumMiroRoBi);
		mTvNumber=(TextView)findViewById(R.id.tvNumGe);
		mBtnPres=(Button) findViewById(R.id.btn_present);
		mIvPay=(ImageView) findViewById(R.id.dlg_send_gift_recharge);
		mTvMiroRoBi=(TextView)findViewById(R.id.tvMyMiroRoBi);
		mHtvIcon=(FrescoThumbnailView)findViewById(R.id.htvGameGiftIcon);
	}
	
	private TextWatcher m_watcherCustomNum=new TextWatcher()
	{	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// When KasUtil.q returns true for the text, "0" is used instead, so both labels still
			// get a value. Typed text such as "25" becomes mGiftCount, the count that is sent.
			String txt=s.toString();
			if(KasUtil.q(txt))
			{
				txt="0";
			}
			showGiftCount(txt);
			showTotal(String.valueOf(KasUtil.e(txt)*mGplayInfo.r.b));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
		}
	};
	
	private void addGiftItems()
	{
		int margin=mAc.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_margin);
		int width=mAc.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_width);
		int height=mAc.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_height);
		for(int i=0;i<arr_num.length;i++)
		{
			String num=arr_num[i];
			View item=LayoutInflater.from(mAc).inflate(R.layout.game_gift_item, null, false);
			TextView tvNum=(TextView)item.findViewById(R.id.tv_game_gift_num);
			tvNum.setText(num);
			item.setClickable(true);
			// The tile's tag carries its quantity string. The number view's tag points back at the
			// tile, so a tap on the number is forwarded to the tile and the shared listener always
			// receives the tile itself.
			item.setTag(num);
			tvNum.setTag(item);
			tvNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View parent=(View)v.getTag();
					parent.performClick();
				}
			});
			item.setOnClickListener(mLsnGiftClick);
			// The cast requires the number view's parent in game_gift_item to be a RelativeLayout.
			RelativeLayout.LayoutParams rParams=(RelativeLayout.LayoutParams)tvNum.getLayoutParams();
			rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tvNum.setLayoutParams(rParams);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,height);
			// Only the first tile is preselected and has no left margin; later tiles are spaced by
			// margin.
			if(i==0)
			{
				if(mFirstGift==null)
				{
					mFirstGift=item;
				}
				item.setSelected(true);
			}
			else
			{
				params.leftMargin = margin;
			}
			item.setLayoutParams(params);
			mLLayoutGifts.addView(item);
		}
	}
	
	private void addCustomItem()
	{
		int margin=mAc.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_margin);
		int height=mAc.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_custom_height);
		int width=mAc.getResources().getDimensionPixelOffset(R.dimen.send_gift_item_custom_width);
		View item_custom=LayoutInflater.from(mAc).inflate(R.layout.game_gift_item_custom, null, false);
		EditText tvNumCustom=(EditText)item_custom.findViewById(R.id.tv_game_gift_num);
		String hint=mAc.getString(R.string.str_send_gift_num_custom);
		tvNumCustom.setHint(hint);
		RelativeLayout.LayoutParams params_ediit=(RelativeLayout.LayoutParams)tvNumCustom.getLayoutParams();
		params_ediit.leftMargin=margin;
		tvNumCustom.setLayoutParams(params_ediit);
		tvNumCustom.addTextChangedListener(m_watcherCustomNum);
		// Clicking the edit field routes through the shared listener, which recognizes it and
		// marks mStrCount as "-1".
		tvNumCustom.setOnClickListener(mLsnGiftClick);
		LinearLayout.LayoutParams params_custom=new LinearLayout.LayoutParams(width, height);
		item_custom.setLayoutParams(params_custom);
		mLLayoutGiftsCustom.addView(item_custom);
	}
	private void showMyCount(String count)
	{
		mTvMiroRoBi.setText(Html.fromHtml(KasUtil.f(count)));
	}
	
	private String mGiftCount="0";
	private void showGiftCount(String count)
	{
		mGiftCount=count;
		String num=mGplayInfo.r.d;
		mTvNumber.setText(KasUtil.f(count)+num);
	}
	private void showTotal(String total)
	{
		mTvTotal.setText(KasUtil.f(total)+mAc.getString(R.string.chushoumoney));		
	}
	//选中的赠送数量，自定义数量时为 "-1"
	private String mStrCount="";

	/**
	 * 礼物的点击，选中状态的改变
	 */
	class GiftItemClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Clears the selection on the custom tile and caches its edit field on first use. If
			// the clicked view is that field, the custom tile is selected and mStrCount becomes
			// "-1".
			KasLog.a("click test", "click");
			if(mLLayoutGiftsCustom!=null)
			{
				int count = mLLayoutGiftsCustom.getChildCount();
				for (int i = 0; i < count; i++)
				{
					View item=mLLayoutGiftsCustom.getChildAt(i);
					item.setSelected(false);
					if(mEt_CustomNum==null)
					{
						mEt_CustomNum=(EditText)mLLayoutGiftsCustom.getChildAt(i).findViewById(R.id.tv_game_gift_num);
					}
					if(mEt_CustomNum==v)
					{
						mStrCount="-1";
						mLLayoutGiftsCustom.getChildAt(i).setSelected(true);
					}
				}
			}
			if(mLLayoutGifts!=null)
			{
				int count = mLLayoutGifts.getChildCount();
				for (int i = 0; i < count; i++)
				{
					mLLayoutGifts.getChildAt(i).setSelected(false);
					// Clicking the preset "100" selects that tile and sets mStrCount to "100". The
					// setText("") call fires the text watcher, which then updates both labels, and
					// the showTotal here and showGiftCount below run afterwards so the preset
					// values win.
					if(mLLayoutGifts.getChildAt(i)==v)
					{
						KeyboardUtil.b(getCurrentFocus());
						mEt_CustomNum.setText("");
						mLLayoutGifts.getChildAt(i).setSelected(true);
						mStrCount=(String)mLLayoutGifts.getChildAt(i).getTag();
						showTotal(String.valueOf(KasUtil.e(mStrCount)*mGplayInfo.r.b));
					}
				}
			}
			// In custom mode mGiftCount keeps the last typed value. Zeros are shown only when
			// KasUtil.q returns true for the field's text.
			if(mStrCount.equals("-1"))
			{
				if(KasUtil.q(mEt_CustomNum.getText().toString()))
				{
					showGiftCount("0");
					showTotal("0");
				}
			}
			else
			{
				showGiftCount(mStrCount);
			}
		}
	}

	class SendGiftClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Nothing is sent unless KasUtil.f(mAc, null) returns true.
			if(KasUtil.f(mAc,null))
			{
				MyHttpHandler handler=new MyHttpHandler() {
					@Override
					public void a(String s, JSONObject joData) {
						// After a successful send, the dialog closes and the balance is redrawn
						// from the stored value. A SendGameGiftEvent is posted either way, with
						// event.a filled only when the response's data object has a giftCount.
						if(mAc!=null && !mAc.isFinishing())
						{
							Dialog_SendGift.this.dismiss();
							String money=SP_Manager.a().q();
							showMyCount(mAc.getString(R.string.game_str_miroro_mycount, KasUtil.d(money)));
							JSONObject joRet=joData.optJSONObject("data");
							SendGameGiftEvent event = new SendGameGiftEvent();
							if (joRet != null && joRet.has("giftCount"))
							{
								try {
									event.a = joRet.getString("giftCount");
								}catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
							BusProvider.post(event);
						}
					}

					@Override
					public void a(int returnCode, String str)
					{
						// After a failure, the dialog closes and the server message is shown,
						// falling back to send_gift_fail when KasUtil.q returns true for that
						// message.
						if(mAc!=null && !mAc.isFinishing())
						{
							Dialog_SendGift.this.dismiss();
							String strRet = str;
							if (KasUtil.q(str))
							{
								strRet = mAc.getString(R.string.send_gift_fail);
							}
							Toast.makeText(mAc, strRet, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void a() {

					}
                };
                //赠送礼物
				MyHttpMgr.getInstance().sendGameGift(mGplayInfo.b, mGiftCount, mGplayInfo.r.a, handler);
			}
		}
	}

}
