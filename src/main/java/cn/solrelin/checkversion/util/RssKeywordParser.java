/*
 * Builds one UpdateItem and a list of PromotionItem from the SAX events of a version check answer.
 * Text is gathered across characters calls in one buffer, which every start and end tag clears, so
 * a tag's value is the text just before its closing tag. bInChannel decides whether a closing tag
 * counts at all, and mCurPromotion decides whether it goes to the open item or to the channel.
 * startDocument resets all state, so one handler can serve several parses, and the getters are
 * meant to be read once a parse has ended.
 */
package cn.solrelin.checkversion.util;

import cn.solrelin.checkversion.item.PromotionItem;
import cn.solrelin.checkversion.item.UpdateItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a version check answer:
 * <pre>
 * &lt;rss&gt;&lt;channel&gt;
 *     &lt;status&gt;1&lt;/status&gt;&lt;display&gt;2&lt;/display&gt;&lt;title&gt;...&lt;/title&gt;&lt;link&gt;...&lt;/link&gt;
 *     &lt;item&gt;&lt;title/&gt;&lt;description/&gt;&lt;link/&gt;&lt;store/&gt;
 *         &lt;width/&gt;&lt;height/&gt;&lt;x/&gt;&lt;y/&gt;&lt;/item&gt;...
 * &lt;/channel&gt;&lt;/rss&gt;
 * </pre>
 * Channel fields go to {@link #getUpdateInfo()}, each item to one {@link PromotionItem} of
 * {@link #getArrPromotion()}.
 */
public class RssKeywordParser extends DefaultHandler {

    /**
     * Matched exactly and case-sensitively against the name chosen by name().
     */
    private static final String TAG_CHANNEL = "channel";
    private static final String TAG_ITEM = "item";
    private static final String TAG_STATUS = "status";
    private static final String TAG_DISPLAY = "display";
    private static final String TAG_TITLE = "title";
    private static final String TAG_LINK = "link";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_STORE = "store";
    private static final String TAG_WIDTH = "width";
    private static final String TAG_HEIGHT = "height";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";

    /**
     * Created at the first channel start tag; a second channel reuses this object, so its values
     * overwrite those of the first.
     */
    private UpdateItem mUpdateItem;
    /**
     * startDocument replaces this list rather than clearing it, so a list taken from
     * getArrPromotion earlier keeps its contents after a new parse.
     */
    private ArrayList<PromotionItem> mArrPromotion = new ArrayList<PromotionItem>();
    /**
     * Set only between an item's start and end tags inside a channel; while it is set, every
     * closing tag goes to endItemElement.
     */
    private PromotionItem mCurPromotion;

    private boolean bInChannel;
    /**
     * SAX may split one text node over several characters calls, so the pieces are appended here
     * and read only at the end tag.
     */
    private StringBuilder mText = new StringBuilder();

    /**
     * The channel fields, or null if the document had no channel.
     */
    public UpdateItem getUpdateInfo() {
        return mUpdateItem;
    }

    /**
     * The promotions in document order; empty, never null, if there were none.
     */
    public ArrayList<PromotionItem> getArrPromotion() {
        return mArrPromotion;
    }

    @Override
    public void startDocument() throws SAXException {
        mUpdateItem = null;
        mArrPromotion = new ArrayList<PromotionItem>();
        mCurPromotion = null;
        bInChannel = false;
        mText.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        String sName = name(localName, qName);
        // Clearing here keeps the indenting text between, for example, channel and status out of
        // status's value.
        mText.setLength(0);
        if (TAG_CHANNEL.equals(sName)) {
            bInChannel = true;
            if (mUpdateItem == null) {
                mUpdateItem = new UpdateItem();
            }
        } else if (TAG_ITEM.equals(sName) && bInChannel) {
            mCurPromotion = new PromotionItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String sName = name(localName, qName);
        // Trimming turns "\n  1\n" into "1", so a value on its own indented line still parses.
        String sText = mText.toString().trim();
        mText.setLength(0);

        if (TAG_CHANNEL.equals(sName)) {
            bInChannel = false;
        } else if (!bInChannel) {
            return;
        } else if (mCurPromotion != null) {
            endItemElement(sName, sText);
        } else if (TAG_STATUS.equals(sName)) {
            // mUpdateItem cannot be null here, because bInChannel is only set true in the same
            // step that makes sure it exists.
            mUpdateItem.setStatus(parseInt(sText));
        } else if (TAG_DISPLAY.equals(sName)) {
            mUpdateItem.setDisplay(parseInt(sText));
        } else if (TAG_TITLE.equals(sName)) {
            mUpdateItem.setTitle(sText);
        } else if (TAG_LINK.equals(sName)) {
            mUpdateItem.setLink(sText);
        }
    }

    private void endItemElement(String sName, String sText) {
        if (TAG_ITEM.equals(sName)) {
            // Items are added at their closing tag, so the list keeps document order.
            mArrPromotion.add(mCurPromotion);
            mCurPromotion = null;
        } else if (TAG_TITLE.equals(sName)) {
            mCurPromotion.setTitle(sText);
        } else if (TAG_DESCRIPTION.equals(sName)) {
            mCurPromotion.setDescription(sText);
        } else if (TAG_LINK.equals(sName)) {
            mCurPromotion.setLink(sText);
        } else if (TAG_STORE.equals(sName)) {
            mCurPromotion.setStore(sText);
        } else if (TAG_WIDTH.equals(sName)) {
            mCurPromotion.setWidth(parseInt(sText));
        } else if (TAG_HEIGHT.equals(sName)) {
            mCurPromotion.setHeight(parseInt(sText));
        } else if (TAG_X.equals(sName)) {
            mCurPromotion.setX(parseInt(sText));
        } else if (TAG_Y.equals(sName)) {
            mCurPromotion.setY(parseInt(sText));
        }
    }

    private static String name(String localName, String qName) {
        // Namespace-aware parsers give the local name; others may pass it empty, and then the
        // qualified name is used.
        return (localName == null || localName.length() == 0) ? qName : localName;
    }

    /**
     * Lenient: "5" and "5.0" give 5; empty or not a number gives 0.
     */
    private static int parseInt(String sText) {
        try {
            // "7" parses directly; "5.7" fails here, then parses as a double and is cut to 5,
            // "-2.9" becomes -2, "NaN" becomes 0, and "" fails both parsers and gives 0.
            return Integer.parseInt(sText);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(sText);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
