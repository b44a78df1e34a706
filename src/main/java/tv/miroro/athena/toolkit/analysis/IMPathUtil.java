/*
 * String constants: three type codes and two parameter names, each value fixed at compile time.
 */
package tv.miroro.athena.toolkit.analysis;

public class IMPathUtil {
    public static final String typeCode24 = "24";
    public static final String typeCode25 = "25";
    public static final String typeCode35 = "35";

    public static final String fromViewParam = "_fromView";
    public static final String fromPosParam = "_fromPos";
}
