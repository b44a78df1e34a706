package com.jalvebex.miroro.toolkit.startup;

public class AppInitializer {
}
