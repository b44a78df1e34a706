package tv.miroro.zues.toolkit.view;

import android.view.View;
import android.view.ViewGroup;

/** Small view changes; a null view is left alone. */
public class ViewUtils {

    /** Sets the view's alpha, kept within 0..1. */
    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(Math.max(0f, Math.min(1f, alpha)));
        }
    }

    public static void setTranslationX(View view, float x) {
        if (view != null) {
            view.setTranslationX(x);
        }
    }

    public static void setLeftMargin(View view, int leftMargin) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.leftMargin = leftMargin;
            view.setLayoutParams(lp);
        }
    }
}
