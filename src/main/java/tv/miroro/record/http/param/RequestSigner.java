package tv.miroro.record.http.param;

// SKELETON
public class RequestSigner {
}
