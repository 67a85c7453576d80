package cn.solrelin.reward;

/**
 * One reward of a fetch answer: how many coins it gives.
 */
public class RewardItem {

    /**
     * Stays 0 when the item has no count tag or its text is not a number.
     */
    private int iCount;

    public int getCount() {
        return iCount;
    }

    public void setCount(int count) {
        iCount = count;
    }
}
