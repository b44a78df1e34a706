package tv.miroro.widget.res;

import com.jalvebex.miroro.R;

/** Default art by gender ("female" or anything else, which counts as male). */
public class Res {

    private static boolean female(String gender) {
        return "female".equals(gender);
    }

    public static int getDefaultAvatar() {
        return R.drawable.default_user_icon;
    }

    public static int getDefaultAvatar(String gender) {
        return female(gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
    }

    public static int getGenderIcon(String gender) {
        return female(gender) ? R.drawable.user_female_small : R.drawable.user_man_small;
    }

    public static int getDefaultPlaceholder() {
        return R.drawable.default_color_bg;
    }
}
