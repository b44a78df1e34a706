package com.jalvebex.miroro.toolkit.skin;

public class SkinManager {
}
