package com.jalvebex.miroro.helper;

public class AppHelper {
}
