package tv.miroro.im.client.message.category.http.callback.config;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;

/**
 * 获取用户聊天配置的回调
 */
public interface GetChatConfigCallback {

  /**
   * 成功
   */
  void onSuccess(List<ChatConfig> chatConfigList);

  /**
   * 错误
   */
  void onError(ErrorResponse errorResponse);
}
