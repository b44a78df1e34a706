package tv.miroro.record.common.analyse;

/**
 * Records an A/B test event by its id.
 */
public interface ABTestBehavior {
    void record(String eventId);
}
