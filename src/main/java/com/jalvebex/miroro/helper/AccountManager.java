package com.jalvebex.miroro.helper;

public class AccountManager {
}
