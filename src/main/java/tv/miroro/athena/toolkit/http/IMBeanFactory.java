/*
 * Converts between IM client objects, app-side contact and message models, and server JSON.
 * toContact and the create methods map fields one to one, and each outgoing message takes its
 * sender from ChatSessionCore's self user. parseGameInfo walks a game-list JSON response into
 * GameInfo, GameCategoryVo and GameVo objects. All methods are static and keep no state.
 */
package tv.miroro.athena.toolkit.http;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.athena.model.game.GameCategoryVo;
import tv.miroro.athena.model.game.GameInfo;
import tv.miroro.athena.model.game.GameVo;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.utils.Utils;

public class IMBeanFactory {

  private static final String TAG = "Parser_IM";

  /**
   * The numeric uid and room id become strings through String.valueOf, so a uid of 42 becomes the
   * contact id "42".
   */
  public static KasImContact toContact(@NonNull ImUser u) {
      KasImContact contact = new KasImContact(String.valueOf(u.getUid()));
      contact.mName = u.getNickname();
      contact.mImage = u.getAvatar();
      contact.mGender = u.getGender();
      contact.mAutograph = u.getSignature();
      contact.mFansCount = u.getFansCount();
      // 1: online, 2: offline
      contact.mOnlineStatus = u.isOnline() ? 1 : 2;
      contact.mRoomId = String.valueOf(u.getRoomId());
      contact.mIsAuthenticated = u.isProfessional();
      return contact;
  }

    /**
     * toUserId must be a numeric string, or Long.parseLong throws NumberFormatException. The
     * sender is always the current user from ChatSessionCore.
     */
    public static ImMessage createTextMessage(String content, String toUserId, String extraInfo) {
        ImUserTextChatMessage msg = new ImUserTextChatMessage();
        msg.setUser(ChatSessionCore.getInstance().getSelfUser());
        msg.setToUid(Long.parseLong(toUserId));
        msg.setContent(content);
        // extraInfo is set only when it is non-empty, leaving the message's own default otherwise.
        if (!Utils.isEmpty(extraInfo)) {
            msg.setExtraInfo(extraInfo);
        }
        return msg;
    }

    /**
     * As in createTextMessage, toUserId must parse as a long or Long.parseLong throws
     * NumberFormatException; duration is copied as given.
     */
    public static ImMessage createAudioMessage(String url, int duration, String toUserId) {
        ImUserAudioChatMessage msg = new ImUserAudioChatMessage();
        msg.setUser(ChatSessionCore.getInstance().getSelfUser());
        msg.setToUid(Long.parseLong(toUserId));
        msg.setUrl(url);
        msg.setDuration(duration);
        return msg;
    }

    public static ImMessage createImageMessage(KasImMessage kasImMessage) {
        ImUserImageChatMessage msg = new ImUserImageChatMessage();
        msg.setUser(ChatSessionCore.getInstance().getSelfUser());
        // Uses Utils.parseLong on the recipient id, unlike the text and audio builders, which call
        // Long.parseLong.
        msg.setToUid(Utils.parseLong(kasImMessage.mTo.mId));
        // The cast throws ClassCastException if the message body is not an ImageMessageBody, so
        // callers must pass only image messages.
        ImageMessageBody body = (ImageMessageBody) kasImMessage.mMessageBody;
        msg.setPicture(body.mOriginUrl);
        msg.setWidth(body.mWidth);
        msg.setHeight(body.mHeight);
        // Stores the app-side local id in the outgoing message's extraInfo field.
        msg.setExtraInfo(kasImMessage.mLocalId);
        msg.setCas(body.mCas);
        return msg;
    }

    /**
     * Missing parts leave defaults. Without leftUser or rightUser, that user stays the empty
     * IMUserInfo from GameInfo's constructor. A category without middle keeps a null desc and
     * score, and non-object entries in items or list are skipped. String keys absent from a
     * present object become empty strings through optString. Categories and games keep their JSON
     * order.
     */
    public static GameInfo parseGameInfo(JSONObject obj) {
        GameInfo gameInfo = new GameInfo();
        JSONObject jo = obj.optJSONObject("leftUser");
        if (jo != null) {
            gameInfo.leftUser.uid = jo.optString("uid");
            gameInfo.leftUser.gender = jo.optString("gender");
            // The JSON key signature fills the autograph field.
            gameInfo.leftUser.autograph = jo.optString("signature");
            gameInfo.leftUser.nickname = jo.optString("nickname");
            gameInfo.leftUser.avatar = jo.optString("avatar");
        }
        jo = obj.optJSONObject("rightUser");
        if (jo != null) {
            gameInfo.rightUser.uid = jo.optString("uid");
            gameInfo.rightUser.gender = jo.optString("gender");
            gameInfo.rightUser.autograph = jo.optString("signature");
            gameInfo.rightUser.nickname = jo.optString("nickname");
            gameInfo.rightUser.avatar = jo.optString("avatar");
        }
        JSONArray items = obj.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    GameCategoryVo cate = new GameCategoryVo();
                    cate.name = item.optString("name");

                    JSONObject midObj = item.optJSONObject("middle");
                    if (midObj != null) {
                        cate.desc = midObj.optString("desc");
                        cate.score = midObj.optString("score");
                    }

                    JSONArray games = item.optJSONArray("list");
                    if (games != null) {
                        for (int j = 0; j < games.length(); j++) {
                            // jo is reused for each game object; it no longer holds rightUser
                            // here, which is fine because the users were already copied.
                            jo = games.optJSONObject(j);
                            if (jo != null) {
                                GameVo gameVo = new GameVo();
                                gameVo.gameId = jo.optString("gameId");
                                gameVo.mode = jo.optString("mode");
                                gameVo.modeName = jo.optString("modeName");
                                gameVo.icon = jo.optString("icon");
                                cate.games.add(gameVo);
                            }
                        }
                    }
                    // A category is added even when its list is missing or empty.
                    gameInfo.categories.add(cate);
                }
            }
        }
        return gameInfo;
    }
}
