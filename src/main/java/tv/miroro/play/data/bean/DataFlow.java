package tv.miroro.play.data.bean;

import java.util.ArrayList;

/**
 * One page of a list reply: its items, the cursor of the next page ("" at the end) and the
 * total count.
 */
public class DataFlow<T> {
    public ArrayList<T> items;
    public String breakpoint;
    public int count;
}
