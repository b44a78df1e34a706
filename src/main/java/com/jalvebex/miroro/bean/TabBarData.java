/*
 * Groups the list of tab bar entries with two skin URL strings.
 */
package com.jalvebex.miroro.bean;

import java.util.List;

public class TabBarData {

    public String skinUrl;
    public String preSkinUrl;
    public List<TabBarBean> tabBarList;
}
