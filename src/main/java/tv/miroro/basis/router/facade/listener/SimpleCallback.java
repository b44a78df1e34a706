package tv.miroro.basis.router.facade.listener;

/** A {@link Callback} whose success carries no value. */
public abstract class SimpleCallback implements Callback<Object> {

    @Override
    public final void onSuccess(Object ignored) {
        onSuccess();
    }

    public abstract void onSuccess();
}
