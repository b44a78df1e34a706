/*
 * Collects a reason for joining a group and sends it as a join request through the chat manager.
 * The screen reuses the signature-editing layout and changes its hint, title and submit button
 * text. initView must run before initData, because initData attaches the length filter and the
 * text watcher to the field that initView looks up. The group id and name come from the launching
 * intent. On submit the reason is checked for a network and for being non-empty, then sent, and
 * the callback closes the screen on success or shows an error or re-login on failure.
 */
package com.jalvebex.miroro.view.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseActivity;

public class ApplyForGroupActivity extends BaseActivity implements View.OnClickListener {
	private EditText inputField;
	private String groupId, groupName;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_edit_autograph);
		inputField = (EditText) findViewById(R.id.et_edit_autograph_input);
		inputField.setHint(R.string.group_apply_reason_hint);
		TextView apply = (TextView) findViewById(R.id.tv_edit_autograph_submit);
		apply.setText(R.string.group_status_03);
		apply.setOnClickListener(this);
	}
	
	@Override
	public void initTitleBar() {
		TextView tittle = (TextView) findViewById(R.id.tittle_name);
		tittle.setText(R.string.group_apply_reason);
		findViewById(R.id.back_icon).setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupid");
		groupName = intent.getStringExtra("groupname");
		
		// The filter stops input at 60 characters, so the watcher below can only ever see a
		// trimmed length of exactly 60, and that is when the limit toast appears.
		InputFilter[] filters = {new InputFilter.LengthFilter(60)};
		inputField.setFilters(filters);
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = inputField.getText().toString().trim();
				if (str.length() >= 60) {
					T.showText(context, getString(R.string.change_tags_input_limit, 60));
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;
		
		case R.id.tv_edit_autograph_submit:
			if (!KasUtil.isNetworkAvailable()) {
				T.show(context, R.string.s_no_available_network);
				return;
			}
			
			// Trimmed so that a reason made only of spaces counts as empty and is rejected below.
			String text = inputField.getText().toString().trim();
			if (KasUtil.isEmpty(text)) {
				T.show(context, R.string.group_apply_reason_empty);
				return;
			}
			KeyboardUtil.hideKeyboard(this);
			
			submitApplication(text);
			break;
		
		default:
			break;
		}
	}
	
	private void submitApplication(String text) {
		KasImCallback callback = new KasImCallback() {
			@Override
			public void onStart() {
				// Every callback checks isFinishing, so no progress or toast is shown for a screen
				// that is already closing.
				if (!isFinishing()) {
					showProgress(true);
				}
			}
			
			@Override
			public void onSuccess(Object o) {
				if (!isFinishing()) {
					showProgress(false);
					T.show(context, R.string.apply_for_group_success);
					finish();
				}
			}
			
			@Override
			public void onFailure(int code, String errInfo) {
				if (!isFinishing()) {
					showProgress(false);
					// A not-logged-in code sends the user to re-login instead of showing the
					// server text.
					if (ChatManager.isNotLoggedIn(code)) {
						KasUtil.relogin(context, null);
					} else {
						// With no server message, the fallback text is formatted with the group
						// name from the intent, so the user still sees which group failed.
						if (KasUtil.isEmpty(errInfo)) {
							errInfo = getString(R.string.apply_for_group_failture, groupName);
						}
						T.showText(context, errInfo);
					}
				}
			}
		};
		ChatManager.getInstance().applyForGroup(groupId, text, callback);
	}
}
