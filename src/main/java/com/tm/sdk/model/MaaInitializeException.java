package com.tm.sdk.model;

/**
 * 代理初始化失败，带错误码
 */
public class MaaInitializeException extends Exception {
	private final int errorCode;

	public MaaInitializeException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
