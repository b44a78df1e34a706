package tv.miroro.zues.utils;

/** The initials of a name: the first letter of each Chinese character's pinyin, other characters as they are. */
public class ChineseToPinyin {

    public static String convertToPinyin(String text) {
        StringBuilder initials = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (PinyinUtils.PinyinToken token : PinyinUtils.getInstance().tokenize(text)) {
            initials.append(token.type == PinyinUtils.PinyinToken.PINYIN ? token.target.substring(0, 1) : token.source);
        }
        return initials.toString();
    }
}
