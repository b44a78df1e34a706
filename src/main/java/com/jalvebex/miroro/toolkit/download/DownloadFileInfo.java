/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.jalvebex.miroro.toolkit.download;

public class DownloadFileInfo
{
}
