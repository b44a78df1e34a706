package tv.miroro.zues.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/** Splits text into tokens: each Chinese character with its pinyin (lower case, no tone), the rest as it is. */
public class PinyinUtils {

    private static final PinyinUtils instance = new PinyinUtils();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinUtils() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinUtils getInstance() {
        return instance;
    }

    public static class PinyinToken {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;
    }

    /** One token a character; a character with no pinyin is LATIN when it is ASCII, else UNKNOWN. */
    public ArrayList<PinyinToken> tokenize(String text) {
        ArrayList<PinyinToken> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            PinyinToken token = new PinyinToken();
            token.source = String.valueOf(c);
            String pinyin = toPinyin(c);
            if (pinyin != null) {
                token.type = PinyinToken.PINYIN;
                token.target = pinyin;
            } else {
                token.type = c < 128 ? PinyinToken.LATIN : PinyinToken.UNKNOWN;
                token.target = token.source;
            }
            tokens.add(token);
        }
        return tokens;
    }

    /** The first reading of a Chinese character, or null for any other character. */
    String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
