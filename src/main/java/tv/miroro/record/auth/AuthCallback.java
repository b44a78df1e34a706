package tv.miroro.record.auth;

/** The answer of a QQ authorization the record module asks the app for (Activity_Scheme hands it back by scheme). */
public interface AuthCallback {
    void onSuccess(boolean isCache, String uid, String token, String expireTime, String name, String icon);

    void onFailure(String error);
}
