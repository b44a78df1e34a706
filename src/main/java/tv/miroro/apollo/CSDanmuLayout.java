package tv.miroro.apollo;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.apollo.model.Danmu;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;

/**
 * 播放画面上的弹幕层：每条弹幕从右往左飘过，按行轮流排开；自己发的弹幕带边框
 */
public class CSDanmuLayout extends FrameLayout {

    private final DanmuConfig config;
    private final DanmuSettings settings;
    private int nextLine = 0;
    private boolean running = true;

    public CSDanmuLayout(Context context, DanmuConfig config, DanmuSettings settings) {
        super(context);
        this.config = config;
        this.settings = settings == null ? new DanmuSettings() : settings;
        setAlpha(this.settings.alpha);
    }

    /** 量过大小以后才能排弹幕 */
    public boolean isPrepared() {
        return getWidth() > 0;
    }

    public void restart() {
        running = true;
    }

    /** 停止接新弹幕，直到 resume */
    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public boolean isPaused() {
        return !running;
    }

    public void clear() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
    }

    public void release() {
        running = false;
        clear();
    }

    public void addDanmu(Danmu danmu) {
        if (danmu == null || TextUtils.isEmpty(danmu.content)) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!RichTextHelper.append(getContext(), text, RichTextHelper.parse(danmu.richContent),
                settings.textSize, Color.WHITE, null)) {
            text.append(danmu.content);
        }
        show(text, false);
    }

    /** 自己发的弹幕：有装饰时用装饰后的富文本 */
    public void addSelfDanmu(String message, List<RichText> spans) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!RichTextHelper.append(getContext(), text, spans, settings.textSize, Color.WHITE, null)) {
            text.append(message);
        }
        show(text, true);
    }

    private void show(CharSequence text, boolean self) {
        if (!running) {
            return;
        }
        final TextView view = new TextView(getContext());
        view.setText(text);
        view.setSingleLine(true);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.textSize + (config.fullScreen ? 4 : 0));
        if (config.shadowEnabled) {
            view.setShadowLayer(2, 1, 1, config.shadowColor);
        }
        if (self) {
            view.setBackgroundResource(com.jalvebex.miroro.R.drawable.danmu_self_border);
        }
        int lines = Math.max(1, config.maxLines);
        int lineHeight = (int) (view.getTextSize() * 1.6f);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (nextLine++ % lines) * lineHeight;
        addView(view, params);
        int width = Math.max(getWidth(), 1);
        TranslateAnimation move = new TranslateAnimation(width, -width, 0, 0);
        move.setDuration(Math.max(1, config.duration) * 10L);
        move.setInterpolator(new LinearInterpolator());
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(move);
        view.setVisibility(View.VISIBLE);
    }
}
