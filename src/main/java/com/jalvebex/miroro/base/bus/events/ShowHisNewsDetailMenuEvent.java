package com.jalvebex.miroro.base.bus.events;

/**
 * Opens the streamer page's news detail menu on the news newsId of the room roomId.
 */
public class ShowHisNewsDetailMenuEvent {
    public String roomId;
    public String newsId;
}
