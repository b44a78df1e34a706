/*
 * Singleton that owns the emoji tables. reload starts an EmojiLoadTask that fills a fresh map,
 * keyed by each emoji's text, and a group array, and the query methods read these tables.
 * createSpannable and measureEmoji scan text for bracketed word tokens and look each one up in the
 * map. createSpannable turns every known token into an image span. measureEmoji returns resource
 * ids for the first known token and can schedule a delayed callback on the main thread. destroy
 * clears the tables, removes pending messages, cancels the load and drops the instance.
 */
package tv.miroro.zues.widget.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.Emoji.EmojiResult;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class EmojiManager {

    private static EmojiManager instance = null;
    private Map<String, Emoji> emojiMap = null;//key:表情标识，比如:[like]
    private SparseArray<List<Emoji>> emojiGroups = null;
    private EmojiLoadTask loadTask = null;

    /**
     * The handler runs on the main looper, so onFinished is called on the UI thread; message 1 is
     * the one measureEmoji sends.
     */
    private MessageHandler handler = new MessageHandler(
            StringUtils.context.getMainLooper(),
            new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {

                        case 1:
                            ((LoadListener)msg.obj).onFinished();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

    private EmojiManager(){
    }

    /**
     * Creates the instance once and takes the lock only while it is still null.
     */
    public static EmojiManager getInstance() {
        if(instance == null) {
            synchronized(EmojiManager.class) {
                if(instance == null) {
                    instance = new EmojiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Queries see empty tables until the new task publishes its first group.
     */
    public void reload() {
        if(emojiGroups != null) {
            emojiGroups.clear();
            emojiGroups = null;
        }

        if(emojiMap != null) {
            emojiMap.clear();
            emojiMap = null;
        }

        emojiMap = new HashMap<String, Emoji>();
        emojiGroups = new SparseArray<List<Emoji>>();

        loadTask = new EmojiLoadTask(emojiMap, emojiGroups, null);
        loadTask.execute(new String[0]);
    }

    /**
     * A type of "-1" returns every non-empty group. Any other type matches a group whose first
     * emoji has that type, such as "0" for emojis with no type in their XML. Keys come out in
     * SparseArray order, which is ascending.
     */
    public List<Integer> getGroupIds(String type) {
        List<Integer> keysList = null;

        if(emojiGroups != null && emojiGroups.size() > 0) {
            keysList = new ArrayList<Integer>();
            for(int i = 0;i < emojiGroups.size();i++) {
                List<Emoji> lst = emojiGroups.valueAt(i);
                if(lst != null && lst.size() != 0) {
                    if("-1".equals(type)) {
                        keysList.add(emojiGroups.keyAt(i));
                    } else {
                        if(type.equals(lst.get(0).type)) {
                            keysList.add(emojiGroups.keyAt(i));
                        }
                    }
                }
            }
        } else {
            // An immutable empty list is returned when nothing is loaded.
            keysList = Collections.emptyList();
        }

        return keysList;
    }
    /**
     * Returns null when nothing is loaded or the id is unknown.
     */
    public List<Emoji> getGroup(int id) {
        List<Emoji> list = null;
        if(emojiGroups != null) {
            list = emojiGroups.get(id);
        }
        return list;
    }

    /**
     * Replaces the current selection with the emoji text, or appends it when the field has no
     * cursor (start below 0); min and max handle a selection made backwards.
     */
    public static void insertEmoji(EditText et, Emoji emo) {
        if(et == null || emo == null) {
            return;
        }
        int selectionStart = et.getSelectionStart();
        int selectionEnd = et.getSelectionEnd();
        int emo_len = emo.value.length();

        if(selectionStart < 0) {
            et.append(emo.value);
        } else {
            Editable editable = et.getText();
            editable.replace(Math.min(selectionStart, selectionEnd), Math.max(
                    selectionStart, selectionEnd), emo.value, 0, emo_len);
        }
    }

    /**
     * Sends only the key-down of a delete key, marked as coming from the soft keyboard, so the
     * field deletes as if the user pressed delete once.
     */
    public static void deleteBackward(EditText et) {
        KeyEvent keyEventDown = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        et.dispatchKeyEvent(keyEventDown);
    }

    public Spanny createSpannable(Context context, String text, int dp,
                                     final Drawable.Callback callback) {
        if(StringUtils.isEmpty(text)) {
            return new Spanny();
        }

        Spanny sp = new Spanny(text);

        if(emojiMap == null || emojiMap.size() == 0 || context == null) {
            return sp;
        }
        // A token is square brackets around word characters, such as "[like]"; tokens not in the
        // map stay plain text.
        Pattern pattern = Pattern.compile("\\[\\w*\\]");
        Matcher matcher = pattern.matcher(text);
        while(matcher.find()) {
            if(!emojiMap.containsKey(matcher.group())) {
                continue;
            }

            Drawable draw = null;

            // A non-null callback selects the GIF drawable. The callback is then attached so
            // the drawable can ask the view to redraw.
            if(callback != null) {
                draw = pl.droidsonroids.gif.GifDrawable.createFromResource(context.getResources(), emojiMap.get(matcher
                        .group()).gifResId);
            } else {
                // Without a callback, the GIF resource is loaded as an ordinary, still Drawable.
                draw = context.getResources().getDrawable(
                        emojiMap.get(matcher.group()).gifResId);
            }
            if(draw != null) {
                if(callback != null) {
                    draw.setCallback(callback);
                }

                int w = draw.getIntrinsicWidth();
                int h = draw.getIntrinsicHeight();

                // The height is 6dp in pixels plus dp, which is added as it is. The width keeps
                // the aspect ratio: a 60x40 image with a 30-pixel height gets 60*30/40 = 45 by 30.
                int ele_dp = (int)DeviceUtils
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F,
                                StringUtils.context) + dp;

                draw.setBounds(0, 0, w * ele_dp / h, ele_dp);
                VerticalImageSpan span = new VerticalImageSpan(draw);
                sp.setSpan(span, matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return sp;
    }

    /**
     * Returns {gif resource id, result name resource id} for the first known token, or null when
     * the text holds none or nothing is loaded.
     */
    public int[] measureEmoji(Context context, String text, String resultId,
                              LoadListener listener, boolean isFemale) {
        if(StringUtils.isEmpty(text)) {
            return null;
        }

        if(emojiMap == null || emojiMap.size() == 0 || context == null) {
            return null;
        }

        int[] ret = null;

        Pattern pattern = Pattern.compile("\\[\\w*\\]");
        Matcher matcher = pattern.matcher(text);
        while(matcher.find()) {
            if(!emojiMap.containsKey(matcher.group())) {
                continue;
            }

            ret = new int[2];

            Emoji emo = emojiMap.get(matcher.group());
            EmojiResult result = null;
            // The result variant is chosen by an exact resultId match; with no match, result stays
            // null.
            if(!StringUtils.isEmpty(emo.results) && !StringUtils.isEmpty(resultId)) {
                for(EmojiResult r : emo.results) {
                    if(r.resultId.equals(resultId)) {
                        result = r;
                        break;
                    }
                }
            }

            // When a second GIF exists, isFemale picks the first and anything else picks the
            // second; an emoji with only one GIF uses it in both cases.
            if(emo.gifResId2 > 0) {
                ret[0] = isFemale ? emo.gifResId : emo.gifResId2;
            } else {
                ret[0] = emo.gifResId;
            }

            if(result != null) {
                if(result.nameResId2 > 0) {
                    ret[1] = isFemale ? result.nameResId : result.nameResId2;
                } else {
                    ret[1] = result.nameResId;
                }
            } else {
                // 0 means there is no result name to show.
                ret[1] = 0;
            }

            // Only the first known token counts.
            break;
        }

        // The listener is told 2.5 seconds later on the main thread, and only when a known token
        // was found.
        if(listener != null && ret != null) {
            Message msg = handler.obtainMessage(1);
            msg.obj = listener;
            handler.sendMessageDelayed(msg, 2500L);
        }

        return ret;
    }

    /**
     * Only types "1" and "2" produce JSON, for example {"type":"2","resultid":"..."}; any other
     * type returns null. With three results, nextInt(3) picks index 0, 1 or 2, and an empty result
     * list leaves out resultid.
     */
    public static String buildResultJson(Emoji emoji) {
        String resultId = null;
        if(emoji != null && !StringUtils.isEmpty(emoji.type) && (emoji.type.equals("2") || emoji.type.equals("1") )) {

            if(!StringUtils.isEmpty(emoji.results)) {

                int len = emoji.results.size();
                String[] array = new String[len];
                for(int i = 0;i < len;i++) {
                    array[i] = emoji.results.get(i).resultId;
                }
                Random r = new Random();
                resultId = array[r.nextInt(len)];
            }

            JSONObject json = new JSONObject();
            try {
                json.put("type", emoji.type);
                if(resultId != null) {
                    json.put("resultid", resultId);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }

            return json.toString();
        } else {
            return null;
        }
    }

    public interface LoadListener {

        void onFinished();
    }

    /**
     * The next getInstance call builds a new manager with a new handler.
     */
    public static void destroy() {
        if(instance != null) {
            instance.clearData();
        }
        instance = null;
    }

    private void clearData() {
        if(emojiMap != null) {
            emojiMap.clear();
            emojiMap = null;
        }

        if(emojiGroups != null) {
            emojiGroups.clear();
            emojiGroups = null;
        }

        if(handler != null) {
            // A null token removes every pending message, so no scheduled onFinished runs after
            // destroy.
            handler.removeCallbacksAndMessages((Object)null);
            handler = null;
        }

        if(loadTask != null) {
            // cancel(true) may interrupt the parse, and onPostExecute then does not run.
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
