/*
 * ImLogger that prints info to standard output and warn and error to standard error.
 */
package tv.miroro.im.client.dummy;

import tv.miroro.im.client.log.ImLogger;

public class DummyLogger implements ImLogger {
    @Override
    public void info(final String msg) {
        System.out.println(msg);
    }

    @Override
    public void warn(final String msg) {
        System.err.println(msg);
    }

    @Override
    public void error(final String msg) {
        System.err.println(msg);
    }

    @Override
    public void error(final String msg, Exception e) {
        System.err.println(msg);
        System.err.println(e);
        // Prints the exception's toString, then one line per stack frame; causes are not printed.
        for(StackTraceElement traceElement : e.getStackTrace())
            System.err.println(traceElement);
    }
}
