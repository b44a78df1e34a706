package tv.miroro.zues.widget.adapterview;

public interface RefreshChecker {
    boolean check();
}
