package tv.miroro.record.b;

// SKELETON
public class UploadDbHelper {
}
