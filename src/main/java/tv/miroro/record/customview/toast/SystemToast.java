/*
 * Adapts the platform Toast to ToastBuilder. One Toast is made in the constructor with empty text
 * and the short length, and each setter changes it in place and returns this so calls chain.
 */
package tv.miroro.record.customview.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class SystemToast implements ToastBuilder {

    private Context context;
    private Toast toast;

    public SystemToast(Context context) {
        this.context = context;
        toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public ToastBuilder setDuration(long duration) {
        // The long is narrowed to int and handed to the platform as is; no millisecond conversion
        // happens here.
        toast.setDuration((int) duration);
        return this;
    }

    @Override
    public ToastBuilder setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public ToastBuilder setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
        return this;
    }

    public ToastBuilder setText(String text) {
        toast.setText(text);
        return this;
    }

    @Override
    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

}
