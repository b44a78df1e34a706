package com.jalvebex.miroro.down.event;

public class DownRefreshEvent {
}
