// Stand-in for ByteDance's common utility library that ships with TeaAgent (not served here).
package com.bytedance.common.utility;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
