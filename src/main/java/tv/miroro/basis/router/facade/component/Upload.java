/*
 * Declares the upload component contract: upload sends a file under a biz code, such as the
 * UPLOAD_CODE constants, and reports progress plus a Callback<String> result through
 * UploadHandler.
 */
package tv.miroro.basis.router.facade.component;

import java.io.File;

import tv.miroro.basis.router.IComponent;
import tv.miroro.basis.router.facade.listener.Callback;

/**
 * 描述：上传接口类
 *
 */

public interface Upload extends IComponent{
    String UPLOAD_CODE_2 = "2";
    String UPLOAD_CODE_10 = "10";
    String UPLOAD_CODE_11 = "11";
    String UPLOAD_CODE_12 = "12";
    String UPLOAD_CODE_13 = "13";
    String UPLOAD_CODE_14 = "14";
    String UPLOAD_CODE_16 = "16";
    String UPLOAD_CODE_17 = "17";

    void upload(String biz, String st, File file, UploadHandler handler);

    public interface UploadHandler extends Callback<String> {

        void onProgress(int progress);
    }
}
