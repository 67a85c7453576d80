/*
 * Holds one lazily created instance that loads short effects into a SoundPool and creates one
 * looping MediaPlayer per background track. The SOUND_ and BG_ constants are positions in those
 * two arrays. Effects and tracks start only while the application's gMusicOn flag is set.
 * playScene records the track it starts in iBgID so that pauseBg can pause it later. release frees
 * both sets of players and clears the instance, so the next getInstance call builds a fresh one.
 */
package com.jaldenor.unblockmycar.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;

public class SoundManager {

	private ChuCheKuApp app;
	
	/**
	 * These are indices into arrSound, so their order must match arrRes in loadResource.
	 */
	public static final int SOUND_CHANGE_CAR = 0;
	public static final int SOUND_CLICK = 1;
	public static final int SOUND_FIREWORKS_1 = 2;
	public static final int SOUND_FIREWORKS_2 = 3;
	public static final int SOUND_FIREWORKS_3 = 4;
	public static final int SOUND_MOVE_CAR = 5;
	public static final int SOUND_START_CAR = 6;
	public static final int SOUND_LIGHT_SWITCH = 7;
	
	/**
	 * These are indices into mediaBg, so their order must match arrBg in loadResource.
	 */
	public static final int BG_END = 0;
	public static final int BG_MAIN = 1;
	public static final int BG_GARAGE = 2;
	public static final int BG_SCENE_0 = 3;
	public static final int BG_SCENE_1 = 4;
	public static final int BG_SCENE_2 = 5;
	public static final int BG_SCENE_3 = 6;
	public static final int BG_SCENE_4 = 7;
	public static final int BG_SCENE_CHR = 8;
	
	private static SoundManager instance;
	private SoundPool sp;
	private int[] arrSound;

	public int iStreamID;
	public int iBgID;
	private MediaPlayer[] mediaBg;
	
	
	/**
	 * Resources load from the context given on the first call; later calls ignore their argument.
	 */
	public static SoundManager getInstance(Context context){
		if(null == instance){
			instance = new SoundManager(context);
		}
		return instance;
	}
	
	private SoundManager(Context context){
		loadResource(context);
	}

	
	private void loadResource(Context context){
		app = (ChuCheKuApp)context.getApplicationContext();
		
		// -1 means no track has been started through playScene; pauseBg checks this before
		// indexing mediaBg.
		iBgID = -1;
		
		// Allows at most 7 effect streams to play at once.
		sp = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		int[] arrRes = {R.raw.changecar, R.raw.click, R.raw.fireworks_01, R.raw.fireworks_02, 
				R.raw.fireworks_03, R.raw.movecar, R.raw.startcar, R.raw.light_switch};
		
		arrSound = new int[arrRes.length];
		int iIndex = 0;
		for(int iRes : arrRes){
			// The sample ID that load returns is what play later passes to the pool.
			arrSound[iIndex] = sp.load(context, iRes, 1);
			iIndex++;
		}
		
		int[] arrBg = {R.raw.bg_end, R.raw.bg_main, R.raw.bg_garage, R.raw.bg_scene0,
				R.raw.bg_scene1, R.raw.bg_scene2, R.raw.bg_scene3, R.raw.bg_scene4, R.raw.bg_scene99};
		mediaBg = new MediaPlayer[arrBg.length];
		
		iIndex = 0;
		for(int iRes : arrBg){
			// create returns null on failure; that slot stays null, and playBg, playScene and
			// pauseBg skip it.
			mediaBg[iIndex] = MediaPlayer.create(context, iRes);
			if(mediaBg[iIndex] != null){
				mediaBg[iIndex].setLooping(true);
			}
			else{
				Log.v("qq", "init media fialed..."+iIndex);
			}
			iIndex++;
		}
		
	}
	
	/**
	 * Does nothing if music is off or the track is already playing, and returns iWhich either way.
	 * iBgID is left unchanged, so pauseBg does not pause a track started here.
	 */
	public int playBg(int iWhich){
		if(app.gMusicOn && mediaBg != null 
				&& mediaBg[iWhich] != null && !mediaBg[iWhich].isPlaying()){
			mediaBg[iWhich].start();
		}
		
		return iWhich;
	}
	
	public void pauseBg(){
		if(iBgID > -1 && mediaBg != null && mediaBg[iBgID] != null && mediaBg[iBgID].isPlaying()){
			mediaBg[iBgID].pause();
		}
	}
	
	/**
	 * Returns the stream ID from SoundPool, or 0 when music is off or the pool has been released.
	 */
	public int play(int iID){
		int iRet = 0;
		if(app.gMusicOn && sp != null)
			iRet = sp.play(arrSound[iID], 1, 1, 0, 0, 1); 
		return iRet;
	}
	
	public void playScene(int iCurSceneIdx){
		// Any index other than 0-4 or 99 falls back to BG_END. For example, 99 gives BG_SCENE_CHR
		// (8) and 7 gives BG_END (0).
		int iWhich = BG_END;
		if(iCurSceneIdx == 0){
			iWhich = BG_SCENE_0;
		}
		else
			if(iCurSceneIdx == 1){
				iWhich = BG_SCENE_1;
			}
			else
				if(iCurSceneIdx == 2){
					iWhich = BG_SCENE_2;
				}
				else
					if(iCurSceneIdx == 3){
						iWhich = BG_SCENE_3;
					}
					else
						if(iCurSceneIdx == 4){
							iWhich = BG_SCENE_4;
						}
						else if(iCurSceneIdx == Constant.SCENE_CHRISTMAS){
							iWhich = BG_SCENE_CHR;
						}
		
		
		if(app.gMusicOn && mediaBg != null 
				&& mediaBg[iWhich] != null && !mediaBg[iWhich].isPlaying()){
			mediaBg[iWhich].start();
			// iBgID changes only when a track actually starts here.
			iBgID = iWhich;
		}
		
	}
	
	public void pause(){
		if(sp != null){
			// Pauses whatever stream ID is held in iStreamID; play returns its ID without storing
			// it there.
			sp.pause(iStreamID);
		}
	}
	
	public void release(){
		if(sp != null){
			sp.release();
			sp = null;
		}
		
		if(mediaBg != null){
			for(MediaPlayer media : mediaBg){
				if(media != null){
					media.release();
				}
			}
			mediaBg = null;
		}
		
		// Once released, this object's play returns 0 and its playBg does nothing, because sp and
		// mediaBg are null.
		instance = null;
	}
}
