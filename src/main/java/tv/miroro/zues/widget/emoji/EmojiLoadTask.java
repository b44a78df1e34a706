/*
 * Loads emoji definitions in the background. parseAllFiles takes the asset paths from
 * ChatEmojiMenu.emoticons and parses each file with its own EmojiXmlHandler. It publishes each
 * handler with a group id that starts at 1, and onProgressUpdate copies that handler's list and
 * map into the shared collections. onPostExecute then passes the result code to the listener, if
 * there is one.
 */
package tv.miroro.zues.widget.emoji;

import android.os.AsyncTask;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;

/**
 * Parses every emoji asset file off the main thread; each parsed file goes into the map and group
 * array it is given on the UI thread, which reads them. The result is 0 on success, or -1 when
 * either collection is null.
 */
class EmojiLoadTask extends AsyncTask
{
    /**
     * These collections are shared with the caller and are written only in onProgressUpdate.
     */
    private Map<String, Emoji> emojiMap = null;
    private SparseArray<List<Emoji>> emojiGroups = null;
    private ResultListener listener = null;

    EmojiLoadTask(Map<String, Emoji> map,SparseArray<List<Emoji>> emojiGroups, ResultListener listener)
    {
        this.emojiGroups = emojiGroups;
        this.emojiMap = map;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast needs execute to be called with a String array, as EmojiManager.reload does.
        return parseAllFiles((String[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        notifyResult((Integer)result);
    }

    @Override
    protected void onProgressUpdate(Object[] values)
    {
        // The slots follow the order of publishProgress: the group id first, then the handler.
        EmojiXmlHandler handler = (EmojiXmlHandler)values[1];
        // The file at index 0 becomes group 1. A repeated group id replaces the earlier list, and
        // emojis with the same value key overwrite earlier map entries.
        emojiGroups.put((Integer)values[0], handler.getEmojis());
        emojiMap.putAll(handler.getEmojiMap());
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * 解析所有的表情文件
     */
    protected Integer parseAllFiles(String... args)
    {
        Logger.debug("ParserTask","doInBackground()<----");

        int ret = 0;

        ArrayList<String> fileArray = new ArrayList<String>();
        for(Object[] emoji : ChatEmojiMenu.emoticons)
        {
            // Each emoticons entry holds its asset path at index 0.
            fileArray.add((String)(emoji[0]));
        }

        for(int i = 0;i < fileArray.size();i++)
        {
            EmojiXmlHandler handler;

            handler = parseStream(getAssets(fileArray.get(i)));
            // A file that could not be opened or parsed is skipped, and its group id goes unused,
            // so the ids can have gaps.
            if(handler == null)
            {
                continue;
            }
            else
            {
                // Null collections stop the whole loop with -1, and no later file is parsed.
                if(emojiGroups == null)
                {
                    ret = -1;
                    break;
                }
            }

            if(handler != null)
            {
                if(emojiMap == null)
                {
                    ret = -1;
                    break;
                }
                // The collections are filled on the UI thread, in onProgressUpdate.
                publishProgress(i+1, handler);
            }
        }

        Logger.debug("ParserTask","doInBackground()---->ret="+ret);
        return ret;
    }

    protected void notifyResult(Integer result)
    {
        super.onPostExecute(result);

        // The listener can be null, as it is when EmojiManager starts the task.
        if(this.listener != null)
        {
            this.listener.onResult(result);
        }
    }

    /**
     * Returns null when the asset cannot be opened; parseStream treats null as nothing to parse.
     */
    private InputStream getAssets(String path) {
        InputStream is = null;
        try {
            is = StringUtils.context.getAssets().open(path);
        }catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }


    /**
     * 解析xml内容
     *
     * @param is
     * @return
     */
    private EmojiXmlHandler parseStream(InputStream is)
    {

        EmojiXmlHandler handler = null;

        if(is == null)
        {
            return handler;
        }

        // Parse errors below are only logged and the handler is still returned, so a partly read
        // file publishes the emojis it finished before the error.
        handler = new EmojiXmlHandler(StringUtils.context);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handler reads tag names as local names, which a parser reports only when aware of
        // namespaces.
        factory.setNamespaceAware(true);
        try
        {
            SAXParser parser = factory.newSAXParser();
            parser.parse(is, handler);
        }
        catch(ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch(SAXException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The stream is closed here on every path, so callers never close it.
                is.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        return handler;
    }

    interface ResultListener
    {
        /**
         * ret is 0 on success or -1 when a collection was null.
         */
        public void onResult(int ret);
    }
}
