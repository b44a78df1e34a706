package com.jalvebex.miroro.view.fragment.mine;

import com.jalvebex.miroro.constants.DynamicsUnReadBean;

/** The app's unread counters, shared by the screens that show them. */
public class UnReadCenter {
    private static final UnReadCenter INSTANCE = new UnReadCenter();

    private final DynamicsUnReadBean dynamicsUnRead = new DynamicsUnReadBean();

    public static UnReadCenter getInstance() {
        return INSTANCE;
    }

    /** Unread replies and likes on the user's dynamics. */
    public DynamicsUnReadBean getDynamicsUnRead() {
        return dynamicsUnRead;
    }
}
