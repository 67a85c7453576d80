package cn.solrelin.reward;

/**
 * Channel part of a fetch answer: the status (1 = rewards granted) and the message to show.
 */
public class RewardInfoItem {

    /**
     * Stays 0 when the status text is not a number.
     */
    private int iStatus;
    private String sTitle;

    public int getStatus() {
        return iStatus;
    }

    public void setStatus(int status) {
        iStatus = status;
    }

    public String getTitle() {
        return sTitle;
    }

    public void setTitle(String title) {
        sTitle = title;
    }
}
