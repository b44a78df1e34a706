package com.jalvebex.miroro.constants;

import com.jalvebex.miroro.data.CategoryItem;

/** What a tap opens: one class with the nav item (CategoryItem) that lists show, as banners are both. */
public class ActionParams extends CategoryItem {
    public String userId;
    public String uid;
}
