/*
 * Cycles a tree through the five bitmaps bmpChrTree[0] to [4] while fading it out. Each getSprite
 * call lowers the paint alpha by 10; once it falls below 10, the index moves on, wrapping after 4,
 * and alpha resets to 255. Each bitmap thus shows for 26 calls with alpha 255, 245, down to 5.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.jaldenor.unblockmycar.activity.SceneActivity;

/**
 * 背景树
 */

public class ChrTreeSprite {
    private SceneActivity _act;
    private int _iIndex, _iAlpha;
    public Paint _paint;

    public ChrTreeSprite(SceneActivity act, int iIndex) {
        _act = act;
        _iIndex = iIndex;//index of bitmap
        // Starts at 265 so that the first call's subtraction yields 255, the full Paint alpha.
        _iAlpha = 265;
        _paint = new Paint();
    }

    public Bitmap getSprite() {
        if (_iAlpha < 10) {
            if (_iIndex == 4) {
                _iIndex = 0;
            } else {
                _iIndex++;
            }
            _iAlpha = 255;
        } else {
            _iAlpha -= 10;
        }
        _paint.setAlpha(_iAlpha);

        return _act.bmpChrTree[_iIndex];
    }

}
