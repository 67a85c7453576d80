/*
 * Shows a Christmas screen drawn by ChristmasCanvas. It holds a background bitmap and a three-slot
 * word bitmap array, and frees both on destroy. Like the about screen, it pauses music on pause
 * and plays the BG_END track on each resume.
 */
package com.jaldenor.unblockmycar.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.solrelin.util.EMUtil;

import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.canvas.ChristmasCanvas;
import com.jaldenor.unblockmycar.util.SoundManager;

public class ChristmasActivity extends Activity {
	public Bitmap	bmpBG;
	public Bitmap[]	bmpWord;

	private SoundManager	sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bmpBG = BitmapFactory.decodeResource(getResources(), R.drawable.bg_christmas);
		// Three slots are allocated before EMUtil.decodeBmp fills them, passing "word". recyArrBmp
		// later frees the same array in onDestroy.
		bmpWord = new Bitmap[3];
		EMUtil.decodeBmp(this, bmpWord, "word", false);

		final ChristmasCanvas view = new ChristmasCanvas(this);
		setContentView(view);
		sm = SoundManager.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bmpBG != null) {
			bmpBG.recycle();
		}
		EMUtil.recyArrBmp(bmpWord);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sm.pauseBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ID returned by playBg replaces sm.iBgID on every resume.
		sm.iBgID = sm.playBg(SoundManager.BG_END);
	}

}
