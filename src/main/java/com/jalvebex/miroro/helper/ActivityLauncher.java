package com.jalvebex.miroro.helper;

public class ActivityLauncher {
}
