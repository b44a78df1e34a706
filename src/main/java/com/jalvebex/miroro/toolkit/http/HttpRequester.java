package com.jalvebex.miroro.toolkit.http;

public class HttpRequester {
}
