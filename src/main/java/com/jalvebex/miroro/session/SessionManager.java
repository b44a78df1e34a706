package com.jalvebex.miroro.session;

public class SessionManager {
}
