package com.jalvebex.miroro.toolkit.config;

public class ConfigCache {
}
