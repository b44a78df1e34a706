/*
 * Drives a phone-number verification screen that is reused for four flows, chosen by the "type"
 * argument: register, account activation, plain verification and SNS verification. createView
 * picks the flow and a request code, then initViews wires the inputs so that the get-code and next
 * buttons enable only when their fields hold text. Asking for a code first shows a confirmation
 * dialog, then starts a 60-second CountDownTimer and calls sendVerifyCode. Submitting calls
 * submitVerify, and a successful reply is handed to handleVerifyResult. The shared counting flag
 * and countDownTimer keep the get-code button locked while the timer runs, and the send-code
 * failure paths and a successful verify reset them.
 */
package com.jalvebex.miroro.view.fragment.regist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.network.RequestCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.util.PhoneFormatUtil;
import com.jalvebex.miroro.ui.Activity_UserLogin;
import com.jalvebex.miroro.ui.Activity_UserLogin_;
import com.jalvebex.miroro.view.activity.RegistActivity;
import com.jalvebex.miroro.view.activity.SnsVertifyActivity;
import com.jalvebex.miroro.view.base.BaseFragment;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class VerifyPhoneNumFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Flow codes compared with the int "type" argument; Bundle.getInt returns 0 for a missing key,
	 * so an absent argument selects TYPE_VERIFY.
	 */
	private static int TYPE_VERIFY = 0;
	private static int TYPE_REGIST = 1;
	private static int TYPE_ACTIVE = 2;
	private static int TYPE_SNS = 3;
	private EditText phoneInput, codeInput;
	private TextView titleView, nextButton, getCodeButton;
	private ImageView backIcon;
	private int type;
	/**
	 * Set only for the verify, SNS and register flows; it stays null for activation.
	 */
	Activity activity;
	/**
	 * True from the first tick until onFinish runs; the phone TextWatcher checks it so that typing
	 * cannot re-enable the get-code button mid-countdown.
	 */
	public boolean counting = false;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_verify_phone_num, null);
		type = getArguments().getInt("type");
		// The casts make the host activity a precondition: SnsVertifyActivity for verify and SNS,
		// RegistActivity for register. verifyType is sent with both requests; a type outside 0–3
		// keeps the field default of 1.
		if (type == TYPE_VERIFY || type == TYPE_SNS) {
			activity = (SnsVertifyActivity) getActivity();
			verifyType = 5;
			StatusBarUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.orage_verify));
		} else if (type == TYPE_REGIST) {
			activity = (RegistActivity) getActivity();
			verifyType = 1;
			DeviceUtils.setupWindow(getActivity());
		} else if (type == TYPE_ACTIVE) {
			verifyType = 7;
			DeviceUtils.setupWindow(getActivity());
		}
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView)
	{
		titleView = (TextView) rootView.findViewById(R.id.tittle_name);
		titleView.setText(R.string.phone_num_verify);
		backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only register and activation react to back, both through RegistActivity.goBack,
				// so the activation flow also needs a RegistActivity host.
				if (type == TYPE_REGIST || type == TYPE_ACTIVE) {
					((RegistActivity) getActivity()).goBack();
				}
			}
		});
		rootView.findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
		LinearLayout userLayout = (LinearLayout) rootView.findViewById(R.id.user_layout);
		Point outSize = DeviceUtils.getScreenSize(getActivity());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userLayout.getLayoutParams();
		// The top margin is 7% of the screen height; for example, 1920 px gives (int) 134.4 = 134
		// px.
		lp.setMargins(0, (int) (outSize.y * 0.07), 0, 0);
		userLayout.setLayoutParams(lp);

		phoneInput = (EditText) rootView.findViewById(R.id.user_name);
		phoneInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The current text and the field itself go to PhoneFormatUtil on every change;
				// each later read of the number removes spaces, so spacing in the field does not
				// affect validation or requests.
				PhoneFormatUtil.formatInput(s.toString(), phoneInput);
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// getCodeButton is assigned later in initViews; this watcher runs only after the
				// user types, so the button is set by then.
				if (s.toString().trim().length() > 0) {
					if (!counting) {
						getCodeButton.setBackgroundResource(R.drawable.bg_getcode_selector);
						getCodeButton.setClickable(true);
						getCodeButton.setEnabled(true);
					}
				} else {
					if (!counting) {
						getCodeButton.setClickable(false);
						getCodeButton.setEnabled(false);
						getCodeButton.setBackgroundResource(R.drawable.bg_getcode_normal);
					}
				}
			}
		});
		codeInput = (EditText) rootView.findViewById(R.id.input_code);
		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
			{
				if (EditorInfo.IME_ACTION_DONE == actionId) {
					submitVerify();
				}
				// Returning false leaves the editor action to its default handling after the
				// submit.
				return false;
			}
		});
		codeInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.toString().trim().length() > 0) {
					nextButton.setBackgroundResource(R.drawable.login_button_background_selector);
					nextButton.setClickable(true);
					nextButton.setTextColor(getResources().getColor(R.color.white));
					nextButton.setEnabled(true);
				} else {
					nextButton.setClickable(false);
					nextButton.setEnabled(false);
					nextButton.setBackgroundResource(R.drawable.login_button_bg_normal);
					nextButton.setTextColor(getResources().getColor(R.color.transparent_60_white));
				}
			}
		});
		// nextButton is looked up after the code watcher that uses it is registered; this works
		// because the watcher fires only on later edits.
		nextButton = (TextView) rootView.findViewById(R.id.tv_next);
		nextButton.setClickable(false);
		nextButton.setEnabled(false);
		if (type == TYPE_REGIST) {
			nextButton.setText(getString(R.string.text_next));
			rootView.findViewById(R.id.title).setVisibility(View.VISIBLE);
		} else if (type == TYPE_VERIFY || type == TYPE_SNS) {
			nextButton.setText(R.string.text_veritfy);
			rootView.findViewById(R.id.title).setVisibility(View.GONE);
		} else if (type == TYPE_ACTIVE) {
			nextButton.setText(R.string.text_active);
			rootView.findViewById(R.id.title).setVisibility(View.VISIBLE);
		}
		nextButton.setOnClickListener(this);
		getCodeButton = (TextView) rootView.findViewById(R.id.tv_getcode);
		getCodeButton.setClickable(false);
		getCodeButton.setEnabled(false);
		getCodeButton.setOnClickListener(this);
	}

	@Override
	protected void onLazyLoad()
	{

	}

	/**
	 * Default request code, replaced in createView for each of the four known flows.
	 */
	private int verifyType = 1;

	/**
	 * Validates both fields locally before any request. The phone is stripped of spaces and must
	 * be exactly 11 characters; for example, "123 4567 8901" becomes "12345678901" and passes. An
	 * empty code stops with a toast.
	 */
	private void submitVerify()
	{
		String userPhoneNum = phoneInput.getText().toString().replaceAll(" ", "").trim();
		if (!isValidPhone(userPhoneNum)) {
			Toast.makeText(context, R.string.um_username_info, Toast.LENGTH_SHORT).show();
			return;
		}
		String codeStr = codeInput.getText().toString();
		if (StringUtils.isEmpty(codeStr)) {
			Toast.makeText(context, R.string.please_input_veritfy_code, Toast.LENGTH_SHORT).show();
			return;
		}
		KeyboardUtil.hideKeyboard(getActivity());
		String phoneNum = phoneInput.getText().toString().replaceAll(" ", "").trim();
		RequestManager.getInstance().verifyPhoneCode(verifyType, new RequestCallback()
		{
			@Override
			public void onSuccess(final String mUrl, final JSONObject result)
			{
				// Replies that arrive when isInvalid() is true are dropped before any view or
				// activity is touched.
				if (isInvalid()) {
					return;
				}
				if (result != null) {
					int code = result.optInt("code");
					String message = result.optString("message");
					if (0 == code) {//校验成功,过掉
						handleVerifyResult();
						// Calling onFinish by hand restores the get-code button at once, since
						// CountDownTimer.cancel alone does not invoke onFinish.
						if (countDownTimer != null) {
							countDownTimer.onFinish();
							countDownTimer.cancel();
						}

					} else {
						ToastUtils.show(getActivity(), message);
					}
				} else {
					// A null body is routed through onFailure with no message, which produces the
					// generic failure toast.
					onFailure(-1, null);
				}
			}

			@Override
			public void onFailure(final int code, final String message)
			{
				if (isInvalid()) {
					return;
				}
				if (StringUtils.isEmpty(message)) {
					ToastUtils.show(getActivity(), getString(R.string.verfit_code_failed));
				} else {
					ToastUtils.show(getActivity(), message);
				}
			}

			@Override
			public void onStart()
			{
			}
		}, phoneNum, codeStr);
	}

	/**
	 * The SNS and register flows store the space-stripped phone and trimmed code on the host
	 * activity before calling its callback, so the host reads them from its own fields. The
	 * activation and plain-verify flows only show a toast and close the activity.
	 */
	private void handleVerifyResult()
	{
		if (type == TYPE_SNS) {
			((SnsVertifyActivity) getActivity()).phoneNum = phoneInput.getText().toString().replaceAll(" ", "").trim();
			((SnsVertifyActivity) getActivity()).verifyCode = codeInput.getText().toString().trim();
			((SnsVertifyActivity) getActivity()).onVerifyPassed();
		} else if (type == TYPE_REGIST) {
			((RegistActivity) getActivity()).phoneNum = phoneInput.getText().toString().replaceAll(" ", "").trim();
			((RegistActivity) getActivity()).verifyCode = codeInput.getText().toString().trim();
			((RegistActivity) getActivity()).onPhoneVerified();
		} else if (type == TYPE_ACTIVE) {
			ToastUtils.show(getActivity(), getString(R.string.active_success));
			getActivity().finish();
		} else if (type == TYPE_VERIFY) {
			ToastUtils.show(getActivity(), getString(R.string.verfit_code_success));
			getActivity().finish();
		}
	}

	private boolean isValidPhone(String phoneStr)
	{
		// Only the length counts: "12345678901" passes, while any 10- or 12-character string
		// fails.
		if (phoneStr.length() == 11)
			return true;
		return false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops ticks that would otherwise keep writing to getCodeButton after the fragment is
		// destroyed; nulling the field also makes the later null checks skip it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_getcode) {
			final String phoneNum = phoneInput.getText().toString().replaceAll(" ", "").trim();
			if (!isValidPhone(phoneNum)) {
				Toast.makeText(context, R.string.um_username_info, Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog shows the number, and the request and countdown start only on confirm;
			// cancel just dismisses it.
			new SweetAlertDialog(getActivity(), 0).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog dialog)
				{
					dialog.dismiss();
				}
			}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog dialog)
				{
					countDownTimer.start();
					sendVerifyCode(phoneNum);
					dialog.dismiss();
				}
			}).setCancelText(getString(R.string.alert_dialog_cancel)).setConfirmText(getString(R.string.text_ok)).setTitleText(getString(R.string.info_title)).setContentText(getString(R.string.have_send_code_to_phone) + "\n+86 " + PhoneFormatUtil.formatForDisplay(phoneInput.getText().toString().trim())).show();
		} else if (v.getId() == R.id.tv_next) {
			submitVerify();
		}
	}

	/**
	 * Created along with the fragment and reused across requests: 60 s in total, ticking once per
	 * second. The label shows whole seconds by integer division; for example, 42,700 ms left shows
	 * "42s".
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000)
	{
		@Override
		public void onTick(long millisUntilFinished)
		{
			counting = true;
			if (getCodeButton != null) {
				getCodeButton.setText(millisUntilFinished / 1000 + "s");
				getCodeButton.setBackgroundResource(android.R.color.transparent);
				getCodeButton.setTextColor(getResources().getColor(R.color.kas_littlegray));
				getCodeButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				getCodeButton.setEnabled(false);
			}
		}

		@Override
		public void onFinish()
		{
			counting = false;
			if (getCodeButton != null) {
				getCodeButton.setEnabled(true);
				getCodeButton.setBackgroundResource(R.drawable.login_getcode_background_selector);
				getCodeButton.setTextColor(getResources().getColor(R.color.white));
				getCodeButton.setGravity(Gravity.CENTER);
				getCodeButton.setText(R.string.text_get_veritfy_again);
			}
		}
	};

	public void sendVerifyCode(final String phoneNum)
	{
		RequestManager.getInstance().sendVerifyCode(new RequestCallback()
		{
			@Override
			public void onSuccess(final String mUrl, final JSONObject result)
			{
				if (isInvalid()) {
					return;
				}
				if (result != null) {
					int code = result.optInt("code");
					String message = result.optString("message");
					// On success the countdown keeps running, so the user must wait for it before
					// asking again.
					if (0 == code) {
					} else if (1105 == code) {
						// A 1105 reply opens a dialog whose confirm button goes to login, using
						// the number that was just entered.
						new SweetAlertDialog(getActivity(), 0).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
						{
							@Override
							public void onClick(SweetAlertDialog dialog)
							{
								dialog.dismiss();
								// Cancel resets the timer so that another code can be requested at
								// once.
								countDownTimer.onFinish();
								countDownTimer.cancel();
							}
						}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
						{
							@Override
							public void onClick(SweetAlertDialog dialog)
							{
								dialog.dismiss();
								String action = getActivity().getIntent().getAction();
								// A host started with action "toRegist" gets the number back in
								// "phonenum" with result code 10007 and closes; any other host
								// opens the login screen with the number in the same extra.
								if (action != null && action.equals("toRegist")) {
									Intent intent = new Intent();
									intent.putExtra("phonenum", phoneNum);
									getActivity().setResult(10007, intent);
									getActivity().finish();
								} else {
									Intent it = new Intent(getActivity(), Activity_UserLogin_.class);
									it.putExtra("phonenum", phoneNum);
									startActivity(it);
									getActivity().finish();
								}
							}
						}).setCancelText(getString(R.string.alert_dialog_cancel)).setConfirmText(getString(R.string.um_login)).setTitleText(getString(R.string.info_title)).setContentText(getString(R.string.this_phonenum_hava_regist_1) + "\n" + getString(R.string.this_phonenum_hava_regist_2)).show();
					} else {
						// For any other code, the server message is shown and the button is freed.
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						if (countDownTimer != null) {
							countDownTimer.onFinish();
							countDownTimer.cancel();
						}
					}
				} else {
					onFailure(-1, null);
				}
			}

			@Override
			public void onFailure(final int code, final String message)
			{
				if (isInvalid()) {
					return;
				}
				if (StringUtils.isEmpty(message)) {
					Toast.makeText(getActivity(), R.string.get_verify_code_failed, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				// Every failure resets the countdown in the same way, so the user can retry right
				// away.
				if (countDownTimer != null) {
					countDownTimer.onFinish();
					countDownTimer.cancel();
				}
			}

			@Override
			public void onStart()
			{
				if (isInvalid()) {
					return;
				}
			}
		}, phoneNum, verifyType);
	}
}
