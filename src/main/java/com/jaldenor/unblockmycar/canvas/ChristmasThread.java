/*
 * Redraws ChristmasCanvas in a loop until setFlag(false), pacing frames to Constant.THREAD_SLEEP
 * milliseconds by sleeping for whatever time the draw left over.
 */
package com.jaldenor.unblockmycar.canvas;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.jaldenor.unblockmycar.util.Constant;

public class ChristmasThread extends Thread {
    private SurfaceHolder mHolder;
	private ChristmasCanvas christmasCanvas;
	private volatile boolean bThreadFlag;
	
    public ChristmasThread(SurfaceHolder holder, ChristmasCanvas c) {
    	mHolder = holder;
    	christmasCanvas = c;
    	bThreadFlag = true;
    }
    
    public void run() {
    	Canvas c = null;
    	while(bThreadFlag) {
    		try {
    			c = mHolder.lockCanvas(null);
    			long lBeforeDraw = System.currentTimeMillis();
    			christmasCanvas.onDraw(c);
    			long lAfterDraw = System.currentTimeMillis();
				int iDelta = (int) (lAfterDraw - lBeforeDraw);
				if (iDelta < Constant.THREAD_SLEEP) {
					try {
						Thread.sleep(Constant.THREAD_SLEEP - iDelta);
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
}
