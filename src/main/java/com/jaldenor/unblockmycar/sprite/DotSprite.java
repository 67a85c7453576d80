/*
 * Models a firework dot that rises from y = 320 dp and bursts into particles. Each getPaint call
 * advances time by 0.15 and recomputes y = start + 4.9t² − v·t, so drawing also moves the dot.
 * Once y passes above fEndY, the dot is hidden, PARTICLE_NUMBER ParticleSprites in its color are
 * added to the canvas's arrParticle, and a sound is played.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Paint;

import com.jaldenor.unblockmycar.canvas.ChristmasCanvas;
import com.jaldenor.unblockmycar.util.Constant;
import com.jaldenor.unblockmycar.util.SoundManager;

import java.util.Random;

public class DotSprite {
    public float fX, fY;
    private float fTime;
    private float fStartY;
    private float fV;
    public float r;
    public boolean bShow;
    private Paint paint;
    private ChristmasCanvas canvas;
    private float fEndY;
    private int iColor;

    public DotSprite(ChristmasCanvas canvas, float fStartX, float fEndY, int color) {
        this.canvas = canvas;
        r = 5 * Constant.DENSITY_DEFAULT;
        fV = 170 * Constant.DENSITY_DEFAULT;
        fX = fStartX;
        fY = 320 * Constant.DENSITY_DEFAULT;
        fStartY = 320 * Constant.DENSITY_DEFAULT;
        this.fEndY = fEndY;
        fTime = 0;
        paint = new Paint();
        paint.setColor(color);
        bShow = true;
        iColor = color;
    }

    public Paint getPaint() {
        fTime += 0.15;
        // After the first call, t = 0.15 and y ≈ 320d − 25.5d + 0.11, where d is DENSITY_DEFAULT;
        // the 4.9 term is not scaled by density.
        fY = (float) (fStartY + 4.9 * fTime * fTime - fV * fTime);
        if (fEndY > fY) {
            bShow = false;
            //burst into particles of the dot's color
            Random random = new Random();
            float v_h;
            int i_v_h, i_v_v;
            i_v_h = random.nextInt(5);
            i_v_v = random.nextInt(5);
            if (i_v_h == i_v_v && i_v_v < 4) {
                i_v_v++;
            }
            for (int i = 0; i < Constant.PARTICLE_NUMBER; i++) {
                // Speed runs from MAXV down to −MAXV + 2 in steps of 2; with the angle in [0,
                // 3.13] radians, negative speeds send particles the opposite way.
                v_h = Constant.MAXV - random.nextInt(Constant.MAXV) * 2;
                float fRadians = random.nextInt(314) / 100f;
                float tempv_h = (float) (v_h * Math.cos(fRadians));
                float tempv_v = (float) (v_h * Math.sin(fRadians));
                // Radius lies in [1, 3) dp: a fraction below 1, plus 0 or 1, plus 1.
                float fTempR = (random.nextFloat() + random.nextInt(2) + 1) * Constant.DENSITY_DEFAULT;
                ParticleSprite item = new ParticleSprite(canvas.arrParticle, fTempR, fX, fY, tempv_v, tempv_h, iColor);
                canvas.arrParticle.add(item);
            }
            // Plays sound index 2, 3 or 4, picked at random.
            int index = random.nextInt(3) + 2;
            SoundManager.getInstance(canvas.act).play(index);
        }
        return paint;
    }

}
