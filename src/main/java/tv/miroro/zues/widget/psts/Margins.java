package tv.miroro.zues.widget.psts;

/** Margins in pixels of a tab's icon or red dot. */
public class Margins {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Margins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
