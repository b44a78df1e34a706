package tv.miroro.zues.widget.psts;

/** Margins of a tab's icon or red dot, under the name the callers give. */
public class DotMargin extends Margins {

    public DotMargin(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
