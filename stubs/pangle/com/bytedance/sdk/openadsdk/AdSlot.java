// Stand-in for ByteDance's Pangle ad SDK (com.bytedance.sdk.openadsdk; not served here): ad services are not rebuilt.
// What an ad request asks for; the placeholder ads take only the count.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final int adCount;

    private AdSlot(Builder builder) {
        adCount = builder.adCount;
    }

    public static class Builder {
        private int adCount = 1;

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            adCount = Math.max(1, count);
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
