package tv.miroro.record.network;

// SKELETON
public class ServiceHelper {
}
