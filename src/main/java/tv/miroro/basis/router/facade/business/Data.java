package tv.miroro.basis.router.facade.business;

/** Values the app shares with the modules by key (the signed-in uid ...), registered in the Router by the app. */
public interface Data {

    String getString(String key, String defaultValue);
}
