/*
 * Displays the help layout and plays the garage background music while the screen is visible,
 * pausing it in onPause and restarting it in onResume.
 */
package com.jaldenor.unblockmycar.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.util.SoundManager;

public class HelpActivity extends Activity {
	
	private SoundManager sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		sm = SoundManager.getInstance(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sm.pauseBg();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sm.iBgID = sm.playBg(SoundManager.BG_GARAGE);
	}
	
}
