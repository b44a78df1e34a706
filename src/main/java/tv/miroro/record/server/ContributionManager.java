package tv.miroro.record.server;

// SKELETON
public class ContributionManager {
}
