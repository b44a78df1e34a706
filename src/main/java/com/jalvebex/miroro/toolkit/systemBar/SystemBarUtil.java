package com.jalvebex.miroro.toolkit.systemBar;

public class SystemBarUtil {
}
