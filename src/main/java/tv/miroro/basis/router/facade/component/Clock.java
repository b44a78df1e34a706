package tv.miroro.basis.router.facade.component;

/** The time the server's clock shows, in milliseconds. */
public interface Clock {

    long currentTime();
}
