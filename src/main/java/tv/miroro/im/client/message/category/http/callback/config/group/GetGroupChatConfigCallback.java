package tv.miroro.im.client.message.category.http.callback.config.group;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;

/**
 * 获取群组聊天配置的回调
 */
public interface GetGroupChatConfigCallback {

  /**
   * 成功
   */
  void onSuccess(List<GroupChatConfig> groupChatConfigList);

  /**
   * 错误
   */
  void onError(ErrorResponse errorResponse);
}
