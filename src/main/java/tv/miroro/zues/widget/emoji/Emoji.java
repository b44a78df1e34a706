/*
 * Holds one emoji read from an asset file: its text key, its title, resource ids for two animated
 * images and a still image, a type code and optional result variants.
 */
package tv.miroro.zues.widget.emoji;

import java.io.Serializable;
import java.util.ArrayList;

public class Emoji implements Serializable
{
    public String value = "";
    public String title = "";
    public int gifResId = 0;
    public int gifResId2 = 0;
    public int staticResId = 0;
    public String type = "";
    public ArrayList<EmojiResult> results = null;
    public static class EmojiResult implements Serializable {

        public String resultId = "";
        public int nameResId = 0;
        public int nameResId2 = 0;
    }
}
