package com.jalvebex.miroro.down.util;

public class DownloadAdder {
}
