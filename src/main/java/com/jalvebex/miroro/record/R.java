package com.jalvebex.miroro.record;

public final class R {

    public static final class drawable {
        public static final int watermark = 2130839203;
        public static final int watermark_color = 2130839204;
        public static final int privacy_hor_1 = 2130839008;
        public static final int privacy_hor_2 = 2130839009;
        public static final int privacy_hor_3 = 2130839010;
        public static final int privacy_hor_4 = 2130839011;
        public static final int privacy_hor_5 = 2130839012;
        public static final int privacy_ver_1 = 2130839013;
        public static final int privacy_ver_2 = 2130839014;
        public static final int privacy_ver_3 = 2130839015;
        public static final int privacy_ver_4 = 2130839016;
        public static final int privacy_ver_5 = 2130839017;
    }
}
