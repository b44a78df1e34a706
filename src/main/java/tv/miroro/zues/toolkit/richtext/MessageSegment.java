package tv.miroro.zues.toolkit.richtext;

/**
 * One piece of a rich message: text in a colour, an image, or a count. A text that is not rich
 * parses to one segment of {@link #TYPE_PLAIN}.
 */
public class MessageSegment {

    public static final int TYPE_PLAIN = -1;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_COUNT = 4;

    public int type = TYPE_TEXT;
    public String text = "";
    /** The image url of a {@link #TYPE_IMAGE} segment. */
    public String image;
    /** The text colour (ARGB); 0 takes the caller's colour. */
    public int color;
    /** The number of a {@link #TYPE_COUNT} segment, shown as "x" and the number. */
    public int count;
}
