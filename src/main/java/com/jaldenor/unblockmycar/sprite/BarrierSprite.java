/*
 * Holds a fixed barrier at a grid cell: its pixel position is margin plus cell index times
 * WIDTH_GRID, all scaled by DENSITY_DEFAULT, and its bitmap is read from act.arrBmp[1] on each
 * call.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;

import com.jaldenor.unblockmycar.activity.GameActivity;
import com.jaldenor.unblockmycar.util.Constant;

/**
 * barrier of game
 */

public class BarrierSprite {
    private GameActivity _act;
    public float _fX, _fY;

    public BarrierSprite(int index_x, int index_y, GameActivity act) {
        _fX = Constant.LAYOUT_MARGIN_LEFT * Constant.DENSITY_DEFAULT + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * index_x;
        _fY = Constant.LAYOUT_MARGIN_TOP * Constant.DENSITY_DEFAULT + Constant.WIDTH_GRID * Constant.DENSITY_DEFAULT * index_y;
        _act = act;
    }

    /**
     * get sprite of barrier
     * @return bmp
     */
    public Bitmap getSprite() {
        return _act.arrBmp[1];
    }
}
