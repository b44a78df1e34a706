package tv.miroro.zues.widget.adapterview;

public interface HeaderProvider {
    boolean hasHeader();
}
