package tv.miroro.im.client.message.category;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list the server hands out in pieces: its items and the breakpoint to ask for the
 * next page with (empty at the end).
 */
public class FlowWrapper<T> {

    private List<T> items = new ArrayList<>();
    private String breakpoint = "";

    public List<T> getItems() {
        return items;
    }

    public String getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(String breakpoint) {
        this.breakpoint = breakpoint;
    }
}
