/*
 * Plain holder for one channel entry: a type, titles, a label, a list of integer ids, a cover and
 * an icon.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

public class ChannelInfo {
    public int type = 0;
    public String title = null;
    public String subtitle = null;
    public String label;
    public ArrayList<Integer> ids = null;
    public String cover = null;
    public String icon = null;
}
