package com.jalvebex.miroro.toolkit.download;

/**
 * This class contains all of the shared constants for miroro Download
 * 文件下载管理常量
 */
public class DownloadConstants
{
}
