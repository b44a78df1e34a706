/*
 * Runs a recharge checkout screen: it shows the amount, coin count and optional reward, and lets
 * the user pay through Alipay, WeChat or a Shenzhou card flow. Each pay button sets the isPaying
 * lock, shows a spinner and posts an order request through ApiClient. The request callback hands
 * the server's data to payHandler as a message, and its what code picks the next step on the main
 * thread. Alipay results come back from a worker thread, WeChat results arrive as com.kascendpay
 * broadcasts to payResultReceiver, and Shenzhou card data returns from ShenzhouPayDlg through
 * onActivityResult. Every outcome handler clears isPaying, and most report the result to the
 * server with notifyOrderEx.
 */
package com.jalvebex.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * Order fields come from PayConfig.load in onResume, not from the launching Intent; the screen
 * finishes itself with result code 666 after onPaySuccess or wxPaySuccess.
 */
public class PayActivity extends Activity {

    /**
     * 支付类型
     */
    private enum PayType {
        /**
         * Set by the button that started the current attempt; getBillOrderEx maps it to a
         * payPlatform code and payResultReceiver acts only while it is WX_PAY.
         */
        ALI_PAY, WX_PAY, SHENZHOU_PAY
    }

    /**
     * Static, so all instances share it; initUrlEnv overwrites it in each onCreate, and every
     * request URL is built by appending a path to it.
     */
    private static String baseUrl = "https://pay-test.example/"; //默认为测试环境
    /**
     * Only read for logging in this class.
     */
    public static String kid = "";

    /**参数传输类*/
    private PayParams payParams;

    /**
     * Stays null until a pay button is pressed, so broadcasts that arrive before any attempt are
     * ignored by payResultReceiver.
     */
    private PayType payType; //支付类型

    private TextView tvMoney; //金额
    private TextView tvPayUser; //充值方
    private TextView tvPayAmount;//充值数量
    private View spaceView; //充值与打赏的分界线
    private RelativeLayout rlPayReward;//打赏Layout
    private TextView tvPayRewardTitle; //打赏标题
    private TextView tvPayReward; //打赏数量
    private View aliPayView; //支付宝支付
    private View wechatPayView; //微信支付
    private View shenzhouPayView; //神州付支付

    /**
     * Created lazily by showProgress and set back to null by cancelProgress, so each spinner after
     * a cancel is a fresh dialog.
     */
    private ProgressDialog progressDialog;  //loading状态

    // 锁
    private boolean isPaying = false;
    /**
     * These order fields start empty and are refreshed from PayConfig on every onResume; the
     * request methods send them as form parameters.
     */
    private String tradeNo = "";
    private String money = "";
    private String userId = "";
    private String appId = "";// 应用ID
    private String spbillIp = "";
    private String notifyUrl = "";
    private String kasUid = "";
    private String productId = "";
    private String productName = "";
    private String productDesc = "";
    private String coinAmount = "";
    private String rewardTitle = "";
    private String rewardAmount = "";
    private String payUserName = ""; //充值账号名称

    /**
     * Filled from payTradeNo by sendPayReq and sendAliPayReq, from the order response in
     * payHandler case 3, or from the bill extra returned by ShenzhouPayDlg; SZPayEx posts it as
     * payTradeNo.
     */
    private String billOrderNum = "";
    /**
     * Filled from the strsn and strpass extras in onActivityResult and posted by SZPayEx; cardType
     * holds 0 until onActivityResult overwrites it from strtype, and is sent as cardTypeCombine.
     */
    private String sn = "";
    private String password = "";
    private String cardType = "0";

    /**
     * Value that notifyOrderEx posts as result: the outcome handlers set 0 for success, 1 for
     * failure or card errors and -1 for cancel before calling it.
     */
    private String payResult = "-1";

    /**
     * Created and registered in onCreate; its support level is checked on each WeChat click and
     * sendPayReq sends the payment request through it.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayLogger.log("PayActivity", "onCreate ：mKid = " + kid);

        // initView must run before initData and initClick, since both use the views it looks up;
        // this first initData pass runs before onResume has loaded PayConfig, so it shows the
        // empty field defaults.
        initUrlEnv();

        initView();

        initData();

        initClick();

        // 将该app注册到微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        // 注册广播
        regBroadcast();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so later getIntent calls see the new one; the order itself is
        // reloaded from PayConfig in onResume, which follows.
        this.setIntent(intent);
        PayLogger.log("PayActivity", "onNewIntent ：mKid = " + kid);
    }

    @Override
    public void onResume() {
        super.onResume();

        // PayConfig.load runs on every resume, so returning from WeChat, Alipay or ShenzhouPayDlg
        // picks up the current order values before the screen is redrawn.
        PayConfig.load(this);
        tradeNo = PayConfig.tradeNo;
        money = PayConfig.money;
        userId = PayConfig.userId;
        appId = PayConfig.appId;
        spbillIp = PayConfig.spbillIp;
        notifyUrl = PayConfig.notifyUrl;
        kasUid = PayConfig.kasUid;
        productId = PayConfig.productId;
        productName = PayConfig.productName;
        productDesc = PayConfig.productDesc;
        coinAmount = PayConfig.coinAmount;
        rewardTitle = PayConfig.rewardTitle;
        rewardAmount = PayConfig.rewardAmount;
        payUserName = PayConfig.payUserName;

        // payParams is created once and then has its fields overwritten each time; every request
        // reads identifier, appVersion, token, appkey, appSource and imei from it.
        if (payParams == null) {
            payParams = new PayParams();
        }
        payParams.appkey = PayConfig.appkey;
        payParams.appSource = PayConfig.appSource;
        payParams.imei = PayConfig.imei;
        payParams.token = PayConfig.token;
        payParams.appVersion = PayConfig.appVersion;
        payParams.identifier = PayConfig.identifier;

        PayLogger.log("PayActivity", "onResume ：mKid = " + kid);
        // Redraws the summary with the values just loaded.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call made in onCreate through regBroadcast.
        unregisterReceiver(payResultReceiver);
        payResultReceiver = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While an attempt is in progress, back is ignored, including the back icon, which routes
        // here, so the screen is not closed mid-payment.
        if (isPaying) return;
        super.onBackPressed();
    }

    /**
     * 注册广播
     */
    private void regBroadcast() {
        // Listens for the same success, failed and canceled actions that onPaySuccess, onPayError
        // and onPayCancel send; payResultReceiver reacts to them only during a WeChat attempt.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kascendpay.success");
        intentFilter.addAction("com.kascendpay.failed");
        intentFilter.addAction("com.kascendpay.canceled");
        // From TIRAMISU the flagged form is used; RECEIVER_NOT_EXPORTED means broadcasts from
        // other apps are not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, intentFilter);
        }
    }

    /**
     * 初始化环境
     */
    private void initUrlEnv() {
        // PayEnv.isDebug picks the environment and the log level together.
        if (PayEnv.isDebug) {
            // 测试环境
            baseUrl = "https://pay-test.example/";
            PayLogger.setDebug(true);
        } else {
            // Release builds read the base URL from the miroro.pay.base system property and fall
            // back to the fixed release URL when it is unset.
            baseUrl = System.getProperty("miroro.pay.base", "https://pay.example/pay/");
            PayLogger.setDebug(false);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        setContentView(R.layout.activity_kas_pay);
        DeviceUtils.init(this);

        ImageView backIcon = (ImageView) findViewById(R.id.back_icon);
        TextView payTittle = (TextView) findViewById(R.id.tittle_name);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvPayUser = (TextView) findViewById(R.id.tv_pay_user);
        tvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
        spaceView = findViewById(R.id.space_01);
        rlPayReward = (RelativeLayout) findViewById(R.id.rl_pay_reward);
        tvPayRewardTitle = (TextView) findViewById(R.id.tv_pay_reward_title);
        tvPayReward = (TextView) findViewById(R.id.tv_pay_reward);
        aliPayView = findViewById(R.id.fl_pay_ali);
        wechatPayView = findViewById(R.id.fl_pay_wechat);
        shenzhouPayView = findViewById(R.id.fl_pay_shenzhou);

        // The back icon goes through onBackPressed so it is blocked by the same isPaying check as
        // the system back key.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        payTittle.setText(R.string.kas_pay_title);
    }

    /**
     * Redraws the summary from the current fields and runs more than once: in onCreate and again
     * in every onResume.
     */
    private void initData() {
        // 充值方
        if (StringUtils.isEmpty(payUserName)) {
            RoomInfo info = LoginManager.getInstance().getUser();
            if (info != null) {
                tvPayUser.setText(info.anchorName);
            }
        } else {
            tvPayUser.setText(payUserName);
        }

        // 充值金额
        DecimalFormat df = new DecimalFormat("0.00");
        double dMoney = StringUtils.parseDouble(money);
        String strMoney = df.format(dMoney);
        tvMoney.setText(strMoney);

        // 充值数量
        Spanny payAmountBuilder = new Spanny();
        // The coin count goes through NumberFormatUtil and is followed by a space and the coin
        // icon drawn inline.
        payAmountBuilder.append(NumberFormatUtil.format(coinAmount)).append(" ").appendIntrinsicDrawable(this, R.drawable.pay_coin);
        tvPayAmount.setText(payAmountBuilder);

        // 打赏金额
        long lRewardAmount = StringUtils.parseLong(rewardAmount);
        // A reward of zero or below hides both the reward row and the divider above it, leaving
        // only the recharge line.
        if (lRewardAmount <= 0) {
            rlPayReward.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
        } else {
            rlPayReward.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);

            if (StringUtils.isEmpty(rewardTitle)) {
                rewardTitle = getString(R.string.kas_pay_reward);
            }
            tvPayRewardTitle.setText(rewardTitle);

            Spanny rewardBuilder = new Spanny();
            rewardBuilder.append(NumberFormatUtil.format(rewardAmount)).append(" ").appendIntrinsicDrawable(this, R.drawable.pay_coin);
            tvPayReward.setText(rewardBuilder);
        }
    }

    private void initClick() {
        // All three buttons share the isPaying lock: a press while it is set only logs, so no
        // second order is requested until payHandler or an outcome handler clears it.
        aliPayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPaying) {
                    PayLogger.log("PayActivity", "mAliPay isPaying");
                } else {
                    isPaying = true;
                    showProgress(getString(R.string.ali_pay));
                    payType = PayType.ALI_PAY;
                    // The order data comes back through payHandler under what 8.
                    getAliPayInfoEx();
                }
            }

        });

        wechatPayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An install below the support level this check requires gets an info dialog
                // instead of an order, and isPaying is cleared so the buttons stay usable.
                if (wxApi.getWXAppSupportAPI() < 0x21020001) {
                    isPaying = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                    builder.setTitle(getString(R.string.info_title));
                    builder.setMessage(getString(R.string.pay_wx_dlg_info_content));
                    // The negative button carries the OK label and opens the WeChat website in a
                    // browser, while the positive one carries the cancel label and only dismisses.
                    builder.setNegativeButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("http://weixin.qq.com/");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                            dialog.dismiss();
                        }

                    });
                    builder.setPositiveButton(getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    if (isPaying) {
                        PayLogger.log("PayActivity", "wx isPaying");
                    } else {
                        isPaying = true;
                        showProgress(getString(R.string.weixin));
                        payType = PayType.WX_PAY;
                        // The order data comes back through payHandler under what 7.
                        getWXPayInfoEx();
                    }
                }
            }

        });

        shenzhouPayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPaying) {
                    PayLogger.log("PayActivity", "shenzhou isPaying");
                } else {
                    isPaying = true;
                    showProgress(getString(R.string.shenzhou));
                    payType = PayType.SHENZHOU_PAY;
                    // Passes the fields themselves, which the request inside reads again directly.
                    getBillOrderEx(userId, money);
                }
            }

        });
    }

    /**
     * 显示进度
     */
    private void showProgress(String message) {
        // Not cancelable, so the spinner stays until cancelProgress; while the dialog exists it is
        // reused and only its message changes.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * 取消进度
     */
    private void cancelProgress() {
        // Each caller runs after a matching showProgress, so the field is set here; nulling it
        // makes the next showProgress build a new dialog.
        progressDialog.cancel();
        progressDialog = null;
    }

    // 获取微信预支付订单
    private void getWXPayInfoEx() {
        PayLogger.log("PayActivity", " WXPayInfoEx");

        // Asks the server for a WeChat prepay order with payPlatform 3 and the device address from
        // getLocalIp as spbillCreateIp.
        String rqstURL = baseUrl + "pay/createWithPayInfo.htm?";
        ApiClient.getInstance().post(rqstURL, new ApiCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String url, JSONObject jsonObject) {
                if (jsonObject == null) return;
                PayLogger.log("PayActivity","WXPayInfoEx = "+jsonObject.toString());
                // info stays empty unless code is 0 and data is read; payHandler case 7 treats
                // empty as an order error.
                String info = "";
                try {
                    String code = jsonObject.getString("code");

                    if (code.equals("0")) {
                        info = jsonObject.getString("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The message is sent in both the success and the JSON error branch, so the
                // handler can close the spinner either way.
                Message msg = payHandler.obtainMessage();
                msg.obj = info;
                msg.what = 7;
                payHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A failed request sends an empty string under the same what code, so the handler
                // still closes the spinner and reports the error.
                PayLogger.log("PayActivity", "WXPayInfoEx error code=" + statusCode + " errorMsg=" + errorMsg);
                Message msg = payHandler.obtainMessage();
                msg.obj = "";
                msg.what = 7;
                payHandler.sendMessage(msg);
            }

        }, "appId", appId, "tradeNo", tradeNo, "payPlatform", "3", "appUid", userId, "notifyUrl", notifyUrl,
                "kasUid", kasUid, "productId", productId, "productName", productName, "productDesc", productDesc,
                "spbillCreateIp", getLocalIp(), "amount", money, "_identifier", payParams.identifier, "_appVersion", payParams.appVersion, "token", payParams.token,
                "_appkey", payParams.appkey, "_appSource", payParams.appSource, "_imei", payParams.imei);
    }

    // 获取支付宝预支付订单
    private void getAliPayInfoEx() {
        PayLogger.log("PayActivity", " AliPayInfoEx");
        // Same endpoint as the WeChat order, but with payPlatform 1 and no spbillCreateIp; the
        // data string goes to payHandler under what 8.
        String rqstURL = baseUrl + "pay/createWithPayInfo.htm?";
        ApiClient.getInstance().post(rqstURL, new ApiCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String url, JSONObject jsonObject) {
                if (jsonObject == null) return;
                PayLogger.log("PayActivity","AliPayInfoEx = "+jsonObject.toString());
                String info = "";
                try {
                    String code = jsonObject.getString("code");

                    if (code.equals("0")) {
                        info = jsonObject.getString("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Message msg = payHandler.obtainMessage();
                msg.obj = info;
                msg.what = 8;
                payHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int i, String s) {
                Message msg = payHandler.obtainMessage();
                msg.obj = "";
                msg.what = 8;
                payHandler.sendMessage(msg);
            }

        }, "appId", appId, "tradeNo", tradeNo, "payPlatform", "1", "appUid", userId, "notifyUrl", notifyUrl,
                "kasUid", kasUid, "productId", productId, "productName", productName, "productDesc", productDesc,
                "amount", money, "_identifier", payParams.identifier, "_appVersion", payParams.appVersion, "token", payParams.token,
                "_appkey", payParams.appkey, "_appSource", payParams.appSource, "_imei", payParams.imei);
    }

    private void notifyOrderEx() {
        PayLogger.log("PayActivity", " NotifyOrderEx");
        // Posts payResult for tradeNo to the notify endpoint; the response is not read, so callers
        // must set payResult before calling.
        String rqstURL = baseUrl + "pay/notify.htm?";
        ApiClient.getInstance().post(rqstURL, new ApiCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String url, JSONObject jsonObject) {

            }

            @Override
            public void onFailure(int i, String s) {

            }

        }, "appId", appId, "tradeNo", tradeNo, "result", payResult, "_identifier", payParams.identifier, "_appVersion", payParams.appVersion, "token", payParams.token,
                "_appkey", payParams.appkey, "_appSource", payParams.appSource, "_imei", payParams.imei);
    }

    private void getBillOrderEx(String userId, String money) {
        // The userId and money parameters appear only in this log line; the request below sends
        // this.userId and this.money, which the only caller passes in anyway.
        PayLogger.log("PayActivity", " getBillOrderEx userId:" + userId + ", money:" + money);
        String rqstURL = baseUrl + "pay/create.htm?";
        // payPlatform follows payType: ALI_PAY gives 1, WX_PAY 3 and SHENZHOU_PAY 4, and it stays
        // 1 when payType is null.
        String payPlatform = "1";
        if (payType == PayType.ALI_PAY) {
            payPlatform = "1";
        } else if (payType == PayType.WX_PAY) {
            payPlatform = "3";
        } else if (payType == PayType.SHENZHOU_PAY) {
            payPlatform = "4";
        }
        ApiClient.getInstance().post(rqstURL, new ApiCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String url, JSONObject jsonObject) {
                if (jsonObject == null) return;
                PayLogger.log("PayActivity","getBillOrderEx = "+jsonObject.toString());
                String info = "";
                try {
                    String code = jsonObject.getString("code");

                    // On code 0 the data string becomes the bill order number in payHandler case
                    // 3.
                    if (code.equals("0")) {
                        info = jsonObject.getString("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Message msg = payHandler.obtainMessage();
                msg.obj = info;
                msg.what = 3;
                payHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int i, String s) {
                Message msg = payHandler.obtainMessage();
                msg.obj = "";
                msg.what = 3;
                payHandler.sendMessage(msg);
            }

        }, "appId", this.appId, "tradeNo", tradeNo, "payPlatform", payPlatform, "appUid", this.userId, "notifyUrl", notifyUrl,
                "kasUid", kasUid, "productId", productId, "productName", productName, "productDesc", productDesc,
                "amount", this.money, "_identifier", payParams.identifier, "_appVersion", payParams.appVersion, "token", payParams.token,
                "_appkey", payParams.appkey, "_appSource", payParams.appSource, "_imei", payParams.imei);
    }

    /**
     * Parses the prepay JSON from createWithPayInfo, records payTradeNo in billOrderNum and hands
     * the request to the WeChat app through wxApi; payResultReceiver handles the outcome
     * broadcast.
     */
    private void sendPayReq(String info) {
        String prepayId = "";
        String nonceStr = "";
        String timeStamp = "";
        String packageValue = "";
        String sign = "";

        // A missing key stops parsing at that key: values read before it are kept, the rest stay
        // empty, and the request is still sent.
        try {
            JSONObject json = new JSONObject(info);
            prepayId = json.getString("tenpayPrepayid");
            packageValue = json.getString("tenpayPackage");
            sign = json.getString("tenpaySign");

            // 保存订单号
            billOrderNum = json.getString("payTradeNo");

            nonceStr = json.getString("noncestr");
            timeStamp = json.getString("timestamp");
            PayLogger.log("PayActivity", "sendPayReq mBillOrderNum :" + billOrderNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = "YOUR_WX_PARTNER_ID";
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        // packageValue is tenpayPackage with a Sign= prefix, so for example abc becomes Sign=abc.
        request.packageValue = "Sign=" + packageValue;
        request.sign = sign;

        // The spinner is closed before the WeChat app takes over.
        cancelProgress();
        wxApi.sendReq(request);
    }

    /**
     * Pulls alipayPackage and payTradeNo out of the order data, closes the spinner and runs the
     * Alipay SDK on a new thread.
     */
    private void sendAliPayReq(String info) {
        PayLogger.log("PayActivity", "info = " + info);
        String orderInfo = "";
        try {
            JSONObject json = new JSONObject(info);
            orderInfo = json.getString("alipayPackage");
            billOrderNum = json.getString("payTradeNo");
            PayLogger.log("PayActivity", "sendAliPayReq packageValString :" + orderInfo);
            PayLogger.log("PayActivity", "sendAliPayReq mBillOrderNum :" + billOrderNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PayLogger.log("PayActivity", "orderInfo = " + orderInfo);

        cancelProgress();

        final String payInfo = orderInfo;
        // PayTask.pay returns its result string only when the Alipay flow ends, so it runs off the
        // main thread; the result goes back to payHandler under what 1, where the UI work happens.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                PayLogger.log("PayActivity", "result = " + result);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No data or a non-OK result from ShenzhouPayDlg only releases the lock, with no server
        // report.
        if (data == null) {
            isPaying = false;
            return;
        }

        if (resultCode != RESULT_OK) {
            isPaying = false;
            return;
        }

        // Two kinds of reply are handled: card details under strsn, strpass and strtype, which are
        // submitted through SZPayEx, or a finished outcome under pay_result.
        String strSN = data.getExtras().getString("strsn");
        String strPass = data.getExtras().getString("strpass");
        String strBill = data.getExtras().getString("bill");
        cardType = data.getExtras().getString("strtype");
        String strResult = data.getExtras().getString("pay_result");
        if (strSN != null && strSN.length() > 0) {
            PayLogger.log("PayActivity", "onActivityResult  mBillOrderNum :" + billOrderNum);
            // A non-empty bill extra from the dialog replaces the number stored by payHandler case
            // 3.
            if (strBill != null && strBill.length() > 0) {
                PayLogger.log("PayActivity", "onActivityResult  strBill :" + strBill);
                billOrderNum = strBill;
            }
            sn = strSN;
            password = strPass;
            showProgress(getString(R.string.order_making));
            SZPayEx();
        } else if (strResult != null && strResult.length() > 0) {
            // pay_result is compared ignoring case, so SUCCESS and success both lead to
            // onPaySuccess.
            if (strResult.equalsIgnoreCase("success")) {
                onPaySuccess();
            } else if (strResult.equalsIgnoreCase("fail")) {
                onPayError();
            } else if (strResult.equalsIgnoreCase("cancel")) {
                onPayCancel();
            }
        } else {
            isPaying = false;
        }
    }

    /**
     * Hands the bill number to ShenzhouPayDlg with request code 0; its reply comes back in
     * onActivityResult.
     */
    private void getSZFPayInfo(String billOrderNum) {
        Intent intent = new Intent(PayActivity.this, ShenzhouPayDlg.class);
        Bundle bundle = new Bundle();
        bundle.putString("bill", billOrderNum);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void SZPayEx() {
        PayLogger.log("PayActivity", " SZPayEx userId:" + userId + ", money:" + money + ", mBillOrderNum:" + billOrderNum);
        // Submits the card: money is sent both as payMoney and as cardMoney, cardType as
        // cardTypeCombine and billOrderNum as payTradeNo.
        String rqstURL = baseUrl + "szf/submit.htm?";
        ApiClient.getInstance().post(rqstURL, new ApiCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String url, JSONObject jsonObject) {
                if (jsonObject == null) return;
                try {
                    // The raw response code is forwarded as a string under what 6; a JSON error or
                    // a failed request sends an empty string instead.
                    String code = jsonObject.getString("code");
                    Message msg = payHandler.obtainMessage();
                    msg.obj = code;
                    msg.what = 6;
                    payHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = payHandler.obtainMessage();
                    msg.obj = "";
                    msg.what = 6;
                    payHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                Message msg = payHandler.obtainMessage();
                msg.obj = "";
                msg.what = 6;
                payHandler.sendMessage(msg);
            }

        }, "appId", appId, "tradeNo", tradeNo, "payTradeNo", billOrderNum, "payMoney", money,
                "cardMoney", money, "cardTypeCombine", cardType, "sn", sn, "password", password,
                "_identifier", payParams.identifier, "_appVersion", payParams.appVersion, "token", payParams.token,
                "_appkey", payParams.appkey, "_appSource", payParams.appSource, "_imei", payParams.imei);
    }

    /**
     * 获取订单错误
     */
    private void onGetOrderError() {
        // Unlike the outcome handlers below, it calls no notifyOrderEx; the ordererror action is
        // not among those payResultReceiver listens for.
        isPaying = false;
        PayLogger.log("PayActivity", "mAliPay isPaying no");
        Toast.makeText(this, getString(R.string.on_order_error), Toast.LENGTH_LONG).show();
        sendBroadcast(new Intent("com.kascendpay.ordererror"));
    }

    /**
     * 卡密错误
     */
    private void onCardError() {
        // Reports 1 to the server but broadcasts carderror rather than failed.
        isPaying = false;
        PayLogger.log("PayActivity", "mAliPay isPaying no");
        Toast.makeText(this, getString(R.string.on_card_error), Toast.LENGTH_LONG).show();
        sendBroadcast(new Intent("com.kascendpay.carderror"));
        payResult = "1";
        notifyOrderEx();
    }

    /**
     * 卡密错误,金额不符合规定
     */
    private void onCardErrorJiNEBuFU() {
        // Same steps as onCardError with a different toast text.
        isPaying = false;
        PayLogger.log("PayActivity", "mAliPay isPaying no");
        Toast.makeText(this, getString(R.string.jine_bufu), Toast.LENGTH_LONG).show();
        sendBroadcast(new Intent("com.kascendpay.carderror"));
        payResult = "1";
        notifyOrderEx();
    }

    /**
     * 支付成功
     */
    private void onPaySuccess() {
        // Broadcasts success, reports 0, then returns result code 666 to the caller and closes the
        // screen; payResultReceiver ignores this broadcast unless payType is WX_PAY.
        isPaying = false;
        PayLogger.log("PayActivity", "mAliPay isPaying no");
        Toast.makeText(this, getString(R.string.on_pay_success), Toast.LENGTH_LONG).show();
        sendBroadcast(new Intent("com.kascendpay.success"));
        payResult = "0";
        notifyOrderEx();

        setResult(666);
        finish();
    }

    /**
     * 支付成功
     */
    private void wxPaySuccess() {
        // Reached from payResultReceiver on a success broadcast; unlike onPaySuccess it sends no
        // broadcast itself.
        isPaying = false;
        PayLogger.log("PayActivity", "mAliPay isPaying no");
        Toast.makeText(this, getString(R.string.on_pay_success), Toast.LENGTH_LONG).show();
        payResult = "0";
        notifyOrderEx();

        setResult(666);
        finish();
    }


    /**
     * 支付失败
     */
    private void onPayError() {
        // Reports 1 and keeps the screen open with the lock cleared, so another method can be
        // chosen.
        isPaying = false;
        PayLogger.log("PayActivity", "mAliPay isPaying no");
        Toast.makeText(this, getString(R.string.on_pay_failed), Toast.LENGTH_LONG).show();
        sendBroadcast(new Intent("com.kascendpay.failed"));
        payResult = "1";
        notifyOrderEx();
    }

    /**
     * 支付失败
     */
    private void wxPayError() {
        // Same as onPayError without the broadcast; payResultReceiver calls it on the failed
        // action.
        isPaying = false;
        PayLogger.log("PayActivity", "mAliPay isPaying no");
        Toast.makeText(this, getString(R.string.on_pay_failed), Toast.LENGTH_LONG).show();
        payResult = "1";
        notifyOrderEx();
    }


    /**
     * 支付取消
     */
    private void onPayCancel() {
        // Reports -1, then asks ApiClient to cancel the order by tradeNo.
        isPaying = false;
        PayLogger.log("PayActivity", "mAliPay isPaying no");
        Toast.makeText(this, getString(R.string.on_pay_canceled), Toast.LENGTH_LONG).show();
        sendBroadcast(new Intent("com.kascendpay.canceled"));
        payResult = "-1";
        notifyOrderEx();

        /**取消充值*/
        ApiClient.getInstance().cancelOrder(tradeNo);
    }

    /**
     * 支付取消
     */
    private void wxPayCancel() {
        // Same as onPayCancel without the broadcast; payResultReceiver calls it on the canceled
        // action.
        isPaying = false;
        PayLogger.log("PayActivity", "mAliPay isPaying no");
        Toast.makeText(this, getString(R.string.on_pay_canceled), Toast.LENGTH_LONG).show();
        payResult = "-1";
        notifyOrderEx();

        /**取消充值*/
        ApiClient.getInstance().cancelOrder(tradeNo);
    }


    /**
     * Request and SDK callbacks are funneled through this handler, so UI work happens on the main
     * thread: what 1 is the Alipay SDK result, 8 and 7 the Alipay and WeChat order data, 3 the
     * bill order number and 6 the card submit code.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    isPaying = false;
                    // A null result from PayTask only releases the lock; no toast or report
                    // follows.
                    if (msg.obj == null) {
                        PayLogger.log("PayActivity", "mHandler1 mAliPay isPaying no");
                        return;
                    }
                    PayLogger.log("PayActivity", "mHandler msg.obj : " + (String) msg.obj);
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.resultStatus;
                    if (resultStatus == null) {
                        PayLogger.log("PayActivity", "mHandler2 mAliPay isPaying no");
                        return;
                    }

                    PayLogger.log("PayActivity", "result:" + resultStatus);

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 用户取消
                        onPayCancel();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        // 网络异常
                        Toast.makeText(PayActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 正在处理中
                        Toast.makeText(PayActivity.this, getString(R.string.dealing), Toast.LENGTH_LONG).show();
                    } else {
                        // 其它支付错误
                        onPayError();
                    }

                    break;
                }

                case 8: {
                    isPaying = false;
                    final String info = (String) msg.obj;
                    // Empty text and the literal text null both count as no order; the spinner is
                    // closed here because sendAliPayReq, which would otherwise close it, is not
                    // reached.
                    if (info == null || info.length() == 0 || info.equalsIgnoreCase("null")) {
                        cancelProgress();
                        onGetOrderError();
                        return;
                    }

                    sendAliPayReq(info);

                    break;
                }

                case 7: {
                    isPaying = false;
                    final String info = (String) msg.obj;
                    // Same no-order check as case 8; on success sendPayReq closes the spinner.
                    if (info == null || info.length() == 0 || info.equalsIgnoreCase("null")) {
                        cancelProgress();
                        onGetOrderError();
                        return;
                    }

                    sendPayReq(info);
                    break;
                }

                case 3: {
                    isPaying = false;
                    // The spinner is closed before branching, since the next step opens
                    // ShenzhouPayDlg.
                    cancelProgress();
                    String order = (String) msg.obj;
                    if (order == null || order.length() == 0 || order.equalsIgnoreCase("null")) {
                        onGetOrderError();
                        return;
                    }

                    billOrderNum = order;
                    PayLogger.log("PayActivity", "HANDLER_BILLORDER order:" + order + "mBillOrderNum :" + billOrderNum);

                    // payType is SHENZHOU_PAY here, as getBillOrderEx is called only from the
                    // Shenzhou button.
                    if (payType == PayType.SHENZHOU_PAY) {
                        getSZFPayInfo(billOrderNum);
                    }
                    break;
                }

                case 6: {
                    isPaying = false;
                    cancelProgress();
                    String errorcode = (String) msg.obj;
                    // The submit code is mapped as follows: empty gives an order error, 200
                    // success, 107 or 104 onCardError, 915 onCardErrorJiNEBuFU, anything else
                    // onPayError.
                    if (errorcode == null || errorcode.length() == 0 || errorcode.equalsIgnoreCase("null")) {
                        onGetOrderError();
                        return;
                    }

                    // Code 200 closes the screen with a success toast and, unlike the other
                    // outcomes, sends neither a broadcast nor notifyOrderEx.
                    if (errorcode.equalsIgnoreCase("200")) {
                        PayLogger.log("PayActivity", "HANDLER_SZPAY billorder number:" + errorcode);
                        Toast.makeText(PayActivity.this, R.string.SZ_success_prompt, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }

                    //充值失败
                    if (errorcode.equalsIgnoreCase("107") || errorcode.equalsIgnoreCase("104")) {
                        PayLogger.log("PayActivity", "HANDLER_SZPAY billorder number:" + errorcode);
                        onCardError();
                        return;
                    }

                    if (errorcode.equalsIgnoreCase("915")) {
                        PayLogger.log("PayActivity", "HANDLER_SZPAY billorder number:" + errorcode);
                        onCardErrorJiNEBuFU();
                        return;
                    }

                    PayLogger.log("PayActivity", "HANDLER_SZPAY billorder number:" + errorcode);
                    onPayError();
                    break;
                }
            }
        }
    };

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a WeChat attempt is handled; the same actions sent by onPaySuccess, onPayError
            // and onPayCancel during Alipay or Shenzhou attempts fall through.
            if (payType == PayType.WX_PAY) {
                String action = intent.getAction();
                if (action.equals("com.kascendpay.success")) {
                    PayLogger.log("PayActivity", "KASPAY_SUCCESS");
                    wxPaySuccess();
                } else if (action.equals("com.kascendpay.failed")) {
                    PayLogger.log("PayActivity", "KASPAY_FAILED");
                    wxPayError();
                } else if (action.equals("com.kascendpay.canceled")) {
                    PayLogger.log("PayActivity", "KASPAY_CANCELED");
                    wxPayCancel();
                }
            }

        }

    };

    // 获取本地ip
    private String getLocalIp() {
        // With Wi-Fi on, the address comes from WifiManager as an int; otherwise every network
        // interface is scanned.
        String ipaddress = "";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ipaddress = ipToString(ipAddress);
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // Each non-loopback address overwrites the previous one, so the last one
                        // found, IPv4 or IPv6, is returned; with none the result stays empty.
                        if (!inetAddress.isLoopbackAddress()) {
                            ipaddress = inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                PayLogger.error("WifiPreference IpAddress", ex.toString());
            }
        }
        return ipaddress;
    }

    /**
     * The int holds the first octet in its lowest byte, so for example 0x0100A8C0 becomes
     * 192.168.0.1.
     */
    private String ipToString(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

}
