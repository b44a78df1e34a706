package com.jalvebex.miroro.constants;

/** An action (deep link, push, banner): a list item with the user it names; banners show as items. */
public class ActionParams extends com.jalvebex.miroro.data.CategoryItem {
    public String userId;
    public String uid;
}
