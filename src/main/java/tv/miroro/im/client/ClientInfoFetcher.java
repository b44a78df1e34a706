package tv.miroro.im.client;

/**
 * Gives the current ClientInfo; called for each request and each login, so it may change.
 */
public interface ClientInfoFetcher {

    ClientInfo get();
}
