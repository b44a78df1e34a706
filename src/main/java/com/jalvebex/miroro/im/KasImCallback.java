package com.jalvebex.miroro.im;

/**
 * Result callback for IM operations: either success, failure with a code and text, or a result
 * object.
 */
public interface KasImCallback
{
	/** 一部操作成功 */
	void onSuccess();

	/**
	 * 一部操作失败
	 * 
	 * @param code
	 *            错误码
	 * @param error
	 *            错误描述
	 */
	void onError(int code, String error);

	/**
	 * 返回数据
	 */
	void onResult(Object result);
}
