package tv.miroro.zues.toolkit.span;

/**
 * One span of a mic-room message: text (type -1 plain, 1 highlighted in color, with a text style),
 * an image by url (type 2) or a drawable resource (type 5).
 */
public class SpanItem {

    public int type = -1;
    public String text = "";
    public int color;
    public int style;
    public String url;
    public int icon;
}
