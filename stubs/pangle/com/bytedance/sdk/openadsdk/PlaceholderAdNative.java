// Stand-in for ByteDance's Pangle ad SDK (com.bytedance.sdk.openadsdk; not served here): ad services are not rebuilt.
// Each load answers on the main thread with placeholder ads: a labelled view; splash ads time
// over after three seconds, reward videos report shown, completed, rewarded and closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlaceholderAdNative implements TTAdNative {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;

    PlaceholderAdNative(Context context) {
        this.context = context;
    }

    private View placeholder() {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
        view.setMinHeight(120);
        return view;
    }

    @Override
    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.adCount; i++) {
                    ads.add(new FeedAd());
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    @Override
    public void loadInteractionAd(AdSlot slot, final InteractionAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onInteractionAdLoad(new TTInteractionAd() {
                    private AdInteractionListener interaction;

                    @Override
                    public void setAdInteractionListener(AdInteractionListener l) {
                        interaction = l;
                    }

                    @Override
                    public void showInteractionAd(Activity activity) {
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(placeholder());
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                if (interaction != null) {
                                    interaction.onAdDismiss();
                                }
                            }
                        });
                        dialog.show();
                        if (interaction != null) {
                            interaction.onAdShow();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd() {
                    private RewardAdInteractionListener interaction;

                    @Override
                    public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
                        interaction = l;
                    }

                    @Override
                    public void showRewardVideoAd(Activity activity) {
                        if (interaction != null) {
                            interaction.onAdShow();
                            interaction.onVideoComplete();
                            interaction.onRewardVerify(true, 1, "");
                            interaction.onAdClose();
                        }
                    }
                });
                listener.onRewardVideoCached();
            }
        });
    }

    @Override
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                final View view = placeholder();
                listener.onSplashAdLoad(new TTSplashAd() {
                    @Override
                    public View getSplashView() {
                        return view;
                    }

                    @Override
                    public void setSplashInteractionListener(final AdInteractionListener l) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onAdShow(view, 0);
                            }
                        });
                        MAIN.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                l.onAdTimeOver();
                            }
                        }, 3000);
                    }
                });
            }
        });
    }

    @Override
    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                final View view = placeholder();
                listener.onBannerAdLoad(new TTBannerAd() {
                    @Override
                    public View getBannerView() {
                        return view;
                    }

                    @Override
                    public void setSlideIntervalTime(int interval) {
                    }

                    @Override
                    public void setBannerInteractionListener(final AdInteractionListener l) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onAdShow(view, 0);
                            }
                        });
                    }

                    @Override
                    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
                    }
                });
            }
        });
    }

    private class FeedAd implements TTFeedAd {
        private final View view = placeholder();

        @Override
        public String getTitle() {
            return "广告";
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public TTImage getIcon() {
            return new TTImage("");
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(""));
        }

        @Override
        public int getImageMode() {
            return 3;
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
            listener.onAdShow(this);
        }

        @Override
        public void setVideoAdListener(VideoAdListener listener) {
        }
    }
}
