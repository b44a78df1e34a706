package com.jalvebex.miroro.helper;

public class ItemHelper {
}
