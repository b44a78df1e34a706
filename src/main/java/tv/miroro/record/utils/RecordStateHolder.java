package tv.miroro.record.utils;

/**
 * The state of the screen recording the live runs: 0 stopped, 1 recording, 3 interrupted by the
 * mic room.
 */
public class RecordStateHolder {

    private static final RecordStateHolder instance = new RecordStateHolder();
    private volatile int state;

    public static RecordStateHolder getInstance() {
        return instance;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void start() {
        state = 1;
    }

    public void stop() {
        state = 0;
    }
}
