package tv.miroro.record.database;

// SKELETON
public class UploadDatabaseHelper {
}
