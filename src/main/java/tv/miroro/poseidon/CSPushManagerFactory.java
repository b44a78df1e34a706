/*
 * Returns the push manager. The switch tests the constant TYPE_JPUSH itself, so it always returns
 * CSJPushManager.getInstance().
 */
package tv.miroro.poseidon;

import tv.miroro.poseidon.jpush.CSJPushManager;

//推送
public class CSPushManagerFactory {
    public static final int TYPE_JPUSH = 2;

    public static CSPushManager create() {
        switch (TYPE_JPUSH) {
            case TYPE_JPUSH:
                return CSJPushManager.getInstance();
            default:
                throw new IllegalArgumentException("unknown pay method");
        }
    }
}
