package com.jalvebex.miroro.toolkit.plugin;

public class RecorderMsgReceiver {
}
