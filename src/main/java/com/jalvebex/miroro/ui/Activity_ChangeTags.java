/*
 * Lets the user pick up to three tags of at most ten characters each, by typing one or by tapping
 * an entry from the server's tag list, and then saves them. Once the views are bound, initViews
 * seeds selectedTags from the "tags" intent extra, wires the listeners and fetches allTags. addTag
 * and removeTag change selectedTags and redraw it through showSelectedTags. Submitting sends
 * selectedTags; on success the tags returned by the server are posted on the bus as
 * MessageEvent(1, ...) and the screen closes.
 */
package com.jalvebex.miroro.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import tv.miroro.zues.widget.FlowLayout;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class Activity_ChangeTags extends Activity_Base
{
	private static final String	TAG			= "Activity_ChangeTags";
	@ViewById
	public TextView				titleView;
	// 返回按钮
	@ViewById
	public ImageView			backIcon;
	// 手动输入的标签
	@ViewById
	public EditText				tagInput;
	// 手动标签输入完成
	@ViewById
	public TextView				tagConfirmView;
	// 用户选定的标签
	@ViewById
	public FlowLayout			selectedTagsLayout;
	// 可选标签
	@ViewById
	public ScrollView			allTagsScrollView;
	// 可选标签
	@ViewById
	public FlowLayout			allTagsLayout;
	// 标签加载失败
	@ViewById
	public TextView				tagsLoadFailedView;
	// 保存标签
	@ViewById
	public TextView				submitView;

	private ProgressDialog		progressDialog;

	/**
	 * The current selection in display order. addTag keeps it free of duplicates and at three
	 * entries or fewer, and submitTags sends it as is.
	 */
	private ArrayList<String>	selectedTags	= new ArrayList<String>();

	/**
	 * The last tag list from the server, cleared and refilled on each successful load; entries
	 * without a tagName are stored as empty strings.
	 */
	private ArrayList<String>	allTags			= new ArrayList<String>();

	// 标签最多10个字符
	private static final int	TAG_MAX_SIZE	= 10;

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
		// When checkState fails, nothing is wired and no tags are loaded, but the screen stays
		// open.
		if (checkState())
		{
			initTagInput();
			bindListeners();
			loadAllTags();
		}
	}

	@Override
	public void finish()
	{
		// Every exit, whether from the back icon or after a successful submit, passes through
		// here, so the keyboard is hidden before closing.
		KasUtil.hideSoftInput(this);
		super.finish();
	}
	/**
	 * 手动标签输入框
	 */
	protected void initTagInput()
	{
		// The length filter cuts input at TAG_MAX_SIZE characters, so a tag can never exceed ten
		// characters.
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(TAG_MAX_SIZE) };
		tagInput.setFilters(filters);
		ArrayList<String> tags = getIntent().getStringArrayListExtra("tags");
		if (!KasUtil.isEmpty(tags))
		{
			selectedTags.clear();
			selectedTags.addAll(tags);
		}
		showSelectedTags(selectedTags);
		titleView.setText(R.string.change_tags_title);
	}

	protected void bindListeners()
	{
		backIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		tagInput.addTextChangedListener(new TextWatcher()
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
				String tagStr = tagInput.getText().toString().trim();
				// The check counts the trimmed text. "abcdefghij" shows the warning, while "
				// abcdefghi" fills the ten-character filter but trims to nine and does not.
				if (tagStr.length() >= TAG_MAX_SIZE)
				{
					T.show(context, String.format(context.getString(R.string.change_tags_input_limit), TAG_MAX_SIZE));
				}
				// The confirm button is visible only for non-blank text, so addTag never receives
				// an empty string from it.
				if (tagStr.length() > 0)
				{
					tagConfirmView.setVisibility(View.VISIBLE);
				}
				else
				{
					tagConfirmView.setVisibility(View.GONE);
				}
			}
		});
		// 单个标签输入完成
		tagConfirmView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The trimmed text is what gets added, so surrounding spaces never reach the
				// selection.
				String tagStr = tagInput.getText().toString().trim();
				addTag(tagStr);
				tagInput.setText("");
				tagConfirmView.setVisibility(View.GONE);
			}
		});
		// 提交标签
		submitView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				submitTags();
			}
		});
		// The failure text also acts as a retry button.
		tagsLoadFailedView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				loadAllTags();
			}
		});
	}
	/**
	 * 加载系统标签
	 */
	private void loadAllTags()
	{
		// Without a network, the failure view is shown straight away and no request is made;
		// tapping that view tries again.
		if (!KasUtil.isNetworkAvailable())
		{
			T.show(context, R.string.change_tags_network_failed);
			showLoadFailed();
		}
		else
		{
			MyHttpMgr.getInstance().getAllTags(new MyHttpHandler()
			{
				@Override
				public void onStart()
				{
					// Hides a failure view left over from an earlier attempt while the retry runs.
					tagsLoadFailedView.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(String url, JSONObject result)
				{
					int code = result.optInt("code", -1);
					String message = result.optString("message", "");
					JSONArray data = result.optJSONArray("data");
					// A non-zero code or a missing data array goes to onFailure, which only swaps
					// in the failure view; the message is not shown.
					if (code == 0 && data != null)
					{
						allTags.clear();
						for (int i = 0; i < data.length(); i++)
						{
							JSONObject obj = data.optJSONObject(i);
							if (obj != null)
							{
								allTags.add(obj.optString("tagName", ""));
							}
						}
						showAllTags(allTags);
					}
					else
					{
						onFailure(code, message);
					}
				}

				@Override
				public void onFailure(int errorType, String err)
				{
					showLoadFailed();
				}
			});
		}
	}

	private void submitTags()
	{
		if (!KasUtil.isNetworkAvailable())
		{
			T.show(context, R.string.s_no_available_network);
		}
		else
		{
			MyHttpMgr.getInstance().updateTags(selectedTags, new MyHttpHandler()
			{
				@Override
				public void onStart()
				{
					showProgressDialog();
				}

				@Override
				public void onSuccess(String url, JSONObject result)
				{
					dismissProgressDialog();
					// A null response counts as a failure with no message, so onFailure shows the
					// default failure text.
					if (result == null)
					{
						onFailure(-1, null);
					}
					else
					{
						KasLog.info(TAG, result.toString());
						int code = result.optInt("code", -1);
						String message = result.optString("message", "");
						JSONArray data = result.optJSONArray("data");
						// 更新数据
						if (code == 0 && data != null)
						{
							ArrayList<String> newTags = new ArrayList<>();
							for (int i = 0; i < data.length(); i++)
							{
								JSONObject obj = data.optJSONObject(i);
								if (obj != null)
								{
									// optString without a default gives an empty string for an
									// entry that has no tagName.
									newTags.add(obj.optString("tagName"));
								}
							}
							T.show(context, R.string.change_tags_success);
							// Listeners receive the list the server returned, not selectedTags.
							BusProvider.post(new MessageEvent(1, newTags));
							finish();
						}
						else if (code == 401)
						{
							// On a 401, onFailure first dismisses the spinner and shows the
							// message, and then handleUnauthorized takes over.
							onFailure(code, message);
							KasUtil.handleUnauthorized(context, message);
						}
						else
						{
							onFailure(code, message);
						}
					}
				}

				@Override
				public void onFailure(int errorType, String err)
				{
					dismissProgressDialog();
					if (KasUtil.isEmpty(err))
					{
						err = context.getString(R.string.change_tags_failture);
					}
					T.show(context, err);
				}
			});
		}
	}
	/**
	 * 显示用户选中的标签
	 */
	private void showSelectedTags(ArrayList<String> tags)
	{
		// The whole row is rebuilt from the list on every call, so the layout always matches
		// selectedTags.
		selectedTagsLayout.removeAllViews();
		for (int i = 0; i < tags.size(); i++)
		{
			String tag = tags.get(i);
			View itemView = LayoutInflater.from(context).inflate(R.layout.layout_user_game_tag, selectedTagsLayout, false);
			TextView  tagView = (TextView)itemView.findViewById(R.id.tv_game_tag_content);
			ImageView removeView = (ImageView)itemView.findViewById(R.id.iv_game_tag_remove);
			tagView.setText(tag);
			removeView.setVisibility(View.VISIBLE);
			// The tag string is stored on both the item and its remove icon. Each click handler
			// reads it back from the view that was clicked, so tapping either one removes that
			// tag.
			itemView.setTag(tag);
			removeView.setTag(tag);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String tag = (String) v.getTag();
					removeTag(tag);
				}
			});
			removeView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String tag = (String) v.getTag();
					removeTag(tag);
				}
			});
			selectedTagsLayout.addView(itemView);
		}
	}
	/**
	 * 显示系统可选标签
	 */
	private void showAllTags(ArrayList<String> tags)
	{
		allTagsScrollView.setVisibility(View.VISIBLE);
		tagsLoadFailedView.setVisibility(View.GONE);
		allTagsLayout.removeAllViews();
		for (int i = 0; i < tags.size(); i++)
		{
			String tag = tags.get(i);
			// Uses the same item layout as the selection, but hides the remove icon; tapping an
			// item adds its tag.
			View itemView = LayoutInflater.from(context).inflate(R.layout.layout_user_game_tag, selectedTagsLayout, false);
			TextView  tagView = (TextView)itemView.findViewById(R.id.tv_game_tag_content);
			ImageView removeView = (ImageView)itemView.findViewById(R.id.iv_game_tag_remove);
			removeView.setVisibility(View.GONE);
			tagView.setText(tag);
			itemView.setTag(tag);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String tag = (String) v.getTag();
					addTag(tag);
				}
			});
			allTagsLayout.addView(itemView);
		}
	}
	/**
	 * 移除已选的标签
	 */
	private void removeTag(String tag)
	{
		if (selectedTags.contains(tag))
		{
			// ArrayList.remove(Object) drops only the first equal entry. The contains check skips
			// the redraw when the tag is absent.
			selectedTags.remove(tag);
			showSelectedTags(selectedTags);
		}
	}
	/**
	 * 添加新标签
	 */
	private void addTag(String tag)
	{
		// The limit is checked before the duplicate test: with three tags selected, tapping one
		// that is already chosen still shows the limit toast.
		if (selectedTags.size() >= 3)
		{
			T.show(context, R.string.change_tags_size_limit);
		}
		else
		{
			if (!selectedTags.contains(tag))
			{
				selectedTags.add(tag);
				showSelectedTags(selectedTags);
			}
		}
	}

	private void showProgressDialog()
	{
		// The dialog is built once and reused; setCancelable lets the user close the spinner with
		// back.
		if (progressDialog == null)
		{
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
		// Does nothing when the dialog was never created or is already hidden, so every callback
		// can call it without checking first.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	
	private void showLoadFailed()
	{
		// The tag list and the failure view are shown one at a time; showAllTags reverses this.
		allTagsScrollView.setVisibility(View.GONE);
		tagsLoadFailedView.setVisibility(View.VISIBLE);
	}
}
