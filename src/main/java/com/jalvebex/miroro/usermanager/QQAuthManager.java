package com.jalvebex.miroro.usermanager;

public class QQAuthManager {
}
