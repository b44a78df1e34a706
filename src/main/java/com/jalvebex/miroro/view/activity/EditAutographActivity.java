/*
 * Edits one line of text, either the user's own signature (type 1) or a group's notice (type 2),
 * and saves it through EditAutographPresenter. initView reads the type and length limit from the
 * intent and builds the presenter. It must therefore run before initTitleBar, which picks the
 * title by type, and before initData, which fills in the existing text. The presenter's outcome
 * arrives through onSaveResult, which closes the screen on success.
 */
package com.jalvebex.miroro.view.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.presenter.EditAutographPresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseActivity;

public class EditAutographActivity extends BaseActivity {
	private EditAutographPresenter presenter;
	private EditText inputField;
	public int type = 1;		// 默认为编辑自己个性签名
	private int lengthLimit = 60;

	@Override
	public void initView() {
		type = getIntent().getIntExtra("type", 1);
		// Defaults to 60 when the intent carries no limit. The same value feeds the input filter
		// and the limit toast text.
		lengthLimit = getIntent().getIntExtra("lengthlimit", 60);

		// For any type other than 1 or 2, no presenter is created.
		if (type == 1) {
			presenter = new EditAutographPresenter(this);
		} else if (type == 2) {
			String gid = getIntent().getStringExtra("groupid");
			presenter = new EditAutographPresenter(this, gid);
		}

		setContentView(R.layout.activity_edit_autograph);
		inputField = (EditText) findViewById(R.id.et_edit_autograph_input);
		InputFilter[] filters = {new InputFilter.LengthFilter(lengthLimit)};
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
				// Because the filter caps input at lengthLimit, this fires only when the trimmed
				// text is exactly at the limit. For example, with a limit of 30, entering the 30th
				// non-space character shows the toast.
				if (str.length() >= lengthLimit) {
					if (type == 1) {
						T.showText(context, getString(R.string.edit_autograph_max_length, lengthLimit));
					} else if (type == 2) {
						T.showText(context, getString(R.string.edit_group_notice_max_length, lengthLimit));
					}
				}
			}
		});

		findViewById(R.id.tv_edit_autograph_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!KasUtil.isNetworkAvailable()) {
					T.show(context, R.string.s_no_available_network);
					return;
				}

				// Empty trimmed text is not rejected here and is passed to the presenter
				// unchanged.
				String text = inputField.getText().toString().trim();
				if (type == 1) {
					presenter.updateAutograph(text);
				} else if (type == 2) {
					presenter.updateGroupNotice(text);
				}
			}
		});
	}

	@Override
	public void initTitleBar() {
		TextView tittle = (TextView) findViewById(R.id.tittle_name);
		if (type == 1) {
			tittle.setText(R.string.edit_autograph_title);
		} else if (type == 2) {
			tittle.setText(R.string.edit_autograph_group_notice);
		}
		findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		if (!isFinishing()) {
			String content = getIntent().getStringExtra("text");
			if (!KasUtil.isEmpty(content)) {
				inputField.setText(content);
				inputField.setSelection(inputField.getText().length());	//将光标移动到内容的最后
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a screen opened with a type that created no presenter.
		if (presenter != null) {
			presenter.destroy();
		}
	}
	
	public void onSaveResult(boolean success, int code, String message) {
		if (success) {
			T.show(context, R.string.update_userinfo_success);
			finish();
		} else {
			// A 401 sends the user to re-login. Other failures show the given message, or the
			// generic failure text when it is empty.
			if (code == 401) {
				KasUtil.relogin(this, null);
			} else {
				if (KasUtil.isEmpty(message)) {
					message = getString(R.string.update_userinfo_failed);
				}
				T.showText(context, message);
			}
		}
	}
}
