package tv.miroro.im.client.log;

/**
 * Where the IM client writes its log lines; ClientConfig holds the one in use.
 */
public interface Logger {

    void info(String msg);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Exception e);
}
