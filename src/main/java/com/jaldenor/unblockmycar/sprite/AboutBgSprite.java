/*
 * Stretches the about-page background bitmap to the display size and shifts it vertically. Scale
 * factors are computed once in the constructor, and getSprite rebuilds the shared matrix with the
 * given offset on each call. Width and height scale separately, so a 240 px wide bitmap on a 480
 * px wide display gets scaleWidth 2 whatever the height ratio.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.jaldenor.unblockmycar.activity.AboutActivity;

/**
 * bg of about page
 */
public class AboutBgSprite {
    private Bitmap bmp;
    public Matrix matrix;
    private float scaleWidth, scaleHeight;

    public AboutBgSprite(AboutActivity act) {
        bmp = act.bmpBgEnd;
        matrix = new Matrix();
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int phoneWidth = act.getWindowManager().getDefaultDisplay().getWidth();
        int phoneHeight = act.getWindowManager().getDefaultDisplay().getHeight();
        scaleWidth = ((float) phoneWidth) / w;
        scaleHeight = ((float) phoneHeight) / h;
    }

    public Bitmap getSprite(float fY) {
        // setScale replaces the previous matrix and the translation is applied after scaling, so
        // fY is in screen pixels.
        matrix.setScale(scaleWidth, scaleHeight);
        matrix.postTranslate(0, fY);
        return bmp;
    }
}
