/*
 * Edits the user's autograph text, which is prefilled from the "autograph" extra and capped at
 * sixty characters. After the views are bound, initViews either closes the screen when checkState
 * fails or sets up the input and listeners. submitAutograph sends the trimmed text. On success it
 * copies the returned value into the logged-in user, saves it to preferences, posts it as
 * MessageEvent(5, ...) and finishes. A missing network, a non-zero code or a failed request ends
 * in a toast, and a 401 is also passed to handleUnauthorized.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_User;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.utils.T;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class Activity_EditAutograph extends Activity_Base
{
	private static final String	TAG			= "Activity_EditAutograph";
	@ViewById
	public TextView				titleView;
	// 返回按钮
	@ViewById
	public ImageView			backIcon;
	// 简介编辑框
	@ViewById
	public EditText				autographInput;
	/**
	 * 初始内容
	 */
	@Extra
	public String				autograph;
	private ProgressDialog		progressDialog	= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		KasLog.debug(TAG, "onCreate <-----");
		super.onCreate(savedInstanceState);
		context = this;
		// If the app's init flag is unset, the screen closes at once.
		if (!MiroRoTVApp.mbInited)
		{
			finish();
		}
		else
		{
			KasLog.debug(TAG, "onCreate ----->");
		}
	}

	@AfterViews
	public void initViews()
	{
		// Unlike the tag screen, a failed checkState also closes this screen.
		if (!checkState())
		{
			finish();
		}
		else
		{
			initInput();
			bindListeners();
		}
	}
	/**
	 * 简介输入框
	 */
	protected void initInput()
	{
		titleView.setText(R.string.edit_autograph_title);
		// This matches the limit checked in afterTextChanged, so the two values must change
		// together.
		final int MAX_LENGTH = 60;
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) };
		autographInput.setFilters(filters);
		if (!KasUtil.isEmpty(autograph))
		{
			autographInput.setText(autograph);
			// The cursor is placed after the prefilled text, so typing appends to it.
			autographInput.setSelection(autographInput.getText().length());
		}
	}

	protected void bindListeners()
	{
		backIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				KasUtil.hideSoftInput(Activity_EditAutograph.this);
				finish();
			}
		});
		autographInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				final int MAX_LENGTH = 60;
				String tagStr = autographInput.getText().toString().trim();
				// The filter stops input at sixty characters, so the toast appears when the
				// trimmed text reaches exactly sixty; leading or trailing spaces keep it from
				// firing.
				if (tagStr.length() >= MAX_LENGTH)
				{
					T.show(context, String.format(context.getString(R.string.edit_autograph_max_length), MAX_LENGTH));
				}
			}
		});
	}

	@Override
	public void finish()
	{
		KasUtil.hideSoftInput(this);
		super.finish();
	}

	@Click
	public void submitAutograph()
	{
		// This local hides the autograph extra and holds the trimmed text. It is sent even when
		// empty, because no length check is made.
		final String autograph = autographInput.getText().toString().trim();
		if (!KasUtil.isNetworkAvailable())
		{
			T.show(context, R.string.s_no_available_network);
		}
		else
		{
			MyHttpMgr.getInstance().updateAutograph(autograph, new MyHttpHandler()
			{
				@Override
				public void onStart()
				{
					showProgressDialog();
				}

				@Override
				public void onSuccess(String url, JSONObject jsonObject)
				{
					dismissProgressDialog();
					// Parser_User turns the response into a code, a message and data; a user
					// object in data is what marks success.
					ParserRet result = Parser_User.parseUserInfo(jsonObject);
					int nRet = result.code;
					String err = result.message;
					if (nRet == 0)
					{
						MyUserInfo userinfo = (MyUserInfo) result.data;
						if (userinfo != null)
						{
							// The cached user is updated only when one is logged in, but the
							// preference store is written either way.
							if (LoginManager.getInstance().getUserInfo() != null)
							{
								LoginManager.getInstance().getUserInfo().autograph = userinfo.autograph;
							}
							PrefsManager.getInstance().saveAutograph(userinfo.autograph, null);
							progressDialog.dismiss();
							T.show(context, R.string.update_userinfo_success);
							// Listeners receive the value the server returned, not the raw input.
							BusProvider.post(new MessageEvent(5, userinfo.autograph));
							((Activity) context).finish();
						}
						else
						{
							if (KasUtil.isEmpty(err))
							{
								err = context.getString(R.string.update_userinfo_failed);
							}
							T.show(context, err);
						}
					}
					else if (nRet == 401)
					{
						// onFailure hides the spinner and shows the message first, and then
						// handleUnauthorized takes over.
						onFailure(nRet, err);
						KasUtil.handleUnauthorized(context, err);
					}
					else
					{
						// A blank server message falls back to the generic failure string, both
						// here and in onFailure.
						if (KasUtil.isEmpty(err))
						{
							err = context.getString(R.string.update_userinfo_failed);
						}
						T.show(context, err);
					}
				}

				@Override
				public void onFailure(int errorType, String err)
				{
					dismissProgressDialog();
					if (KasUtil.isEmpty(err))
					{
						err = context.getString(R.string.update_userinfo_failed);
					}
					T.show(context, err);
				}
			});
		}
	}

	private void showProgressDialog()
	{
		if (progressDialog == null)
		{
			// The dialog is created on the first submit and reused for later ones.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(context.getText(R.string.update_userinfo_ing));
			progressDialog.setCancelable(true);
		}
		if (!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	private void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
}
