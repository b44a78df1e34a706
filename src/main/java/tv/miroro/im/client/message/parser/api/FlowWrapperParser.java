package tv.miroro.im.client.message.parser.api;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.category.FlowWrapper;

/**
 * A page {"items":[...],"breakpoint":"..."}; the items stay raw JSON objects for the caller.
 */
public final class FlowWrapperParser {

    public static FlowWrapper<ImJsonObject> parse(ImJsonObject json) {
        FlowWrapper<ImJsonObject> wrapper = new FlowWrapper<>();
        if (json != null) {
            wrapper.setBreakpoint(json.getString("breakpoint", ""));
            JsonArray items = json.getJsonArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                wrapper.getItems().add(items.getJsonObject(i));
            }
        }
        return wrapper;
    }
}
