package tv.miroro.basis.router.facade.listener;

/** The result of a module's asynchronous call: onStart, then onSuccess with the value or onFailure. */
public interface Callback<T> {

    void onStart();

    void onSuccess(T t);

    void onFailure(int errorCode, String errorMsg, Throwable throwable);
}
