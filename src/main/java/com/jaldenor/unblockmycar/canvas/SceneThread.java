/*
 * Runs the scene's render loop and handles taps on house-root markers. run locks the canvas, calls
 * SceneCanvas.onDraw, sleeps to pad the frame to THREAD_SLEEP ms and posts the canvas in finally,
 * repeating until setFlag(false). doOnTouch, called from SceneCanvas.onTouchEvent on the UI
 * thread, finds the tapped marker, moves the selection, sets the car's destination, updates the
 * activity and notifies its handler. iCurRoot mirrors act.iCurTheme.
 */
package com.jaldenor.unblockmycar.canvas;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jaldenor.unblockmycar.activity.SceneActivity;
import com.jaldenor.unblockmycar.sprite.HouseRootSprite;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;

/**
 * thread of scene
 */

public class SceneThread extends Thread {
    private SurfaceHolder mHolder;
    private SceneCanvas sceneCanvas;
    /**
     * Volatile because surfaceDestroyed writes it on the UI thread while run reads it on this
     * thread.
     */
    private volatile boolean bThreadFlag;
    private float fTouchX, fTouchY;

    public int iCurRoot;

    public SceneThread(SurfaceHolder holder, SceneCanvas canvas) {
        mHolder = holder;
        sceneCanvas = canvas;
        bThreadFlag = true;

        // Starts at the activity's current theme, so a first tap on the already-selected marker
        // makes the car arrive instead of moving.
        iCurRoot = sceneCanvas.act.iCurTheme;
    }

    @Override
    public void run() {
        Canvas canvas = null;
        while (bThreadFlag) {
            try {
                canvas = mHolder.lockCanvas(null);
                long start = System.currentTimeMillis();
                sceneCanvas.onDraw(canvas);
                long end = System.currentTimeMillis();
                int interval = (int) (end - start);
                // keep each frame at least 16 ms
                if (interval < Constant.THREAD_SLEEP) {
                    // A draw taking 6 ms sleeps THREAD_SLEEP minus 6 ms; a draw already that long
                    // does not sleep.
                    Thread.sleep(Constant.THREAD_SLEEP - interval);
                }
            } catch (Exception e) {
                // Any failure, including an interrupted sleep, is printed and the loop goes on
                // while the flag is set.
                e.printStackTrace();
            } finally {
                // lockCanvas can return null; then nothing is posted.
                if (canvas != null) {
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * set flag of the thread
     *
     * @param isRun
     */
    public void setFlag(boolean isRun) {
        bThreadFlag = isRun;
    }

    public boolean doOnTouch(MotionEvent event) {
        synchronized (mHolder) {
            fTouchX = event.getX();
            fTouchY = event.getY();
            // Only ACTION_DOWN changes state; every event is still reported as consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int index = 0;
                    for (HouseRootSprite item : sceneCanvas.arrHouseRoot) {
                        if (item.rect.contains(fTouchX, fTouchY)) {
                            SoundManager.getInstance(sceneCanvas.act).play(SoundManager.SOUND_CLICK);
                            sceneCanvas.act.iGoToScene = 0;
                            // Tapping the current marker calls arriveDestination; any other marker
                            // index n sends the car to (n + 1) * 3, so index 2 gives 9.
                            if (index == iCurRoot) {
                                sceneCanvas.littleCar.arriveDestination();
                            } else {
                                sceneCanvas.littleCar.setDesDoc((index + 1) * 3);
                            }
                            // Second pass leaves exactly the tapped marker selected and all others
                            // normal.
                            int iCntRoot = 0;
                            for (HouseRootSprite item1 : sceneCanvas.arrHouseRoot) {
                                if (index == iCntRoot) {
                                    item1._iType = HouseRootSprite.TYPE_SELECTED;
                                } else {
                                    item1._iType = HouseRootSprite.TYPE_NORMAL;
                                }
                                iCntRoot++;
                            }
                            iCurRoot = index;
                            sceneCanvas.act.iCurTheme = index;
                            sceneCanvas.mHandler.sendEmptyMessage(SceneActivity.MSG_HOUSE_ANIM);
                            // Returns at the first marker whose rect contains the point, so later
                            // overlapping markers are ignored.
                            return true;
                        }
                        index++;
                    }
                    break;
            }
        }
        return true;
    }

}
