package tv.miroro.zues.toolkit.richtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich message text. Rich text is a JSON array of segments, each
 * {"type":0|2|4, "text":"...", "color":"#RRGGBB", "image":"url", "count":n}; any other text is
 * plain and parses to one {@link MessageSegment#TYPE_PLAIN} segment holding it whole.
 */
public class SegmentParser {

    public static ArrayList<MessageSegment> parse(String content) {
        ArrayList<MessageSegment> segments = new ArrayList<>();
        if (content == null || content.length() == 0) {
            return segments;
        }
        String trimmed = content.trim();
        if (trimmed.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(trimmed);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    MessageSegment segment = new MessageSegment();
                    segment.type = obj.optInt("type", MessageSegment.TYPE_TEXT);
                    segment.text = obj.optString("text", "");
                    segment.image = obj.optString("image", null);
                    segment.count = obj.optInt("count");
                    segment.color = parseColor(obj.opt("color"));
                    segments.add(segment);
                }
                return segments;
            } catch (JSONException e) {
                segments.clear();
            }
        }
        MessageSegment plain = new MessageSegment();
        plain.type = MessageSegment.TYPE_PLAIN;
        plain.text = content;
        segments.add(plain);
        return segments;
    }

    static int parseColor(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String && ((String) value).length() > 0) {
            try {
                return Color.parseColor((String) value);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
        return 0;
    }

    /** Parses content and appends it to builder. */
    public static void parse(Context context, SpannableStringBuilder builder, String content, int textSize, int textColor, TextView view) {
        parse(context, builder, parse(content), textSize, textColor, view);
    }

    /** Appends the segments to builder: text in its colour (else textColor) at textSize sp, images, counts. */
    public static void parse(Context context, SpannableStringBuilder builder, List<MessageSegment> segments, int textSize, int textColor, TextView view) {
        appendSegments(context, builder, segments, textSize, textColor, Integer.MAX_VALUE, view);
    }

    /** As parse, with the text of all segments cut at maxLength characters and "…" after it. */
    public static void appendSegments(Context context, SpannableStringBuilder builder, List<MessageSegment> segments, int textSize, int textColor, int maxLength, TextView view) {
        if (segments == null) {
            return;
        }
        int textPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
        int left = maxLength;
        for (MessageSegment segment : segments) {
            if (left <= 0) {
                builder.append("…");
                break;
            }
            switch (segment.type) {
                case MessageSegment.TYPE_IMAGE:
                    appendImage(builder, textPx);
                    break;
                case MessageSegment.TYPE_COUNT:
                    appendText(builder, "x" + segment.count, segment.color != 0 ? segment.color : textColor, textPx);
                    break;
                default:
                    String text = segment.text == null ? "" : segment.text;
                    if (text.length() > left) {
                        text = text.substring(0, left) + "…";
                        appendText(builder, text, segment.color != 0 ? segment.color : textColor, textPx);
                        return;
                    } else {
                        left -= text.length();
                    }
                    appendText(builder, text, segment.color != 0 ? segment.color : textColor, textPx);
                    break;
            }
        }
    }

    static void appendText(SpannableStringBuilder builder, String text, int color, int textPx) {
        if (text.length() == 0) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textPx), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** A segment's image shows as a square the height of the text (a plain placeholder). */
    static void appendImage(SpannableStringBuilder builder, int textPx) {
        Drawable drawable = new ColorDrawable(Color.LTGRAY);
        drawable.setBounds(0, 0, textPx, textPx);
        int start = builder.length();
        builder.append(" ");
        builder.setSpan(new ImageSpan(drawable), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
