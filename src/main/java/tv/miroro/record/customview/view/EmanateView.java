package tv.miroro.record.customview.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import tv.miroro.record.datastruct.GiftInfo;

/**
 * Rings an anchor view (the live's gift icon) with the gifts just received: each gift's icon
 * flies out from the anchor's centre in its own direction and fades.
 */
public class EmanateView extends FrameLayout {
    private static final long DURATION_MS = 1500;
    private View anchor;
    private int running = 0;

    public EmanateView(Context context) {
        super(context);
    }

    public EmanateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(View anchor) {
        this.anchor = anchor;
    }

    public void addGifts(List<GiftInfo> gifts) {
        if (gifts == null || gifts.isEmpty()) {
            return;
        }
        int size = Math.round(getResources().getDisplayMetrics().density * 28);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (anchor != null) {
            int[] own = new int[2];
            int[] at = new int[2];
            getLocationOnScreen(own);
            anchor.getLocationOnScreen(at);
            centerX = at[0] - own[0] + anchor.getWidth() / 2f;
            centerY = at[1] - own[1] + anchor.getHeight() / 2f;
        }
        float distance = size * 2.5f;
        for (int i = 0; i < gifts.size(); i++) {
            GiftInfo gift = gifts.get(i);
            final SimpleDraweeView icon = new SimpleDraweeView(getContext());
            if (gift.iconUrl != null) {
                icon.setImageURI(Uri.parse(gift.iconUrl));
            }
            addView(icon, new LayoutParams(size, size));
            icon.setX(centerX - size / 2f);
            icon.setY(centerY - size / 2f);
            double angle = 2 * Math.PI * i / gifts.size() - Math.PI / 2;
            running++;
            icon.animate()
                    .translationXBy((float) (Math.cos(angle) * distance))
                    .translationYBy((float) (Math.sin(angle) * distance))
                    .alpha(0f)
                    .setDuration(DURATION_MS)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            removeView(icon);
                            running--;
                        }
                    });
        }
    }

    public void stop() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
        removeAllViews();
        running = 0;
    }

    public boolean isAnimating() {
        return running > 0;
    }
}
