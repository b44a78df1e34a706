package com.jalvebex.game.toolkit.upload;

public interface UploadListener {

    int STATE_START = 1;
    int STATE_FINISH = 2;

    void onSuccess(String message);

    /**
     * @param code 错误码
     * @param msg  错误详细信息
     */
    void onFailure(int code, String msg);
}
