/*
 * Stand-in for the app's API server: the H5 pages that ApiClient.getUrl/buildUrl name, plain
 * HTML built from the store (the logged-in user's name and balance where a token is given).
 */
package server;

import server.ApiServer.Req;

class H5Pages {

    static final String[][] PAGES = {{"m/task.htm", "Tasks"}, {"m/recharge.htm", "Recharge"},
            {"m/statement.htm", "Statement"}, {"m/props.htm", "My props"}, {"m/benefit.htm", "My benefit"},
            {"m/findpwd.htm", "Find password"}, {"m/about.htm", "About"}, {"m/service.htm", "Service"},
            {"m/help.htm", "Help"}, {"m/group_agreement.htm", "Group agreement"}};

    /** The page at path, or null when there is none. */
    static String page(String path, Req r) {
        for (String[] p : PAGES) {
            if (p[0].equals(path)) {
                Store.User u;
                synchronized (r.store) {
                    u = r.userOrNull();
                }
                String who = u == null ? "" : "<p>" + u.nickname + ": " + u.coins + " coins</p>";
                return "<html><head><title>" + p[1] + "</title></head><body><h1>" + p[1] + "</h1>" + who + "</body></html>";
            }
        }
        return null;
    }
}
