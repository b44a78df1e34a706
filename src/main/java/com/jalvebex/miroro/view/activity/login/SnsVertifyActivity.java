/*
 * Runs a two-step sign-up flow in one container, R.id.content: a phone-verification page and a
 * profile-completion page, swapped in by fragment transactions. The launch intent's "type" extra
 * picks the starting page and whether the header with the skip link shows, and the skip link
 * always leads to the profile page. The back key is routed to back(), which looks at the fragment
 * now in the container to decide whether to move on, confirm in a dialog, or finish. back() reads
 * isCounting from the fragment stored by goVerifyNum, so that field must be set whenever a
 * VerifyPhoneNumFragment is showing.
 */
package com.jalvebex.miroro.view.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.login.CompleteInfoFragment;
import com.jalvebex.miroro.view.fragment.login.VerifyPhoneNumFragment;

import tv.miroro.zues.utils.AppUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 手机注册、完善用户信息
 */
public class SnsVertifyActivity extends BaseActivity
{
  /**
   * Both start as empty strings rather than null and are public; no code in this class reads or
   * writes them.
   */
  public String phnumber = "";
  public String verifyCode = "";

  /**
   * Launch types compared against the "type" extra; an intent without the extra counts as
   * TYPE_PHONE_DEFAULT.
   */
  private static int TYPE_PHONE_WITH_HEADER = 2;
  private static int TYPE_COMPLETE_INFO = 3;
  private static int TYPE_PHONE_DEFAULT = 1;
  /**
   * Set once in initView and read again in back() to decide whether leaving the phone page leads
   * on to the profile page or finishes.
   */
  private int type;

  private RelativeLayout headLayout;
  private FragmentTransaction transaction;
  private TextView jumpText;
  private VerifyPhoneNumFragment verifyPhoneFragment;
  private CompleteInfoFragment completeInfoFragment;

  @Override
  public void initView()
  {
    setContentView(R.layout.activity_sns_vertify);
    // The keyboard stays hidden when the page opens, and when it does open the window pans instead
    // of resizing.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                 | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    type = getIntent().getIntExtra("type",TYPE_PHONE_DEFAULT);
    // headLayout has to be bound here before initData, goVerifyNum or completeInfo call
    // setVisibility on it, or they would hit null.
    bindViews();
  }

  private void bindViews()
  {
    jumpText = (TextView)findViewById(R.id.tv_jump);
    headLayout = (RelativeLayout)findViewById(R.id.rl_head_jump);
    jumpText.setOnClickListener(new View.OnClickListener()
      {
      @Override
      public void onClick(View v)
      {
          onJumpClicked();
      }
      });
  }

  private void onJumpClicked()
  {
    completeInfo();
  }

  @Override
  public void initData()
  {
    // Example: type 2 shows the header and opens the phone page in TYPE_VERIFY mode; 3 hides it
    // and opens the profile page; 1 or a missing extra opens the phone page in TYPE_SNS_VERIFY
    // mode; any other value adds no fragment, so back() later just finishes.
    if(type == TYPE_PHONE_WITH_HEADER)
    {
      headLayout.setVisibility(View.VISIBLE);
      goVerifyNum(VerifyPhoneNumFragment.TYPE_VERIFY);
    }
    else if(type == TYPE_COMPLETE_INFO)
    {
      headLayout.setVisibility(View.GONE);
      completeInfo();
    }
    else if(type == TYPE_PHONE_DEFAULT)
    {
      // The header is not touched here, but goVerifyNum makes it visible anyway.
      goVerifyNum(VerifyPhoneNumFragment.TYPE_SNS_VERIFY);
    }
  }

  /**
   * 手机验证码获取页面
   */
  public void goVerifyNum(int type)
  {
    headLayout.setVisibility(View.VISIBLE);
    transaction = getSupportFragmentManager().beginTransaction();
    // A new fragment each time; the field is overwritten so back() checks the instance now
    // showing.
    verifyPhoneFragment = new VerifyPhoneNumFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("type",type);
    verifyPhoneFragment.setArguments(bundle);
    AppUtils.setFragmentAnimation(transaction, true);
    // replace without addToBackStack removes the previous page, so the back key has nothing to pop
    // and back() must handle navigation itself.
    transaction.replace(R.id.content, verifyPhoneFragment, "VerifyPhoneNumFragment");
    // Allowing state loss lets the swap run even after state was saved, at the cost of the change
    // not surviving a restore.
    transaction.commitAllowingStateLoss();
  }

  /**
   * 完善用户信息
   */
  public void completeInfo()
  {
    // Hiding the header removes the skip link, since it would only reopen this same page.
    headLayout.setVisibility(View.GONE);
    transaction = getSupportFragmentManager().beginTransaction();
    completeInfoFragment = new CompleteInfoFragment();
    Bundle bundle = new Bundle();
    // The profile page always gets SNS_TYPE, whatever the launch type was.
    bundle.putInt("type",CompleteInfoFragment.SNS_TYPE);
    completeInfoFragment.setArguments(bundle);
    AppUtils.setFragmentAnimation(transaction, true);
    transaction.replace(R.id.content, completeInfoFragment, "CompleteInfoFragment");
    transaction.commitAllowingStateLoss();
  }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean res;
    // Returning true consumes the back key, so the default finish never runs and back() alone
    // decides; other keys go to super.
    if(keyCode == KeyEvent.KEYCODE_BACK)
    {
      back();
      res = true;
    }
    else
    {
      res = super.onKeyDown(keyCode,event);
    }
    return res;
  }

  /**
   * Back from the phone page goes on to the profile page only for the default launch type; other
   * types finish. While a code request is in progress, a dialog asks first. Back from the profile
   * page shows a dialog whose exit button finishes and whose other button just closes it.
   */
  public void back()
  {
    // The decision follows the page currently in the container, not the launch type.
    Fragment fm = getSupportFragmentManager().findFragmentById(R.id.content);
    if(fm instanceof VerifyPhoneNumFragment)
    {
      if(verifyPhoneFragment.isCounting)
      {
        //正在获取验证码
        new SweetAlertDialog(this,0)
          .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
          {
            @Override
            public void onClick(SweetAlertDialog sDialog)
            {
              sDialog.dismiss();
              // The cancel button leaves the page, exactly as the no-countdown branch below does;
              // the confirm button only closes the dialog so the user keeps waiting for the code.
              if(type == TYPE_PHONE_DEFAULT)
              {
                completeInfo();
              }
              else
              {
                finish();
              }
            }
          }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
             {
               @Override
               public void onClick(SweetAlertDialog sDialog)
               {
                 sDialog.dismiss();
               }
             }).setCancelText(getString(R.string.sure_getcodeing_jump)).setConfirmText(getString(R.string.wait_text))
          .setContentText(getString(R.string.verify_code_dealy_3)).show();
      }
      else
      {
        if(type == TYPE_PHONE_DEFAULT)
        {
          completeInfo();
        }
        else
        {
          finish();
        }
      }
    }
    else if(fm instanceof CompleteInfoFragment)
    {
      //完善用户信息
      new SweetAlertDialog(this,0)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
          @Override
          public void onClick(SweetAlertDialog sDialog)
          {
            sDialog.dismiss();
            finish();
          }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
           {

             @Override
             public void onClick(SweetAlertDialog sDialog)
             {
               sDialog.dismiss();
             }
           }).setCancelText(getString(R.string.sure_exit)).setConfirmText(getString(R.string.alert_dialog_cancel))
        .setContentText(getString(R.string.complete_regist_success_3)).show();
    }
    else
    {
      // Reached when the container holds neither page, for example after an unknown launch type
      // added no fragment.
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Passing to super lets the support FragmentActivity route results to fragments that started
    // the requests.
    super.onActivityResult(requestCode, resultCode, data);
  }
}
