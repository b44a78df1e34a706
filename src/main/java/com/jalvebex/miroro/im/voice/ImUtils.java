/*
 * Static helpers for the chat module. They map a voice URL to a local cache file named by the
 * URL's hash, and check the current user's place in a group using the session user from
 * ChatSessionManager or the login user from LoginManager. They also format voice lengths and
 * message times as localized text, reorder and insert entries in conversation and group lists,
 * search chats by digits or pinyin, and convert NavItem objects to and from JSON. The class keeps
 * no state of its own; the time helpers read resources from the application held by
 * KasConfigManager. getVoiceFilePath builds on getVoiceFileName, and both VoicePlayer and
 * VoicePlayClickListener call it, so a download and its later playback resolve the same path.
 */
package com.jalvebex.miroro.im.voice;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.im.model.BaseUser;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.model.Conversation;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.GroupMember;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.message.content.BaseContent;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.login.LoginManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.user.ImGroupUser;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.utils.ChineseToPinyin;
import tv.miroro.zues.utils.PinyinUtils;
import tv.miroro.zues.utils.StringUtils;

public class ImUtils
{
    /**
     * 获取网络语音文件名
     *
     * @param voiceUrl 网络语音地址
     */
    public static String getVoiceFileName(String voiceUrl)
    {
        // A null or empty URL yields an empty name. A relative URL first gets a fixed host prefix,
        // with a slash added only when the URL lacks a leading one, so "/a/b" and "a/b" expand to
        // the same string and therefore map to the same file.
        String fileName = "";
        if (!StringUtils.isEmpty(voiceUrl)) {
            if (!voiceUrl.startsWith("http")) {
                if (voiceUrl.startsWith(File.separator)) {
                    voiceUrl = "http://cdn.example" + voiceUrl;
                } else {
                    voiceUrl = "http://cdn.example/" + voiceUrl;
                }
            }
            // The name is the Java String hash of the full URL plus an .m4a suffix. hashCode can
            // be negative, so a name such as -12345.m4a is possible, and any two URLs with equal
            // hashes resolve to the same file name.
            fileName = voiceUrl.hashCode() + ".m4a";
        }
        return fileName;
    }

    /**
     * 获取网络语音文件的本地路径
     *
     * @param voiceUrl 网络语音地址
     */
    public static String getVoiceFilePath(Context context, String voiceUrl)
    {
        String path = "";
        if (!StringUtils.isEmpty(voiceUrl)) {
            File parentFile;
            // External storage is used when it is mounted, otherwise the app's cache directory;
            // the same subdirectory is appended in both cases. The choice is made on every call,
            // so the path can change if the mount state changes between a download and a later
            // playback.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                parentFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/example/app/im/voice");
            } else {
                parentFile = new File(context.getApplicationContext().getCacheDir()
                        + "/example/app/im/voice");
            }
            // The directory is created on first use so that callers can write a download straight
            // into the returned path; the result of mkdirs is not checked here.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            path = parentFile.getAbsolutePath();
            String fileName = getVoiceFileName(voiceUrl);
            // Example: a URL hashing to 12345 resolves to the chosen voice directory followed by
            // /12345.m4a.
            path += File.separator + fileName;
        }
        return path;
    }

    /**
     * 判断指定用户是否为当前用户
     * @param user 待判断的用户
     */
    public static boolean isCurrentUserItem(BaseUser user)
    {
        // True only when both users exist and their ids are equal; a non-null user must have a
        // non-null id, since equals is called on it.
        UserProfile currentUser = ChatSessionManager.getInstance().getCurrentUser();
        return user != null && currentUser != null
               && user.id.equals(currentUser.id);
    }

    /**
     * 判断当前用户是否为指定群的拥有者
     * @param group 群
     */
    public static boolean isOwnedByCurrentUser(GroupInfo2 group)
    {
        // Ownership is decided by comparing the owner's id with the session user's id, so a group
        // with no owner set is never owned by anyone.
        UserProfile currentUser = ChatSessionManager.getInstance().getCurrentUser();
        return currentUser != null && group != null
               && group.owner != null && group.owner.id.equals(currentUser.id);
    }

    /**
     * 判断当前用户是否为指定群的管理员: the group's maxMembers holds the current user's role there
     * (ImDataConverter), 2 being admin
     * @param group 群
     */
    public static boolean isAdmin(GroupInfo2 group)
    {
        return group != null && group.maxMembers == ImGroupUser.ROLE_MANAGER;
    }

    /**
     * 判断当前用户是否可管理指定群 (群主或管理员)
     * @param group 群
     */
    public static boolean isGroupManager(GroupInfo2 group)
    {
        return isOwnedByCurrentUser(group) || isAdmin(group);
    }

    /**
     * 判断当前用户是否属于指定群
     * @param group 群
     */
    public static boolean containsCurrentUser(GroupInfo2 group)
    {
        // Unlike the other checks, this one uses the login user from LoginManager, not the session
        // user. Each member id is compared with the string form of that user's startTime, and the
        // scan stops at the first match. group.members must be non-null whenever group is.
        boolean result = false;
        RoomInfo user = LoginManager.getInstance().getUser();
        if (user != null && group != null) {
            for (int i = 0; i < group.members.size(); i++) {
                if (group.members.get(i).id.equals(String.valueOf(user.startTime))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 判断群成员的 alias 是否与群 id 相同且 rank 为 2
     * @param member 群成员
     * @param group 群成员属于的群
     */
    public static boolean isSameConversation(GroupMember member, GroupInfo2 group)
    {
        boolean result = false;
        if (member != null && group != null) {
            String memberRoomId = member.alias;
            String groupRoomId = group.id;
            if (!StringUtils.isEmpty(memberRoomId) && !StringUtils.isEmpty(groupRoomId)) {
                result = memberRoomId.equals(groupRoomId) && member.rank == 2;
            }
        }
        return result;
    }

    /**
     * 判断群成员消息是否可以提示
     * @param member 群成员
     * @param group 群成员属于的群
     */
    public static boolean isNotifiable(GroupMember member, GroupInfo2 group)
    {
        // A message from the current user never notifies. For any other sender, an owner is always
        // notified. A non-owner is notified only when containsCurrentUser finds them in the group
        // and the sender fails isSameConversation.
        boolean result = false;
        if (member != null && group != null) {
            UserProfile currentUser = ChatSessionManager.getInstance().getCurrentUser();
            if (currentUser != null && !member.id.equals(currentUser.id)) {
                if (isOwnedByCurrentUser(group)) {
                    result = true;
                } else if (containsCurrentUser(group) && !isSameConversation(member, group)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 根据单聊消息内容更新当前用户的信息
     */
    public static boolean updateSelfFromUserMessage(ImUserChatMessage userMsg)
    {
        // Only a message whose sender uid, turned into a string, equals the current user's id
        // changes anything. Its avatar and nickname are copied onto the session profile, which is
        // then passed back through setCurrentUser. userMsg and its user must be non-null.
        boolean result = false;
        UserProfile currentUser = ChatSessionManager.getInstance().getCurrentUser();
        if (currentUser != null && String.valueOf(userMsg.getUser().getUid()).equals(currentUser.id)) {
            currentUser.image = userMsg.getUser().getAvatar();
            currentUser.name = userMsg.getUser().getNickname();
            ChatSessionManager.getInstance().setCurrentUser(currentUser);
            result = true;
        }
        return result;
    }

    /**
     * 根据群消息内容更新当前用户的信息
     */
    public static boolean updateSelfFromGroupMessage(ImGroupChatMessage groupMsg)
    {
        // Same update as updateSelfFromUserMessage, but the sender is read from a group message.
        boolean result = false;
        UserProfile currentUser = ChatSessionManager.getInstance().getCurrentUser();
        if (currentUser != null && String.valueOf(groupMsg.getUser().getUid()).equals(currentUser.id)) {
            currentUser.image = groupMsg.getUser().getAvatar();
            currentUser.name = groupMsg.getUser().getNickname();
            ChatSessionManager.getInstance().setCurrentUser(currentUser);
            result = true;
        }
        return result;
    }

    /**
     * 格式化语音消息时长显示文字
     * @param length 秒
     */
    public static String formatVoiceDuration(Context context, int length)
    {
        String lengthText = "";
        // Zero and negative lengths also show as one second.
        if (length <= 1) {
            lengthText = "1″";
        } else if (length > 1 && length < 60) {
            lengthText = context.getString(R.string.im_voice_length01, length);
        } else if (length >= 60 && length < 3600) {
            // Example: 125 seconds gives minute 2 and second 5.
            int minute = length / 60;
            int second = length % 60;
            lengthText = context.getString(R.string.im_voice_length02, minute, second);
        } else {
            // Example: 3725 seconds gives hour 1, then 125 seconds left over, which split into
            // minute 2 and second 5.
            int hour = length / 3600;
            int minute = length % 3600 / 60;
            int second = length % 3600 % 60;
            lengthText = context.getString(R.string.im_voice_length03, hour, minute, second);
        }

        return lengthText;
    }

    /**
     * 根据给定时间戳格式化得到日期文本显示
     * @param timeMillis 时间戳
     * @param all 是否显示详细的时间文本
     */
    public static String formatChatTime(long timeMillis, boolean all)
    {
        Date date = new Date(timeMillis);
        Date now = new Date();
        //今天零点
        Calendar calendar = Calendar.getInstance();
        // Clearing the time fields of the current calendar gives local midnight today. The earlier
        // boundaries each step back a fixed 24 hours from it.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date todayStart = calendar.getTime();
        // 3600000 * 24 is 86,400,000 ms, which fits in an int, so the product does not overflow
        // before it is widened to long.
        Date yesterdayStart = new Date(todayStart.getTime() - 3600000 * 24);
        Date theDayBeforeYesterdayStart = new Date(yesterdayStart.getTime() - 3600000 * 24);

        String datePart = "";
        String timePart = "";

        //日期部分
        Context context = KasConfigManager.application;
        // Times at or after midnight today read as today, including future times. Earlier times
        // fall through these bands in order: yesterday, the day before yesterday, the weekday name
        // when isSameWeek matches now, and otherwise a yyyy-MM-dd date.
        if (!date.before(todayStart)) {
            datePart = context.getResources().getString(R.string.time_today);
        } else {
            if (!date.before(yesterdayStart)) {
                datePart = context.getResources().getString(R.string.time_yesterday);
            } else {
                if (!date.before(theDayBeforeYesterdayStart)) {
                    datePart = context.getResources().getString(R.string.time_thedaybeforeyesterday);
                } else if (isSameWeek(date, now)) {
                    datePart = getWeekdayName(date);
                } else {
                    datePart = new SimpleDateFormat("yyyy-MM-dd",
                            Locale.getDefault()).format(date);
                }
            }
        }

        //时间部分
        timePart = new SimpleDateFormat("HH:mm", Locale.getDefault())
                .format(date);

        // When all is set, a time from today shows only the period-of-day label and clock from
        // formatTimeOfDay, and other days show only the date part with no time. Otherwise the date
        // part and HH:mm are joined by a space, for example the today label followed by 14:05.
        if (all) {
            if (!date.before(todayStart)) {
                datePart = formatTimeOfDay(date);
            }
            return datePart;
        } else {
            return datePart + " " + timePart;
        }
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes this
     * Sunday-first array of localized names.
     */
    private static String getWeekdayName(Date date)
    {
        Context context = KasConfigManager.application;
        String[] weeksName = new String[]{
                context.getString(R.string.time_sunday),
                context.getString(R.string.time_monday),
                context.getString(R.string.time_tuesday),
                context.getString(R.string.time_wednesday),
                context.getString(R.string.time_thursday),
                context.getString(R.string.time_friday),
                context.getString(R.string.time_saturday),
        };

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return weeksName[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Compares WEEK_OF_YEAR under the default Calendar's week rules. Dates in the same year
     * compare directly. When the years differ by one, the comparison is made only if the earlier
     * date falls in December, so a late-December date and an early-January date match when the
     * calendar numbers both as week 1. Any larger year gap returns false.
     */
    private static boolean isSameWeek(Date date1, Date date2)
    {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        int yearDiff = calendar1.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR);
        if (yearDiff == 0) {
            return calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR);
        } else if (1 == yearDiff && 11 == calendar2.get(Calendar.MONTH)) {
            return calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR);
        } else if (-1 == yearDiff && 11 == calendar1.get(Calendar.MONTH)) {
            return calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR);
        } else {
            return false;
        }
    }

    /**
     * Splits the day by HOUR_OF_DAY into the bands 0–4, 5–11, 12–17 and 18–23 and puts the
     * matching localized period label before the clock. KK gives hours 0 to 11 and hh gives 1 to
     * 12, so 00:30 shows as 00:30, 12:30 as 12:30 and 18:15 as 06:15.
     */
    private static String formatTimeOfDay(Date date)
    {
        String timePart;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat format12 = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat format24 = new SimpleDateFormat("hh:mm", Locale.getDefault());

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Context context = KasConfigManager.application;
        if (hour >= 0 && hour < 5) {
            timePart = context.getString(R.string.time_daybreak) + format12.format(date);
        } else if (hour >= 5 && hour < 12) {
            timePart = context.getString(R.string.time_morning) + format12.format(date);
        } else if (hour >= 12 && hour < 18) {
            timePart = context.getString(R.string.time_afternoon) + format24.format(date);
        } else if (hour >= 18 && hour < 24) {
            timePart = context.getString(R.string.time_evening) + format24.format(date);
        } else {
            timePart = "";
        }
        return timePart;
    }

    /**
     * 移动列表中的项的位置，由start移动到end
     */
    public static boolean moveItem(List list, int start, int end)
    {
        // A null list, any index out of range, or equal indices all return false and leave the
        // list unchanged. The list must support add and remove at an index.
        if (list == null) {
            return false;
        }
        if (start < 0 || end < 0 || start >= list.size() || end >= list.size()) {
            return false;
        }

        if (start == end) {
            return false;
        } else if (start > end) {
            // Moving up: removing first does not shift index end, because it is below start.
            // Example: [A,B,C,D] with start 3 and end 1 gives [A,D,B,C].
            list.add(end, list.remove(start));
            return true;
        } else {
            // Moving down: the item is added after end before the original is removed, and that
            // removal shifts the copy back to end. Example: [A,B,C,D] with start 1 and end 3 first
            // gives [A,B,C,D,B], then [A,C,D,B].
            list.add(end + 1, list.get(start));
            list.remove(start);
            return true;
        }
    }

    /**
     * 根据成员id查找成员
     */
    public static Conversation findMemberById(List<Conversation> members, String id)
    {
        // A list or id that StringUtils.isEmpty reports as empty returns null without scanning.
        if (StringUtils.isEmpty(members) || StringUtils.isEmpty(id)) {
            return null;
        }

        // Linear scan in which the first matching id wins when ids repeat; every member id must be
        // non-null.
        for (int i = 0, size = members.size(); i < size; i++) {
            Conversation member = members.get(i);
            if (member.id.equals(id)) {
                return member;
            }
        }

        return null;
    }

    /**
     * 根据成员id查找成员的索引
     */
    public static int indexOfMember(List<Conversation> members, String id)
    {
        // Same scan as findMemberById, but it returns the position, or -1 when the inputs are
        // empty or no id matches.
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(members)) {
            return -1;
        }

        for (int i = 0, size = members.size(); i < size; i++) {
            if (members.get(i).id.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 向列表中插入会话项，插在第一个 type 不为 3 的项之前
     */
    public static void insertMember(List<Conversation> list, Conversation member)
    {
        // An empty list returns early, so the member is not added to it.
        if (StringUtils.isEmpty(list) || member == null) {
            return;
        }

        int index = -1;
        // The member goes just before the first entry whose type is not 3, so it lands after any
        // leading type-3 entries. Example: types [3,3,1] put it at index 2. If every entry has
        // type 3, it is appended.
        for (int i = 0, size = list.size(); i < size; i++) {
            if (list.get(i).type != 3) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            list.add(member);
        } else {
            list.add(index, member);
        }
    }


    /**
     * Integer division truncates to whole seconds. Example: a gap of 299,999 ms gives 299 and
     * passes, and 300,000 ms gives 300 and fails. A gap of -500 ms truncates to 0 and also passes.
     */
    public static boolean isWithinFiveMinutes(long prevTimeMillis, long nextTimeMillis)
    {
        long diffSeconds = (nextTimeMillis - prevTimeMillis) / 1000;
        return diffSeconds >= 0 && diffSeconds < 5 * 60;
    }

    /**
     * 在会话列表中搜索关键词
     *
     * @param keyword       搜索的关键词
     * @param originalChats 原始会话列表
     * @return 搜索结果
     */
    public static HashMap<Integer, ArrayList<BaseUser>> searchChats(String keyword, ArrayList<BaseUser> originalChats)
    {
        // Results are keyed 3 for uid matches, 4 for remark, 5 for group id and 6 for name. Empty
        // buckets are left out, so an empty map means either no match or empty input.
        HashMap<Integer, ArrayList<BaseUser>> result = new HashMap<Integer, ArrayList<BaseUser>>();

        if (!StringUtils.isEmpty(keyword) && !StringUtils.isEmpty(originalChats)) {
            //去除正则特殊字符
            Pattern removedSpecialCharacterPattern = Pattern.compile("\\||\\.|\\\\|\\^|\\$|\\+|\\?|\\[|\\]|\\-|\\(|\\)|\\{|\\}");
            // Regex metacharacters are stripped after trimming, for example "a.b(c)" becomes
            // "abc"; the asterisk is not in the stripped set.
            Matcher noSpecialMatcher = removedSpecialCharacterPattern.matcher(keyword.trim());
            keyword = noSpecialMatcher.replaceAll("");

            // Stripping can leave nothing, for example when the keyword is "...", and the map then
            // stays empty.
            if (!StringUtils.isEmpty(keyword)) {
                // With matches(), [0-9]* accepts only a keyword made entirely of digits, such as
                // 123, which takes the substring branch. Anything else, such as zhang or 12a,
                // takes the pinyin branch.
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher matcher = pattern.matcher(keyword);

                ArrayList<BaseUser> nameSearch = new ArrayList<BaseUser>();
                ArrayList<BaseUser> uidSearch = new ArrayList<BaseUser>();
                ArrayList<BaseUser> remarkSearch = new ArrayList<BaseUser>();
                ArrayList<BaseUser> groupIdSearch = new ArrayList<BaseUser>();

                if (matcher.matches()) {  //数字匹配
                    // Digit keywords are matched by plain substring: groups by id and name,
                    // contacts by remark, id and name. The contains checks keep at most one copy
                    // of each item per bucket, and the remark, id and name fields must be
                    // non-null.
                    for (BaseUser item : originalChats) {
                        if (item instanceof GroupInfo2) {
                            GroupInfo2 group = (GroupInfo2) item;

                            if (group.id.contains(keyword) && !groupIdSearch.contains(group)) {
                                groupIdSearch.add(group);
                            }
                            if (group.name.contains(keyword) && !nameSearch.contains(group)) {
                                nameSearch.add(group);
                            }

                        } else if (item instanceof UserProfile) {
                            UserProfile contact = (UserProfile) item;
                            if (contact.remark.contains(keyword) && !remarkSearch.contains(contact)) {
                                remarkSearch.add(contact);
                            }
                            if (contact.id.contains(keyword) && !uidSearch.contains(contact)) {
                                uidSearch.add(contact);
                            }
                            if (contact.name.contains(keyword) && !nameSearch.contains(contact)) {
                                nameSearch.add(contact);
                            }
                        }
                    }

                } else {  //拼音匹配
                    // The keyword is converted to lowercase pinyin once, then each item's name is
                    // tested against it with matchesSearch; this branch fills only nameSearch.
                    String pinyin = toPinyin(keyword);
                    for (BaseUser item : originalChats) {
                        if (item instanceof GroupInfo2) {
                            GroupInfo2 group = (GroupInfo2) item;
                            if (matchesSearch(pinyin, group) && !nameSearch.contains(group)) {
                                nameSearch.add(group);
                            }
                        } else if (item instanceof UserProfile) {
                            UserProfile contact = (UserProfile) item;
                            if (matchesSearch(pinyin, contact) && !nameSearch.contains(contact)) {
                                nameSearch.add(contact);
                            }
                        }
                    }

                }

                if (uidSearch.size() != 0) {
                    result.put(3, uidSearch);
                }
                if (remarkSearch.size() != 0) {
                    result.put(4, remarkSearch);
                }
                if (groupIdSearch.size() != 0) {
                    result.put(5, groupIdSearch);
                }
                if (nameSearch.size() != 0) {
                    result.put(6, nameSearch);
                }
            }
        }

        return result;
    }

    /**
     * Keywords shorter than six characters first get a case-insensitive prefix test against
     * ChineseToPinyin's conversion of the name. If that fails, or the keyword is longer, the
     * keyword is searched for anywhere in toPinyin of the name. Pattern.quote makes the keyword
     * match literally in both tests.
     */
    private static boolean matchesSearch(String keyword, BaseUser item)
    {
        boolean found = false;
        if (!StringUtils.isEmpty(keyword) && item != null) {
            if (keyword.length() < 6) {
                //初始拼音匹配
                String abbr = ChineseToPinyin.convertToPinyin(item.name);
                Pattern firstPyPattern = Pattern.compile("^" + Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                Matcher abbrMatcher = firstPyPattern.matcher(abbr);
                found = abbrMatcher.find();
            }
            if (!found) {
                //全名拼音匹配
                Pattern pinyinPattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pinyinPattern.matcher(toPinyin(item.name));
                found = matcher.find();
            }
        }
        return found;
    }

    /**
     * Tokens of type 2 add their target text and all other tokens add their source text. The
     * joined string is lowercased with the default locale, and a null or empty token list gives an
     * empty string.
     */
    private static String toPinyin(String word)
    {
        ArrayList<PinyinUtils.PinyinToken> tokens = PinyinUtils.getInstance().tokenize(word);
        StringBuilder pinyin = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (PinyinUtils.PinyinToken token : tokens) {
                if (2 == token.type) {
                    pinyin.append(token.target);
                } else {
                    pinyin.append(token.source);
                }
            }
        }

        return pinyin.toString().toLowerCase();
    }

    /**
     * 向会话列表中插入群会话
     */
    public static void insertGroup(List<GroupInfo2> groups, GroupInfo2 group)
    {
        // A null list or group is ignored, and an empty list takes the group whatever its
        // maxMembers value is.
        if (groups == null || group == null) {
            return;
        }
        if (StringUtils.isEmpty(groups)) {
            groups.add(group);
        } else {
            // A non-empty list is ordered by maxMembers: 3 goes to the end, 1 to the front, and 2
            // just after the leading run of 1s. Example: [1,1,2,3] takes a new 2 at index 2. Any
            // other value is not inserted.
            if (group.maxMembers == 3) {
                groups.add(group);
            } else if (group.maxMembers == 1) {
                groups.add(0, group);
            } else if (group.maxMembers == 2) {
                int insertPosition = -1;
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).maxMembers == 1) {
                        continue;
                    } else {
                        insertPosition = i;
                        break;
                    }
                }
                if (insertPosition == -1) {
                    groups.add(group);
                } else {
                    groups.add(insertPosition, group);
                }
            }
        }
    }

    /**
     * Pairs with intToBool: true maps to 1 and false to 0, while any nonzero int reads back as
     * true, so 2 and -1 both become true.
     */
    public static int boolToInt(boolean enable)
    {
        return enable ? 1 : 0;
    }

    public static boolean intToBool(int value)
    {
        return value != 0;
    }

    /**
     * Writes the twelve NavItem fields under the same keys that jsonToNavItem reads, so a round
     * trip keeps them. put can throw JSONException, and this method passes it on to the caller.
     */
    public static JSONObject navItemToJson(@NonNull NavItem navItem) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("type", navItem.getType());
        result.put("name", navItem.getName());
        result.put("cover", navItem.getCover());
        result.put("desc", navItem.getDesc());
        result.put("targetKey", navItem.getTargetKey());
        result.put("metaTargetKey", navItem.getMetaTargetKey());
        result.put("style", navItem.getStyle());

        result.put("onlineCount", navItem.getOnlineCount());
        result.put("creator", navItem.getCreator());
        result.put("gender", navItem.getGender());
        result.put("avatar", navItem.getAvatar());
        result.put("gameName", navItem.getGameName());

        return result;
    }

    /**
     * A null object yields null. Missing keys take defaults: type -1, style 1, onlineCount 0, and
     * an empty string for every text field.
     */
    public static NavItem jsonToNavItem(JSONObject m) {
        NavItem result = null;
        if (m != null) {
            result = new NavItem();

            result.setType(m.optInt("type", -1));
            result.setName(m.optString("name", ""));
            result.setCover(m.optString("cover", ""));
            result.setDesc(m.optString("desc", ""));
            result.setTargetKey(m.optString("targetKey", ""));
            result.setMetaTargetKey(m.optString("metaTargetKey", ""));
            result.setStyle(m.optInt("style", 1));

            result.setOnlineCount(m.optInt("onlineCount", 0));
            result.setCreator(m.optString("creator", ""));
            result.setGender(m.optString("gender", ""));
            result.setAvatar(m.optString("avatar", ""));
            result.setGameName(m.optString("gameName", ""));
        }
        return result;
    }

    /**
     * 当前导航消息是否为游戏直播导航消息
     *
     * @param message 导航消息
     */
    public static boolean isGameNavMessage(ChatMessage message)
    {
        boolean result = false;
        if (message != null) {
            BaseContent content = message.content;
            if (content instanceof NavContent) {
                NavContent navContent = (NavContent) content;
                // Only NavContent whose navItem type reads as the text "6" counts. A null message,
                // any other content type or a missing navItem gives false.
                result = navContent.navItem != null && "6".equals(String.valueOf(navContent.navItem.getType()));
            }
        }
        return result;
    }

}
