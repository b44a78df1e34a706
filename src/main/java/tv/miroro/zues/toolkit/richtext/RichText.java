package tv.miroro.zues.toolkit.richtext;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

/** A rich text item as the IM and live-room messages hold it; parsed and shown through {@link SegmentParser}. */
public class RichText {

    public int mType = MessageSegment.TYPE_TEXT;
    public String content = "";
    public String image;
    public int color;
    public int count;

    static RichText of(MessageSegment segment) {
        RichText item = new RichText();
        item.mType = segment.type;
        item.content = segment.text;
        item.image = segment.image;
        item.color = segment.color;
        item.count = segment.count;
        return item;
    }

    MessageSegment toSegment() {
        MessageSegment segment = new MessageSegment();
        segment.type = mType;
        segment.text = content;
        segment.image = image;
        segment.color = color;
        segment.count = count;
        return segment;
    }

    public static ArrayList<RichText> parse(String text) {
        ArrayList<RichText> items = new ArrayList<>();
        for (MessageSegment segment : SegmentParser.parse(text)) {
            items.add(of(segment));
        }
        return items;
    }

    static ArrayList<MessageSegment> toSegments(List<RichText> items) {
        ArrayList<MessageSegment> segments = new ArrayList<>();
        if (items != null) {
            for (RichText item : items) {
                segments.add(item.toSegment());
            }
        }
        return segments;
    }

    public static void append(Context context, SpannableStringBuilder builder, List<RichText> items, int textSize, int textColor) {
        SegmentParser.parse(context, builder, toSegments(items), textSize, textColor, null);
    }
}
