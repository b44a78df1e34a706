/*
 * Plain holder for one bang entry: name, point, two icon URLs and rank, with a toString for
 * logging.
 */
package tv.miroro.record.datastruct;

public class BangInfo {
    public String name;
    public int point;
    public String readyIcon;
    public String icon;
    public int rank;

    public BangInfo() {

    }

    @Override
    public String toString() {
        // rank is left out of this text.
        return "bang name: " + name + " bang point: " + point + " ready icon " + readyIcon + " bang icon " + icon;
    }
}
