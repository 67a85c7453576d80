/*
 * Shows the garage: a ViewFlipper of car images the player swipes through, a button that marks the
 * shown car as the one in use, a switch that cycles two light overlays, and a go button that
 * leaves for scene or level selection. Its state lives on the application object (gScene, gCurCar,
 * gLightFlag, gCurScene, gCurTheme, gFirstPlay), and each change is written back with app.save().
 * onCreate fills the flipper through addFlipper before refreshState or refreshDot run, because
 * both read the Integer tag of the flipper's current view.
 */
package com.jaldenor.unblockmycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import cn.solrelin.util.EMUtil;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;

public class GarageActivity extends Activity {

	private ChuCheKuApp app;
	private SoundManager sm;

	private ViewFlipper flipper;
	private TranslateAnimation animInLeft;
	private TranslateAnimation animInRight;
	private TranslateAnimation animOutLeft;
	private TranslateAnimation animOutRight;

	private ImageView imgTopLight;
	private ImageView imgBottomLight;
	private ImageView imgUse;
	private LinearLayout layoutDot;

	/**
	 * Light states cycled by the switch in the order 0, 1, 2, 3 and then back to 0; refreshLight
	 * maps each one to which of the two light images is visible.
	 */
	private static final int LIGHT_OFF = 0;
	private static final int LIGHT_TOP = 1;
	private static final int LIGHT_BOTTOM = 2;
	private static final int LIGHT_ALL = 3;

	/**
	 * True when the launching intent carried the boolean extra "garage"; it makes btnGo open scene
	 * gCurScene + 1 at theme 0 instead of the saved scene and theme.
	 */
	private boolean bFromDialog;
	/**
	 * X position of the last ACTION_DOWN, kept so the matching ACTION_UP can measure how far the
	 * finger moved sideways.
	 */
	private float fTouchX;

	private final int MSG_REFRESH_LIGHT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sm = SoundManager.getInstance(this);

		setContentView(R.layout.garage);

		app = (ChuCheKuApp) getApplicationContext();

		bFromDialog = getIntent().getBooleanExtra("garage", false);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		animInLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animInRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animOutLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animOutRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animInLeft.setDuration(500);
		animInRight.setDuration(500);
		animOutLeft.setDuration(500);
		animOutRight.setDuration(500);

		findViewById(R.id.btnSwitch).setOnTouchListener(mTouch);
		Button btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up_donw));
		btnGo.setOnClickListener(mClick);

		imgTopLight = (ImageView) findViewById(R.id.imgLightTop);
		imgBottomLight = (ImageView) findViewById(R.id.imgLightBottom);

		imgUse = (ImageView) findViewById(R.id.imgUse);
		imgUse.setOnClickListener(mClick);

		layoutDot = (LinearLayout) findViewById(R.id.layoutDot);

		refreshLight();
		addFlipper();
		refreshState();

		// With gScene at 0 the flipper holds a single car (as long as TOTAL_SCENE is above 0), so
		// no dots are drawn.
		if (app.gScene > 0) {
			refreshDot();
		}
	}

	/**
	 * Rebuilds the page dots using the same count rule as addFlipper, one dot per car, and selects
	 * the dot whose index equals the shown car's tag. With gScene 2 below TOTAL_SCENE there are
	 * three cars, so three dots are added, and the middle one is selected while car 1 is shown.
	 */
	private void refreshDot() {
		int iCurCar = (Integer) flipper.getCurrentView().getTag();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (2 * Constant.DENSITY_DEFAULT), 0, (int) (2 * Constant.DENSITY_DEFAULT),
				(int) (2 * Constant.DENSITY_DEFAULT));
		// Clearing first stops the call made after each swipe from appending a second row of dots.
		layoutDot.removeAllViews();
		if (app.gScene < Constant.TOTAL_SCENE) {
			for (int i = 0; i < app.gScene + 1; i++) {
				ImageView imgDot = new ImageView(this);
				if (i == iCurCar) {
					imgDot.setBackgroundResource(R.drawable.dot_selected);
				} else {
					imgDot.setBackgroundResource(R.drawable.dot);
				}
				layoutDot.addView(imgDot, params);
			}
		} else {
			for (int i = 0; i < app.gScene; i++) {
				ImageView imgDot = new ImageView(this);
				if (i == iCurCar) {
					imgDot.setBackgroundResource(R.drawable.dot_selected);
				} else {
					imgDot.setBackgroundResource(R.drawable.dot);
				}
				layoutDot.addView(imgDot, params);
			}
		}
	}

	/**
	 * Sends refreshLight through the activity's message queue, so the overlay update runs after
	 * the touch callback has returned.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_LIGHT) {
				refreshLight();
			}
		}
	};

	/**
	 * A gLightFlag outside 0..3 matches no case and leaves both overlays as they were.
	 */
	private void refreshLight() {
		switch (app.gLightFlag) {
		case LIGHT_OFF:
			imgTopLight.setVisibility(View.GONE);
			imgBottomLight.setVisibility(View.GONE);
			break;

		case LIGHT_TOP:
			imgTopLight.setVisibility(View.VISIBLE);
			imgBottomLight.setVisibility(View.GONE);
			break;

		case LIGHT_BOTTOM:
			imgTopLight.setVisibility(View.GONE);
			imgBottomLight.setVisibility(View.VISIBLE);
			break;

		case LIGHT_ALL:
			imgTopLight.setVisibility(View.VISIBLE);
			imgBottomLight.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Adds gScene + 1 car images, or gScene once gScene has reached Constant.TOTAL_SCENE. Each
	 * image is loaded from the drawable named by "caringarage" and its index, and is tagged with
	 * that index. Because tags equal child positions, the swipe bounds checks and the use button
	 * can rely on them.
	 */
	private void addFlipper() {
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		if (app.gScene < Constant.TOTAL_SCENE) {
			for (int i = 0; i < app.gScene + 1; i++) {
				ImageView img = new ImageView(this);
				img.setBackgroundResource(EMUtil.getResIDByName(this, "caringarage", i, "drawable"));
				img.setTag(i);
				flipper.addView(img, imgParams);
			}
		} else {
			for (int i = 0; i < app.gScene; i++) {
				ImageView img = new ImageView(this);
				img.setBackgroundResource(EMUtil.getResIDByName(this, "caringarage", i, "drawable"));
				img.setTag(i);
				flipper.addView(img, imgParams);
			}
		}
	}

	/**
	 * Advances the light state when the finger lifts, wrapping from LIGHT_ALL to LIGHT_OFF, and
	 * saves it. Returning false leaves the event to the view's own handling.
	 */
	private OnTouchListener mTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				sm.play(SoundManager.SOUND_LIGHT_SWITCH);
				if (app.gLightFlag < LIGHT_ALL) {
					app.gLightFlag++;
					app.save();
				} else {
					app.gLightFlag = LIGHT_OFF;
					app.save();
				}
				mHandler.sendEmptyMessage(MSG_REFRESH_LIGHT);
			}
			return false;
		}
	};

	private OnClickListener mClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// On first play this opens scene selection; otherwise it opens level selection with
			// scene and theme extras. The garage finishes in both cases.
			if (v.getId() == R.id.btnGo) {
				sm.play(SoundManager.SOUND_CLICK);
				Intent intent;
				if (app.gFirstPlay) {
					intent = new Intent(GarageActivity.this, SceneActivity.class);
				} else {
					intent = new Intent(GarageActivity.this,
							LevelActivity.class);
					if (bFromDialog) {
						intent.putExtra("scene", app.gCurScene + 1);
						intent.putExtra("theme", 0);
					} else {
						intent.putExtra("scene", app.gCurScene);
						intent.putExtra("theme", app.gCurTheme);
					}
				}
				startActivity(intent);
				finish();
			} else if (v.getId() == R.id.imgUse) {
				int iCurCar = (Integer) flipper.getCurrentView().getTag();
				if (iCurCar != app.gCurCar) {
					sm.play(SoundManager.SOUND_CLICK);
					app.gCurCar = iCurCar;
					app.save();
					imgUse.setBackgroundResource(R.drawable.using);
				}
			}

		}
	};

	private void refreshState() {
		if (((Integer) flipper.getCurrentView().getTag()).intValue() == app.gCurCar) {
			imgUse.setBackgroundResource(R.drawable.using);
		} else {
			imgUse.setBackgroundResource(R.drawable.btn_use_bg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fTouchX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A leftward swipe longer than 40 * DENSITY_DEFAULT pixels shows the next car; with
			// DENSITY_DEFAULT at 1.5 that is 60 pixels. The tag check stops at the last child,
			// because ViewFlipper.showNext would otherwise wrap around to the first.
			if (fTouchX - event.getX() > 40 * Constant.DENSITY_DEFAULT) {
				if (((Integer) flipper.getCurrentView().getTag()).intValue() < flipper
						.getChildCount() - 1) {
					flipper.setInAnimation(animInRight);
					flipper.setOutAnimation(animOutLeft);
					flipper.showNext();
					refreshState();
					if (app.gScene > 0) {
						refreshDot();
					}
					sm.play(SoundManager.SOUND_CHANGE_CAR);
				}
			} else if (fTouchX - event.getX() < -40 * Constant.DENSITY_DEFAULT) {
				if (((Integer) flipper.getCurrentView().getTag()).intValue() > 0) {
					flipper.setInAnimation(animInLeft);
					flipper.setOutAnimation(animOutRight);
					flipper.showPrevious();
					refreshState();
					if (app.gScene > 0) {
						refreshDot();
					}
					sm.play(SoundManager.SOUND_CHANGE_CAR);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sm.pauseBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the garage music each time the activity comes to the foreground and keeps the
		// returned ID in sm.iBgID.
		sm.iBgID = sm.playBg(SoundManager.BG_GARAGE);
	}

}
