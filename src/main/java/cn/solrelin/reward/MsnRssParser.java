/*
 * Turns the SAX events of a reward fetch answer into one RewardInfoItem and a list of RewardItem.
 * It shares RssKeywordParser's scheme: a text buffer that every tag clears, a channel flag that
 * gates closing tags, and an open item that gets first claim on them. It differs in one way: the
 * channel info is exposed only once a status tag has been read. startDocument resets everything,
 * so a handler can be reused.
 */
package cn.solrelin.reward;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a fetch answer:
 * <pre>
 * &lt;rss&gt;&lt;channel&gt;
 *     &lt;status&gt;1&lt;/status&gt;&lt;title&gt;...&lt;/title&gt;
 *     &lt;item&gt;&lt;count&gt;5&lt;/count&gt;&lt;/item&gt;...
 * &lt;/channel&gt;&lt;/rss&gt;
 * </pre>
 * Channel status and title go to {@link #getRewardInfo()}, each item to one
 * {@link RewardItem} of {@link #getRewardList()}.
 */
public class MsnRssParser extends DefaultHandler {

    private static final String TAG_CHANNEL = "channel";
    private static final String TAG_ITEM = "item";
    private static final String TAG_STATUS = "status";
    private static final String TAG_TITLE = "title";
    private static final String TAG_COUNT = "count";

    private RewardInfoItem mInfo;
    /**
     * Set when a status tag closes directly in a channel; a channel with only a title leaves it
     * false.
     */
    private boolean bStatusRead;
    /**
     * startDocument replaces this list rather than clearing it, so a list taken earlier keeps its
     * contents.
     */
    private ArrayList<RewardItem> mRewardList = new ArrayList<RewardItem>();
    private RewardItem mCurItem;

    private boolean bInChannel;
    private StringBuilder mText = new StringBuilder();

    /**
     * The channel status and title, or null if no channel status was read.
     */
    public RewardInfoItem getRewardInfo() {
        // Hides a channel with no status, so callers never mistake the default status 0 for one
        // the answer sent.
        return bStatusRead ? mInfo : null;
    }

    /**
     * The rewards in document order; empty, never null, if there were none.
     */
    public ArrayList<RewardItem> getRewardList() {
        return mRewardList;
    }

    @Override
    public void startDocument() throws SAXException {
        mInfo = null;
        bStatusRead = false;
        mRewardList = new ArrayList<RewardItem>();
        mCurItem = null;
        bInChannel = false;
        mText.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        String sName = name(localName, qName);
        mText.setLength(0);
        if (TAG_CHANNEL.equals(sName)) {
            bInChannel = true;
            // Kept across channels: a second channel overwrites the first one's fields.
            if (mInfo == null) {
                mInfo = new RewardInfoItem();
            }
        } else if (TAG_ITEM.equals(sName) && bInChannel) {
            mCurItem = new RewardItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String sName = name(localName, qName);
        // Trimmed so that a count on its own indented line, such as "\n 5\n", still parses.
        String sText = mText.toString().trim();
        mText.setLength(0);

        if (TAG_CHANNEL.equals(sName)) {
            bInChannel = false;
        } else if (!bInChannel) {
            return;
        } else if (mCurItem != null) {
            // An open item claims every closing tag, so a status or title inside an item never
            // reaches mInfo.
            if (TAG_ITEM.equals(sName)) {
                mRewardList.add(mCurItem);
                mCurItem = null;
            } else if (TAG_COUNT.equals(sName)) {
                mCurItem.setCount(parseInt(sText));
            }
        } else if (TAG_STATUS.equals(sName)) {
            // mInfo cannot be null here, because bInChannel is only set true once it exists.
            mInfo.setStatus(parseInt(sText));
            bStatusRead = true;
        } else if (TAG_TITLE.equals(sName)) {
            mInfo.setTitle(sText);
        }
    }

    private static String name(String localName, String qName) {
        return (localName == null || localName.length() == 0) ? qName : localName;
    }

    /**
     * Lenient: "5" and "5.0" give 5; empty or not a number gives 0.
     */
    private static int parseInt(String sText) {
        // "5" gives 5 and "5.9" is cut to 5; text that neither parser accepts, "" included, gives
        // 0.
        try {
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
