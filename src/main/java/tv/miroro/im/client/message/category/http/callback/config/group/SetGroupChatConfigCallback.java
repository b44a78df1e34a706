package tv.miroro.im.client.message.category.http.callback.config.group;

import tv.miroro.im.client.ErrorResponse;

/**
 * 设置群组聊天配置的回调
 */
public interface SetGroupChatConfigCallback {

  /**
   * 成功
   */
  void onSuccess();

  /**
   * 错误
   */
  void onError(ErrorResponse errorResponse);
}
