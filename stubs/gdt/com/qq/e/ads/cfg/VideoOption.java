// Stand-in for Tencent's GDT ad SDK (com.qq.e; not served here): ad services are not rebuilt.
// Video settings of an ad; no video plays here.
package com.qq.e.ads.cfg;

public class VideoOption {

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
