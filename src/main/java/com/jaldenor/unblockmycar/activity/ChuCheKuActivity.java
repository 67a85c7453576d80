/*
 * Runs the game's main screen. A background thread loads the scenery animations and the sound
 * manager, then posts MSG_REFRESH_UI to the main-thread handler. That handler inflates the layout,
 * wires the buttons, starts the frame animations, music and version check, and finally posts
 * MSG_START_ANIM to start the looping scenery. Each scenery view alternates between two animations
 * through one shared listener, so those loops never end on their own. While music is on and the
 * screen is resumed, a note thread posts MSG_REFRESH_MUSIC every 700 ms, and the handler floats a
 * random note image on one of three views.
 */
package com.jaldenor.unblockmycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import cn.solrelin.checkversion.CheckVersion;
import cn.solrelin.util.EMUtil;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class ChuCheKuActivity extends Activity {
	Context mContext;
	private ChuCheKuApp app;
	/**
	 * Written on the main thread in onPause and onResume and read by the note thread, hence
	 * volatile; false makes a running note loop exit at its next check.
	 */
	private volatile boolean bThreadFlag;// 创建消息处理线程Flag
	/**
	 * The note thread that currently owns the loop; each loop checks that it is still this one, so
	 * starting a new thread retires the old one without interrupting it.
	 */
	private volatile Thread noteThread;
	/**
	 * Becomes true only once the layout is inflated in MSG_REFRESH_UI; until then onResume leaves
	 * music and the note views alone.
	 */
	private boolean bGameBegin;
	private RotateAnimation rotateSun;
	private RotateAnimation rotateCar;
	private Animation animMusic;
	private Animation animCloud1;
	private Animation animCloud2;
	private Animation animCloud3;
	private ImageView imgNearGrass1;// 近处的草1
	private ImageView imgNearGrass2;// 近处的草2
	private ImageView imgFarGrass1;// 远处的草1
	private ImageView imgFarGrass2;// 远处的草2
	private ImageView imgMountain1;// 山1
	private ImageView imgMountain2;// 山2
	private ImageView imgTree1;// 树1
	private ImageView imgTree2;// 树2
	/**
	 * Each scenery view has a _1 and a _2 animation; mAnimListener starts the partner when one
	 * ends, so each pair forms an endless loop. Both views of a kind load the same two resources.
	 */
	private Animation animNearGrass1_1;// 近处的草1动画效果
	private Animation animNearGrass1_2;// 近处的草1动画效果
	private Animation animNearGrass2_1;// 近处的草2动画效果
	private Animation animNearGrass2_2;// 近处的草2动画效果
	private Animation animFarGrass1_1;// 远处的草1动画效果
	private Animation animFarGrass1_2;// 远处的草1动画效果
	private Animation animFarGrass2_1;// 远处的草2动画效果
	private Animation animFarGrass2_2;// 远处的草2动画效果
	private Animation animMountain1_1;// 山1动画效果
	private Animation animMountain1_2;// 山1动画效果
	private Animation animMountain2_1;// 山2动画效果
	private Animation animMountain2_2;// 山2动画效果
	private Animation animTree1_1;// 树1动画效果
	private Animation animTree1_2;// 树1动画效果
	private Animation animTree2_1;// 树2动画效果
	private Animation animTree2_2;// 树2动画效果
	private ImageView imgMusic1;// 音符1
	private ImageView imgMusic2;// 音符2
	private ImageView imgMusic3;// 音符3
	/**
	 * Message codes for mHandler; MSG_STOP_MUSIC is accepted but its branch does nothing.
	 */
	private final int MSG_REFRESH_MUSIC = 1000;// 刷新音符效果
	private final int MSG_STOP_MUSIC = 1001;// 停止音符效果
	private final int MSG_REFRESH_UI = 1002;// 刷新界面
	private final int MSG_START_ANIM = 1003;// 开始继续动画
	/**
	 * Sleep between note messages in milliseconds, not a message code. With the 2000 ms note
	 * animation, about three notes are in flight at once, one per note view.
	 */
	private final int MSG_DELAYED = 700;// 音符移动一端用时
	private SoundManager sm;
	/**
	 * Name reported to Umeng's manual page tracking in onResume and onPause, since automatic
	 * activity tracking is turned off in onCreate.
	 */
	private final String mPageName = "游戏主界面";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 声明App对象
		app = (ChuCheKuApp) getApplicationContext();
		// 游戏启动线程（载入耗时操作）
		Thread mThread = new Thread() {
			public void run() {
				loadData();
			}
		};
		mThread.start();
		// Used by the Umeng calls in onPause and onResume, which run after onCreate returns.
		mContext = this;
		// Umeng数据
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}

	// 游戏启动线程（载入耗时操作）
	private void loadData() {
		// 游戏主界面图标动画效果
		animNearGrass1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_neargrass1);
		animNearGrass1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_neargrass2);
		animNearGrass2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_neargrass1);
		animNearGrass2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_neargrass2);
		animFarGrass1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_fargrass1);
		animFarGrass1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_fargrass2);
		animFarGrass2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_fargrass1);
		animFarGrass2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_fargrass2);
		animMountain1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain1);
		animMountain1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain2);
		animMountain2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain1);
		animMountain2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain2);
		animTree1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_tree1);
		animTree1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_tree2);
		animTree2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_tree1);
		animTree2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_tree2);
		// 循环播放动画效果
		animNearGrass1_1.setAnimationListener(mAnimListener);
		animNearGrass1_2.setAnimationListener(mAnimListener);
		animNearGrass2_1.setAnimationListener(mAnimListener);
		animNearGrass2_2.setAnimationListener(mAnimListener);
		animFarGrass1_1.setAnimationListener(mAnimListener);
		animFarGrass1_2.setAnimationListener(mAnimListener);
		animFarGrass2_1.setAnimationListener(mAnimListener);
		animFarGrass2_2.setAnimationListener(mAnimListener);
		animMountain1_1.setAnimationListener(mAnimListener);
		animMountain1_2.setAnimationListener(mAnimListener);
		animMountain2_1.setAnimationListener(mAnimListener);
		animMountain2_2.setAnimationListener(mAnimListener);
		animTree1_1.setAnimationListener(mAnimListener);
		animTree1_2.setAnimationListener(mAnimListener);
		animTree2_1.setAnimationListener(mAnimListener);
		animTree2_2.setAnimationListener(mAnimListener);
		// 音符动画
		animMusic = AnimationUtils.loadAnimation(this, R.anim.translate_music);
		// 云朵动画
		animCloud1 = AnimationUtils.loadAnimation(this, R.anim.cloud1);
		animCloud2 = AnimationUtils.loadAnimation(this, R.anim.cloud2);
		animCloud3 = AnimationUtils.loadAnimation(this, R.anim.cloud3);
		// 太阳循环旋转
		rotateSun = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A repeat count of -1 is Animation.INFINITE, so the sun turns forever, one full turn
		// every 10 seconds at constant speed.
		rotateSun.setRepeatCount(-1);
		rotateSun.setRepeatMode(Animation.RESTART);
		rotateSun.setDuration(10000);// 太阳的自动旋转时间
		rotateSun.setInterpolator(new LinearInterpolator());
		// 车轮循环旋转
		rotateCar = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateCar.setRepeatCount(-1);
		rotateCar.setRepeatMode(Animation.RESTART);
		// One wheel turn every 500 ms; this single instance is started on both wheel views in
		// MSG_START_ANIM.
		rotateCar.setDuration(500);
		rotateCar.setInterpolator(new LinearInterpolator());
		sm = SoundManager.getInstance(this);
		// Posted last, so every animation field above is assigned before the main thread reads it.
		mHandler.sendEmptyMessage(MSG_REFRESH_UI);
	}

	// 在主线程处理音符刷新与界面加载
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the handler, the main thread while the activity is
		// built, so view work from the loading and note threads is routed through here.
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_MUSIC) {
				// 随机音符图片
				int[] arrImgIDs = new int[]{R.drawable.music1,R.drawable.music2,R.drawable.music3,R.drawable.music4};
				Random random = new Random();
				// Index 0 to 3 into the four note images.
				int iImgID = random.nextInt(4);
				// 音符左右飘
				float fX;
				// Horizontal drift in multiples of the view's own width. nextInt(2) plus nextFloat
				// lies in [0, 2), e.g. 1 + 0.3 = 1.3, and is negated half the time, so a note ends
				// up to two widths to the left or right.
				if (random.nextBoolean()) {
					fX = random.nextInt(2) + random.nextFloat();
				} else {
					fX = -(random.nextInt(2) + random.nextFloat());
				}
				// The note rises three times its own height over the animation.
				float fY = -3f;
				// 音符动画效果
				AnimationSet anim = new AnimationSet(false);// 不共享插值器
				TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, fX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fY);
				translate.setInterpolator(new LinearInterpolator());
				anim.addAnimation(translate);
				// 透明度由1.0变为0.5
				AlphaAnimation alpha = new AlphaAnimation(1, 0.5f);
				anim.addAnimation(alpha);
				// Set on the AnimationSet, so this duration also covers both child animations.
				anim.setDuration(2000);// 动画时长
				// arg1 cycles 0, 1, 2 from the note thread and picks the view for this note. The
				// gMusicOn recheck drops messages still queued after music was switched off.
				if (msg.arg1 == 0) {
					if (app.gMusicOn) {
						imgMusic1.setVisibility(View.VISIBLE);
						imgMusic1.setBackgroundResource(arrImgIDs[iImgID]);
						imgMusic1.startAnimation(anim);
					}
				} else if (msg.arg1 == 1) {
					if (app.gMusicOn) {
						imgMusic2.setVisibility(View.VISIBLE);
						imgMusic2.setBackgroundResource(arrImgIDs[iImgID]);
						imgMusic2.startAnimation(anim);
					}
				} else if (msg.arg1 == 2) {
					if (app.gMusicOn) {
						imgMusic3.setVisibility(View.VISIBLE);
						imgMusic3.setBackgroundResource(arrImgIDs[iImgID]);
						imgMusic3.startAnimation(anim);
					}
				}
			} else if (msg.what == MSG_STOP_MUSIC) {

			} else if (msg.what == MSG_REFRESH_UI) {
				// 载入完成后加载界面
				setContentView(R.layout.main);
				// UI
				imgNearGrass1 = (ImageView) findViewById(R.id.imgNearGrass1);
				imgNearGrass2 = (ImageView) findViewById(R.id.imgNearGrass2);
				imgFarGrass1 = (ImageView) findViewById(R.id.imgFarGrass1);
				imgFarGrass2 = (ImageView) findViewById(R.id.imgFarGrass2);
				imgMountain1 = (ImageView) findViewById(R.id.imgMountain1);
				imgMountain2 = (ImageView) findViewById(R.id.imgMountain2);
				imgTree1 = (ImageView) findViewById(R.id.imgTree1);
				imgTree2 = (ImageView) findViewById(R.id.imgTree2);
				// button
				int[] btnID = {R.id.btnPlay,R.id.btnGarage,R.id.btnHelp,R.id.btnMore,R.id.btnMusic_main,R.id.btnScene,};
				int j = 0;
				for (int id : btnID) {
					Button btn = (Button) findViewById(id);
					btn.setTag(j);
					btn.setOnClickListener(mClick);
					j++;
				}
				// 音符
				imgMusic1 = (ImageView) findViewById(R.id.imgMusic1);
				imgMusic2 = (ImageView) findViewById(R.id.imgMusic2);
				imgMusic3 = (ImageView) findViewById(R.id.imgMusic3);
				// 车与场景按钮的帧动画
				AnimationDrawable animCar = (AnimationDrawable) findViewById(R.id.imgCar).getBackground();
				animCar.start();
				AnimationDrawable animBtn = (AnimationDrawable) findViewById(R.id.btnScene).getBackground();
				animBtn.start();
				// Notes also start here, because an onResume that ran while bGameBegin was still
				// false skipped them.
				if (app.gMusicOn) {
					mSendMessage();
				}
				if (sm != null) {
					sm.iBgID = sm.playBg(SoundManager.BG_MAIN);
				}
				// From here on, onResume restarts music and notes itself.
				bGameBegin = true;
				// 登陆
				int iLoginDays = app.login();
				// A positive value from login() selects a string resource through
				// EMUtil.getResIDByName, using "get_help" and iLoginDays. Zero or less shows
				// nothing.
				if (iLoginDays > 0) {
					Toast.makeText(ChuCheKuActivity.this, EMUtil.getResIDByName(ChuCheKuActivity.this, "get_help", iLoginDays,"string"), Toast.LENGTH_LONG).show();
				}
				// 检查游戏升级
				CheckVersion cv = new CheckVersion(ChuCheKuActivity.this);
				cv.Check();
				// The looping animations start from a separate message, queued after this layout
				// work.
				mHandler.sendEmptyMessage(MSG_START_ANIM);
			} else if (msg.what == MSG_START_ANIM) {// 开始循环播放动画效果
				ImageView imgSunAround = (ImageView) findViewById(R.id.imgSunAround);
				imgSunAround.startAnimation(rotateSun);
				imgNearGrass1.startAnimation(animNearGrass1_1);
				// The second view of each kind starts on _2 while the first starts on _1, so the
				// two views run the halves of their pair in opposite order.
				imgNearGrass2.startAnimation(animNearGrass2_2);
				imgFarGrass1.startAnimation(animFarGrass1_1);
				imgFarGrass2.startAnimation(animFarGrass2_2);
				imgMountain1.startAnimation(animMountain1_1);
				imgMountain2.startAnimation(animMountain2_2);
				imgTree1.startAnimation(animTree1_1);
				imgTree2.startAnimation(animTree2_2);
				// 音符
				findViewById(R.id.btnMusic_main).startAnimation(animMusic);
				// 云朵
				findViewById(R.id.imgCloud1).startAnimation(animCloud1);
				findViewById(R.id.imgCloud2).startAnimation(animCloud2);
				findViewById(R.id.imgCloud3).startAnimation(animCloud3);
				// 车轮
				findViewById(R.id.imgWheel1).startAnimation(rotateCar);
				findViewById(R.id.imgWheel2).startAnimation(rotateCar);
			}

		}

	};

	// 每段动画结束后接着播放下一段，实现循环
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		// Matches the finished animation by identity against the sixteen paired fields and starts
		// its partner on the same view. Any other animation is ignored.
		public void onAnimationEnd(Animation animation) {
			if (animation.equals(animNearGrass1_1)) {
				imgNearGrass1.startAnimation(animNearGrass1_2);
			} else if (animation.equals(animNearGrass1_2)) {
				imgNearGrass1.startAnimation(animNearGrass1_1);
			} else if (animation.equals(animNearGrass2_1)) {
				imgNearGrass2.startAnimation(animNearGrass2_2);
			} else if (animation.equals(animNearGrass2_2)) {
				imgNearGrass2.startAnimation(animNearGrass2_1);
			} else if (animation.equals(animFarGrass1_1)) {
				imgFarGrass1.startAnimation(animFarGrass1_2);
			} else if (animation.equals(animFarGrass1_2)) {
				imgFarGrass1.startAnimation(animFarGrass1_1);
			} else if (animation.equals(animFarGrass2_1)) {
				imgFarGrass2.startAnimation(animFarGrass2_2);
			} else if (animation.equals(animFarGrass2_2)) {
				imgFarGrass2.startAnimation(animFarGrass2_1);
			} else if (animation.equals(animMountain1_1)) {
				imgMountain1.startAnimation(animMountain1_2);
			} else if (animation.equals(animMountain1_2)) {
				imgMountain1.startAnimation(animMountain1_1);
			} else if (animation.equals(animMountain2_1)) {
				imgMountain2.startAnimation(animMountain2_2);
			} else if (animation.equals(animMountain2_2)) {
				imgMountain2.startAnimation(animMountain2_1);
			} else if (animation.equals(animTree1_1)) {
				imgTree1.startAnimation(animTree1_2);
			} else if (animation.equals(animTree1_2)) {
				imgTree1.startAnimation(animTree1_1);
			} else if (animation.equals(animTree2_1)) {
				imgTree2.startAnimation(animTree2_2);
			} else if (animation.equals(animTree2_2)) {
				imgTree2.startAnimation(animTree2_1);
			}
		}
	};

	/**
	 * Plays the click sound, then dispatches on the tag set in MSG_REFRESH_UI: 0 play, 1 garage, 2
	 * help, 3 more, 4 music toggle, 5 scene list.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View v) {
			// 点击按钮声音
			if (sm != null) {
				sm.play(SoundManager.SOUND_CLICK);
			}
			// Throws if a view without an Integer tag is ever given this listener.
			int iTag = (Integer) v.getTag();
			Intent intent;
			switch (iTag) {
			case 0:// play
				// On a first play, the player goes to scene selection with the Christmas scene or
				// scene 0. Otherwise they go straight to the level list with the saved scene and
				// theme, using the Christmas theme field during that season.
				if (app.gFirstPlay) {
					intent = new Intent(ChuCheKuActivity.this, SceneActivity.class);
					if (app.gChristmas) {// 圣诞季
						intent.putExtra("scene", Constant.SCENE_CHRISTMAS);
					} else {
						intent.putExtra("scene", 0);
					}
				} else {
					intent = new Intent(ChuCheKuActivity.this, LevelActivity.class);
					// 上次玩到的场景关数
					if (app.gChristmas) {// 圣诞季
						intent.putExtra("scene", Constant.SCENE_CHRISTMAS);
						intent.putExtra("theme", app.gCurThemeChr);
					} else {
						intent.putExtra("scene", app.gCurScene);
						intent.putExtra("theme", app.gCurTheme);
					}
				}
				startActivity(intent);
				break;
			case 1:// garage 车库
				intent = new Intent(ChuCheKuActivity.this, GarageActivity.class);
				startActivity(intent);
				break;
			case 2:// help 帮助
				intent = new Intent(ChuCheKuActivity.this, HelpActivity.class);
				startActivity(intent);
				break;
			case 3:// more 更多
				// Opens the app_url string in whatever app handles ACTION_VIEW for it.
				Uri uri = Uri.parse(getString(R.string.app_url));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case 4:// 音乐键
				if (app.gMusicOn) {// 打开改为关闭
					// 关闭背景音乐
					if (sm != null) {
						sm.pauseBg();
					}
					// 保存音乐数据状态
					app.gMusicOn = false;
					app.save();
					imgMusic1.setVisibility(View.GONE);
					imgMusic2.setVisibility(View.GONE);
					imgMusic3.setVisibility(View.GONE);
				} else {// 关闭改为打开
					// 开启音乐
					app.gMusicOn = true;
					app.save();
					// 开启背景音乐
					if (sm != null) {
						sm.iBgID = sm.playBg(SoundManager.BG_MAIN);
					}
					// Starts a new note thread. An earlier thread still asleep stops when it
					// wakes, because it is no longer the current one.
					mSendMessage();
				}
				break;
			case 5://场景主题选择
				intent = new Intent(ChuCheKuActivity.this, SceneListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}

	};

	// 循环发送音符刷新消息
	private void mSendMessage() {
		// 消息线程
		Thread mThread = new Thread() {
			public void run() {
				int i = 0;
				// 创建消息，并发送
				while (app.gMusicOn && bThreadFlag && noteThread == this) {// 线程在活动中不断刷新的同时，只要音乐是打开状态
					Message msg = new Message();
					msg.what = MSG_REFRESH_MUSIC;// 编号
					msg.arg1 = i;
					mHandler.sendMessage(msg);// 发送给主线程Handler
					// 休眠，暂停为动画效果用时
					try {
						// An interrupt is only logged; the loop keeps going until one of its
						// conditions fails.
						Thread.sleep(MSG_DELAYED);// 让线程进入休眠
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Cycles arg1 through 0, 1, 2, 0, ..., so consecutive notes use different
					// views.
					if (i < 2) {
						i++;
					} else {
						i = 0;
					}
				}
			}
		};
		// Set before start, so the new thread passes its first check as the current one and any
		// older thread fails that check when it next wakes.
		noteThread = mThread;
		mThread.start();
	}

	protected void onDestroy() {
		super.onDestroy();
		// sm is still null if the activity is destroyed before loadData has assigned it.
		if (sm != null) {
			sm.release();
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		if (sm != null) {
			sm.pauseBg();
		}
		// Ends the note loop; the thread itself may run on for up to 700 ms before it sees the
		// flag.
		bThreadFlag = false;
		// Note views are null if the screen is paused before the layout has been inflated.
		if (imgMusic1 != null) {
			imgMusic1.clearAnimation();
			imgMusic1.setVisibility(View.GONE);
		}
		if (imgMusic2 != null) {
			imgMusic2.clearAnimation();
			imgMusic2.setVisibility(View.GONE);
		}
		if (imgMusic3 != null) {
			imgMusic3.clearAnimation();
			imgMusic3.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext); // 统计时长
		// Must be true before mSendMessage below, or the new note loop exits at once.
		bThreadFlag = true;
		if (bGameBegin) {// 界面加载完成后才播放音乐
			if (sm != null) {
				sm.iBgID = sm.playBg(SoundManager.BG_MAIN);
			}
			if (app.gMusicOn) {
				mSendMessage();
			} else {
				if (imgMusic1 != null) {
					imgMusic1.clearAnimation();
					imgMusic1.setVisibility(View.GONE);
				}
				if (imgMusic2 != null) {
					imgMusic2.clearAnimation();
					imgMusic2.setVisibility(View.GONE);
				}
				if (imgMusic3 != null) {
					imgMusic3.clearAnimation();
					imgMusic3.setVisibility(View.GONE);
				}
			}
		}
	}

}
