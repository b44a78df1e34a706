/*
 * Plays one of five entrance animations on an Android View, chosen by an int type code passed to
 * startAnimation. The dispatcher routes each code to a package-private starter. Each starter sizes
 * its effect from the view's measured width or height, falling back to screen metrics when the
 * view has not been laid out yet and reports 0. The 3D flip chains two halves through an animation
 * listener, while the fade and enlargement cases hand the view to their own helper objects.
 */
package com.talnobex.allmodules.animations;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class AnimationManager {
    // 动画类型
    /** 翻转 */
    public static final int ROTATE_3D_ANIMATION = 0x01;
    /** 跑进 */
    public static final int RUNIN_ANIMATION = 0x02;
    /** 落下 */
    public static final int FALLDOWN_ANIMATION = 0x03;
    /** 淡入 */
    public static final int FADEIN_ANIMATION = 0x04;
    /** 放大 */
    public static final int ENLARGEMENT_ANIMATION = 0x05;

    /**
     * 开始动画
     *
     * @param view ：动画控件
     * @param type ：动画类型
     */
    public static void startAnimation(View view, int type) {
        // A type code that matches no case runs nothing; each starter call is wrapped so that an
        // exception from a starter does not reach the caller.
        switch (type) {
            case ROTATE_3D_ANIMATION:
                try {
                    startRotate3dAnimation(view);
                } catch (Exception e) {
                }
                break;
            case RUNIN_ANIMATION:
                try {
                    startRuninAnimation(view);
                } catch (Exception e) {
                }
                break;
            case ENLARGEMENT_ANIMATION:
                try {
                    startEnlargementAnimation(view);
                } catch (Exception e) {
                }
                break;
            case FALLDOWN_ANIMATION:
                try {
                    startFalldownAnimation(view);
                } catch (Exception e) {
                }
                break;
            case FADEIN_ANIMATION:
                try {
                    startFadeinAnimation(view);
                } catch (Exception e) {
                }
                break;
        }

    }

    /**
     * 启动3D旋转动画
     */
    static void startRotate3dAnimation(final View view) {
        try {
            float centerX;
            // Before layout getWidth() returns 0, so the pivot falls back to half the screen
            // width; for example, a 1080-pixel-wide display gives centerX 540.
            if (view.getWidth() != 0) {
                centerX = view.getWidth() / 2.0f;
            } else {
                DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
                centerX = dm.widthPixels / 2.0f;
            }
            // Height has no such fallback, so an unmeasured view pivots at y 0.
            final float centerY = view.getHeight() / 2.0f;
            final float centerZ = 310.0f;
            final float radium = 90.0f;
            final float latitudeAngle = 0.0f;
            // The first half turns from 0 to 90 degrees over 450 ms with an accelerating curve,
            // and fillAfter holds the view at 90 degrees until the second half starts.
            Rotate3dAnimation rotation = new Rotate3dAnimation(latitudeAngle, radium, centerX, centerY,
                    centerZ, true);
            rotation.setDuration(450);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            // The start and end angles are swapped for the second half, which runs from -90 back
            // to 0 about the same pivot, so the whole flip takes 900 ms.
            final float latitudeAngle2 = radium;
            final float radium2 = latitudeAngle;
            final float centerX2 = centerX;

            rotation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 前半段转到90度后，从-90度转回0度
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // The post defers this start until after the end callback has
                            // returned; the decelerating curve mirrors the accelerating first
                            // half.
                            Rotate3dAnimation rotation = new Rotate3dAnimation(-latitudeAngle2, radium2, centerX2,
                                    centerY, centerZ, false);
                            rotation.setDuration(450);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            view.startAnimation(rotation);
                        }
                    });
                }
            });
            view.startAnimation(rotation);
        } catch (Exception e) {

        }
    }

    /**
     * 跑进动画
     *
     * @param view 控件
     */
    static void startRuninAnimation(final View view) {
        try {
            MoveAndBounceAnimation anim;
            int width = 0;
            // Width falls back to the full screen width when the view has not been measured.
            if (view.getWidth() != 0) {
                width = view.getWidth();
            } else {
                DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
                width = dm.widthPixels;
            }
            // The offset sequence starts at the full width, alternates sign with shrinking size
            // (-60, 50, -40, 30) and ends at 0, all played over 1000 ms.
            anim = new MoveAndBounceAnimation(MoveAndBounceAnimation.Orientation.EHorizontal,
                    new int[]{width, -60, 50, -40, 30, 0});
            anim.setDuration(1000);
            anim.setFillAfter(true);
            anim.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 落下动画
     *
     * @param view 控件
     */
    static void startFalldownAnimation(final View view) {
        try {
            MoveAndBounceAnimation anim;
            int height = 0;
            if (view.getHeight() != 0) {
                height = view.getHeight();
            } else {
                DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
                // An unmeasured view falls back to 3/20 of the screen width; for example, 1080
                // pixels gives 162, so the sequence becomes -162, 40, -30, 20, -10, 0.
                height = (int) (dm.widthPixels * 3.0f / 20.0f);
            }
            // This sequence opens negative, the opposite sign to the run-in sequence, and it also
            // ends at 0 after four shrinking alternations.
            anim = new MoveAndBounceAnimation(MoveAndBounceAnimation.Orientation.EVertical,
                    new int[]{-height, 40, -30, 20, -10, 0});
            anim.setDuration(1000);
            anim.setFillAfter(true);
            anim.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 淡入动画
     *
     * @param view 控件
     */
    static void startFadeinAnimation(final View view) {
        try {
            // Fade-in and enlargement are built from the view itself and started through their own
            // startAnimation rather than View.startAnimation.
            FadeinAnimation anim = new FadeinAnimation(view);
            anim.startAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * 放大动画
     *
     * @param view 控件
     */
    static void startEnlargementAnimation(final View view) {
        try {
            EnlargementAnimation anim = new EnlargementAnimation(view);
            anim.startAnimation();
        } catch (Exception e) {
        }
    }
}
