package tv.miroro.im.client.message.parser.json;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.deserializer.parser.ImNavItemParser;
import tv.miroro.im.client.nav.NavItemListResponse;

/**
 * A named list of shared items, such as the group members' live rooms.
 */
public final class NavItemListParser {

    public static NavItemListResponse parse(ImJsonObject json) {
        return ImNavItemParser.parseList(json);
    }
}
