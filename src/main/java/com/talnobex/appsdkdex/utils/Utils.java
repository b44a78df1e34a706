/*
 * Compares two dotted numeric version strings segment by segment, as integers.
 */
package com.talnobex.appsdkdex.utils;

public class Utils {
    /**
     * -2 版本格式不正确，0 相等，-1 第一个版本较大，1 第二个版本较大
     */
    public static int compareVersions(String currentVersion, String updateVersion) {
        int result = 0;
        try {
            // A null argument throws here, and the catch leads to a return of 0, the same value as
            // for equal versions.
            String str1 = currentVersion.trim();// 当前
            String str2 = updateVersion.trim();// 需要更新的版本
// 判断版本号是否正确的正则字符串
            String regexVersion = "[0-9]+(\\.[0-9]+)*";
            // Surrounding whitespace is trimmed first. An empty string, or a form like 1. or 1.a,
            // fails this pattern.
            if (!str1.matches(regexVersion) || !str2.matches(regexVersion)) {
// 版本不正确
                return -2;
            }
// 把每个数字分离出来比较
            String[] array1 = str1.split("\\."); //注意此处为正则匹配，不能用"."；
            String[] array2 = str2.split("\\.");
            int len1 = array1.length;
            int len2 = array2.length;
            int minLen = ((len1 > len2) ? len2 : len1);
            for (int i = 0; i < minLen; i++) {
                // Segments compare as numbers, so 1.10 against 1.9 returns -1 at the second
                // segment. A segment too large for int throws, and the method then returns 0.
                int num1 = Integer.parseInt(array1[i]);
                int num2 = Integer.parseInt(array2[i]);
                if (num1 > num2) {
                    return -1;
                } else if (num1 < num2) {
                    return 1;
                }
            }
            if (len1 > len2) {
// 第一个版本段数更多，例如 6.0.1 与 6
                result = 0;
                // Extra trailing segments count only if nonzero: 6.0.1 against 6 returns -1, while
                // 6.0 against 6 returns 0.
                for (int i = minLen; i < len1; i++) { //判断长度大的数有没有大于0的数
                    if (Integer.parseInt(array1[i]) > 0) {
                        return result = -1; // 第一个版本较大
                    }
                }
            } else if (len1 < len2) {
                result = 0;
                for (int i = minLen; i < len2; i++) {
                    if (Integer.parseInt(array2[i]) > 0) {
                        return result = 1; // 第二个版本较大
                    }
                }
            }
        } catch (Exception ex) {

        }
        return result; // 版本一样
    }

}
