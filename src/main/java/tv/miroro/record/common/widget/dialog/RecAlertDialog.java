package tv.miroro.record.common.widget.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Alert dialogs of the record common module.
 */
public class RecAlertDialog {

    public static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
