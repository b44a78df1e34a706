package com.jalvebex.miroro.helper;

public class AccountHelper {
}
