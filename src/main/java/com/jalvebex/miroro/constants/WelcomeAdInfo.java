/*
 * Public-field data for a welcome page ad, with no defaults or checks.
 */
package com.jalvebex.miroro.constants;

/**
 * 欢迎页广告
 */
public class WelcomeAdInfo {
    public String mImageUrl;
    public int mDuration;
    public String mClickUrl ;
    public boolean mCanSkip;
}
