package tv.miroro.zues.toolkit.richtext;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Rich text for the IM rows: parse a message's text, then append it if it is rich. */
public class RichTextHelper {

    public static ArrayList<RichText> parse(String text) {
        return RichText.parse(text);
    }

    /**
     * The danmu as the room's decoration template at index shows it, as rich text: one text
     * segment, the template's "{0}" replaced by the message (a template without one is followed
     * by it), in the colour style names when it names one.
     */
    public static String decorate(String message, List<?> templates, String style, int index) {
        String template = String.valueOf(templates.get(index));
        String text = template.contains("{0}") ? template.replace("{0}", message) : template + message;
        try {
            org.json.JSONObject segment = new org.json.JSONObject().put("type", MessageSegment.TYPE_TEXT).put("text", text);
            if (style != null && style.length() > 0) {
                segment.put("color", style);
            }
            return new org.json.JSONArray().put(segment).toString();
        } catch (org.json.JSONException e) {
            return text;
        }
    }

    public static ArrayList<RichText> parseRichText(String text) {
        return RichText.parse(text);
    }

    /**
     * Appends the items to builder and answers true; answers false and appends nothing when
     * there are none or they are only plain text, which the caller shows its own way.
     */
    public static boolean append(Context context, SpannableStringBuilder builder, List<RichText> items, int textSize, int textColor, TextView view) {
        if (items == null || items.isEmpty() || (items.size() == 1 && items.get(0).mType == MessageSegment.TYPE_PLAIN)) {
            return false;
        }
        SegmentParser.parse(context, builder, RichText.toSegments(items), textSize, textColor, view);
        return true;
    }

    public static boolean appendRichText(Context context, SpannableStringBuilder builder, List<RichText> items, int textSize, int textColor, TextView view) {
        return append(context, builder, items, textSize, textColor, view);
    }
}
