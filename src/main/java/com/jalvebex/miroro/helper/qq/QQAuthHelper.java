package com.jalvebex.miroro.helper.qq;

public class QQAuthHelper {
}
