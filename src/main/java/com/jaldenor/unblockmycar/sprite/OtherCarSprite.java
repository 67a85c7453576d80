/*
 * Moves a car up the screen: each getSprite call lowers _fY by five density units before returning
 * the type's bitmap, so _fY should be read after the call.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;

import com.jaldenor.unblockmycar.activity.GameActivity;
import com.jaldenor.unblockmycar.util.Constant;

/**
 * 地图上自动开动的赛车
 */
public class OtherCarSprite
{
	private GameActivity _act;
	private int _iType;
	public float _fY;

	public OtherCarSprite(GameActivity act, int iType, int iY)
	{
		_fY = iY;
		_act = act;
		_iType = iType;
	}

	public Bitmap getSprite()
	{
		_fY -= 5 * Constant.DENSITY_DEFAULT;
		return _act.arrOtherCar[_iType];
	}
}
