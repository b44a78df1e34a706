/*
 * Lets the user report a room by choosing one of seven reasons, each mapped to a numeric code,
 * then confirming in a second alert that sends the report and shows the outcome as a toast. The
 * list dialog closes as soon as a reason is tapped, and the confirm alert takes over. Confirming
 * turns the alert into a progress view, which stays in reportingDialog until reportCallback
 * removes it. setRoom must be called before a reason is tapped, since the alert text and the
 * request read the room's fields. Toasts and dismissals are posted through uiHandler.
 */
package com.jalvebex.miroro.player.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.UserProfile;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;

import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.utils.DeviceUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class ReportRoomDialog extends BaseDialog2 {

  private Context context;
  private UserProfile room;
  private RelativeLayout dragLayout, sexLayout, adLayout, otherLayout, thiefLayout, tagLayout, pluginLayout;
  private ScrollView scrollContent;
  private MessageHandler uiHandler = new MessageHandler();
  /**
   * Holds the confirm alert while its request is in flight and is null otherwise;
   * dismissReportingDialog clears it before the alert closes.
   */
  private SweetAlertDialog reportingDialog;

  public ReportRoomDialog(Context context) {
    super(context);
    this.context = context;
    super.setContentView(getLayoutId());
    initViews();
  }

  public void setRoom(UserProfile room) {
    this.room = room;
  }

  @Override
  public void show() {
    bindClickListeners();
    super.show();
  }

  public int getLayoutId() {
    return R.layout.dlg_report_room;
  }

  private void initViews() {
    dragLayout = (RelativeLayout) findViewById(R.id.rlDrag);
    sexLayout = (RelativeLayout) findViewById(R.id.rlSex);
    adLayout = (RelativeLayout) findViewById(R.id.rlAd);
    otherLayout = (RelativeLayout) findViewById(R.id.rlOther);
    thiefLayout = (RelativeLayout) findViewById(R.id.rlThief);
    tagLayout = (RelativeLayout) findViewById(R.id.rlTag);
    pluginLayout = (RelativeLayout) findViewById(R.id.rlPlugin);
    scrollContent = (ScrollView) findViewById(R.id.scroll_content);
    // The scroll area is capped when a title plus seven rows would exceed three quarters of the
    // screen height. E.g. screen 1000 px, title 100, row 100: 100 + 700 = 800 > 750, so the height
    // becomes (1000 − 100) × 3 / 4 = 675. Otherwise the layout's own height stays.
    if (context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_title_height) + context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_item_height) * 7 > DeviceUtils.getScreenSize(context).y * 3 / 4) {
      ViewGroup.LayoutParams params = scrollContent.getLayoutParams();
      params.height = (DeviceUtils.getScreenSize(context).y - context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_title_height)) * 3 / 4;
      scrollContent.setLayoutParams(params);
    }
  }

  public void showReportSuccess() {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, context.getString(R.string.report_success), Toast.LENGTH_SHORT).show();
      }
    });
  }

  public void showReportFailed() {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, context.getString(R.string.report_failed), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * i is sent as a string: 4 becomes "4". The message text takes room.avatar as its argument.
   * Confirming shows progress and sends the report; the confirm dialog is dismissed by the cancel
   * button or once the request completes.
   */
  private void showReportAlert(final int i) {
    SweetAlertDialog dlg = new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog confirmDialog) {
        confirmDialog.dismiss();
      }
    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog confirmDialog) {
        confirmDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        reportingDialog = confirmDialog;
        ApiClient.getInstance().reportRoom(reportCallback, null, room.nickname, "" + i);
      }
    }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok)).setContentText(context.getString(R.string.alert_dialog_report_room, room.avatar));
    // The alert spans the screen width minus alert_margin_h on each side, e.g. 1080 − 2 × 40 =
    // 1000 px, and wraps its content vertically.
    dlg.getWindow().setLayout(DeviceUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
    dlg.show();
  }

  /**
   * Only the outcome matters here: a reply whose code is not 0 counts as failed. onStart does
   * nothing.
   */
  protected ApiCallback reportCallback = new ApiCallback() {

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String code, JSONObject jMessage) {
      dismissReportingDialog();
      // A reply with no code field falls back to −1, so it also counts as failed; the code
      // parameter itself is not consulted.
      if (jMessage.optInt("code", -1) == 0) {
        showReportSuccess();
      } else {
        showReportFailed();
      }
    }

    @Override
    public void onFailure(int code, String message) {
      // The progress alert is closed on failure just as on success, before the failure toast is
      // queued.
      dismissReportingDialog();
      showReportFailed();
    }
  };

  private void dismissReportingDialog() {
    // The field is cleared before the dismissal is posted, so a second call finds null and returns
    // at once, and a later report can store its own alert without this run touching it.
    final SweetAlertDialog dlg = reportingDialog;
    reportingDialog = null;
    if (dlg == null) {
      return;
    }
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        // Skips the dismiss if the alert has already closed by the time the post runs.
        if (dlg.isShowing()) {
          dlg.dismiss();
        }
      }
    });
  }

  private void bindClickListeners() {
    // Each row closes this dialog first, then opens the confirm alert with its own code: drag 1,
    // sex 2, ad 3, thief 4, other 5, tag 6, plugin 7. Note that other is 5 and thief is 4.
    dragLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ReportRoomDialog.this.isShowing()) {
          ReportRoomDialog.this.dismiss();
        }
        showReportAlert(1);
      }
    });

    sexLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ReportRoomDialog.this.isShowing()) {
          ReportRoomDialog.this.dismiss();
        }
        showReportAlert(2);
      }
    });

    adLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ReportRoomDialog.this.isShowing()) {
          ReportRoomDialog.this.dismiss();
        }
        showReportAlert(3);
      }
    });

    otherLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ReportRoomDialog.this.isShowing()) {
          ReportRoomDialog.this.dismiss();
        }
        showReportAlert(5);
      }
    });

    thiefLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ReportRoomDialog.this.isShowing()) {
          ReportRoomDialog.this.dismiss();
        }
        showReportAlert(4);
      }
    });

    tagLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ReportRoomDialog.this.isShowing()) {
          ReportRoomDialog.this.dismiss();
        }
        showReportAlert(6);
      }
    });

    pluginLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ReportRoomDialog.this.isShowing()) {
          ReportRoomDialog.this.dismiss();
        }
        showReportAlert(7);
      }
    });
  }

}
