package tv.miroro.record.common.presenter;

/**
 * Work queued by BaseActivity.startDefaultAction, run once the permission check passes.
 */
public interface DefaultAction {
    void execute();
}
