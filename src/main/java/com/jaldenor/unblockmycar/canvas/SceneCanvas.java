/*
 * Draws a level-select scene on a SurfaceView: background, road pieces, numbered house-root
 * markers and a little car, plus a plate, two fading trees and falling snow in the Christmas
 * scene. The constructor reads per-scene int and string arrays from resources and builds every
 * sprite up front. surfaceCreated starts a SceneThread that repeatedly calls onDraw on the locked
 * surface canvas, and surfaceDestroyed clears its run flag. Touches go to that thread, which
 * updates marker selection and the car's destination. Sprite lists are CopyOnWriteArrayLists, so
 * the render thread iterates a snapshot while other code may add to them.
 */
package com.jaldenor.unblockmycar.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.util.EMUtil;

import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.activity.SceneActivity;
import com.jaldenor.unblockmycar.sprite.ChrTreeSprite;
import com.jaldenor.unblockmycar.sprite.HouseRootSprite;
import com.jaldenor.unblockmycar.sprite.LittleCarSprite;
import com.jaldenor.unblockmycar.sprite.PlateSprite;
import com.jaldenor.unblockmycar.sprite.RoadSprite;
import com.jaldenor.unblockmycar.sprite.SnowSprite;
import com.jaldenor.unblockmycar.util.Constant;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 场景
 */

public class SceneCanvas extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private CopyOnWriteArrayList<RoadSprite> arrRoad;
    /**
     * Created only for the Christmas scene and null otherwise, so every use must check
     * act.iCurScene first, as onDraw does.
     */
    public CopyOnWriteArrayList<SnowSprite> arrSnow;
    public CopyOnWriteArrayList<HouseRootSprite> arrHouseRoot;
    public LittleCarSprite littleCar;
    private ChrTreeSprite chrTree;
    private ChrTreeSprite chrTree1;
    private PlateSprite plate;
    /**
     * Parallel to arrHouseRootY: entry n of each gives the position of marker n, so the Y array
     * must be at least as long as the X entries used.
     */
    public int[] arrHouseRootX;
    public int[] arrHouseRootY;

    /**
     * Null until the surface is created; onTouchEvent consumes touches without acting while it is
     * null.
     */
    public SceneThread mThread;
    public SceneActivity act;
    public Handler mHandler;

    private Paint paint;
    /**
     * Equals the label text size and also serves as the label's x and y offset from the marker's
     * top-left corner.
     */
    private float fNumber;

    public SceneCanvas(Context context, Handler handler) {
        super(context);
        this.holder = this.getHolder();
        this.holder.addCallback(this);

        mHandler = handler;
        act = (SceneActivity) context;

        paint = new Paint();
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "ClockworkOrange.ttf");
        paint.setTypeface(tf);
        // Scenes 0, 1 and 4 get smaller labels: with a density of 2 the size is 30 px there and 40
        // px elsewhere.
        if (act.iCurScene == 0 || act.iCurScene == 1 || act.iCurScene == 4) {
            paint.setTextSize(15f * Constant.DENSITY_DEFAULT);
            fNumber = 15f * Constant.DENSITY_DEFAULT;
        } else {
            paint.setTextSize(20f * Constant.DENSITY_DEFAULT);
            fNumber = 20f * Constant.DENSITY_DEFAULT;
        }
        paint.setColor(context.getResources().getColor(R.color.blue));

        initGame();
    }

    /**
     * initialize game
     */
    private void initGame() {

        // Each array is found through EMUtil.getResIDByName from a name prefix and the current
        // scene number, so each scene needs its own set of these arrays.
        int[] arrDocX = act.getResources().getIntArray(EMUtil.getResIDByName(act, "docx_", act.iCurScene, "array"));
        int[] arrDocY = act.getResources().getIntArray(EMUtil.getResIDByName(act, "docy_", act.iCurScene, "array"));
        int[] arrDegrees = act.getResources().getIntArray(EMUtil.getResIDByName(act, "degrees_", act.iCurScene, "array"));
        int[] arrStep = act.getResources().getIntArray(EMUtil.getResIDByName(act, "step_", act.iCurScene, "array"));
        arrHouseRootX = act.getResources().getIntArray(EMUtil.getResIDByName(act, "rootx_", act.iCurScene, "array"));
        arrHouseRootY = act.getResources().getIntArray(EMUtil.getResIDByName(act, "rooty_", act.iCurScene, "array"));
        arrHouseRoot = new CopyOnWriteArrayList<HouseRootSprite>();
        int iMaxTheme;
        // Only the Christmas scene creates snow, plate and trees, and it takes its road limit from
        // gThemeChr instead of gTheme.
        if (act.iCurScene == Constant.SCENE_CHRISTMAS) {
            arrSnow = new CopyOnWriteArrayList<SnowSprite>();
            plate = new PlateSprite(act);
            chrTree = new ChrTreeSprite(act, 0);
            chrTree1 = new ChrTreeSprite(act, 1);
            generateSnow();
            iMaxTheme = act.app.gThemeChr;
        } else {
            iMaxTheme = act.app.gTheme;
        }
        int iCount = 0;
        // Builds at most act.iMaxRoot + 1 markers, in resource order. For example, with iMaxRoot 2
        // markers 0, 1 and 2 are created, and marker act.iCurTheme starts as TYPE_SELECTED.
        for (int iHouseX : arrHouseRootX) {
            HouseRootSprite item = new HouseRootSprite(iHouseX, arrHouseRootY[iCount], iCount == act.iCurTheme ? HouseRootSprite.TYPE_SELECTED : HouseRootSprite.TYPE_NORMAL, act);
            arrHouseRoot.add(item);
            iCount++;
            if (iCount == act.iMaxRoot + 1) {
                break;
            }
        }
        // Only the Christmas scene and scenes 0 and 1 have roads; in other scenes arrRoad stays
        // null, which onDraw checks.
        if (act.iCurScene == Constant.SCENE_CHRISTMAS || act.iCurScene == 0 || act.iCurScene == 1) {
            arrRoad = new CopyOnWriteArrayList<RoadSprite>();
            String[] arrRoadX = act.getResources().getStringArray(EMUtil.getResIDByName(act, "roadx_", act.iCurScene, "array"));
            String[] arrRoadY = act.getResources().getStringArray(EMUtil.getResIDByName(act, "roady_", act.iCurScene, "array"));
            int[] arrDirection = act.getResources().getIntArray(EMUtil.getResIDByName(act, "derection_", act.iCurScene, "array"));
            int i = 0;
            for (String sRoadX : arrRoadX) {
                boolean bCut = false;
                // When the app-wide flag is ANIM_LEVEL, the road whose index equals iMaxTheme is
                // built with bCut set, and the flag is reset to ANIM_NO and saved at once, so
                // later scene loads do not repeat it.
                if (act.app.gAnimation == Constant.ANIM_LEVEL && i == iMaxTheme) {
                    bCut = true;
                    act.app.gAnimation = Constant.ANIM_NO;
                    act.app.save();
                }
                // Road coordinates are stored as strings and parsed with Float.valueOf, so a
                // non-numeric entry throws NumberFormatException here.
                RoadSprite item = new RoadSprite(Float.valueOf(sRoadX), Float.valueOf(arrRoadY[i]),
                        i, arrDirection[i], bCut, mHandler, act);
                arrRoad.add(item);
                i++;
                // In the Christmas scene, and in another scene only when it equals act.app.gScene,
                // roads stop after act.iMaxTheme + 1 entries: iMaxTheme 3 keeps roads 0 to 3.
                // Otherwise every road entry is built.
                if (act.iCurScene == Constant.SCENE_CHRISTMAS) {
                    if (i == act.iMaxTheme + 1) {
                        break;
                    }
                } else {
                    if (act.iCurScene == act.app.gScene) {
                        if (i == act.iMaxTheme + 1) {
                            break;
                        }
                    }
                }
            }
        } else {
            // Scenes without roads send MSG_HOUSE_OUT to the handler and clear the flag in its
            // place.
            if (act.app.gAnimation == Constant.ANIM_LEVEL) {
                mHandler.sendEmptyMessage(SceneActivity.MSG_HOUSE_OUT);
                act.app.gAnimation = Constant.ANIM_NO;
                act.app.save();
            }
        }
        // The car's starting value is (iCurTheme + 1) * 3, the same formula SceneThread passes to
        // setDesDoc on a tap: theme 0 gives 3, theme 2 gives 9.
        littleCar = new LittleCarSprite(arrDocX, arrDocY, arrDegrees, arrStep, (act.iCurTheme + 1) * 3,
                mHandler, act);
    }

    /**
     * generate snow
     */
    private void generateSnow() {
        // Initial flakes pass true to SnowSprite; flakes added later in onDraw pass false.
        for (int i = 0; i < Constant.SNOW_NUMBER; i++) {
            SnowSprite item = new SnowSprite(this, true);
            arrSnow.add(item);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
    }

    /**
     * A new thread is started on every surface creation; the old one only ends when
     * surfaceDestroyed clears its flag and its current frame finishes.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        mThread = new SceneThread(holder, this);
        mThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mThread != null) {
            mThread.setFlag(false);
        }
    }

    /**
     * Called by SceneThread with the locked surface canvas. Layers are drawn back to front:
     * background, roads, markers and labels, car, then the Christmas plate, trees and snow on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int i;
        if (act.iCurScene == Constant.SCENE_CHRISTMAS) {
            // Tops the snow list back up to SNOW_NUMBER whenever it has shrunk.
            if (arrSnow.size() < Constant.SNOW_NUMBER) {
                int iLength = Constant.SNOW_NUMBER - arrSnow.size();
                for (i = 0; i < iLength; i++) {
                    SnowSprite item = new SnowSprite(this, false);
                    arrSnow.add(item);
                }
            }
        }

        canvas.drawBitmap(act.bmpSceneBg, 0, 0, null);

        if (arrRoad != null) {
            for (RoadSprite item : arrRoad) {
                canvas.drawBitmap(item.getSprite(), item._fX, item._fY, null);
            }
        }

        // Labels count from 1, so marker index 0 shows "1"; the two-digit label "10" is shifted 4
        // dp left.
        i = 1;
        for (HouseRootSprite item : arrHouseRoot) {
            canvas.drawBitmap(item.getSprite(), item._fX, item._fY, null);
            if (i == 10) {
                canvas.drawText(i + "", item._fX + fNumber - 4 * Constant.DENSITY_DEFAULT,
                        item._fY + fNumber, paint);
            } else {
                canvas.drawText(i + "", item._fX + fNumber, item._fY + fNumber, paint);
            }
            i++;
        }

        // Drawn through the sprite's matrix, so position and any rotation come from
        // LittleCarSprite.
        canvas.drawBitmap(littleCar.getSprite(), littleCar.matrix, null);

        if (act.iCurScene == Constant.SCENE_CHRISTMAS) {
            canvas.drawBitmap(plate.getSprite(), 104f * Constant.DENSITY_DEFAULT, 90f * Constant.DENSITY_DEFAULT, null);
            // Both tree sprites call getSprite each frame, so their frame indexes advance together
            // and stay one bitmap apart; only chrTree's fading alpha is applied, so it fades out
            // over chrTree1 at the same spot.
            canvas.drawBitmap(chrTree1.getSprite(), 187f * Constant.DENSITY_DEFAULT, 26f * Constant.DENSITY_DEFAULT, null);
            canvas.drawBitmap(chrTree.getSprite(), 187f * Constant.DENSITY_DEFAULT, 26f * Constant.DENSITY_DEFAULT, chrTree._paint);
            for (SnowSprite item : arrSnow) {
                canvas.drawCircle(item.fX, item.fY, item.r, item.getPaint());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mThread == null ? true : mThread.doOnTouch(event);
    }
}
