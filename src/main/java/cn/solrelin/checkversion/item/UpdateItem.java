package cn.solrelin.checkversion.item;

/**
 * Channel part of a version check answer: status (0 none, 1 update, 2 promotion, 3 infringing,
 * 4 forced update, 5 ask for a review), promotion display form, message and link.
 */
public class UpdateItem {

    /**
     * Stays 0 (none) when the channel has no status tag or its text is not a number.
     */
    private int iStatus;
    private int iDisplay;
    /**
     * Only the channel's own title and link land here; an item's title and link go to its
     * PromotionItem.
     */
    private String sTitle;
    private String sLink;

    public int getStatus() {
        return iStatus;
    }

    public void setStatus(int status) {
        iStatus = status;
    }

    public int getDisplay() {
        return iDisplay;
    }

    public void setDisplay(int display) {
        iDisplay = display;
    }

    public String getTitle() {
        return sTitle;
    }

    public void setTitle(String title) {
        sTitle = title;
    }

    public String getLink() {
        return sLink;
    }

    public void setLink(String link) {
        sLink = link;
    }
}
