package tv.miroro.apollo;

/**
 * 弹幕层的显示配置：描边、飘过的时间、全屏与否、行数
 */
public class DanmuConfig {
    public int shadowColor;
    public boolean shadowEnabled;
    /** 一条弹幕飘过屏幕的时间，单位 10 毫秒 */
    public int duration;
    public boolean fullScreen;
    public int maxLines;

    public static class Builder {
        private final DanmuConfig config = new DanmuConfig();

        public Builder setShadowColor(int color) {
            config.shadowColor = color;
            return this;
        }

        public Builder setDuration(int duration) {
            config.duration = duration;
            return this;
        }

        public Builder setShadowEnabled(boolean enabled) {
            config.shadowEnabled = enabled;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            config.fullScreen = fullScreen;
            return this;
        }

        public Builder setMaxLines(int maxLines) {
            config.maxLines = maxLines;
            return this;
        }

        public DanmuConfig build() {
            return config;
        }
    }
}
