/*
 * Builds a seven-page picker inside a ScrollLayout from progress held in the shared application
 * object. Page 0 always opens the Christmas scene and page i from 1 opens scene i - 1. Open pages
 * get a clickable button over the scene image, and closed pages get an inflated placeholder with
 * spinning wheels. Page changes redraw the indicator dots. A tap launches SceneActivity with the
 * chosen scene and closes this screen, while background music is restarted in onResume and paused
 * in onPause.
 */
package com.jaldenor.unblockmycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.solrelin.view.OnItemSelectedListener;
import cn.solrelin.view.ScrollLayout;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;

public class SceneListActivity extends Activity {
	private ChuCheKuApp	app;
	private LinearLayout layoutDot;
	private RotateAnimation rotate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenelist);
		app = (ChuCheKuApp) getApplicationContext();
		ScrollLayout scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		layoutDot = (LinearLayout) findViewById(R.id.layoutDot);
		
		// One endless linear spin about the view's center, 3 s per turn, shared by every wheel
		// image on the closed pages.
		rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setDuration(3000);
		rotate.setInterpolator(new LinearInterpolator());
		
		RelativeLayout layout;
		int iScene;
		// When gScene is not below TOTAL_SCENE it is reduced by one before deciding which pages
		// are open; otherwise it is used as is.
		if (app.gScene < Constant.TOTAL_SCENE) {
			iScene = app.gScene;
		} else {
			iScene = app.gScene - 1;
		}
		
		// Seven pages are added, matching the seven dots in refreshDot. With iScene 6 every page
		// is open. Otherwise pages 0 to iScene + 1 are open, so iScene 2 opens pages 0-3:
		// Christmas and scenes 0-2.
		for (int i = 0; i < 7; i++) {
			if (iScene == 6) {
				if (i < iScene + 1) {
					Button btn = new Button(this);
					btn.setOnClickListener(mClick);
					String sID;
					int iRes;
					if (i == 0) {
						// Drawable names are "scene" plus a two-digit number resolved at run time,
						// so page 0 looks up scene99 and page 3 looks up scene02.
						sID = String.format("%s%02d", "scene", 99);
						btn.setTag(Constant.SCENE_CHRISTMAS);
						btn.setBackgroundResource(R.drawable.img_scene_chr_bg);
					} else {
						sID = String.format("%s%02d", "scene", i - 1);
						btn.setTag(i - 1);
						btn.setBackgroundResource(R.drawable.img_scene_bg);
					}
					iRes = getResources().getIdentifier(sID, "drawable",
							getPackageName());
					// The image is added before the button, so the button lies on top and gets the
					// taps.
					layout = new RelativeLayout(this);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(iRes);
					layout.addView(img);
					layout.addView(btn);
				} else {
					LayoutInflater inflater = LayoutInflater.from(this);
					layout = (RelativeLayout) inflater.inflate(
							R.layout.nosceneitem, null);
					layout.findViewById(R.id.imgNoWheel1).startAnimation(rotate);
					layout.findViewById(R.id.imgNoWheel2).startAnimation(rotate);
				}
			} else {
				if (i < iScene + 2) {
					Button btn = new Button(this);
					btn.setOnClickListener(mClick);
					String sID;
					int iRes;
					if (i == 0) {
						sID = String.format("%s%02d", "scene", 99);
						btn.setTag(Constant.SCENE_CHRISTMAS);
						btn.setBackgroundResource(R.drawable.img_scene_chr_bg);
					} else {
						sID = String.format("%s%02d", "scene", i - 1);
						btn.setTag(i - 1);
						btn.setBackgroundResource(R.drawable.img_scene_bg);
					}
					iRes = getResources().getIdentifier(sID, "drawable",
							getPackageName());
					layout = new RelativeLayout(this);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(iRes);
					layout.addView(img);
					layout.addView(btn);
				} else {
					// Closed pages 1-5 show a per-scene preview, and page 6 uses the plain
					// placeholder. For i = 4 the names resolve to nopassscene_car03 and
					// nopassscene_bound03, the same i - 1 index the open pages use.
					if (i < 6) {
						LayoutInflater inflater = LayoutInflater.from(this);
						layout = (RelativeLayout) inflater.inflate(
								R.layout.nopasssceneitem, null);
						String sCarID = String.format("%s%02d",
								"nopassscene_car", i-1);
						int iCarRes = getResources().getIdentifier(sCarID,
								"drawable", getPackageName());
						String sBoundID = String.format("%s%02d",
								"nopassscene_bound", i-1);
						int iBoundRes = getResources().getIdentifier(sBoundID,
								"drawable", getPackageName());
						layout.findViewById(R.id.imgSceneCar)
								.setBackgroundResource(iCarRes);
						layout.findViewById(R.id.imgSceneBound)
								.setBackgroundResource(iBoundRes);
						layout.findViewById(R.id.imgNoPassWheel1).startAnimation(rotate);
						layout.findViewById(R.id.imgNoPassWheel2).startAnimation(rotate);
					} else {
						LayoutInflater inflater = LayoutInflater.from(this);
						layout = (RelativeLayout) inflater.inflate(
								R.layout.nosceneitem, null);
						layout.findViewById(R.id.imgNoWheel1).startAnimation(rotate);
						layout.findViewById(R.id.imgNoWheel2).startAnimation(rotate);
					}
				}
			}
			scrollLayout.addView(layout);
		}
		scrollLayout.setOnItemSelectedListener(mSelected);
		// Scene n sits on page n + 1 because page 0 holds the Christmas entry, so the start page
		// is gCurScene + 1 unless Christmas mode selects page 0.
		if (app.gChristmas) {
			scrollLayout.scrollToScreen(0);
		} else {
			scrollLayout.scrollToScreen(app.gCurScene + 1);
		}
	}

	private OnItemSelectedListener mSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(ScrollLayout view, int position) {
			refreshDot(position);
		}
	};
	
	private OnClickListener mClick = new OnClickListener() {
		public void onClick(View v) {
			SoundManager.getInstance(SceneListActivity.this).play(SoundManager.SOUND_CLICK);
			Intent intent = new Intent(SceneListActivity.this,
					SceneActivity.class);
			// The tag is the Integer set in onCreate, either SCENE_CHRISTMAS or a scene index. The
			// "flag" extra marks the launch as coming from this list, and finish() drops the list
			// from the back stack.
			intent.putExtra("scene", (Integer) v.getTag());
			intent.putExtra("flag", "scenelist");
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Rebuilds the indicator on each page change: old dots are removed and seven new ones added,
	 * with only the one at position drawn as dot_selected. Margins are 2 × DENSITY_DEFAULT pixels
	 * left, right and bottom, for example 3 px at density 1.5.
	 */
	private void refreshDot(int position) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (2 * Constant.DENSITY_DEFAULT), 0,
				(int) (2 * Constant.DENSITY_DEFAULT),
				(int) (2 * Constant.DENSITY_DEFAULT));
		layoutDot.removeAllViews();
		for (int i = 0; i < 7; i++) {
			ImageView imgDot = new ImageView(this);
			if (i == position)
				imgDot.setBackgroundResource(R.drawable.dot_selected);
			else
				imgDot.setBackgroundResource(R.drawable.dot);
			layoutDot.addView(imgDot, params);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SoundManager sm = SoundManager.getInstance(this);
		sm.pauseBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoundManager sm = SoundManager.getInstance(this);
		sm.iBgID = sm.playBg(SoundManager.BG_MAIN);
	}

}
