/*
 * Runs one puzzle level. onCreate posts an init message, and the handler then decodes the car and
 * scene bitmaps, builds the GameCanvas and lays a control layout over it; the layout depends on
 * the Christmas flag. Every button gets an integer tag, and one click listener dispatches on that
 * tag. The canvas is given the same handler, which takes refresh and finish messages; on finish it
 * moves the level, theme and scene counters kept on the app object, then restarts the canvas or
 * opens another activity. The listener branches on the static GameCanvas.iGameStatus, and bitmaps
 * are recycled by a delayed message after onDestroy.
 */
package com.jaldenor.unblockmycar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.solrelin.util.EMUtil;
import cn.solrelin.view.RotateTextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.canvas.GameCanvas;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;

public class GameActivity extends Activity implements AdListener {

	/**
	 * Message codes handled by mHandler; the public ones can be sent by code outside this class,
	 * such as the canvas, which receives mHandler when it is built.
	 */
	public static final int MSG_REFRESH_UI = 1000;
	public static final int MSG_REFRESH_HELP_STEP = 1006;
	public static final int MSG_FINISH_GAME = 1002;
	private static final int MSG_INIT_UI = 1003;
	private static final int MSG_RECYCLE_BMP = 1005;

	/**
	 * Dialog button tags start at 100, clear of the 0–8 tags used by the layout buttons: yes is
	 * 100 and no is 101.
	 */
	private static final int BTN_TAG_DIALOG = 100;

	/**
	 * Filled while MSG_INIT_UI is handled, before the canvas is created, and recycled by
	 * MSG_RECYCLE_BMP.
	 */
	public Bitmap bmpMyCar;
	public Bitmap[] bmpCar;
	public Bitmap[] arrOtherCar;
	public Bitmap[] arrStreet;
	public Bitmap[] arrBmp;

	public ChuCheKuApp app;
	private GameCanvas view;

	private ToggleButton tb;
	private RotateTextView tvGameInfo;
	private TextView tvBest;
	private TextView tvStep;
	private TextView tvLevel;

	private AnimationDrawable anim;
	private SoundManager sm;

	private RelativeLayout layoutBtn;
	/**
	 * True while the slide-out panel holding undo, reset and music is hidden, so the next tap on
	 * tag 8 shows it.
	 */
	private boolean bBtnFlag = true;
	private TranslateAnimation translate_on;
	private TranslateAnimation translate_off;
	private ImageView imgWheel;

	/**
	 * Cleared when a panel slide starts and set again by mAnimListener when it ends; while false,
	 * clicks in running state are dropped.
	 */
	private boolean bCanClick = true;

	private TextView tvTip;
	private TextView tvStepHelp;
	/**
	 * True once a help credit has been spent on the current level; reset on init and on each level
	 * advance, so a level is charged at most one credit.
	 */
	public boolean bUseHelp;

	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ChuCheKuApp) getApplicationContext();
		sm = SoundManager.getInstance(this);
		// Layout and bitmaps are built later, when the main looper delivers MSG_INIT_UI, so
		// onCreate returns before any content view is set.
		mHandler.sendEmptyMessage(MSG_INIT_UI);

	}

	/**
	 * Tags map to buttons by their order in the init arrays: 0 music, 1 undo, 2 reset, 3 tip, 4
	 * last, 5 next, 6 play, 7 back, 8 the panel button (normal layout only), 100/101 dialog.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sm.play(SoundManager.SOUND_CLICK);
			// Every view given this listener must carry an Integer tag, or this unboxing cast
			// fails.
			int iTag = (Integer) v.getTag();
			// While running, only tags 0–3 and 8 act; in any other status only 0, 4–7 and the
			// dialog tags act, and the rest fall to default.
			if (GameCanvas.iGameStatus == Constant.GAME_STATUS_RUNNING) {
				if (!bCanClick)
					return;
				switch (iTag) {
				case 0:
					// Turning music on saves the setting and starts the Christmas track or the
					// current scene's; turning it off saves and pauses both the effect and the
					// background players.
					if (((ToggleButton) v).isChecked()) {
						app.gMusicOn = true;
						app.save();
						if (app.gChristmas) {
							sm.playScene(Constant.SCENE_CHRISTMAS);
						} else {
							sm.playScene(app.gCurScene);
						}
					} else {
						app.gMusicOn = false;
						app.save();
						sm.pause();
						sm.pauseBg();
					}
					break;
				case 1:
					if (GameCanvas.iGameStatus == Constant.GAME_STATUS_RUNNING) {
						view.undo();
					}
					break;
				case 2:
					view.initGame(true);
					break;
				case 3:
					// Help is allowed if a credit was already spent on this level or credits
					// remain; nothing is charged here, since refreshHelp charges on the first
					// last, next or play step. With no credit, the coin screen opens and this
					// activity ends.
					if (bUseHelp || app.iHelp > 0) {
						view.help(true);
						findViewById(R.id.layoutHelp)
								.setVisibility(View.VISIBLE);
						((ToggleButton) findViewById(R.id.btnPlay))
								.setChecked(true);

					} else {
						startActivity(new Intent(GameActivity.this,
								GetCoinActivity.class));
						finish();
					}
					break;
				case 8:
					// The panel's buttons are enabled when it slides in and disabled when it
					// slides out; a hidden panel stays VISIBLE but is held off screen by the
					// fill-after translation.
					int[] arrID = { R.id.btnUndo, R.id.btnReset, R.id.btnMusic };
					bCanClick = false;
					if (bBtnFlag) {
						imgWheel.startAnimation(AnimationUtils.loadAnimation(
								GameActivity.this, R.anim.wheel_rotate_right));
						layoutBtn.startAnimation(translate_on);
						layoutBtn.setVisibility(View.VISIBLE);
						bBtnFlag = false;
						for (int id : arrID) {
							findViewById(id).setEnabled(true);
						}
					} else {
						imgWheel.startAnimation(AnimationUtils.loadAnimation(
								GameActivity.this, R.anim.wheel_rotate_left));
						layoutBtn.startAnimation(translate_off);
						bBtnFlag = true;
						for (int id : arrID) {
							findViewById(id).setEnabled(false);
						}
					}
					break;
				default:
					break;
				}
			} else {
				switch (iTag) {
				case 0:
					if (((ToggleButton) v).isChecked()) {
						app.gMusicOn = true;
						app.save();
						if (app.gChristmas) {
							sm.playScene(Constant.SCENE_CHRISTMAS);
						} else {
							sm.playScene(app.gCurScene);
						}
					} else {
						app.gMusicOn = false;
						app.save();
						sm.pause();
						sm.pauseBg();
					}
					break;
				case 4:
					// Last and next step through help only in help status, and each charges the
					// level's credit first if it has not been charged.
					if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP) {
						refreshHelp();
						view.playHelp(false);
					}
					break;
				case 5:
					if (GameCanvas.iGameStatus == Constant.GAME_STATUS_HELP) {
						refreshHelp();
						view.playHelp(true);
					}
					break;
				case 6:
					// A checked play toggle calls help(false); unchecking it charges the credit,
					// sets status to HELP_PLAYING and resumes playback.
					if (((ToggleButton) v).isChecked()) {
						view.help(false);
					} else {
						refreshHelp();
						GameCanvas.iGameStatus = Constant.GAME_STATUS_HELP_PLAYING;
						view.playHelp(true);
					}
					break;
				case 7:
					// Back leaves help: the canvas is reinitialised with false and the help layout
					// is removed from layout.
					view.initGame(false);
					findViewById(R.id.layoutHelp).setVisibility(View.GONE);
					break;

				// Both dialog choices cancel the dialog and end this activity: yes opens the
				// garage with "garage"=true, no opens the scene screen for app.gScene.
				case BTN_TAG_DIALOG:
					Intent intent = new Intent(GameActivity.this,
							GarageActivity.class);
					intent.putExtra("garage", true);
					startActivity(intent);
					dialog.cancel();
					finish();
					break;
				case BTN_TAG_DIALOG + 1:
					Intent intentScene = new Intent(GameActivity.this,
							SceneActivity.class);
					intentScene.putExtra("scene", app.gScene);
					startActivity(intentScene);
					dialog.cancel();
					finish();
					break;
				default:
					break;
				}
			}

		}
	};

	/**
	 * Charges one help credit, only on the first call per level, saves it and updates the credit
	 * label.
	 */
	private void refreshHelp() {
		if (!bUseHelp) {
			bUseHelp = true;
			app.iHelp--;
			app.save();
			tvTip.setText("" + app.iHelp);
		}

	}

	/**
	 * The dialog background is looked up by the name "bg_dialog" plus app.gScene; its buttons use
	 * mClick through the dialog tags.
	 */
	private void showDialog() {
		dialog = new Dialog(GameActivity.this, R.style.dialog);
		dialog.setContentView(R.layout.dialog);
		dialog.findViewById(R.id.bgDialog).setBackgroundResource(
				EMUtil.getResIDByName(GameActivity.this, "bg_dialog",
						app.gScene, "drawable"));
		Button btnYes = (Button) dialog.findViewById(R.id.btnYse);
		btnYes.setTag(BTN_TAG_DIALOG);
		btnYes.setOnClickListener(mClick);
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		btnNo.setTag(BTN_TAG_DIALOG + 1);
		btnNo.setOnClickListener(mClick);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets gAnimation to ANIM_NO, saves, and reopens the level list for the Christmas
		// or normal scene and theme before ending this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.gAnimation = Constant.ANIM_NO;
			app.save();
			Intent intent = new Intent(GameActivity.this, LevelActivity.class);
			if (app.gChristmas) {
				intent.putExtra("scene", Constant.SCENE_CHRISTMAS);
				intent.putExtra("theme", app.gCurThemeChr);
			} else {
				intent.putExtra("scene", app.gCurScene);
				intent.putExtra("theme", app.gCurTheme);
			}
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both the effect and the background players are paused whenever the activity leaves the
		// foreground.
		sm.pause();
		sm.pauseBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scene music restarts on every resume, picking the Christmas track when that mode is set.
		if (app.gChristmas) {
			sm.playScene(Constant.SCENE_CHRISTMAS);
		} else {
			sm.playScene(app.gCurScene);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling is posted to the handler with a 16 ms delay instead of being run inside
		// onDestroy.
		mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 16);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_UI) {
				// A best of 0 is shown as "~~". Level labels are 1-based: scene 0, theme 2, level
				// 4 shows as "1-3-5".
				String sTempBest = "";
				if (view.iBestStep == 0) {
					sTempBest = "~~";
				} else {
					sTempBest = String.valueOf(view.iBestStep);
				}
				
				if (app.gChristmas) {
					tvGameInfo.setText(getString(R.string.best) + " "
							+ sTempBest + "\n" + getString(R.string.step) + " "
							+ view.iStep + "\n" + "lv: "
							+ String.valueOf(app.gCurThemeChr + 1) + "-"
							+ String.valueOf(app.gCurLevelChr + 1));
				} else {
					tvBest.setText(getString(R.string.best) + sTempBest);
					tvStep.setText(getString(R.string.step) + view.iStep);
					tvLevel.setText(String.valueOf((app.gCurScene + 1)) + "-"
							+ (String.valueOf(app.gCurTheme + 1)) + "-"
							+ String.valueOf(app.gCurLevel + 1));
				}
			} else if (msg.what == MSG_FINISH_GAME) {

				// bTempFlag is set when the last theme of a scene (or of the Christmas set) has
				// been finished, which sends the player to the scene list instead of the next
				// level.
				boolean bTempFlag = false;
				if (app.gAnimation == Constant.ANIM_NO) {
					int iTotalTheme;
					int iTotalLevel;
					if (app.gChristmas) {
						// Christmas levels run from 0 to 20, so 21 per theme. Each advance raises
						// the static ad counter, and every fifth count loads an interstitial;
						// after the last level the theme advances while below 4, and after theme 4
						// both wrap to 0.
						if (app.gCurLevelChr < 20) { // 关卡未结束
							app.gCurLevelChr++;
							ChuCheKuApp.iAdTimes++;
							if(bIsShowAD()){
								 inCCKAD();
							} 
						} else { // 关卡已结束
							if (app.gCurThemeChr < 4) {
								app.gCurLevelChr = 0;
								app.gCurThemeChr++;
							} else {
								bTempFlag = true;
								app.gCurLevelChr = 0;
								app.gCurThemeChr = 0;
							}
						}
					} else {
						// Scene 0 or 1 uses the standard totals, scene 2 or 3 the BMW totals, and
						// any higher scene uses 5 themes with the standard level count.
						if (app.gCurScene < 2) {
							iTotalTheme = Constant.TOTAL_THEME;
							iTotalLevel = Constant.TOTAL_LEVEL;
						} else if (app.gCurScene < 4) {
							iTotalTheme = Constant.TOTAL_THEME_BMW;
							iTotalLevel = Constant.TOTAL_LEVEL_BMW;
						} else {
							iTotalTheme = 5;
							iTotalLevel = Constant.TOTAL_LEVEL;
						}
						// Example: with the level at iTotalLevel-1 and the theme below the last,
						// the level resets to 0 and the theme goes up by one. At the last theme
						// the scene moves on only while below 4, so scene 4 keeps its counters.
						if (app.gCurLevel < (iTotalLevel - 1)) { // 关卡未结束
							app.gCurLevel++;
						} else { // 关卡已结束
							if (app.gCurTheme < (iTotalTheme - 1)) {
								app.gCurLevel = 0;
								app.gCurTheme++;
							} else {
								bTempFlag = true;
								if (app.gCurScene < 4) {
									app.gCurLevel = 0;
									app.gCurTheme = 0;
									app.gCurScene++;
								}
							}
						}
					}
					// Progress is saved before the next screen is chosen, so both paths see the
					// new indices.
					app.save();

					if (bTempFlag) { // 主题已经结束
						Intent intent = new Intent(GameActivity.this,
								SceneListActivity.class);
						startActivity(intent);
						finish();
					} else {
						bUseHelp = false;
						view.initGame(true);
					}
				} else if (app.gAnimation == Constant.ANIM_LEVEL) {
					Intent intent = new Intent(GameActivity.this,
							SceneActivity.class);
					if (app.gChristmas) {
						intent.putExtra("scene", Constant.SCENE_CHRISTMAS);
					} else {
						intent.putExtra("scene", app.gScene);
					}
					startActivity(intent);
					finish();
				} else if (app.gAnimation == Constant.ANIM_THEME) {
					app.gAnimation = Constant.ANIM_NO;
					app.save();
					if (app.gChristmas) {
						Intent intent = new Intent(GameActivity.this,
								ChristmasActivity.class);
						startActivity(intent);
						finish();
					} else {
						showDialog();// 场景已结束
					}
				} else if (app.gAnimation == Constant.ANIM_SCENE) {
					app.gAnimation = Constant.ANIM_NO;
					app.save();
					Intent intent = new Intent(GameActivity.this,
							AboutActivity.class);
					startActivity(intent);
					finish();
				}
			} else if (msg.what == MSG_INIT_UI) {
				// EMUtil.decodeBmp fills each array by a name prefix, so the array length sets how
				// many images load. Scenes 0–2 also load 27 street images; scenes 3 and 4 leave
				// arrStreet null. Example: scene 2 loads 2 images with prefix "scene_2_".
				bmpMyCar = BitmapFactory.decodeResource(getResources(), EMUtil
						.getResIDByName(GameActivity.this, "mycar",
								app.gCurCar, "drawable"));
				bmpCar = new Bitmap[4];
				EMUtil.decodeBmp(GameActivity.this, bmpCar, "car", false);
				arrOtherCar = new Bitmap[5];
				EMUtil.decodeBmp(GameActivity.this, arrOtherCar, "othercar", false);
				if (app.gChristmas) {
					arrBmp = new Bitmap[3];
					EMUtil.decodeBmp(GameActivity.this, arrBmp, "scene_99_", false);
				} else {
					if (app.gCurScene == 0) {
						arrBmp = new Bitmap[3];
						arrStreet = new Bitmap[27];
						EMUtil.decodeBmp(GameActivity.this, arrStreet, "street", false);
					} else if (app.gCurScene == 1) {
						arrBmp = new Bitmap[2];
						arrStreet = new Bitmap[27];
						EMUtil.decodeBmp(GameActivity.this, arrStreet, "street", false);
					} else if (app.gCurScene == 2) {
						arrBmp = new Bitmap[2];
						arrStreet = new Bitmap[27];
						EMUtil.decodeBmp(GameActivity.this, arrStreet, "street", false);
					} else if (app.gCurScene == 3) {
						arrBmp = new Bitmap[8];
					} else if (app.gCurScene == 4) {
						arrBmp = new Bitmap[2];
					}
					EMUtil.decodeBmp(GameActivity.this, arrBmp, String.format("scene_%d_", app.gCurScene), false);
				}
				// The canvas is built only after every bitmap field is filled, and it receives
				// mHandler for its messages.
				view = new GameCanvas(GameActivity.this, mHandler);
				setContentView(view);
				// The control layout fills the screen over the canvas; a banner ad is added to its
				// adLayout in both modes.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				View v;
				if (app.gChristmas) {
					v = getLayoutInflater().inflate(R.layout.game_chr, null);
					AdView adView = new AdView(GameActivity.this,
							AdSize.BANNER, "ca-app-pub-0000000000000000/1111111111");
					LinearLayout layout = (LinearLayout) v
							.findViewById(R.id.adLayout);
					layout.addView(adView);
					AdRequest request = new AdRequest();
					adView.loadAd(request);
				} else {
					v = getLayoutInflater().inflate(R.layout.game_en, null);
					AdView adView = new AdView(GameActivity.this,
							AdSize.BANNER, "ca-app-pub-0000000000000000/1111111111");
					LinearLayout layout = (LinearLayout) v
							.findViewById(R.id.adLayout);
					layout.addView(adView);
					AdRequest request = new AdRequest();
					adView.loadAd(request);
				}
				addContentView(v, params);

				// 音效按键
				tb = (ToggleButton) findViewById(R.id.btnMusic);
				// The music toggle starts in step with gMusicOn and takes tag 0.
				if (app.gMusicOn) {
					tb.setChecked(true);
				} else {
					tb.setChecked(false);
				}
				tb.setTag(0);
				tb.setOnClickListener(mClick);

				tvTip = (TextView) findViewById(R.id.tvTip);
				tvStepHelp = (TextView) findViewById(R.id.tvStepHelp);
				tvTip.setText("" + app.iHelp);
				bUseHelp = false;

				if (app.gChristmas) {
					tvGameInfo = (RotateTextView) findViewById(R.id.tvGameInfo);
					anim = (AnimationDrawable) findViewById(R.id.imgPlate)
							.getBackground();

					// anim.start() is called on the main thread once the task's background step
					// is done.
					AsyncTask<String, String, String> runAnim = new AsyncTask<String, String, String>() {
						@Override
						protected String doInBackground(String... params) {
							return "";
						}

						@Override
						protected void onPostExecute(String result) {
							anim.start();
						}
					};
					runAnim.execute("");

					// Christmas buttons take tags 1–7 in array order. Undo and reset sway ±10°
					// around their top-centre; for i=1 that is 1700 ms after a 100 ms offset, and
					// for i=2, 1900 ms with no offset.
					int[] btnID = { R.id.btnUndo, R.id.btnReset, R.id.btnTip,
							R.id.btnLast, R.id.btnNext, R.id.btnPlay,
							R.id.btnBack };
					Button btn;
					int i = 1;
					RotateAnimation animBtn;
					for (int id : btnID) {
						btn = (Button) findViewById(id);
						btn.setTag(i);
						btn.setOnClickListener(mClick);
						if (i < 3) {
							animBtn = new RotateAnimation(-10, 10,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.0f);
							animBtn.setRepeatCount(Animation.INFINITE);
							animBtn.setRepeatMode(Animation.REVERSE);
							animBtn.setDuration(1500 + i * 200);
							animBtn.setStartOffset(200 - 100 * i);
							btn.startAnimation(animBtn);
						}
						i++;
					}

					// The music toggle sways too, with its own 1800 ms cycle.
					animBtn = new RotateAnimation(-10, 10,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					animBtn.setRepeatCount(Animation.INFINITE);
					animBtn.setRepeatMode(Animation.REVERSE);
					animBtn.setDuration(1800);
					tb.startAnimation(animBtn);

				} else {
					tvBest = (TextView) findViewById(R.id.tbBest);
					tvStep = (TextView) findViewById(R.id.tbStep);
					tvLevel = (TextView) findViewById(R.id.tbLevel);

					// The normal layout adds btnAll, which takes tag 8 and opens or closes the
					// slide-out panel.
					int[] btnID = { R.id.btnUndo, R.id.btnReset, R.id.btnTip,
							R.id.btnLast, R.id.btnNext, R.id.btnPlay,
							R.id.btnBack, R.id.btnAll };
					int i = 1;
					Button btn;
					for (int id : btnID) {
						btn = (Button) findViewById(id);
						btn.setTag(i);
						btn.setOnClickListener(mClick);
						i++;
					}

					layoutBtn = (RelativeLayout) findViewById(R.id.layoutBtn);
					imgWheel = (ImageView) findViewById(R.id.imgWheel);
					// The panel slides vertically by 160 × DENSITY_DEFAULT over 800 ms; fill-after
					// holds the end position, and both slides report their end to mAnimListener to
					// re-enable clicks.
					translate_on = new TranslateAnimation(0, 0,
							160 * Constant.DENSITY_DEFAULT, 0);
					translate_on.setDuration(800);
					translate_on.setFillAfter(true);
					translate_off = new TranslateAnimation(0, 0, 0,
							160 * Constant.DENSITY_DEFAULT);
					translate_off.setDuration(800);
					translate_off.setFillAfter(true);
					translate_on.setAnimationListener(mAnimListener);
					translate_off.setAnimationListener(mAnimListener);
				}
			} else if (msg.what == MSG_RECYCLE_BMP) {
				// Releases the decoded bitmaps once the activity is destroyed; bmpMyCar is
				// recycled directly when present.
				EMUtil.recyArrBmp(arrBmp);
				EMUtil.recyArrBmp(arrOtherCar);
				EMUtil.recyArrBmp(bmpCar);
				if (arrBmp != null) {
					EMUtil.recyArrBmp(arrStreet);
				}
				if (bmpMyCar != null) {
					bmpMyCar.recycle();
				}
			} else if (msg.what == MSG_REFRESH_HELP_STEP) {
				// Sent during help to show the canvas's current step count.
				tvStepHelp.setText(getString(R.string.step) + view.iStep);
			}
		};
	};

	/**
	 * Only the end callback acts: it restores bCanClick after a panel slide.
	 */
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			bCanClick = true;
		}
	};

	/**
	 * True on every fifth count of ChuCheKuApp.iAdTimes.
	 */
	public boolean bIsShowAD() {
		  boolean showAd = false;
		  Log.e("qq", "showAd + " + ChuCheKuApp.iAdTimes);
		  // The counter is static on ChuCheKuApp, so it keeps counting across instances of this
		  // activity; for example a count of 10 returns true and 11 returns false.
		  if (ChuCheKuApp.iAdTimes % 5 == 0)
		  {
		   showAd = true;
		   Log.e("qq", "showAd + " + ChuCheKuApp.iAdTimes);
		  }
		  return showAd;
		 }
   /**
    * Kept in a field so onReceiveAd can match the ad it reports against this interstitial, which
    * has this activity as its listener.
    */
   private InterstitialAd interstitial;
   private void inCCKAD()
   {
    // Create the interstitial.
    interstitial = new InterstitialAd(this,"ca-app-pub-0000000000000000/2222222222");

    // Create ad request.
    AdRequest adRequest = new AdRequest();

    // Begin loading your interstitial.
    interstitial.loadAd(adRequest);

    // Set Ad Listener to use the callbacks below.
    interstitial.setAdListener(this);
   }
	/**
	 * Other ad callbacks need no action.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}
	@Override
	public void onLeaveApplication(Ad ad) {
	}
	@Override
	public void onPresentScreen(Ad ad) {
	}
	@Override
	public void onReceiveAd(Ad ad) {
	
		  Log.d("OK", "Received ad");
		   // The interstitial is shown as soon as it finishes loading.
		   if (ad == interstitial) {
		   interstitial.show();
		   }
	}
}
