/*
 * Mutable holder for a dialog's width and height, whose fluent setters return the same instance so
 * that calls can be chained.
 */
package tv.miroro.record.common.widget.dialog;

public class DialogSize {
    public int height;
    public int width;

    public int width() {
        return width;
    }

    public DialogSize width(int width) {
        this.width = width;
        return this;
    }

    public int height() {
        return height;
    }

    public DialogSize height(int height) {
        this.height = height;
        return this;
    }
}
