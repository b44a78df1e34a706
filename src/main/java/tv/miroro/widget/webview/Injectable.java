package tv.miroro.widget.webview;

import java.util.Set;

/**
 * 注入 JavaScript Function
 */

public interface Injectable {
    /**
     * 注入时不需要检查的的函数名，
     *
     * @return 不需要注入的方法
     */
    Set<String> getInjectableNames();
}
