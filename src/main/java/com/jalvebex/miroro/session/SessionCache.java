package com.jalvebex.miroro.session;

public class SessionCache {
}
