/*
 * Reward screen that keeps the display on; for each batch of rewards its RewardActivity base
 * delivers, it adds every item's count to app.iHelp and saves once after the whole batch.
 */
package com.jaldenor.unblockmycar.activity;

import android.os.Bundle;
import android.view.WindowManager;

import cn.solrelin.reward.OnGetRewardListener;
import cn.solrelin.reward.RewardActivity;
import cn.solrelin.reward.RewardItem;

import com.jaldenor.unblockmycar.ChuCheKuApp;

import java.util.ArrayList;

public class GetCoinActivity extends RewardActivity {
	
	private ChuCheKuApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ChuCheKuApp) getApplicationContext();
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setOnGetRewardListener(mReward);
		
	}
	
	private OnGetRewardListener mReward = new OnGetRewardListener() {
		
		@Override
		public void onGetReward(ArrayList<RewardItem> items) {
			for (RewardItem item :items){
				app.iHelp += item.getCount();
			}
			app.save();
		}
	};

}
