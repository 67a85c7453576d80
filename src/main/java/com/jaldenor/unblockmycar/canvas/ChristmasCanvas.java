/*
 * Shows the Christmas fireworks screen: a background, a random firework dot, particles and an
 * animated word image on top. On surface creation it starts two threads. One is a spawner that
 * replaces dot with a new DotSprite at random intervals, and the other is a ChristmasThread that
 * redraws the scene. surfaceDestroyed clears the spawner flag and stops the drawing loop.
 * Particles sit in a copy-on-write list, so iteration in onDraw works on a snapshot even if the
 * list changes meanwhile.
 */
package com.jaldenor.unblockmycar.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.util.EMUtil;

import com.jaldenor.unblockmycar.activity.ChristmasActivity;
import com.jaldenor.unblockmycar.sprite.DotSprite;
import com.jaldenor.unblockmycar.sprite.FrameSprite;
import com.jaldenor.unblockmycar.sprite.ParticleSprite;
import com.jaldenor.unblockmycar.sprite.StaticSprite;
import com.jaldenor.unblockmycar.util.Constant;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChristmasCanvas extends SurfaceView implements SurfaceHolder.Callback{
	public ChristmasActivity act;
	private ChristmasThread mThread;
	
	private SurfaceHolder holder;
	
	private FrameSprite word;
	private StaticSprite bg;
	public DotSprite dot;
	public CopyOnWriteArrayList<ParticleSprite> arrParticle;

	private volatile boolean bFlag;
	private volatile Thread dotThread;
	
	public ChristmasCanvas(Context context) {
		super(context);
		act = (ChristmasActivity) context;
		holder = this.getHolder();
		holder.addCallback(this);
		this.initGame();
	}
	
	public void initGame() {
		// Centers a word image 400 density units wide: an 800 px display at density 1 gives x =
		// 200.
		float fWordX = (act.getWindowManager().getDefaultDisplay().getWidth()-400f*Constant.DENSITY_DEFAULT)/2f;
		bFlag = true;
		
		arrParticle = new CopyOnWriteArrayList<ParticleSprite>();
		
		word = new FrameSprite(act.bmpWord, fWordX, 100f*Constant.DENSITY_DEFAULT, 0, 2, 5);
		bg = new StaticSprite(0, 0, act.bmpBG, true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// spawns a new firework dot at a random spot every 1.0-1.6 seconds, until the surface
		// goes or a new surface's spawner takes over
		bFlag = true;
		dotThread = new Thread(){  
            public void run(){
        		// Checking dotThread == this ends an older spawner once a later surfaceCreated has
        		// replaced it.
        		while(bFlag && dotThread == this) {
    				Random random = new Random();
    				int iColor = act.getResources().getColor(
    						EMUtil.getResIDByName(act,
    								"particle", random.nextInt(5), "color"));
    				// x falls in [40d, width - 40d) and y in [50d, 100d) with d = DENSITY_DEFAULT.
    				// At width 480 and d = 1, x is 40-439 and y is 50-99.
    				int iX = (int) (random.nextInt((int)(Constant.SCREEN_WIDTH - 80*Constant.DENSITY_DEFAULT)) + 40*Constant.DENSITY_DEFAULT);
    				int iY = (int) (random.nextInt((int)(50*Constant.DENSITY_DEFAULT)) + 50*Constant.DENSITY_DEFAULT);
    				dot = new DotSprite(ChristmasCanvas.this, iX, iY, iColor);
    				try {
    					Thread.sleep(random.nextInt(600)+1000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    			}
            }  
        };
        dotThread.start();
        
		mThread = new ChristmasThread(holder, this);
		mThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		bFlag = false;
		if (mThread != null) {
			mThread.setFlag(false);
		}
	}
	
	protected void onDraw(Canvas canvas) {
		// The drawing order sets the layering: background first, then the current dot and the
		// particles, with the word last on top.
		bg.draw(canvas);
		if(dot.bShow) {
			canvas.drawCircle(dot.fX, dot.fY, dot.r, dot.getPaint());
		}
		for (ParticleSprite v : arrParticle) {
			canvas.drawCircle(v.fX, v.fY, v.r, v.getPaint());
		}
		word.draw(canvas);
	}

}
