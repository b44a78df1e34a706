/*
 * Static helpers for the chat layer. They map a voice message URL to a stable local .m4a path, and
 * test the signed-in user against users, groups and group members through the session and login
 * singletons. They also format voice durations and message timestamps with localized strings, keep
 * conversation and group lists in their required order, and search a user list by digits or by
 * pinyin. The time helpers read the application context from KasConfigManager, so that context
 * must be set before they run. Search first strips regex characters from the keyword, then takes
 * either a numeric substring path or a pinyin path through toPinyin and matchUser, and returns its
 * hits in a map keyed by category number.
 */
package com.jalvebex.miroro.im.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.im.bean.KasImConversation;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImGroupContact;
import com.jalvebex.miroro.im.bean.KasImMessage;
import com.jalvebex.miroro.im.bean.KasImUser;
import com.jalvebex.miroro.im.bean.messagebody.ShareMessageBody;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.utils.ChineseToPinyin;
import tv.miroro.zues.utils.PinyinUtils;

public class IMUtils {

    /**
     * 获取语音文件名
     * @param httpUrl http路径
     * @return string 文件名
     */
    public static String getVoiceFileName(String httpUrl) {
        // A null or empty URL yields an empty name, and getVoiceFilePath then also returns empty.
        String result = "";
        if (!KasUtil.isEmpty(httpUrl)) {
            // 1.保证已http开头
            if (!httpUrl.startsWith("http")) {
                // A relative path gets the same fixed host prefix whether or not it starts with a
                // separator, so "/v/1" and "v/1" become one URL and one hash. String.hashCode can
                // be negative, so the name may start with a minus sign.
                if (httpUrl.startsWith(File.separator)) {
                    httpUrl = "http://media.example" + httpUrl;
                } else {
                    httpUrl = "http://media.example/" + httpUrl;
                }
            }
            // 2.以httpUrl的hashcode为名字
            result = httpUrl.hashCode() + ".m4a";
        }
        return result;
    }

    /**
     * 获取语音文件路径
     * @param httpUrl http路径
     * @return String filepath
     */
    public static String getVoiceFilePath(Context context, String httpUrl) {
        String result = "";
        if (!KasUtil.isEmpty(httpUrl)) {
            // 1.拿到语音文件的存储目录，如果不存在则创建
            File file;
            // Files go under external storage when it is mounted, and under the app cache
            // directory otherwise.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/example/app/im/voice");
            } else {
                file = new File(context.getApplicationContext().getCacheDir() + "/example/app/im/voice");
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            // 2.拼接语音文件名，组合成实际的语音文件路径
            String dir = file.getAbsolutePath();
            // The name depends only on the normalized URL, so the same URL always gives the same
            // path. VoicePlayClickListener and VoicePlayer both rely on this to find a clip that
            // was already downloaded.
            String fileName = getVoiceFileName(httpUrl);
            result = dir + File.separator + fileName;
        }
        return result;
    }

    /**
     * 指定用户是否是自己
     */
    public static boolean isCurrentChatUser(KasImUser user) {
        KasImContact self = ChatSessionManager.getInstance().getSelfContact();
        if (user != null && self != null) {
            // Returns false when either the user or the session's self contact is null. Otherwise
            // it compares userId strings.
            return user.userId.equals(self.userId);
        }
        return false;
    }

    /**
     * 指定群的群主是否是自己
     */
    public static boolean isCurrentChatGroup(KasImGroup group) {
        KasImContact self = ChatSessionManager.getInstance().getSelfContact();
        // True only when the signed-in contact is the group's owner. A group with no owner gives
        // false.
        if (self != null && group != null && group.owner != null) {
            return group.owner.userId.equals(self.userId);
        }
        return false;
    }

    /**
     * 当前用户是否在此群中
     */
    public static boolean isSelfInGroup(KasImGroup group) {
        // Unlike the other checks, this one uses the login user's numeric uid turned into a
        // string, not the session self contact.
        MyUserInfo myUserInfo = LoginManager.getInstance().getUserInfo();
        if (myUserInfo != null && group != null) {
            // A linear scan over group.members that stops at the first matching userId.
            for (int i = 0; i < group.members.size(); ++i) {
                String uid = String.valueOf(myUserInfo.uid);
                if (group.members.get(i).userId.equals(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 该成员是否属于该群且rank为2
     */
    public static boolean isContactOfGroup(KasImGroupContact contact, KasImGroup group) {
        boolean ret = false;

        if (contact != null && group != null) {
            String role = contact.role;
            String userId = group.userId;
            // Both strings must be non-empty, the contact's role must equal the group's userId,
            // and rank must be exactly 2. Any other case gives false.
            if (!KasUtil.isEmpty(role) && !KasUtil.isEmpty(userId) && role.equals(userId) && contact.rank == 2) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 是否应该处理该群成员的通知
     */
    public static boolean shouldNotifyGroupContact(KasImGroupContact contact, KasImGroup group) {
        boolean ret = false;
        if (contact != null && group != null) {
            KasImContact selfContact = ChatSessionManager.getInstance().getSelfContact();
            // Events about the signed-in user's own contact are never notified.
            if (selfContact != null && !contact.userId.equals(selfContact.userId)) {
                // The group owner is notified about every other member. A plain member is notified
                // only when the contact fails isContactOfGroup. Someone outside the group gets
                // false.
                if (isCurrentChatGroup(group)) {
                    ret = true;
                } else if (isSelfInGroup(group)) {
                    if (!isContactOfGroup(contact, group)) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 消息发送者是自己时，更新自己的头像和昵称
     */
    public static boolean updateContactFromUserMessage(ImUserChatMessage userMessage) {
        KasImContact self = ChatSessionManager.getInstance().getSelfContact();
        // The sender uid is compared as a string with the self userId. On a match the avatar and
        // nickname are copied in and written back through setSelfContact, and the method returns
        // true.
        if (self != null && String.valueOf(userMessage.getUser().getUid()).equals(self.userId)) {
            self.avatarUrl = userMessage.getUser().getAvatar();
            self.nickname = userMessage.getUser().getNickname();

            ChatSessionManager.getInstance().setSelfContact(self);
            return true;
        }
        return false;
    }

    /**
     * 消息发送者是自己时，更新自己的头像和昵称
     */
    public static boolean updateContactFromGroupMessage(ImGroupChatMessage userMessage) {
        KasImContact self = ChatSessionManager.getInstance().getSelfContact();
        // Same update as for one-to-one messages, but driven by a group chat message.
        if (self != null && String.valueOf(userMessage.getUser().getUid()).equals(self.userId)) {
            self.avatarUrl = userMessage.getUser().getAvatar();
            self.nickname = userMessage.getUser().getNickname();

            ChatSessionManager.getInstance().setSelfContact(self);
            return true;
        }
        return false;
    }

    /**
     * 格式化语音时长
     * @param voiceLength 语音时长
     */
    public static String formatVoiceLength(Context context, int voiceLength) {
        String ret = "";
        // Worked values: 0 or any negative gives the fixed "1″". 45 uses im_voice_length01 with
        // 45. 125 gives min 2, sec 5. 3725 gives hour 1, min 2, sec 5, since 3725 % 3600 = 125.
        if (voiceLength <= 1) {
            ret = "1\u2033";
        } else if (voiceLength > 1 && voiceLength < 60) {
            ret = context.getString(R.string.im_voice_length01, voiceLength);
        } else if (voiceLength >= 60 && voiceLength < 60 * 60) {
            int min = voiceLength / 60;
            int sec = voiceLength % 60;
            ret = context.getString(R.string.im_voice_length02, min, sec);
        } else {
            int hour = voiceLength / (60 * 60);
            int min = voiceLength % (60 * 60) / 60;
            int sec = voiceLength % (60 * 60) % 60;
            ret = context.getString(R.string.im_voice_length03, hour, min, sec);
        }
        return ret;
    }

    /**
     * 格式化消息时间
     * @param time 消息时间戳
     * @param withBlank 为true时今天显示时段，其他日期不加时分；为false时加空格和时分
     */
    public static String formatMessageTime(long time, boolean withBlank) {
        String ret = null;
        Date time_ = new Date(time);
        Date current = new Date();
        // Clearing the time fields moves the calendar to local midnight today, which is the lower
        // bound for "today".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = calendar.getTime();
        // Yesterday and the day before are found by subtracting fixed 24-hour spans from that
        // midnight.
        Date yesterday = new Date(today.getTime() - 24*60*60*1000);
        Date theDayBeforeYesterday = new Date(yesterday.getTime() - 24*60*60*1000);

        Context context = KasConfigManager.application;
        // Only "not before midnight" is tested, so a timestamp later than now is also labelled
        // today.
        if (!time_.before(today)) {
            ret = context.getResources().getString(R.string.time_today);
        }
        else if (!time_.before(yesterday)) {
            ret = context.getResources().getString(R.string.time_yesterday);
        }
        else if (!time_.before(theDayBeforeYesterday)) {
            ret = context.getResources().getString(R.string.time_thedaybeforeyesterday);
        }
        else {
            // A time older than the day before yesterday shows the weekday name if it falls in the
            // current week, and a yyyy-MM-dd date otherwise.
            if (isSameWeek(time_, current)) {
                ret = getWeekdayName(time_);
            }
            else {
                SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                ret = sdf.format(time_);
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String hh_mm = sdf.format(time_);
        // With withBlank, a time from today is replaced by a period label plus clock from
        // formatTimeOfDay, and other days keep only the day label. Without it, a space and HH:mm
        // are appended, so today at 09:30 reads as the today label plus " 09:30".
        if (withBlank) {
            if (!time_.before(today)) {
                ret = formatTimeOfDay(time_);
            }
        } else {
            ret += " " + hh_mm;
        }
        return ret;
    }

    private static String getWeekdayName(Date date_) {
        Context context = KasConfigManager.application;
        String [] titleNode = new String[]{
                context.getString(R.string.time_sunday),
                context.getString(R.string.time_monday),
                context.getString(R.string.time_tuesday),
                context.getString(R.string.time_wednesday),
                context.getString(R.string.time_thursday),
                context.getString(R.string.time_friday),
                context.getString(R.string.time_saturday)};

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date_);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 indexes the array,
        // which starts at Sunday.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return titleNode[w];
    }

    private static boolean isSameWeek(Date date1, Date date2)
    {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);

        // Weeks are compared by WEEK_OF_YEAR. When the years differ by one, a match is accepted
        // only if the earlier date is in December, because Calendar may number the last December
        // days as week 1 of the next year.
        int subYear = calendar1.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR);

        if (0 == subYear)
        {
            if (calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR))
                return true;
        }
        else if (1 == subYear && 11 == calendar2.get(Calendar.MONTH))
        {
            // calendar2是12月，calendar1是下一年
            if (calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR))
                return true;
        }
        else if (-1 == subYear && 11 == calendar1.get(Calendar.MONTH))
        {
            if (calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR))
                return true;
        }

        return false;
    }

    /**
     * 根据时间的时段，返回是凌晨、上午、下午、晚上
     */
    private static String formatTimeOfDay(Date date_) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date_);
        // KK prints hours 0–11 and hh prints 1–12. So 00:30 in the first band shows as "00:30",
        // while 12:15 in the afternoon shows as "12:15" rather than "00:15".
        SimpleDateFormat sdf_KK_mm = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat sdf_hh_mm = new SimpleDateFormat("hh:mm", Locale.getDefault());
        Context context = KasConfigManager.application;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 5) {
            return context.getString(R.string.time_daybreak) + sdf_KK_mm.format(date_);
        } else if (hour >= 5 && hour < 12) {
            return context.getString(R.string.time_morning) + sdf_KK_mm.format(date_);
        } else if (hour >= 12 && hour < 18) {
            return context.getString(R.string.time_afternoon) + sdf_hh_mm.format(date_);
        } else if (hour >= 18 && hour < 24) {
            return context.getString(R.string.time_evening) + sdf_hh_mm.format(date_);
        }
        // Reached only if HOUR_OF_DAY fell outside 0–23, which Calendar does not return.
        return "";
    }

    /**
     * 从fromIndex移动到toIndex
     */
    public static boolean moveItem(List datas, int fromIndex, int toIndex) {
        // Both indices must be existing positions. Equal indices leave the list unchanged and
        // return false.
        boolean isMoved = false;
        if (datas != null) {
            if (fromIndex >= 0 && toIndex >= 0) {
                if (fromIndex < datas.size() && toIndex < datas.size()) {
                    if (fromIndex != toIndex) {
                        if (fromIndex > toIndex) {
                            // The item is removed and then reinserted at toIndex, so it ends
                            // exactly at toIndex either way. For example, [A,B,C,D] moving 1 to 3
                            // gives [A,C,D,B], and moving 3 to 1 gives [A,D,B,C].
                            datas.add(toIndex, datas.remove(fromIndex));
                        } else if (fromIndex < toIndex) {
                            datas.add(toIndex, datas.remove(fromIndex));
                        }
                        isMoved = true;
                    }
                }
            }
        }
        return isMoved;
    }

    public static KasImConversation findConversation(List<KasImConversation> list, String conversationId) {
        // A null or empty list or id returns null. Otherwise the first item with an equal
        // conversationId wins.
        if (KasUtil.isEmpty(list) || KasUtil.isEmpty(conversationId)) {
            return null;
        }

        int n = list.size();
        for(int i = 0;i < n;++i){
            KasImConversation conversation = list.get(i);
            if(conversation.conversationId.equals(conversationId)){
                return conversation;
            }
        }
        return null;
    }

    public static int indexOfConversation(List<KasImConversation> list, String conversationId){
        // Same linear search as findConversation, but returns the position, or -1 when not found.
        if(KasUtil.isEmpty(conversationId) || KasUtil.isEmpty(list)){
            return -1;
        }
        int n = list.size();
        for(int i = 0;i < n;++i){
            KasImConversation conversation = list.get(i);
            if(conversation.conversationId.equals(conversationId)){
                return i;
            }
        }
        return -1;
    }

    /**
     * 插入conversation，放在type为3的会话之后
     */
    public static void insertConversation(List<KasImConversation> list, KasImConversation conversation){
        // An empty list takes the conversation as its first item.
        if(list == null || conversation == null){
            return;
        }
        // index becomes the first item whose type is not 3, so every leading type-3 item stays
        // ahead of the new one. For example, types [3,3,1] give index 2.
        int index = -1, n = list.size();

        for(int i = 0;i < n;++i) {
            KasImConversation item = list.get(i);
            if(item.type == 3) {
                continue;
            } else {
                index = i; break;
            }
        }

        // If every item has type 3, or the list is empty, the conversation is appended.
        if(index < 0){
            list.add(conversation);
        }else {
            list.add(index,conversation);
        }
    }

    public static boolean isWithinFiveMinutes(long t1, long t2) {
        // Integer division truncates toward zero. A gap of 299999 ms gives 299 s and returns true,
        // while 300000 ms gives 300 and returns false. A t1 later than t2 by under a second still
        // gives 0 and counts as within.
        long timeGap = (t2 - t1)/1000; // 时间间隔，秒
        if(timeGap >= 0 && timeGap < 5*60) {
            return true;
        }
        return false;
    }

    public static HashMap<Integer, ArrayList<KasImUser>> searchUsers(String keyword,
            ArrayList<KasImUser> imUserList) {
        // The map returned is never null. Invalid input yields it empty.
        HashMap<Integer, ArrayList<KasImUser>> itemList = new HashMap<>();
        // check invalid param.
        if (KasUtil.isEmpty(keyword) || KasUtil.isEmpty((Collection)imUserList)) {
            return itemList;
        }
        // Regex metacharacters are stripped from the trimmed keyword because matchUser compiles
        // the keyword as a pattern. For example, "a.b" becomes "ab", and a keyword of only such
        // characters ends up empty.
        String format = "\\||\\.|\\\\|\\^|\\$|\\+|\\?|\\*|\\[|\\]|\\-|\\(|\\)|\\{|\\}";
        Pattern pattern = Pattern.compile(format);
        Matcher matcher = pattern.matcher(keyword.trim());
        keyword =  matcher.replaceAll("");
        if(KasUtil.isEmpty(keyword)){
            return itemList;
        }

        // matches() needs the whole keyword to fit, so the numeric path runs only when every
        // character is a digit.
        Pattern numberpattern = Pattern.compile("[0-9]*");
        Matcher numbermatcher = numberpattern.matcher(keyword);
        ArrayList<KasImUser> imUserByNicknametList = new ArrayList<>();
        ArrayList<KasImUser> imUserByUserIdList = new ArrayList<>();
        ArrayList<KasImUser> imUserByRoomNumberList = new ArrayList<>();
        ArrayList<KasImUser> imUserGroupByUserIdList = new ArrayList<>();
        // Groups are tested before contacts, so any KasImGroup takes the group branch. The
        // contains checks keep an item from being added twice to one category when imUserList
        // repeats it.
        if (numbermatcher.matches()) {
            for (KasImUser imUser : imUserList) {
                if(imUser instanceof KasImGroup){
                    KasImGroup group = (KasImGroup) imUser;
                    if (group.userId.contains(keyword)) {
                        if (!imUserGroupByUserIdList.contains(group)) {
                            imUserGroupByUserIdList.add(group);
                        }
                    }
                    if (group.nickname.contains(keyword)) {
                        if (!imUserByNicknametList.contains(group)) {
                            imUserByNicknametList.add(group);
                        }
                    }
                }else if(imUser instanceof KasImContact){
                    KasImContact contact = (KasImContact) imUser;
                    if (contact.roomNumber.contains(keyword)) {
                        if (!imUserByRoomNumberList.contains(contact)) {
                            imUserByRoomNumberList.add(contact);
                        }
                    }
                    if (contact.userId.contains(keyword)) {
                        if (!imUserByUserIdList.contains(contact)) {
                            imUserByUserIdList.add(contact);
                        }
                    }
                    if (contact.nickname.contains(keyword)) {
                        if (!imUserByNicknametList.contains(contact)) {
                            imUserByNicknametList.add(contact);
                        }
                    }
                }

            }
        } else {
            // A non-numeric keyword is turned into pinyin and matched only against nicknames, so
            // its hits all land under key 6.
            String pinyinkeyword = toPinyin(keyword);
            for (KasImUser imUser : imUserList) {
                if(imUser instanceof KasImGroup){
                    KasImGroup group = (KasImGroup) imUser;
                    if(matchUser(pinyinkeyword, group)){
                        if (!imUserByNicknametList.contains(group)) {
                            imUserByNicknametList.add(group);
                        }
                    }
                }else if(imUser instanceof KasImContact){
                    KasImContact contact = (KasImContact) imUser;
                    if(matchUser(pinyinkeyword, contact)){
                        if (!imUserByNicknametList.contains(contact)) {
                            imUserByNicknametList.add(contact);
                        }
                    }
                }
            }
        }

        // Keys: 3 is contact id, 4 is room number, 5 is group id, 6 is nickname. Empty categories
        // are left out, and one user may appear under several keys.
        if(imUserByUserIdList.size() != 0){
            itemList.put(3,imUserByUserIdList); //按用户ID
        }
        if(imUserByRoomNumberList.size() != 0){
            itemList.put(4,imUserByRoomNumberList); //按房间号
        }
        if(imUserGroupByUserIdList.size() != 0){
            itemList.put(5,imUserGroupByUserIdList); //群，按ID
        }
        if(imUserByNicknametList.size() != 0){
            itemList.put(6,imUserByNicknametList); //按昵称
        }
        return itemList;
    }

    private static boolean matchUser(String pinyinkeyword, KasImUser contact) {
        if(KasUtil.isEmpty(pinyinkeyword) || contact == null){
            return false;
        }
        Pattern pattern;
        Matcher matcher;
        boolean isNameMatch = false;
        // Keywords under six characters first try a case-insensitive prefix match, anchored with
        // ^, against the ChineseToPinyin form of the nickname.
        if (pinyinkeyword.length() < 6) {
            // 搜索词长度小于6情况，默认按照简拼处理，如果无法匹配再按全拼处理.
            String sjp = ChineseToPinyin.convertToPinyin(contact.nickname);
            pattern = Pattern.compile("^" + pinyinkeyword,
                    Pattern.CASE_INSENSITIVE);
            isNameMatch = pattern.matcher(sjp).find();
        }

        // When that fails, or the keyword is longer, the keyword may match anywhere in the
        // lowercase full pinyin from toPinyin.
        if (!isNameMatch) {
            // 全拼处理.
            String fp = toPinyin(contact.nickname);
            pattern = Pattern.compile(pinyinkeyword,
                    Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(fp);
            isNameMatch = matcher.find();
        }

        return isNameMatch;
    }

    /**
     * 将汉字名称转换为全拼.
     */
    private static String toPinyin(String name) {
        // Tokens of type 2 contribute their target and all others their source. The joined text is
        // lowercased, and a null or empty token list gives an empty result.
        ArrayList<PinyinUtils.PinyinToken> tokens = PinyinUtils.getInstance().tokenize(name);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (PinyinUtils.PinyinToken token : tokens) {
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }

    /**
     * 按群等级插入IMGroup
     */
    public static void insertGroup(List<KasImGroup> list, KasImGroup imGroup){
        if(list == null || imGroup == null){
            return;
        }
        // An empty list takes the group as is. Level 3 is appended and level 1 goes first. Any
        // level other than 1, 2 or 3 is not inserted at all.
        if(KasUtil.isEmpty(list)){
            list.add(imGroup);
        }else if(imGroup.groupLevel == 3){
            list.add(imGroup);
        }else if(imGroup.groupLevel == 1){
            list.add(0, imGroup);
        }else if(imGroup.groupLevel == 2){
            // 插在第一个等级不为1的群之前
            int ios = -1;
            // A level-2 group goes before the first group whose level is not 1. For example,
            // levels [1,1,3] plus a level 2 give [1,1,2,3].
            for (int i = 0; i < list.size(); ++i){
                KasImGroup g = list.get(i);
                if(g.groupLevel != 1){
                    ios = i;
                    break;
                }
            }
            // When every group is level 1, the level-2 group is appended.
            if(ios == -1){
                list.add(imGroup);
            }else {
                list.add(ios, imGroup);
            }
        }
    }

    public static int boolToInt(boolean flag) {
        return flag ? 1 : 0;
    }

    public static boolean intToBool(int res) {
        // Any nonzero value maps to true.
        return res != 0;
    }

    public static JSONObject navItemToJson(@NonNull NavItem item) throws JSONException {
        // Writes the same twelve keys that jsonToNavItem reads back.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", item.getType());
        jsonObject.put("name", item.getName());
        jsonObject.put("cover", item.getCover());
        jsonObject.put("desc", item.getDesc());
        jsonObject.put("targetKey", item.getTargetKey());
        jsonObject.put("metaTargetKey", item.getMetaTargetKey());
        jsonObject.put("style", item.getStyle());
        jsonObject.put("onlineCount", item.getOnlineCount());
        jsonObject.put("creator", item.getCreator());
        jsonObject.put("gender", item.getGender());
        jsonObject.put("avatar", item.getAvatar());
        jsonObject.put("gameName", item.getGameName());
        return jsonObject;
    }

    public static NavItem jsonToNavItem(JSONObject object) {
        if (object == null) return null;
        NavItem item = new NavItem();
        // Missing keys get defaults: -1 for type, 1 for style, 0 for onlineCount, and empty text
        // for string fields.
        item.setType(object.optInt("type", -1));
        item.setName(object.optString("name", ""));
        item.setCover(object.optString("cover", ""));
        item.setDesc(object.optString("desc", ""));
        item.setTargetKey(object.optString("targetKey", ""));
        item.setMetaTargetKey(object.optString("metaTargetKey", ""));
        item.setStyle(object.optInt("style", 1));
        item.setOnlineCount(object.optInt("onlineCount", 0));
        item.setCreator(object.optString("creator", ""));
        item.setGender(object.optString("gender", ""));
        item.setAvatar(object.optString("avatar", ""));
        item.setGameName(object.optString("gameName", ""));
        return item;
    }

    public static boolean isGameShareMessage(KasImMessage message) {
        boolean ret = false;
        if (message != null && message.body instanceof ShareMessageBody) {
            ShareMessageBody shareMessageBody = (ShareMessageBody) message.body;
            if (shareMessageBody.navItem != null) {
                // True only for a ShareMessageBody whose navItem type, compared in string form, is
                // "6".
                ret = "6".equals(String.valueOf(shareMessageBody.navItem.getType()));
            }
        }
        return ret;
    }
}
