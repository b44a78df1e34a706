package tv.miroro.im.client.message.category.http.callback.config;

import tv.miroro.im.client.ErrorResponse;

/**
 * 设置用户聊天配置的回调
 */
public interface SetChatConfigCallback {

  /**
   * 成功
   */
  void onSuccess();

  /**
   * 错误
   */
  void onError(ErrorResponse errorResponse);
}
