package cn.solrelin.reward;

import java.util.ArrayList;

/**
 * Told the rewards of a successful fetch (status 1).
 */
public interface OnGetRewardListener {

    void onGetReward(ArrayList<RewardItem> items);
}
