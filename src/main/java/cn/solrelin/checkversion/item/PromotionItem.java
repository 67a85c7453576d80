/*
 * Plain mutable holder that RssKeywordParser fills one field at a time as each tag inside an item
 * closes; nothing here checks or converts the values it is given.
 */
package cn.solrelin.checkversion.item;

/**
 * One promotion of a version check answer: button title, HTML description, links, and the size
 * and position (in dip) of the promotion view.
 */
public class PromotionItem {

    /**
     * Each string stays null when the item has no such tag; the parser stores trimmed text, so a
     * tag that is present but empty gives "".
     */
    private String sTitle;
    private String sDescription;
    private String sLink;
    private String sStore;
    /**
     * Each int stays 0 when its tag is missing, and the parser also stores 0 for text that is not
     * a number, so a 0 here cannot be told apart from an absent tag.
     */
    private int iWidth;
    private int iHeight;
    private int iX;
    private int iY;

    public String getTitle() {
        return sTitle;
    }

    public void setTitle(String title) {
        sTitle = title;
    }

    public String getDescription() {
        return sDescription;
    }

    public void setDescription(String description) {
        sDescription = description;
    }

    public String getLink() {
        return sLink;
    }

    public void setLink(String link) {
        sLink = link;
    }

    public String getStore() {
        return sStore;
    }

    public void setStore(String store) {
        sStore = store;
    }

    public int getWidth() {
        return iWidth;
    }

    public void setWidth(int width) {
        iWidth = width;
    }

    public int getHeight() {
        return iHeight;
    }

    public void setHeight(int height) {
        iHeight = height;
    }

    public int getX() {
        return iX;
    }

    public void setX(int x) {
        iX = x;
    }

    public int getY() {
        return iY;
    }

    public void setY(int y) {
        iY = y;
    }
}
