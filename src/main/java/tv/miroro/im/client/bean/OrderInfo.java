package tv.miroro.im.client.bean;

import java.io.Serializable;

/**
 * A companion-play order as the IM messages carry it: id, title, state and the times in meta.
 */
public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";
    private String title = "";
    private int state;
    private Meta meta = new Meta();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public static class Meta implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Milliseconds left before the order finishes by itself. */
        private long remainFinishTime;

        public long getRemainFinishTime() {
            return remainFinishTime;
        }

        public void setRemainFinishTime(long remainFinishTime) {
            this.remainFinishTime = remainFinishTime;
        }
    }
}
