/*
 * Single-method callback contract: implementations map a given File to a Uri.
 */
package com.ak.torch.base.listener;

import android.net.Uri;

import java.io.File;

public interface FileProviderAdapter {
    /**
     * 把File转成Uri。
     */
    Uri convertToUri(File file);
}
