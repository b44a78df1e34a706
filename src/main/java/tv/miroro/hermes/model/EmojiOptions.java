package tv.miroro.hermes.model;

/**
 * What an emoji panel shows: the group key handed to ChatEmojiMenu.setupPages ("-1" every group,
 * custom emoji included; "0" the default group only).
 */
public class EmojiOptions {

    public boolean enableCustomEmoji;

    public String defaultTabId = "-1";

    public boolean showDefaultOnly;

    public String groupId = "0";
}
