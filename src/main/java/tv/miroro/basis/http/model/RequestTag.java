package tv.miroro.basis.http.model;

import java.util.concurrent.atomic.AtomicLong;

/** Names one request, so that it can be cancelled by its tag. */
public class RequestTag {

    private static final AtomicLong next = new AtomicLong();

    public final long id;

    private RequestTag(long id) {
        this.id = id;
    }

    public static RequestTag create() {
        return new RequestTag(next.incrementAndGet());
    }

    @Override
    public String toString() {
        return "RequestTag#" + id;
    }
}
