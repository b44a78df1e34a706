/*
 * Shows a popup about another chat user with actions to report them, forbid them from speaking,
 * make them an admin, or add them to or remove them from the blacklist. bindData stores the
 * target's ChatInfo and the viewer's role, and resetRole uses both to choose which action rows are
 * visible. show() then attaches the click listeners and collapses the list of report reasons. Each
 * action asks for confirmation in a SweetAlertDialog, except blacklist removal, then calls
 * MyHttpMgr or ChatManager and reports the result with a toast through T. The blacklist state
 * lives in bInBlacklist: setBlacklisted sets it, and each successful toggle flips it.
 */
package com.jalvebex.miroro.player.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.ChatInfo;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;

import org.json.JSONObject;

public class Dialog_User extends MiroRo_Dialog
{
	/**
	 * Used for resources, toasts, and creating the confirmation alerts and the ProgressDialog.
	 */
	private Context mContext;
	private RelativeLayout mReportLayout;
	private LinearLayout mContent;
	private View mDiliver2;
	private View mDiliver3;
	private android.widget.ImageView mIcon;
	private RelativeLayout mDragLayout;
	private RelativeLayout mSexLayout;
	private RelativeLayout mAdLayout;
	private RelativeLayout mPluginLayout;
	private RelativeLayout mOtherLayout;
	private RelativeLayout mForbidSayLayout;

	private TextView mTxtDlgUserTitle;

	private RelativeLayout mAddAdminLayout;

	private RelativeLayout mBlacklistLayout;
	private TextView mTxtBlacklist;
	private View mDiliver0;

	/**
	 * Target user; stays null until bindData runs. show() reads mChatInfo.userInfo.role directly,
	 * so bindData must first supply a non-null ChatInfo whose userInfo is set.
	 */
	private ChatInfo mChatInfo;
	/**
	 * Viewer's role string from bindData; resetRole compares it against "1", "2" and "3".
	 */
	private String mRole;
	/**
	 * Whether the target is currently blacklisted. It sets the blacklist row text and the
	 * direction toggleBlacklist takes, and it changes only in setBlacklisted or after a successful
	 * server update.
	 */
	private boolean bInBlacklist;
	protected ProgressDialog pd = null;

	/**
	 * The content view must be set before initViews, because findViewById can only find views
	 * after the layout is inflated.
	 */
	public Dialog_User(Context context)
	{
		super(context);
		mContext = context;
		super.setContentView(getLayoutId());
		setCanceledOnTouchOutside(true);
		initViews();
	}

	public int getLayoutId()
	{
		return R.layout.dlg_user;
	}

	private void initViews()
	{
		mReportLayout = (RelativeLayout) findViewById(R.id.rlReport);

		mContent = (LinearLayout) findViewById(R.id.llContent);
		mDiliver2 = findViewById(R.id.diliver_2);
		mDiliver3 = findViewById(R.id.diliver_3);
		mIcon = (ImageView) findViewById(R.id.ivDialogMore);
		mDragLayout = (RelativeLayout) findViewById(R.id.rlDrag);
		mSexLayout = (RelativeLayout) findViewById(R.id.rlSex);
		mAdLayout = (RelativeLayout) findViewById(R.id.rlAd);
		mPluginLayout = (RelativeLayout) findViewById(R.id.rlPlugin);
		mOtherLayout = (RelativeLayout) findViewById(R.id.rlOther);
		mForbidSayLayout = (RelativeLayout) findViewById(R.id.rlForbidSay);

		mTxtDlgUserTitle = (TextView) findViewById(R.id.tvDlgUserTitle);

		mAddAdminLayout = (RelativeLayout) findViewById(R.id.rlAddAdmin);

		mBlacklistLayout = (RelativeLayout) findViewById(R.id.rl_blacklist);
		mTxtBlacklist = (TextView) findViewById(R.id.tv_blacklist);
		mDiliver0 = findViewById(R.id.diliver_0);
	}

	/**
	 * The title is set only when chatInfo is non-null, but resetRole runs either way, so the
	 * forbid-say and add-admin rows are still reset to hidden.
	 */
	public void bindData(ChatInfo chatInfo, String role)
	{
		mChatInfo = chatInfo;
		if (mChatInfo != null)
		{
			setTitleText(chatInfo.nickname);
		}
		resetRole(role);
	}

	/**
	 * Besides storing the flag, this makes the blacklist row and its divider visible; nothing else
	 * in this class changes their visibility.
	 */
	public void setBlacklisted(boolean bInBlacklist)
	{
		this.bInBlacklist = bInBlacklist;
		resetBlackList(this.bInBlacklist);
	}

	/**
	 * The text shows the action a click will perform: a blacklisted target gets the "remove"
	 * string and any other target gets the "add" string.
	 */
	private void resetBlackList(boolean bInBlacklist)
	{
		mBlacklistLayout.setVisibility(View.VISIBLE);
		if (bInBlacklist)
		{
			mTxtBlacklist.setText(R.string.im_remove_from_blacklist);
		}
		else
		{
			mTxtBlacklist.setText(R.string.im_add_to_blacklist);
		}
		mDiliver0.setVisibility(View.VISIBLE);
	}

	/**
	 * Both rows are hidden first, so binding again with a lower role cannot leave a row showing.
	 * For example, viewer "2" and a target whose role is null shows both rows; viewer "1" and a
	 * target with role "1" shows only forbid-say.
	 */
	private void resetRole(String role)
	{
		mRole = role;
		setForbidSayVisible(View.GONE);
		setAddAdminVisible(View.GONE);
		// Returns early when mChatInfo is null; otherwise needs its userInfo set. A
		// target role of "3" hides the report row.
		if (mChatInfo == null)
		{
			return;
		}
		if(mChatInfo.userInfo.role != null && mChatInfo.userInfo.role.equals("3"))
		{
			setReportVisible(View.GONE);
		}
		else
		{
			setReportVisible(View.VISIBLE);
		}
		// With a null or empty viewer role, only the report row is decided and both action rows
		// stay hidden.
		if (!KasUtil.isEmpty(mRole))
		{
			//禁言
			if (mRole.equals("1") || mRole.equals("2") || mRole.equals("3"))
			{
				//主播/超慢不显示禁言，其他显示禁言
				if("2".equals(mChatInfo.userInfo.role) || "3".equals(mChatInfo.userInfo.role))
				{
					setForbidSayVisible(View.GONE);;
				}
				else
				{
					setForbidSayVisible(View.VISIBLE);;
				}
			}

			//添加管理员
			//主播显示
			if (mRole.equals("2"))
			{
				//主播/超管/管理员不显示，其他显示
				if("1".equals(mChatInfo.userInfo.role) || "2".equals(mChatInfo.userInfo.role) || "3".equals(mChatInfo.userInfo.role))
				{
					setAddAdminVisible(View.GONE);
				}
				else
				{
					setAddAdminVisible(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Listeners are set again on every show, replacing any earlier ones. The reason list is also
	 * collapsed and its arrow reset to "down" each time.
	 */
	@Override
	public void show()
	{
		setListeners();
		mContent.setVisibility(View.GONE);
		mIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.btn_dialog_more_down, null));
		// The dialog opens unless the target role is "3" (an unset role opens it too); for "3"
		// nothing is shown, though listeners are still attached.
		if(mChatInfo.userInfo.role == null || !mChatInfo.userInfo.role.equals("3"))
		{
			super.show();
		}
	}

	/**
	 * The forbid-say row and its divider diliver_3 always switch together.
	 */
	public void setForbidSayVisible(int visible)
	{
		mForbidSayLayout.setVisibility(visible);
		mDiliver3.setVisibility(visible);
	}

	/**
	 * The add-admin row shares this rule with divider diliver_2.
	 */
	public void setAddAdminVisible(int visible)
	{
		mAddAdminLayout.setVisibility(visible);
		mDiliver2.setVisibility(visible);
	}

	public void setReportVisible(int visible)
	{
		mReportLayout.setVisibility(visible);
	}

	public void setTitleText(String txt)
	{
		mTxtDlgUserTitle.setText(txt);
	}

	private void setListeners()
	{
		mReportLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		mForbidSayLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The popup is dismissed before the confirmation appears, so it stays closed even
				// if the user cancels.
				dismiss();
				SweetAlertDialog dialog = new SweetAlertDialog(mContext).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					public void onClick(SweetAlertDialog arg0)
					{
						arg0.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog)
					{
						sweetAlertDialog.dismissWithAnimation();
						// Sends the room id and target uid; nothing further happens until the
						// handler calls back.
						MyHttpMgr.getInstance().forbidSay(mChatInfo.roomId, mChatInfo.uid, new MyHttpHandler()
						{
							private ChatInfo info;

							@Override
							public void onStart()
							{
								// Captures the ChatInfo bound when onStart runs, so the result
								// toast names that user even if bindData binds another one later.
								info = mChatInfo;
							}

							@Override
							public void onSuccess(String message, JSONObject data)
							{
								// A missing code defaults to -1. Code 0 means success, 401
								// triggers relogin, and -1 shows the generic failure text. Any
								// other code, for example 403, shows the server's "message" field,
								// or an empty string if that field is absent.
								int nRet = data.optInt("code", -1);
								if(nRet ==0)
								{
									T.show(mContext, mContext.getResources().getString(R.string.forbid_success,info.nickname));

								}
								else if (nRet == 401)
								{
									KasUtil.relogin(mContext,null);
								}
								else if (nRet == -1)
								{
									T.show(mContext, mContext.getResources().getString(R.string.forbid_failed,info.nickname));
								}
								else
								{
									String msg = data.optString("message","");
									T.show(mContext, msg);
								}
							}

							@Override
							public void onFailure(int code, String msg)
							{
								T.show(mContext, mContext.getResources().getString(R.string.forbid_failed,info.nickname));
							}
						});
					}

				}).setCancelText(mContext.getString(R.string.alert_dialog_cancel)).setConfirmText(mContext.getString(R.string.alert_dialog_ok)).setContentText(mContext.getString(R.string.alert_dialog_forbid_check, mChatInfo.nickname));
				// Width is the screen width minus two horizontal margins; for example, 1080 px
				// with a 40 px margin gives 1000 px. Height wraps the content.
				dialog.getWindow().setLayout(AppUtils.getScreenSize(mContext).x - mContext.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.show();
			}
		});
		// Tapping the report row expands or collapses the list of reason rows instead of sending
		// anything.
		mReportLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				toggleContentVisible();
			}
		});
		mAddAdminLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
				SweetAlertDialog dialog = new SweetAlertDialog(mContext).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					public void onClick(SweetAlertDialog arg0)
					{
						arg0.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog)
					{
						sweetAlertDialog.dismissWithAnimation();
						MyHttpMgr.getInstance().addAdmin(mChatInfo.roomId, mChatInfo.uid, new MyHttpHandler()
						{
							private ChatInfo info;

							@Override
							public void onStart()
							{
								info = mChatInfo;
							}

							@Override
							public void onSuccess(String message, JSONObject data)
							{
								// Same code handling as forbid-say but with no 401 branch, so a
								// 401 falls through to showing the server message. optString
								// without a default yields "" when the field is absent.
								int nRet = data.optInt("code", -1);
								if(nRet ==0)
								{
									T.show(mContext, mContext.getResources().getString(R.string.add_admin_success,info.nickname));
								}
								else if (nRet == -1)
								{
									T.show(mContext, mContext.getResources().getString(R.string.add_admin_failed,info.nickname));
								}
								else
								{
									String _msg = data.optString("message");
									T.show(mContext,_msg);
								}
							}

							@Override
							public void onFailure(int code, String m)
							{
								T.show(mContext, mContext.getResources().getString(R.string.add_admin_failed,info.nickname));
							}
						});
					}

				}).setCancelText(mContext.getString(R.string.alert_dialog_cancel)).setConfirmText(mContext.getString(R.string.alert_dialog_ok)).setContentText(mContext.getString(R.string.alert_dialog_add_admin_check, mChatInfo.nickname));
				dialog.getWindow().setLayout(AppUtils.getScreenSize(mContext).x - mContext.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.show();
			}
		});
		// Each reason row dismisses the popup and then asks for confirmation with its own numeric
		// code.
		mDragLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				reportUser(1);
			}
		});
		mSexLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				reportUser(2);
			}
		});
		mAdLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				reportUser(3);
			}
		});
		mPluginLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				reportUser(7);
			}
		});
		mOtherLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				reportUser(5);
			}
		});
		mBlacklistLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//点击操作相反
				if (bInBlacklist)
				{
					toggleBlacklist();
				}
				else
				{
					new SweetAlertDialog(mContext).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
					{
						public void onClick(SweetAlertDialog arg0)
						{
							arg0.dismiss();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismissWithAnimation();
							toggleBlacklist();
						}
					}).setCancelText(mContext.getString(R.string.alert_dialog_cancel)).setConfirmText(mContext.getString(R.string.alert_dialog_ok)).setContentText(mContext.getString(R.string.im_add_to_blacklist_confirm, mChatInfo.nickname)).show();
				}
			}
		});

	}

	/**
	 * Shared by every report reason. Only code 0 counts as success; any other code, a missing
	 * code, or a transport failure shows the failure toast.
	 */
	protected MyHttpHandler reportHandler = new MyHttpHandler()
	{
		@Override
		public void onStart()
		{
		}

		@Override
		public void onSuccess(String message, JSONObject data)
		{
			if (data.optInt("code", -1) == 0)
			{
				T.show(mContext, R.string.report_success);
			}
			else
			{
				T.show(mContext, R.string.report_failed);
			}
		}

		@Override
		public void onFailure(int code, String msg)
		{
			T.show(mContext, R.string.report_failed);
		}
	};

	/**
	 * The type goes to the server as a decimal string, so 7 becomes "7". The request runs only if
	 * the user confirms.
	 */
	private void reportUser(final int type)
	{
		SweetAlertDialog dialog = new SweetAlertDialog(mContext).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
		{
			public void onClick(SweetAlertDialog arg0)
			{
				arg0.dismiss();
			}
		}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
		{
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog)
			{
				sweetAlertDialog.dismissWithAnimation();
				MyHttpMgr.getInstance().reportUser(reportHandler, mChatInfo.uid, null, "" + type);
			}
		}).setCancelText(mContext.getString(R.string.alert_dialog_cancel)).setConfirmText(mContext.getString(R.string.alert_dialog_ok)).setContentText(mContext.getString(R.string.alert_dialog_report_user, mChatInfo.nickname));
		dialog.getWindow().setLayout(AppUtils.getScreenSize(mContext).x - mContext.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * The arrow icon follows the list: "up" when expanded, "down" when collapsed. Any state other
	 * than VISIBLE, including INVISIBLE, counts as collapsed and expands.
	 */
	private void toggleContentVisible()
	{
		int iVisible = mContent.getVisibility();
		if (iVisible == View.VISIBLE)
		{
			mContent.setVisibility(View.GONE);
			mIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.btn_dialog_more_down, null));
		}
		else
		{
			mContent.setVisibility(View.VISIBLE);
			mIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.btn_dialog_more_up, null));
		}
	}

	/**
	 * Offline, only a toast is shown and no request is sent. Otherwise the direction is fixed from
	 * bInBlacklist when the call is made and captured in isAdd.
	 */
	private void toggleBlacklist()
	{
		if (!AppUtils.isNetworkAvailable())
		{
			T.show(mContext, R.string.s_no_available_network);
		}
		else
		{
			if (mChatInfo == null)
				return;
			final boolean isAdd = !bInBlacklist;
			ChatManager.getInstance().updateBlacklist(isAdd, mChatInfo.uid, new KasImCallback()
			{
				@Override
				public void onStart()
				{
					// The spinner shows when the request starts and is hidden on both success and
					// failure.
					showProgress(true);
				}

				@Override
				public void onSuccess(Object obj)
				{
					showProgress(false);
					if (isAdd)
					{
						// Adding to the blacklist also deletes the local chat session with this
						// user.
						ChatSessionManager.getInstance().deleteSession(mChatInfo.uid);
						T.show(mContext, mContext.getString(R.string.im_add_to_blacklist_success, mChatInfo.nickname));
						bInBlacklist = true;
					}
					else
					{
						T.show(mContext, R.string.im_remove_from_blacklist_success);
						bInBlacklist = false;
					}
					// The new state is posted on the bus before the popup closes.
					BusProvider.post(new MessageEvent(25, bInBlacklist));
					dismiss();
				}

				@Override
				public void onFailure(int code, String msg)
				{
					showProgress(false);
					// An unauthorized code leads to relogin with no toast. Other failures show the
					// server message if it is non-empty, otherwise a localized fallback for the
					// attempted direction.
					if (ChatManager.isUnauthorized(code))
					{
						KasUtil.relogin(mContext, null);
					}
					else if (isAdd)
					{
						String strMsg = !KasUtil.isEmpty(msg) ? msg : mContext.getString(R.string.im_add_to_blacklist_failture, mChatInfo.nickname);
						T.show(mContext, strMsg);
					}
					else
					{
						String strMsg = !KasUtil.isEmpty(msg) ? msg : mContext.getString(R.string.im_remove_from_blacklist_failture);
						T.show(mContext, strMsg);
					}
				}
			});
		}
	}

	/**
	 * The dialog is created once and then reused, and a second show while it is visible does
	 * nothing. Hiding before it was ever created is a no-op, and the user can cancel it with back.
	 */
	public void showProgress(boolean bShow)
	{
		if (bShow)
		{
			if (pd == null)
			{
				pd = new ProgressDialog(mContext);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd.setMessage(mContext.getText(R.string.update_userinfo_ing));
				pd.setCancelable(true);
			}
			if (!pd.isShowing())
				pd.show();
		}
		else
		{
			if (pd != null && pd.isShowing())
				pd.dismiss();
		}
	}
}
