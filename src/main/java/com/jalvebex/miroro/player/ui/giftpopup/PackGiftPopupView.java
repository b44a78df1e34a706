/*
 * Shows a backpack-gift icon with a hint bubble beside it. bindGift loads the icon and the hint
 * text, and playHintAnimation slides the hint in, holds it, slides it out, and then marks the hint
 * as shown in GiftPopupManager. A tap on the icon is not handled here; it is posted as a
 * PlayerButtonEvent on the Rx bus.
 */
package com.jalvebex.miroro.player.ui.giftpopup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.PackGiftInfo;
import com.jalvebex.miroro.manager.GiftPopupManager;
import com.jalvebex.miroro.player.ui.button.PlayerButtonEvent;

import tv.miroro.record.common.widget.simple.SimpleAnimatorListener;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.view.ViewUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoImageOptions;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 背包礼物弹窗view
 */
public class PackGiftPopupView extends LinearLayout implements View.OnClickListener {

    private TextView hintView;
    private FrescoThumbnailView giftView;

    public PackGiftPopupView(Context context) {
        super(context);
        initView(context);
    }

    public PackGiftPopupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PackGiftPopupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this view with attachToRoot true makes the layout's children its own children,
        // so findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_pack_gift_popup, this, true);
        hintView = (TextView) findViewById(R.id.tv_pack_popuup_hint);
        giftView = (FrescoThumbnailView) findViewById(R.id.gift_popup_gift);
        giftView.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the hint's space in the layout until the animation
        // first shows it.
        hintView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Whatever listens on the bus decides what the click does; this view only reports it.
        RxBusHelper.post(new PlayerButtonEvent(7, null));
    }

    /**
     * 设置礼物数据
     *
     * @param packGiftInfo 背包礼物数据
     */
    public void bindGift(PackGiftInfo packGiftInfo) {
        // The whole view becomes visible on bind. packGiftInfo must not be null, because its
        // fields are read directly.
        setVisibility(View.VISIBLE);
        giftView.loadImage(packGiftInfo.iconUrl, R.drawable.default_color_bg, FrescoImageOptions.DEFAULT, FrescoImageOptions.FrescoScaleType.ICON, 0);
        String hintText = packGiftInfo.popupHint;
        // An empty or missing popupHint falls back to the default string resource.
        if (StringUtils.isEmpty(hintText)) {
            hintText = getContext().getString(R.string.pack_gift_popup_view_hint);
        }
        hintView.setText(hintText);
    }

    /**
     * 播放提示语弹出再消失的动画
     */
    public void playHintAnimation() {
        hintView.setVisibility(View.VISIBLE);
        // The hint first moves off to the right by its own width plus half the gift's width. For
        // example, a 200 px hint and an 81 px gift give 200 + 40 = 240 px, since the halving is
        // integer division. Before layout both widths are 0, so the offset is 0 and the slides do
        // not move the hint.
        ViewUtils.setTranslationX(hintView, hintView.getWidth() + giftView.getWidth() / 2);

        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("translationX",
                hintView.getWidth() + giftView.getWidth() / 2, 0f);
        ObjectAnimator inAnim = ObjectAnimator.ofPropertyValuesHolder(hintView, pvh);
        inAnim.setDuration(400);

        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("translationX",
                0f, hintView.getWidth() + giftView.getWidth() / 2);
        ObjectAnimator outAnim = ObjectAnimator.ofPropertyValuesHolder(hintView, pvh2);
        outAnim.setStartDelay(1500);
        outAnim.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        // The out slide starts only after the 400 ms in slide ends, then waits its 1500 ms delay
        // and runs for 200 ms, about 2.1 s in total.
        animatorSet.play(inAnim).before(outAnim);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE, rather than the initial INVISIBLE, also frees the hint's layout space
                // after it has slid out.
                hintView.setVisibility(View.GONE);
            }
        });
        // start() returns at once, so the hint flag below is cleared when the animation begins,
        // not when it ends.
        animatorSet.start();
        // 此处已经播放了hint的动画
        GiftPopupManager.getInstance().setShowPackGiftHint(false);
    }
}
