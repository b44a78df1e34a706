package tv.miroro.record.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Work put off until later, with the arguments it was made with; subclasses do it in execute.
 */
public class PendingTask {
    protected final List<Object> args;

    public PendingTask(Object... args) {
        this.args = new ArrayList<Object>(Arrays.asList(args));
    }

    public void execute() {
    }
}
