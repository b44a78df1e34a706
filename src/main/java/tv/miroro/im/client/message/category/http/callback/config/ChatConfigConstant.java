/*
 * Integer config type codes paired with string or int on/off values for user and group chat
 * settings; do-not-disturb is type 1 for both users and groups, and the group invite audit is type
 * 2.
 */
package tv.miroro.im.client.message.category.http.callback.config;

/**
 * 聊天免打扰设置常量
 */
public interface ChatConfigConstant {

  // *-----------------------------------配置类型-----------------------------------*
  /******* 配置类型：免打扰 *******/
  int CONFIG_TYPE_UNDISTURBED = 1;

  /******* 配置类型：群组类型 ----免打扰 *******/
  int GROUP_CONFIG_TYPE_UNDISTURBED = 1;
  /******* 配置类型：群组类型 ----审核 *******/
  int GROUP_CONFIG_TYPE_INVITE_AUDIT = 2;

  // *-----------------------------------配置值-----------------------------------*
  String UNDISTURBED_VALUE_OPEN = "1";
  /**
   * User do-not-disturb values are strings, "1" on and "0" off.
   */
  String UNDISTURBED_VALUE_CLOSE = "0";

  /**
   * Group do-not-disturb uses the same string values as the user setting.
   */
  String GROUP_UNDISTURBED_VALUE_OPEN = "1";
  String GROUP_UNDISTURBED_VALUE_CLOSE = "0";

  /**
   * Unlike the do-not-disturb values, the invite audit switch is an int.
   */
  int GROUP_CONFIG_TYPE_INVITE_AUDIT_VALUE_OPEN = 1; //开启 加群 需要审核
  int GROUP_CONFIG_TYPE_INVITE_AUDIT_VALUE_CLOSE = 0; //关闭 加群 需要审核
}
