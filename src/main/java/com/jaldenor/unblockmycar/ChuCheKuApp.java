/*
 * Keeps the game's shared settings and progress for the whole process. On creation it stores the
 * landscape screen size and a scale factor in Constant's static fields. It then loads every saved
 * value from a private SharedPreferences file into public fields that other code reads and
 * changes. save() writes most of those fields back, while login() updates and saves a daily
 * consecutive-login streak and a help count. On the first run it builds a device identifier once,
 * stores it, and reuses it on later launches.
 */
package com.jaldenor.unblockmycar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.solrelin.util.EMUtil;

import com.jaldenor.unblockmycar.util.Constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class ChuCheKuApp extends Application {
	public int gLevel;
	public int gTheme;
	public int gScene;	
	public int gLevelChr;
	public int gThemeChr;
	public int gCurLevel;
	public int gCurTheme;	
	public int gCurScene;	
	public int gCurLevelChr;
	public int gCurThemeChr;
	public String gBest01;
	public String gBest02;
	public String gBest03;
	public String gBest04;
	public String gBest05;
	public String gBest99;	
	public boolean gMusicOn;
	public int gLightFlag;
	public int gCurCar;
	public boolean gFirstPlay;
	public boolean gChristmas;
	public int gAnimation;
	public String gPhoneID;
	
	public static int iAdTimes = 0;
	/**
	 * Shared by onCreate, login and save, so all keys below live in one preferences file, opened
	 * with mode 0 (private).
	 */
	private final String PREFER_FILE = "chucheku.scr";
	private final String PREFER_LEVEL = "level";
	private final String PREFER_THEME = "theme";
	private final String PREFER_SCENE = "scene";	
	private final String PREFER_CURLEVEL = "curlevel";
	private final String PREFER_CURTHEME = "curtheme";
	private final String PREFER_CURSCENE = "curscene";	
	private final String PREFER_CURLEVEL_CHR = "curlevel_chr";
	private final String PREFER_CURTHEME_CHR = "curtheme_chr";	
	private final String PREFER_LEVEL_CHR = "level_chr";
	private final String PREFER_THEME_CHR = "theme_chr";	
	private final String PREFER_MUSIC = "music";
	private final String PREFER_BEST01 = "best01";
	private final String PREFER_BEST02 = "best02";
	private final String PREFER_BEST03 = "best03";
	private final String PREFER_BEST04 = "best04";
	private final String PREFER_BEST05 = "best05";
	private final String PREFER_BEST99 = "best99";
	private final String PREFER_LIGHT_FLAG = "lightflag";
	private final String PREFER_CURCAR = "curcar";
	private final String PREFER_FIRSTPLAY = "firstplay";
	private final String PREFER_ANIMATION = "animation";
	private final String PREFER_PHONE_ID = "phoneid";
	private final String PREFER_CHRISTMAS = "christmas";
	private static final String PREFER_TAG_LOGIN_TIMES = "login_times";
	private static final String PREFER_TAG_LOGIN_DATE = "login_date";
	private static final String PREFER_TAG_HELP = "help";
	
	/**
	 * Length of the current run of daily logins, capped at Constant.REWARD_MAX_DAY and saved only
	 * by login().
	 */
	private int iLoginTimes;
	/**
	 * Last counted login date in yyyy-MM-dd form, or "0-0-0" until the first counted login.
	 */
	private String sLoginDate;
	/**
	 * Starts at 5 and grows by the streak length on each counted login; save() also persists it,
	 * so changes made elsewhere are kept.
	 */
	public int iHelp;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Makes SCREEN_WIDTH the longer side whatever the current orientation, so a 480x800
		// portrait display stores width 800 and height 480.
		if (dm.heightPixels < dm.widthPixels) {
			Constant.SCREEN_WIDTH = dm.widthPixels;
			Constant.SCREEN_HEIGHT = dm.heightPixels;
		} else {
			Constant.SCREEN_WIDTH = dm.heightPixels;
			Constant.SCREEN_HEIGHT = dm.widthPixels;
		}
		Constant.DENSITY_DEFAULT = dm.density;
		
		// Scale relative to a 320-pixel-high layout, so a height of 480 gives 1.5.
		Constant.DENSITY_LOCAL = Constant.SCREEN_HEIGHT / 320f;

		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREFER_FILE, 0);
		gLevel = pref.getInt(PREFER_LEVEL, 0);
		gTheme = pref.getInt(PREFER_THEME, 0);
		gScene = pref.getInt(PREFER_SCENE, 0);
		
		gThemeChr = pref.getInt(PREFER_THEME_CHR, 0);
		gLevelChr = pref.getInt(PREFER_LEVEL_CHR, 0);
		gCurLevel = pref.getInt(PREFER_CURLEVEL, 0);		
		gCurTheme = pref.getInt(PREFER_CURTHEME, 0);
		gCurScene = pref.getInt(PREFER_CURSCENE, 0);		
		gCurThemeChr = pref.getInt(PREFER_CURTHEME_CHR, 0);
		gCurLevelChr = pref.getInt(PREFER_CURLEVEL_CHR, 0);		
		
		// Music defaults to on and the first-play and seasonal flags default to true until saved
		// otherwise.
		gMusicOn = pref.getBoolean(PREFER_MUSIC, true);
		// Each best-score string defaults to "0," when nothing has been saved yet.
		gBest01 = pref.getString(PREFER_BEST01, "0,");
		gBest02 = pref.getString(PREFER_BEST02, "0,");
		gBest03 = pref.getString(PREFER_BEST03, "0,");
		gBest04 = pref.getString(PREFER_BEST04, "0,");
		gBest05 = pref.getString(PREFER_BEST05, "0,");
		gBest99 = pref.getString(PREFER_BEST99, "0,");
		
		gLightFlag = pref.getInt(PREFER_LIGHT_FLAG, 0);
		gCurCar = pref.getInt(PREFER_CURCAR, 0);
		gFirstPlay = pref.getBoolean(PREFER_FIRSTPLAY, true);
		gAnimation = pref.getInt(PREFER_ANIMATION, 0);
		gChristmas = pref.getBoolean(PREFER_CHRISTMAS, true);
		
		gPhoneID = pref.getString(PREFER_PHONE_ID, "phoneid");
		// The literal default doubles as a marker that no identifier has been stored yet, so the
		// block runs only until the first commit.
		if (gPhoneID.equals("phoneid")) {
			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// String concatenation turns a null result into the text "null", so the hashCode calls
			// below cannot throw.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the Android ID hash, and the low bits combine the shifted
			// device hash with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			gPhoneID = deviceUuid.toString();
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(PREFER_PHONE_ID, gPhoneID);
			// commit() writes synchronously, so the identifier is on disk before startup
			// continues.
			edit.commit();
		}
		
		iLoginTimes = pref.getInt(PREFER_TAG_LOGIN_TIMES, 0);
		sLoginDate = pref.getString(PREFER_TAG_LOGIN_DATE, "0-0-0");
		iHelp = pref.getInt(PREFER_TAG_HELP, 5);
	}
	
	public int login(){
		int iStreakDays = 0;
		// Days since the last counted login, as computed by EMUtil.getDaysBetween; a result of
		// zero or less changes nothing and returns 0.
		int iDuration = EMUtil.getDaysBetween(sLoginDate);
		if (iDuration > 0){
			// A gap of exactly one day extends the streak: a streak of 3 becomes 4 and adds 4
			// help. A longer gap resets it to 1 and adds 1.
			if (iDuration == 1){
				if (iLoginTimes < Constant.REWARD_MAX_DAY)
					iLoginTimes++;
			}
			else
				iLoginTimes = 1;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			sLoginDate = df.format(Calendar.getInstance().getTime());
			
			iHelp = iHelp + iLoginTimes;
			
			// Saves the date, streak and help together so a restart cannot count the same day
			// twice.
			SharedPreferences pref = getSharedPreferences(PREFER_FILE, 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREFER_TAG_LOGIN_DATE, sLoginDate);
			editor.putInt(PREFER_TAG_LOGIN_TIMES, iLoginTimes);
			editor.putInt(PREFER_TAG_HELP, iHelp);
			editor.commit();	
			
			iStreakDays = iLoginTimes;
		}	
		else
			iStreakDays = 0;	
		
		return iStreakDays;
	}

	/**
	 * Writes the progress and settings fields plus iHelp. The login date, streak and device
	 * identifier are left as login() and onCreate stored them.
	 */
	public void save() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREFER_FILE, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREFER_LEVEL, gLevel);
		editor.putInt(PREFER_THEME, gTheme);
		editor.putInt(PREFER_SCENE, gScene);
		editor.putInt(PREFER_CURLEVEL, gCurLevel);
		editor.putInt(PREFER_CURTHEME, gCurTheme);
		editor.putInt(PREFER_LEVEL_CHR, gLevelChr);
		editor.putInt(PREFER_THEME_CHR, gThemeChr);
		editor.putInt(PREFER_CURLEVEL_CHR, gCurLevelChr);
		editor.putInt(PREFER_CURTHEME_CHR, gCurThemeChr);
		editor.putInt(PREFER_CURSCENE, gCurScene);
		editor.putBoolean(PREFER_MUSIC, gMusicOn);
		
		editor.putString(PREFER_BEST01, gBest01);
		editor.putString(PREFER_BEST02, gBest02);
		editor.putString(PREFER_BEST03, gBest03);
		editor.putString(PREFER_BEST04, gBest04);
		editor.putString(PREFER_BEST05, gBest05);
		editor.putString(PREFER_BEST99, gBest99);
		
		editor.putInt(PREFER_LIGHT_FLAG, gLightFlag);
		editor.putInt(PREFER_CURCAR, gCurCar);
		editor.putBoolean(PREFER_FIRSTPLAY, gFirstPlay);
		editor.putInt(PREFER_ANIMATION, gAnimation);
		editor.putBoolean(PREFER_CHRISTMAS, gChristmas);
		
		editor.putInt(PREFER_TAG_HELP, iHelp);
		
		editor.commit();
	}
}
