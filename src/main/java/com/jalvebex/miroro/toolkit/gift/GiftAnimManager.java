package com.jalvebex.miroro.toolkit.gift;

public class GiftAnimManager {
}
