/*
 * Runs the credits loop for AboutCanvas at about one frame per 50 ms, moving the shared fY offset,
 * wrapping it at fixed bounds and drawing on the holder's canvas. While a finger is down the
 * automatic scroll pauses and the drag sets fY directly.
 */
package com.jaldenor.unblockmycar.canvas;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class AboutThread extends Thread {
    private SurfaceHolder mHolder;
	private AboutCanvas aboutCanvas;
	private volatile boolean bThreadFlag,bAnimation;
	private float fDownY,fDensity;
	
    public AboutThread(SurfaceHolder holder, AboutCanvas c, float fDensity) {
    	mHolder = holder;
    	aboutCanvas = c;
    	bThreadFlag = true;
    	bAnimation = true;
    	this.fDensity = fDensity;
    }
    
    public void run() {
    	Canvas c = null;
    	while(bThreadFlag) {
    		try {
    			c = mHolder.lockCanvas(null);
    			long lBeforeDraw = System.currentTimeMillis();
    			if(bAnimation) {
    				aboutCanvas.fY -= 1f*fDensity;
    			}
    			// wrap the scrolling text around when it leaves the visible range
    			if(aboutCanvas.fY<-645f*fDensity) {
    				aboutCanvas.fY = 320f*fDensity;
    			} else if(aboutCanvas.fY>340f*fDensity) {
    				aboutCanvas.fY = -625f*fDensity;
    			}
    			aboutCanvas.onDraw(c);
    			long lAfterDraw = System.currentTimeMillis();
				int iDelta = (int) (lAfterDraw - lBeforeDraw);
				// A draw of 12 ms leads to a 38 ms sleep; slower frames run back to back.
				if (iDelta < 50) {
					try {
						Thread.sleep(50 - iDelta);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
    		} catch(Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (c != null)
					mHolder.unlockCanvasAndPost(c);
    		}
    	}
    }
    
    public void setFlag(boolean bFlag) {
    	this.bThreadFlag = bFlag;
    }
    
    public boolean doOnTouch(MotionEvent e) {
    	synchronized(mHolder) {
    		if(e.getAction()==MotionEvent.ACTION_DOWN) {
    			// Keeps the finger's distance from the offset fixed during the drag: fY 100 with a
    			// press at y 300 stores 200, and moving to y 250 sets fY to 50.
    			fDownY = e.getY()-aboutCanvas.fY;
    			bAnimation = false;
    		} else if(e.getAction()==MotionEvent.ACTION_MOVE) {
    			aboutCanvas.fY = e.getY()-fDownY;
    		} else if(e.getAction()==MotionEvent.ACTION_UP) {
    			bAnimation = true;
    		}
    		return true;
    	}
    }
}
