/*
 * Holds the Context and bridge for the feedback code and is filled through Builder. Builder takes
 * the Context, setBridge returns the builder for chaining, and build copies both values. The
 * bridge stays null if setBridge is never called.
 */
package tv.miroro.nike;

import android.content.Context;

public class CSFeedbackConfig {
    public Context context;
    public CSFeedbackBridge bridge = null;

    public CSFeedbackConfig(Builder builder) {
        this.context = builder.context;
        this.bridge = builder.bridge;
    }

    public static class Builder {

        Context context = null;
        CSFeedbackBridge bridge;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBridge(CSFeedbackBridge bridge) {
            this.bridge = bridge;
            return this;
        }

        public CSFeedbackConfig build() {
            return new CSFeedbackConfig(this);
        }
    }

}
