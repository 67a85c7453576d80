/*
 * Shows an about screen drawn by AboutCanvas. It loads the bg_end bitmap on create and recycles it
 * on destroy. The shared SoundManager pauses background music on pause and starts the BG_END track
 * on each resume.
 */
package com.jaldenor.unblockmycar.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.canvas.AboutCanvas;
import com.jaldenor.unblockmycar.util.SoundManager;

public class AboutActivity extends Activity {
	public Bitmap	b;
	public Bitmap	bmpBgEnd;

	private SoundManager	sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读取图片
		bmpBgEnd = BitmapFactory.decodeResource(getResources(), R.drawable.bg_end);
		// The bitmap is decoded first, so bmpBgEnd is already set when AboutCanvas receives this
		// activity.
		this.setContentView(new AboutCanvas(this));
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
		sm.iBgID = sm.playBg(SoundManager.BG_END);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 回收图片
		if (bmpBgEnd != null) {
			bmpBgEnd.recycle();
		}
	}
}
