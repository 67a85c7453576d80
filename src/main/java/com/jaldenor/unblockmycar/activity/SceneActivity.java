/*
 * Shows one scene of the game: a SceneCanvas with an overlaid per-scene layout of house images,
 * per-house "go" buttons and "last"/"next" buttons, plus a car sprite the buttons drive along the
 * road. onCreate only reads the intent extras and the current theme, then posts MSG_INIT_UI. Its
 * handler builds animations and decodes bitmaps before initUI builds the views, so the bitmaps and
 * the translate animation exist before any view or canvas uses them. Screen changes, the unlock
 * sequence (MSG_HOUSE_OUT, then the houseOut animation end, then MSG_REFRESH_UI) and bitmap
 * recycling all go through mHandler messages. iCurTheme, iMaxTheme and iMaxRoot are shared with
 * the canvas's house-root sprites and its thread's iCurRoot.
 */
package com.jaldenor.unblockmycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solrelin.util.EMUtil;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.canvas.SceneCanvas;
import com.jaldenor.unblockmycar.sprite.HouseRootSprite;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;

public class SceneActivity extends Activity {
	/**
	 * Message codes handled by mHandler; the public ones can be sent from outside the activity,
	 * and the canvas is given mHandler in initUI.
	 */
	public static final int MSG_HOUSE_ANIM = 1000;
	public static final int MSG_HOUSE_OUT = 1001;
	public static final int MSG_NEXT_SCENE = 1002;
	public static final int MSG_LAST_SCENE = 1003;
	private static final int MSG_REFRESH_UI = 1004;
	private static final int MSG_INIT_UI = 1005;
	private static final int MSG_GOTO_SCENELIST = 1006;
	private static final int MSG_GOTO_LEVEL = 1007;
	private static final int MSG_GOTO_SCENE = 1008;
	private static final int MSG_RECYCLE_BMP = 1009;
	/**
	 * Not a message code: the delay in milliseconds used before every screen change.
	 */
	private static final int MSG_INTENT_DELAYED = 50;
	/**
	 * State of the last/next buttons: whether the car has not moved yet, or is heading left or
	 * right.
	 */
	public static final int TO_SCENE_FIRST_CLICK = 0;
	public static final int TO_SCENE_LAST = 1;
	public static final int TO_SCENE_NEXT = 2;
	
	private SceneCanvas sceneView;
	/**
	 * Decoded in MSG_INIT_UI and recycled by MSG_RECYCLE_BMP; which arrays are filled depends on
	 * the scene.
	 */
	public Bitmap[] bmpRoad;
	public Bitmap bmpCarInScene,bmpSceneBg;
	public Bitmap[] bmpHouseRoot;
	public Bitmap[] bmpChrTree,	bmpPlate;
	/**
	 * iMaxTheme is the highest unlocked theme and iMaxRoot the highest house with a root sprite,
	 * which lags iMaxTheme by one while the unlock animation is pending.
	 */
	public int iCurScene, iCurTheme;
	public int iGoToScene,iMaxTheme, iMaxRoot;
	public int iTotalTheme;
	
	public ChuCheKuApp app;
	private Button curBtn;
	private Animation houseOut;
	private Animation scale;
	private Animation scale1;
	private Animation scale2;
	// bouncing animation of the "go" button
	private TranslateAnimation translate;
	private AnimationDrawable anim;
	private AnimationSet set1, set2;

	private Button btnNext;
	private Button btnLast;
	private boolean bShowGo;
	private int[] btnIDs;
	private int[] imgIDs;
	private String sFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ChuCheKuApp) getApplicationContext();

		Intent intent = getIntent();
		iCurScene = intent.getIntExtra("scene", 0);
		sFlag = intent.getStringExtra("flag");
		// Scenes 0 and 1 use Constant.TOTAL_THEME houses, every other scene 5; the ID arrays in
		// initUI hold 10 entries, so this count must not exceed 10.
		if (iCurScene == 0 || iCurScene == 1) {
			iTotalTheme = Constant.TOTAL_THEME;
		} else {
			iTotalTheme = 5;
		}
		
		// The Christmas scene keeps its own current theme; other scenes resume app.gCurTheme only
		// if they are the scene last played, else start at theme 0.
		if (iCurScene == Constant.SCENE_CHRISTMAS)
			iCurTheme = app.gCurThemeChr;
		else {
			if (iCurScene == app.gCurScene)
				iCurTheme = app.gCurTheme;
			else
				iCurTheme = 0;
		}

		// Posted rather than called directly, so the whole setup runs in the MSG_INIT_UI branch of
		// mHandler.
		mHandler.sendEmptyMessage(MSG_INIT_UI);

	}

	private void initUI() {
		iGoToScene = TO_SCENE_FIRST_CLICK;
		// highest theme reached in this scene
		if (iCurScene == Constant.SCENE_CHRISTMAS) {
			iMaxTheme = app.gThemeChr;
		} else {
			// Scenes before app.gScene are complete, so every theme is unlocked, e.g. 5 themes
			// give iMaxTheme 4.
			if (iCurScene < app.gScene)
				iMaxTheme = iTotalTheme - 1;
			else
				iMaxTheme = app.gTheme;
		}

		// when the unlock animation is pending, the newest house appears later
		if (app.gAnimation == Constant.ANIM_LEVEL) {
			// E.g. iMaxTheme 3 gives iMaxRoot 2: houses 0 to 2 show now, and house 3 only appears
			// when MSG_HOUSE_OUT runs.
			iMaxRoot = iMaxTheme - 1;
			bShowGo = false;
		} else if (app.gAnimation == Constant.ANIM_NO) {
			iMaxRoot = iMaxTheme;
			bShowGo = true;
		}

		// The canvas becomes the base view, and the inflated layout is then stacked above it with
		// addContentView at full size.
		sceneView = new SceneCanvas(this, mHandler);
		setContentView(sceneView);
	
		LayoutInflater inflater = LayoutInflater.from(this);
		// The layout is picked by the scene number, so every scene has its own set of house and
		// button positions.
		View v = inflater.inflate(EMUtil.getResIDByName(this, "scene", iCurScene, "layout"), null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addContentView(v, params);
		// Horizontal sway shared by the last and next buttons: 300 ms each way, reversing forever.
		TranslateAnimation translateX = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.1f,
				Animation.RELATIVE_TO_SELF, +0.1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		translateX.setDuration(300);
		translateX.setInterpolator(new LinearInterpolator());
		translateX.setRepeatCount(Animation.INFINITE);
		translateX.setRepeatMode(Animation.REVERSE);
		imgIDs = new int[]{R.id.imgHouse_01,R.id.imgHouse_02,R.id.imgHouse_03,R.id.imgHouse_04,
				R.id.imgHouse_05,R.id.imgHouse_06,R.id.imgHouse_07,R.id.imgHouse_08,R.id.imgHouse_09,
				R.id.imgHouse_10};
		btnIDs = new int[]{R.id.btnGo_01,R.id.btnGo_02,R.id.btnGo_03,R.id.btnGo_04,R.id.btnGo_05,
				R.id.btnGo_06,R.id.btnGo_07,R.id.btnGo_08,R.id.btnGo_09,R.id.btnGo_10};
		btnNext = (Button) findViewById(R.id.btnNext);
		btnLast = (Button) findViewById(R.id.btnLast);
		
		if (btnNext != null) {
			// Next is offered only when a later scene is already unlocked.
			if (iCurScene < app.gScene) {
				// Tags 10 and 11 tell mClick which of these two buttons was pressed; go buttons
				// use their theme index 0 to 9.
				btnNext.setTag(11);
				btnNext.setVisibility(View.VISIBLE);
				btnNext.startAnimation(translateX);
				btnNext.setOnClickListener(mClick);
			} else
				btnNext.setVisibility(View.GONE);

		}
		if (btnLast != null) {
			btnLast.setTag(10);
			btnLast.setVisibility(View.VISIBLE);
			btnLast.setOnClickListener(mClick);
			btnLast.startAnimation(translateX);
		}
		// With no pending unlock, houses 0 to iMaxTheme show and only the current theme gets a go
		// button; translate must already exist here, which is why MSG_INIT_UI builds it before
		// calling initUI.
		if (bShowGo) {
			for (int i = 0; i < iTotalTheme; i++) {
				ImageView img = (ImageView) findViewById(imgIDs[i]);
				Button btn = (Button) findViewById(btnIDs[i]);
				if (i < iMaxTheme + 1) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}
				if (i == iCurTheme) {
					btn.setTag(i);
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(mClick);
					btn.setAnimation(translate);
					curBtn = btn;
				} else {
					btn.setVisibility(View.GONE);
				}
			}
		} else {
			bShowGo = true;
			// While the unlock animation is pending, every go button stays hidden; refreshBtn
			// shows one after the new house appears.
			for (int i = 0; i < iTotalTheme; i++) {
				ImageView img = (ImageView) findViewById(imgIDs[i]);
				Button btn = (Button) findViewById(btnIDs[i]);
				btn.setTag(i);
				if (i < iMaxRoot + 1) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}
				btn.setVisibility(View.GONE);
			}
		}

		// Scene 2 alternates set1 and set2 on the light image through mAnimListener, and scenes 2
		// and 3 keep the flag's frame animation for onWindowFocusChanged.
		if (iCurScene == 2) {
			anim = (AnimationDrawable) findViewById(R.id.imgFlag).getBackground();

			set1 = new AnimationSet(true);
			set2 = new AnimationSet(true);

			// Both rotations pivot at 80% across and 20% down the view; set1 fades in while
			// turning from 60 to 0 degrees, set2 fades out while turning from 0 to -60.
			RotateAnimation animR1 = new RotateAnimation(60, 0, Animation.RELATIVE_TO_SELF, 0.8f,
					Animation.RELATIVE_TO_SELF, 0.2f);

			RotateAnimation animR2 = new RotateAnimation(0, -60, Animation.RELATIVE_TO_SELF, 0.8f,
					Animation.RELATIVE_TO_SELF, 0.2f);

			AlphaAnimation animA1 = new AlphaAnimation(0, 1);
			AlphaAnimation animA2 = new AlphaAnimation(1, 0);
			set1.addAnimation(animA1);
			set1.addAnimation(animR1);
			set1.setInterpolator(new LinearInterpolator());
			set1.setDuration(5000);

			set2.addAnimation(animA2);
			set2.addAnimation(animR2);
			set2.setInterpolator(new LinearInterpolator());
			set2.setDuration(5000);

			set1.setAnimationListener(mAnimListener);
			set2.setAnimationListener(mAnimListener);
			findViewById(R.id.imgLight).startAnimation(set1);
		} else if (iCurScene == 3) {
			anim = (AnimationDrawable) findViewById(R.id.imgFlag).getBackground();
		}

	}
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == MSG_HOUSE_ANIM) {
				// Plays the scale, scale1, scale2 chain on the current house (chained by
				// mAnimListener) and shows its go button.
				findViewById(imgIDs[iCurTheme]).startAnimation(scale);
				refreshBtn();
			} else if (msg.what == MSG_INIT_UI) {
				// Vertical bounce for the go buttons: 1000 ms each way, reversing forever.
				translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.1f,
						Animation.RELATIVE_TO_SELF, +0.1f);
				translate.setDuration(1000);
				translate.setInterpolator(new LinearInterpolator());
				translate.setRepeatCount(Animation.INFINITE);
				translate.setRepeatMode(Animation.REVERSE);

				scale = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.scale);
				scale1 = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.scale1);
				scale.setAnimationListener(mAnimListener);
				scale1.setAnimationListener(mAnimListener);
				scale2 = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.scale2);
				houseOut = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.house_out);
				houseOut.setAnimationListener(mAnimListener);
				
				bmpHouseRoot = new Bitmap[2];
				// The Christmas scene has five road pieces plus plates and trees and a fixed car
				// image; scenes 0 and 1 have eleven road pieces; other scenes decode no road.
				if (iCurScene == Constant.SCENE_CHRISTMAS) {
					bmpRoad = new Bitmap[5];
					bmpPlate = new Bitmap[3];
					bmpChrTree = new Bitmap[5];
					decodeBmp(bmpRoad, "road_", iCurScene);
					EMUtil.decodeBmp(SceneActivity.this,bmpHouseRoot, "houserootchr", false);
					EMUtil.decodeBmp(SceneActivity.this,bmpPlate, "plate", false);
					EMUtil.decodeBmp(SceneActivity.this,bmpChrTree, "chrtree", false);
					bmpCarInScene = BitmapFactory.decodeResource(getResources(), R.drawable.carinscene99);
				} else {
					if (iCurScene == 0 || iCurScene == 1) {
						bmpRoad = new Bitmap[11];
						decodeBmp(bmpRoad, "road_", iCurScene);
						EMUtil.decodeBmp(SceneActivity.this,bmpHouseRoot, "houseroot", false);
						// The car picture is chosen by the player's current car, app.gCurCar.
						bmpCarInScene = BitmapFactory.decodeResource(getResources(), EMUtil.getResIDByName(SceneActivity.this, "carinscene",
								app.gCurCar, "drawable"));
					} else if (iCurScene == 4) {
						EMUtil.decodeBmp(SceneActivity.this,bmpHouseRoot, "houseroot", false);
						bmpCarInScene = BitmapFactory.decodeResource(getResources(),
								EMUtil.getResIDByName(SceneActivity.this, "carinscenebig", app.gCurCar, "drawable"));
					} else {
						EMUtil.decodeBmp(SceneActivity.this,bmpHouseRoot, "houserootchr", false);
						bmpCarInScene = BitmapFactory.decodeResource(getResources(),
								EMUtil.getResIDByName(SceneActivity.this, "carinscenebig", app.gCurCar, "drawable"));
					}
				}
				bmpSceneBg = BitmapFactory.decodeResource(getResources(),
						EMUtil.getResIDByName(SceneActivity.this, "bg_scene", iCurScene, "drawable"));
				initUI();
			} else if (msg.what == MSG_NEXT_SCENE) {
				// Stops the button and light animations, then reopens this activity for the next
				// scene after the delay.
				clearAnim();
				Message m = new Message();
				m.what = MSG_GOTO_SCENE;
				m.arg1 = 1;
				mHandler.sendMessageDelayed(m, MSG_INTENT_DELAYED);
			} else if (msg.what == MSG_LAST_SCENE) {
				clearAnim();
				Message m = new Message();
				m.what = MSG_GOTO_SCENE;
				m.arg1 = 0;
				mHandler.sendMessageDelayed(m, MSG_INTENT_DELAYED);

			} else if (msg.what == MSG_HOUSE_OUT) {
				// Reveals the newest house and plays houseOut; its end in mAnimListener sends the
				// car there and posts MSG_REFRESH_UI.
				ImageView img = (ImageView) findViewById(imgIDs[iMaxTheme]);
				img.setVisibility(View.VISIBLE);
				img.setAnimation(houseOut);

			} else if (msg.what == MSG_REFRESH_UI) {
				refreshBtn();
				// Adds a root sprite for the newly revealed house. The previously current root, if
				// any (last and next leave none), goes back to normal, and the new theme becomes
				// current. iMaxRoot now matches iMaxTheme.
				HouseRootSprite root = new HouseRootSprite(sceneView.arrHouseRootX[iMaxTheme],
						sceneView.arrHouseRootY[iMaxTheme], HouseRootSprite.TYPE_SELECTED, SceneActivity.this);
				sceneView.arrHouseRoot.add(root);
				if (sceneView.mThread.iCurRoot >= 0)
					sceneView.arrHouseRoot.get(sceneView.mThread.iCurRoot)._iType = HouseRootSprite.TYPE_NORMAL;
				sceneView.mThread.iCurRoot = iCurTheme;
				iMaxRoot++;

			} else if (msg.what == MSG_GOTO_SCENELIST) {
				Intent intent = new Intent(SceneActivity.this, SceneListActivity.class);
				startActivity(intent);
				finish();
			} else if (msg.what == MSG_GOTO_LEVEL) {
				Intent intent = new Intent(SceneActivity.this, LevelActivity.class);
				intent.putExtra("scene", iCurScene);
				intent.putExtra("theme", iCurTheme);
				intent.putExtra("flag", "scene");
				startActivity(intent);
				finish();
			} else if (msg.what == MSG_GOTO_SCENE) {
				// The flag extra is passed on, so back from the new scene still returns to the
				// scene list if that is where the chain began.
				Intent intent = new Intent(SceneActivity.this, SceneActivity.class);
				// arg1 == 0: previous scene, otherwise next scene
				if (msg.arg1 == 0) {
					intent.putExtra("scene", iCurScene - 1);
				} else {
					intent.putExtra("scene", iCurScene + 1);
				}
				if (sFlag != null)
					intent.putExtra("flag", sFlag);
				startActivity(intent);
				finish();
			}else if (msg.what == MSG_RECYCLE_BMP) {
				// The Christmas-only arrays are recycled only in that scene, the one scene where
				// they are decoded.
				EMUtil.recyArrBmp(bmpRoad);
				
				EMUtil.recyArrBmp(bmpHouseRoot);
				
				if (bmpSceneBg != null) {
					bmpSceneBg.recycle();
					bmpSceneBg = null;
					
				}
				if (bmpCarInScene != null) {
					bmpCarInScene.recycle();
					bmpCarInScene = null;
				}
				
				if(iCurScene == Constant.SCENE_CHRISTMAS){
					EMUtil.recyArrBmp(bmpPlate);
					EMUtil.recyArrBmp(bmpChrTree);
				}
				
				
				// Asks the VM to collect now that the large bitmaps have been released.
				System.gc();
			}
		}
	};
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundManager.getInstance(SceneActivity.this).play(SoundManager.SOUND_CLICK);
			// Tags below 10 are go buttons and open the level for iCurTheme.
			int iTag = (Integer) v.getTag();
			if (iTag < 10) {
				// The car is moved straight to its destination before the level opens after the
				// delay.
				sceneView.littleCar.arriveDestination();
				clearAnim();
				mHandler.sendEmptyMessageDelayed(MSG_GOTO_LEVEL, MSG_INTENT_DELAYED);

			} else if (iTag == 10) {// "last" button
				// On the first click, the current go button (none yet while the unlock animation
				// is pending) is hidden and every house root is reset. The car then heads to
				// position 0, the left end of the road.
				if (iGoToScene == TO_SCENE_FIRST_CLICK) {
					if (curBtn != null) {
						curBtn.clearAnimation();
						curBtn.setVisibility(View.GONE);
					}
					sceneView.littleCar.setDesDoc(0);
					for (HouseRootSprite root : sceneView.arrHouseRoot) {
						root._iType = HouseRootSprite.TYPE_NORMAL;
					}
					sceneView.mThread.iCurRoot = -1;
					iGoToScene = TO_SCENE_LAST;
				} else if (iGoToScene == TO_SCENE_LAST) {
					// A second click on last while the car is already heading left sends it
					// straight to the end; MSG_LAST_SCENE is not posted in this class.
					sceneView.littleCar.arriveDestination();
				} else if (iGoToScene == TO_SCENE_NEXT) {
					sceneView.littleCar.setDesDoc(0);
					iGoToScene = TO_SCENE_LAST;
				}

			} else if (iTag == 11) {// "next" button

				// Same state machine as last, but the target lies one step past the last house:
				// e.g. 5 themes give (5 + 1) * 3 = 18.
				if (iGoToScene == TO_SCENE_FIRST_CLICK) {
					if (curBtn != null) {
						curBtn.clearAnimation();
						curBtn.setVisibility(View.GONE);
					}
					sceneView.littleCar.setDesDoc((iTotalTheme + 1) * 3);
					for (HouseRootSprite root : sceneView.arrHouseRoot) {
						root._iType = HouseRootSprite.TYPE_NORMAL;
					}
					sceneView.mThread.iCurRoot = -1;
					iGoToScene = TO_SCENE_NEXT;
				} else if (iGoToScene == TO_SCENE_NEXT) {
					sceneView.littleCar.arriveDestination();
				} else if (iGoToScene == TO_SCENE_LAST) {
					sceneView.littleCar.setDesDoc((iTotalTheme + 1) * 3);
					iGoToScene = TO_SCENE_NEXT;
				}
			}
		}
	};

	/**
	 * Ends of scale and scale1 start the next step of the house chain, and set1 and set2 restart
	 * each other forever until clearAnim removes this listener.
	 */
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {

			if (animation.equals(scale)) {
				findViewById(imgIDs[iCurTheme]).startAnimation(scale1);

			} else if (animation.equals(scale1)) {
				findViewById(imgIDs[iCurTheme]).startAnimation(scale2);
			} else if (animation.equals(set1)) {
				findViewById(R.id.imgLight).startAnimation(set2);
			} else if (animation.equals(set2)) {
				findViewById(R.id.imgLight).startAnimation(set1);
			}
			if (animation.equals(houseOut)) {
				// new house shown: drive the car to it
				sceneView.littleCar.setDesDoc((iMaxTheme + 1) * 3);
				// Making the new house current lets MSG_REFRESH_UI show its go button and place
				// the selected root at the right index.
				iCurTheme = iMaxTheme;
				mHandler.sendEmptyMessage(MSG_REFRESH_UI);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};
	/**
	 * Shows only the current theme's "go" button, with its animation.
	 */
	private void refreshBtn() {
		// Re-tags every button with its theme index and clears the bounce from all but the current
		// one, so only one go button moves.
		for (int i = 0; i < iTotalTheme; i++) {
			Button btn = (Button) findViewById(btnIDs[i]);
			btn.setTag(i);
			if (i == iCurTheme) {
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(mClick);
				btn.setAnimation(translate);
				curBtn = btn;
			} else {
				btn.clearAnimation();
				btn.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// anim is only assigned for scenes 2 and 3, so the flag animation runs only while the
		// window has focus and only in those scenes.
		if (iCurScene == 2 || iCurScene == 3) {
			if (hasFocus)
				anim.start();
			else
				anim.stop();
		}
	}

	/**
	 * Builds each name as prefix, two-digit index, "_", two-digit scene: index 3 in scene 1 gives
	 * "road_03_01", looked up as a drawable of this package.
	 */
	private void decodeBmp(Bitmap arrBmp[], String sPrefix, int iScene) {
		int iCount = arrBmp.length;
		Resources res = getResources();
		String sID;
		int iRes;
		for (int i = 0; i < iCount; i++) {
			sID = String.format("%s%02d%s%02d", sPrefix, i, "_", iScene);
			iRes = res.getIdentifier(sID, "drawable", getPackageName());
			arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
		}
	}

	/**
	 * Removing the listeners first keeps mAnimListener from starting set1 or set2 again, so the
	 * light loop stops; set1 and set2 exist only in scene 2.
	 */
	private void clearAnim() {
		if (curBtn != null)
			curBtn.clearAnimation();
		if (btnNext != null)
			btnNext.clearAnimation();
		if (btnLast != null)
			btnLast.clearAnimation();
		if (iCurScene == 2) {
			set1.setAnimationListener(null);
			set2.setAnimationListener(null);
			findViewById(R.id.imgLight).clearAnimation();
			findViewById(R.id.imgLight).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bQuit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the scene list only when the flag says this screen came from there; the
			// event is consumed and the jump happens after the delay.
			if (sFlag != null && sFlag.equals("scenelist")) {
				clearAnim();
				mHandler.sendEmptyMessageDelayed(MSG_GOTO_SCENELIST, MSG_INTENT_DELAYED);
				bQuit = false;
			}
		}
		// In every other case the default back handling applies.
		if (bQuit)
			return super.onKeyDown(keyCode, event);
		else
			return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The scene's background music pauses here and restarts for the current scene in onResume.
		SoundManager.getInstance(this).pauseBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoundManager.getInstance(this).playScene(iCurScene);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling is posted 16 ms later rather than done here.
		mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_BMP, 16);
	}
	
}
