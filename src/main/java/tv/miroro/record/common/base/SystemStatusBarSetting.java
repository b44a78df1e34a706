package tv.miroro.record.common.base;

/**
 * How BaseActivity treats the status bar: type 1 colours it after each setContentView, 0 leaves it
 * to the theme.
 */
public class SystemStatusBarSetting {

    private static int type = 0;

    public static int getType() {
        return type;
    }
}
