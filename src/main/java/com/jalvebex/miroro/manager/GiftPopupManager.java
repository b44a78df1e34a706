package com.jalvebex.miroro.manager;

public class GiftPopupManager {
}
