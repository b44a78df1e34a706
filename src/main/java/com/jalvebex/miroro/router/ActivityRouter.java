package com.jalvebex.miroro.router;

public class ActivityRouter {
}
