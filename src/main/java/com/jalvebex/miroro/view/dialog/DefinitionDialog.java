/*
 * Bottom sheet for picking one of three definition options, plus cancel. The "state" argument puts
 * a checkmark on the current option when the view is set up; tapping an option moves the
 * checkmark, reports its position and state string to the listener, then dismisses. The window is
 * placed twice: onCreateDialog pins it to the bottom at full width with a slide animation, and
 * onStart sets its width to the display's pixel width while keeping its height.
 */
package com.jalvebex.miroro.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 清晰度选择
 */
public class DefinitionDialog extends BaseDialog implements View.OnClickListener
{
  private TextView superButton;
  private TextView highButton;
  private TextView middleButton;
  private TextView cancelButton;
  /**
   * Only the three option buttons, not cancel, in the order of the positions 0, 1, 2 passed to the
   * listener.
   */
  private List<TextView> options = new ArrayList<>();
  /**
   * May stay null; a tap then still moves the checkmark and dismisses.
   */
  private OnItemSelectListener listener;

  public static DefinitionDialog newInstance(Bundle bundle)
  {
    DefinitionDialog dialog = new DefinitionDialog();
    dialog.setArguments(bundle);
    return dialog;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window window = dialog.getWindow();
    // getWindow can return null, in which case the dialog keeps its default placement.
    if(window != null)
    {
      WindowManager.LayoutParams params = window.getAttributes();
      params.gravity = Gravity.BOTTOM;
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(params);
      window.setWindowAnimations(R.style.share_dialog_animation);
    }
    return dialog;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    DisplayMetrics dm = new DisplayMetrics();
    Activity activity = getActivity();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    // Runs once the dialog is showing; the width becomes the full display width and the current
    // height attribute is kept.
    getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
  }

  @Override
  public View createView(LayoutInflater inflater, @Nullable ViewGroup container,
           @Nullable Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.dlalog_definition,container,false);
    superButton = (TextView)view.findViewById(R.id.tv_super);
    highButton = (TextView)view.findViewById(R.id.tv_high);
    middleButton = (TextView)view.findViewById(R.id.tv_middle);
    cancelButton = (TextView)view.findViewById(R.id.tv_cancel);
    superButton.setOnClickListener(this);
    highButton.setOnClickListener(this);
    middleButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    // updateSelection walks this list, so it has no effect until these three are added.
    options.add(superButton);
    options.add(highButton);
    options.add(middleButton);
    return view;
  }

  @Override
  public void initView(View view)
  {
    Bundle bundle = getArguments();
    if(bundle != null)
    {
      String state = bundle.getString("state");
      // Example: "gaoqing" checks the high button; any other value, including no "state" key,
      // checks the middle one; with no arguments at all nothing is checked.
      if(TextUtils.equals("chaoqing",state))
      {
        updateSelection(superButton);
      }
      else if(TextUtils.equals("gaoqing",state))
      {
        updateSelection(highButton);
      }
      else
      {
        updateSelection(middleButton);
      }
    }
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.tv_cancel:
        dismiss();
        break;
      case R.id.tv_super:
        // The checkmark moves before the listener is told and the dialog closes.
        updateSelection(v);
        if(listener != null)
        {
          listener.onItemSelect(0,"chaoqing");
        }
        dismiss();
        break;
      case R.id.tv_high:
        updateSelection(v);
        if(listener != null)
        {
          listener.onItemSelect(1,"gaoqing");
        }
        dismiss();
        break;
      case R.id.tv_middle:
        updateSelection(v);
        if(listener != null)
        {
          listener.onItemSelect(2,"biaoqing");
        }
        dismiss();
        break;
    }
  }

  /**
   * Views are matched by identity; a view not in options, such as cancel, clears every checkmark.
   */
  private void updateSelection(View view)
  {
    for(int i = 0;i < options.size();++i)
    {
      TextView tv = options.get(i);
      if(tv == view)
      {
        // The checkmark goes in the right-hand drawable slot and the other slots are cleared.
        tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_select_checkmark,0);
      }
      else
      {
        tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
      }
    }
  }

  public void setListener(OnItemSelectListener listener)
  {
    this.listener = listener;
  }

  public interface  OnItemSelectListener
  {
    public void onItemSelect(int position,String state);
  }
}
