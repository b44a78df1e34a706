/*
 * SAX handler that builds the emoji list and map for one asset file. startElement and endElement
 * switch one boolean per tag through setTagState. characters appends text to whichever field or
 * buffer the open tags select. endElement turns buffered image names into resource ids through
 * DeviceUtils.getResourceId and files finished emojis and results. Text is read only inside an
 * emoji within emojis, and currentEmoji and currentResult are replaced at each opening tag, so the
 * tags must nest as emoji, then resultlist, then result.
 */
package tv.miroro.zues.widget.emoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.Emoji.EmojiResult;

class EmojiXmlHandler extends DefaultHandler
{

    private List<Emoji> emojis = null;
    private Map<String, Emoji> emojiMap = null;
    private Emoji currentEmoji = null;
    private EmojiResult currentResult = null;
    /**
     * Names are buffered because characters can deliver one text node in several pieces; each is
     * converted only when its tag closes.
     */
    private String gifNameBuf = "";
    private String gifName2Buf = "";
    private String staticNameBuf = "";
    private String resultNameBuf = "";
    private String resultName2Buf = "";
    /**
     * Each flag is set when its tag opens and cleared when it closes.
     */
    private boolean inGifName = false;
    private boolean inGifName2 = false;
    private boolean inStaticName = false;
    private boolean inValue = false;
    private boolean inTitle = false;
    private boolean inType = false;
    private boolean inResultList = false;
    private boolean inResult = false;
    private boolean inResultId = false;
    private boolean inResultName = false;
    private boolean inResultName2 = false;
    private boolean inResultTitle = false;
    private boolean inEmojis = false;
    private boolean inEmoji = false;
    private Context context = null;

    EmojiXmlHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public void startDocument()
    throws SAXException
    {
        super.startDocument();
        // Created at the start of each parse, so the getters return null before parsing begins.
        emojis = new ArrayList<Emoji>();
        emojiMap = new HashMap<String, Emoji>();
    }

    @Override
    public void endDocument()
    throws SAXException
    {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes)
    throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        // Flags are updated before the element-specific step below.
        setTagState(localName, true);
        if(localName.equals("emoji"))
        {
            //<emoji>
            currentEmoji = new Emoji();
        }
        else if(localName.equals("resultlist"))
        {
            // Only the first resultlist of an emoji creates the list, and a later one adds to it.
            if(currentEmoji != null && currentEmoji.results == null)
            {
                currentEmoji.results = new ArrayList<EmojiResult>();
            }
        }
        else if(localName.equals("result"))
        {
            currentResult = new EmojiResult();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    throws SAXException
    {
        super.characters(ch, start, length);
        // Text outside emojis, such as whitespace at the root, is dropped.
        if(!inEmojis)
        {
            return;
        }

        String content = new String(ch, start, length);
        if(inEmoji)
        {
            // The first open flag in this order wins; these tags are siblings, so normally only
            // one is set.
            if(inGifName)
            {
                gifNameBuf += content;
            }
            else if(inGifName2)
            {
                gifName2Buf += content;
            }
            else if(inStaticName)
            {
                staticNameBuf += content;
            }
            else if(inValue)
            {
                // value, title and type are appended straight onto the emoji because its fields
                // start as "".
                currentEmoji.value += content;
            }
            else if(inTitle)
            {
                currentEmoji.title += content;
            }
            else if(inType)
            {
                currentEmoji.type += content;
            }
            else if(inResultList)
            {
                // Inside resultlist, only text within a result is kept.
                if(!inResult)
                {
                    return;
                }

                if(inResultId)
                {
                    currentResult.resultId += content;
                }
                else if(inResultName)
                {
                    resultNameBuf += content;
                }
                else if(inResultName2)
                {
                    resultName2Buf += content;
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    throws SAXException
    {
        super.endElement(uri, localName, qName);
        setTagState(localName, false);
        if(localName.equals("gifname"))
        {
            //</gifname>
            currentEmoji.gifResId = DeviceUtils.getResourceId(context,
                        gifNameBuf);
            // The buffer is reset so the next gifname starts empty.
            gifNameBuf = "";
        }
        else if(localName.equals("gifname2"))
        {
            //</gifname2>
            currentEmoji.gifResId2 = DeviceUtils.getResourceId(context,
                        gifName2Buf);
            gifName2Buf = "";
        }
        else if(localName.equals("staticname"))
        {
            //</staticname>
            currentEmoji.staticResId = DeviceUtils.getResourceId(context,
                        staticNameBuf);
            staticNameBuf = "";
        }
        else if(localName.equals("emoji"))
        {
            //</emoji>
            if(StringUtils.isEmpty(currentEmoji.type))
            {
                currentEmoji.type = "0";
            }
            emojis.add(currentEmoji);
            // The map is keyed by value, so a later emoji with the same value replaces the earlier
            // one in the map, but both stay in the list.
            emojiMap.put(currentEmoji.value, currentEmoji);
        }
        else if(localName.equals("resultname"))
        {
            //</resultname>
            currentResult.nameResId = DeviceUtils.getResourceId(context,
                        resultNameBuf);
            resultNameBuf = "";
        }
        else if(localName.equals("resultname2"))
        {
            //</resultname2>
            currentResult.nameResId2 = DeviceUtils.getResourceId(context,
                        resultName2Buf);
            resultName2Buf = "";
        }
        else if(localName.equals("result"))
        {
            //</result>
            currentEmoji.results.add(currentResult);
        }
    }

    /**
     * A tag not listed here changes no flag, so its text is never stored.
     */
    private void setTagState(String localName, boolean bool)
    {
        if(localName.equals("gifname"))
        {
            inGifName = bool;
        }
        else if(localName.equals("staticname"))
        {
            inStaticName = bool;
        }
        else if(localName.equals("value"))
        {
            inValue = bool;
        }
        else if(localName.equals("title"))
        {
            inTitle = bool;
        }
        else if(localName.equals("type"))
        {
            inType = bool;
        }
        else if(localName.equals("resultlist"))
        {
            inResultList = bool;
        }
        else if(localName.equals("result"))
        {
            inResult = bool;
        }
        else if(localName.equals("resultid"))
        {
            inResultId = bool;
        }
        else if(localName.equals("resultname"))
        {
            inResultName = bool;
        }
        else if(localName.equals("resulttitle"))
        {
            inResultTitle = bool;
        }
        else if(localName.equals("emojis"))
        {
            inEmojis = bool;
        }
        else if(localName.equals("emoji"))
        {
            inEmoji = bool;
        }
        else if(localName.equals("resultname2"))
        {
            inResultName2 = bool;
        }
        else if(localName.equals("gifname2"))
        {
            inGifName2 = bool;
        }
    }

    /**
     * Returns the list built during the last parse, or null if parsing never started.
     */
    List<Emoji> getEmojis()
    {
        return emojis;
    }

    Map<String, Emoji> getEmojiMap()
    {
        return emojiMap;
    }
}
