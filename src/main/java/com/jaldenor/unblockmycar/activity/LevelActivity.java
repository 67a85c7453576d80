/*
 * Shows the level buttons for one scene and theme, both taken from intent extras, in a grid of up
 * to 3 rows of 7 that is built after onCreate returns through a queued handler message. Each
 * button's look, and whether it can be clicked, comes from progress stored on the application
 * object, with separate fields for the Christmas scene. Clicking a level records it as the current
 * one, saves, and replaces this screen with GameActivity. onDestroy detaches background drawables
 * from the layout tree.
 */
package com.jaldenor.unblockmycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solrelin.util.EMUtil;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;

public class LevelActivity extends Activity {

	private ChuCheKuApp app;

	private LinearLayout scrollLayout;
	private int iCurScene;
	private int iCurTheme;
	/**
	 * Optional "flag" extra; only the value "scene" changes how the back key is handled.
	 */
	private String sFlag;

	private final int NUMBER_OF_ROW = 3;
	private final int NUMBER_OF_COLUMN = 7;
	private int iTotalLevel;
	private Typeface tf;

	private static final int MSG_INIT_UI = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ChuCheKuApp) getApplicationContext();

		Intent intent = getIntent();
		iCurScene = intent.getIntExtra("scene", 0);
		iCurTheme = intent.getIntExtra("theme", 0);
		sFlag = intent.getStringExtra("flag");

		tf = Typeface.createFromAsset(getAssets(), "ClockworkOrange.ttf");

		setContentView(R.layout.level);
		scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		if (iCurScene == Constant.SCENE_CHRISTMAS) {
			findViewById(R.id.layoutBgLevel).setBackgroundResource(R.drawable.bg_level_chr);
			findViewById(R.id.layoutTitle).setVisibility(View.GONE);
		} else {
			TextView tvTheme = (TextView) findViewById(R.id.tvTheme);
			tvTheme.setText(String.valueOf(iCurTheme + 1));
			tvTheme.setTypeface(tf);
			tvTheme.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up_donw));

			findViewById(R.id.imgTitle).setBackgroundResource(EMUtil.getResIDByName(this, "imgtitle", iCurScene, "drawable"));
		}

		if (iCurScene == 2 || iCurScene == 3) {
			iTotalLevel = Constant.TOTAL_LEVEL_BMW;
		} else {
			iTotalLevel = Constant.TOTAL_LEVEL;
		}

		// initUI runs once this queued message is handled, which is after onCreate has returned.
		mHandler.sendEmptyMessage(MSG_INIT_UI);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_INIT_UI) {
				initUI();
			}
		};
	};

	/**
	 * Fills the grid row by row, numbering buttons by position j * 7 + k, so row 1, column 2 is
	 * position 9 and is labelled "10". The inner loop stops at iTotalLevel: with 15 levels row 2
	 * holds a single button, and with more than 21 only the first 21 appear. The first row gets a
	 * 30-density top margin.
	 */
	private void initUI() {
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topParams.setMargins(0, (int) (30 * Constant.DENSITY_DEFAULT), 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParams.setMargins((int) (4 * Constant.DENSITY_DEFAULT), (int) (4 * Constant.DENSITY_DEFAULT),
				(int) (4 * Constant.DENSITY_DEFAULT), (int) (4 * Constant.DENSITY_DEFAULT));

		// Clearing first means a repeated call replaces the grid instead of adding a second one.
		scrollLayout.removeAllViews();
		LinearLayout layoutScreen = new LinearLayout(this);
		layoutScreen.setOrientation(LinearLayout.VERTICAL);
		for (int j = 0; j < NUMBER_OF_ROW; j++) {
			LinearLayout layoutRow = new LinearLayout(this);
			layoutRow.setOrientation(LinearLayout.HORIZONTAL);
			for (int k = 0; k < NUMBER_OF_COLUMN; k++) {
				int iPosition = j * NUMBER_OF_COLUMN + k;
				if (iPosition == iTotalLevel) {
					break;
				}

				Button btn = new Button(this);
				btn.setTypeface(tf);
				// setTextSize takes scaled pixels, so the density is already applied.
				btn.setTextSize(18);
				if (iCurScene == Constant.SCENE_CHRISTMAS) {
					btn.setTextColor(Color.RED);
					btn.setPadding(0, (int) (25 * Constant.DENSITY_DEFAULT), 0, 0);
				} else {
					btn.setTextColor(Color.WHITE);
					btn.setPadding(0, (int) (2 * Constant.DENSITY_DEFAULT), 0, 0);
				}

				// The tag is the zero-based level index that mClick reads back.
				btn.setTag(iPosition);

				// For Christmas progress, every level of a theme below gThemeChr is open, and in
				// theme gThemeChr levels up to gLevelChr inclusive are open. The current Christmas
				// level gets the passing background. A theme above gThemeChr matches neither
				// branch, so its buttons keep default styling, no text and no listener.
				if (iCurScene == Constant.SCENE_CHRISTMAS) {
					if (iCurTheme < app.gThemeChr) {
						if (iCurTheme == app.gCurThemeChr && iPosition == app.gCurLevelChr) {
							btn.setBackgroundResource(R.drawable.btn_passing_chr_bg);
							btn.setText(String.valueOf(iPosition + 1));
							btn.setOnClickListener(mClick);
						} else {
							btn.setBackgroundResource(R.drawable.btn_passed_chr_bg);
							btn.setText(String.valueOf(iPosition + 1));
							btn.setOnClickListener(mClick);
						}
					} else if (iCurTheme == app.gThemeChr) {
						if (iPosition < app.gLevelChr + 1) {
							if (iCurTheme == app.gCurThemeChr && iPosition == app.gCurLevelChr) {
								btn.setBackgroundResource(R.drawable.btn_passing_chr_bg);
								btn.setText(String.valueOf(iPosition + 1));
								btn.setOnClickListener(mClick);
							} else {
								btn.setBackgroundResource(R.drawable.btn_passed_chr_bg);
								btn.setText(String.valueOf(iPosition + 1));
								btn.setOnClickListener(mClick);
							}
						} else {
							btn.setBackgroundResource(R.drawable.btn_nopass_chr);
							btn.setText("");
						}
					}

				} else {
					// In the furthest reached scene and theme, levels up to gLevel inclusive are
					// open and later ones show as locked with no listener. For example, gLevel 4
					// opens positions 0 to 4, labelled 1 to 5. The current level is highlighted,
					// except on first play, when it keeps the plain background.
					if (iCurScene == app.gScene && iCurTheme == app.gTheme) {
						if (iPosition < app.gLevel + 1) {
							if (iPosition == app.gCurLevel && iCurTheme == app.gCurTheme && iCurScene == app.gCurScene) {
								if (app.gFirstPlay) {
									btn.setBackgroundResource(R.drawable.btn_level_bg);
									btn.setText(String.valueOf(iPosition + 1));
									btn.setOnClickListener(mClick);
								} else {
									btn.setBackgroundResource(R.drawable.btn_level_passing_bg);
									btn.setText(String.valueOf(iPosition + 1));
									btn.setOnClickListener(mClick);
								}
							} else {
								btn.setBackgroundResource(R.drawable.btn_level_bg);
								btn.setText(String.valueOf(iPosition + 1));
								btn.setOnClickListener(mClick);
							}
						} else {
							btn.setBackgroundResource(R.drawable.btn_nopass);
							btn.setText("");
						}
					} else {
						// Any other scene and theme pair has every level open, and only the saved
						// current level is highlighted.
						if (iPosition == app.gCurLevel && iCurTheme == app.gCurTheme && iCurScene == app.gCurScene) {
							btn.setBackgroundResource(R.drawable.btn_level_passing_bg);
							btn.setText(String.valueOf(iPosition + 1));
							btn.setOnClickListener(mClick);
						} else {
							btn.setBackgroundResource(R.drawable.btn_level_bg);
							btn.setText(String.valueOf(iPosition + 1));
							btn.setOnClickListener(mClick);
						}
					}
				}

				layoutRow.addView(btn, btnParams);
			}
			if (j == 0) {
				layoutScreen.addView(layoutRow, topParams);
			} else {
				layoutScreen.addView(layoutRow, params);
			}
		}

		scrollLayout.addView(layoutScreen);
	}

	/**
	 * Only open buttons have this listener, so the tag is always an unlocked level. Christmas
	 * levels update the separate Christmas position fields and set gChristmas; other levels update
	 * scene, theme and level. gFirstPlay is cleared and the state saved before GameActivity
	 * starts.
	 */
	private OnClickListener mClick = new OnClickListener() {

		@Override
		public void onClick(View clickedView) {
			SoundManager.getInstance(LevelActivity.this).play(SoundManager.SOUND_CLICK);

			int iTag = (Integer) clickedView.getTag();

			if (iCurScene == Constant.SCENE_CHRISTMAS) {
				app.gCurThemeChr = iCurTheme;
				app.gCurLevelChr = iTag;
				app.gChristmas = true;
			} else {
				app.gCurScene = iCurScene;
				app.gCurTheme = iCurTheme;
				app.gCurLevel = iTag;
				app.gChristmas = false;
			}

			if (app.gFirstPlay) {
				app.gFirstPlay = false;
			}
			app.save();

			Intent intent = new Intent(LevelActivity.this, GameActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * When flag is "scene", back opens SceneActivity for the same scene and finishes this screen;
	 * super.onKeyDown still runs afterwards in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sFlag != null && sFlag.equals("scene")) {
				Intent start = new Intent(this, SceneActivity.class);
				start.putExtra("scene", iCurScene);
				startActivity(start);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundManager.getInstance(this).pauseBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The music is chosen by scene through playScene rather than a fixed track.
		SoundManager.getInstance(this).playScene(iCurScene);
	}

	@Override
	protected void onDestroy() {
		// Clears background drawable callbacks across the level layout, then requests a garbage
		// collection before the activity is destroyed.
		unbindDrawables(findViewById(R.id.layoutBgLevel));
		System.gc();
		super.onDestroy();
	}

	/**
	 * Walks the view tree depth first, clearing each background's callback so the drawable no
	 * longer refers back to its view. It removes a group's children only after visiting each of
	 * them.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}

			((ViewGroup) view).removeAllViews();
		}
	}

}
