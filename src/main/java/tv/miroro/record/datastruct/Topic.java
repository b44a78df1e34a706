package tv.miroro.record.datastruct;

/**
 * A dynamics topic: id, icon, title, description and post count.
 */
public class Topic {
    public int id;
    public String icon;
    public String title;
    public String content;
    public int count;

    public Topic(int id, String icon, String title, String content, int count) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.count = count;
    }
}
