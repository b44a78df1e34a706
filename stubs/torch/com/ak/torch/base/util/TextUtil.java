// Stand-in for the 360 "Torch" ad SDK core (com.ak.torch; not served here, its ProGuard names kept
// as the adapters call them): ad services are not rebuilt. Trims an ad space id.
package com.ak.torch.base.util;

public class TextUtil {
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }
}
