/*
 * Picks a toast implementation once, at construction, and forwards every ToastBuilder call to it.
 * When ToastSupport.isSupported() is true it builds a WindowToast placed at the bottom, otherwise
 * a SystemToast.
 */
package tv.miroro.record.customview.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import tv.miroro.record.customview.toast.util.DimenUtils;
import tv.miroro.record.customview.toast.util.ToastSupport;

public class ToastFactory implements ToastBuilder {

    private ToastBuilder delegate;

    public ToastFactory(Context context) {
        // Passes no message and a duration of -1, which WindowToast turns into its 2000 ms
        // default.
        this(context, null, -1);
    }

    ToastFactory(Context context, String message, int duration) {
        if (ToastSupport.isSupported()) {
            // The default position is bottom, 64 dp up.
            delegate = new WindowToast(context)
                    .setText(message)
                    .setDuration(duration)
                    .setGravity(Gravity.BOTTOM, 0, DimenUtils.dpToPx(context, 64.0f));
        } else {
            // setText comes first in both chains because only the concrete classes declare it,
            // while the later setters return ToastBuilder.
            delegate = new SystemToast(context)
                    .setText(message)
                    .setDuration(duration);
        }
    }

    public static ToastBuilder create(Context context, String message, int duration) {
        return new ToastFactory(context, message, duration);
    }

    @Override
    public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
        // Each setter returns the delegate, not this factory, so further chained calls go straight
        // to the delegate.
        return delegate.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public ToastBuilder setDuration(long duration) {
        return delegate.setDuration(duration);
    }

    @Override
    public ToastBuilder setView(View view) {
        return delegate.setView(view);
    }

    @Override
    public ToastBuilder setMargin(float horizontalMargin, float verticalMargin) {
        return delegate.setMargin(horizontalMargin, verticalMargin);
    }

    @Override
    public void show() {
        delegate.show();
    }

}
