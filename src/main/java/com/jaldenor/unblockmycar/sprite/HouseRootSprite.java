/*
 * Holds a garage marker's position, scaled by the density factor, and a state index that picks its
 * bitmap from the scene activity's bmpHouseRoot array.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jaldenor.unblockmycar.activity.SceneActivity;
import com.jaldenor.unblockmycar.util.Constant;

/**
 * 地图上车库类
 */
public class HouseRootSprite
{
	/** 常量  正常状态 */
	public static final int TYPE_NORMAL = 0;
	/** 常量  选中状态 */
	public static final int TYPE_SELECTED = 1;
	/** 车库四边边距 */
	private static final float SPACE=5*Constant.DENSITY_DEFAULT;
	
	public float _fX, _fY;
	
	public RectF rect;
	
	public int _iType;
	
	private SceneActivity _act;
	
	/**
	 * 构造方法
	 * @param fX X坐标
	 * @param fY Y坐标
	 * @param iType 状态类型
	 * @param act 地图活动
	 */
	public HouseRootSprite(float fX, float fY, int iType, SceneActivity act)
	{
		_fX = fX * Constant.DENSITY_DEFAULT;
		_fY = fY * Constant.DENSITY_DEFAULT;
		_iType = iType;
		
		_act = act;
		
		float fRight=_fX+ _act.bmpHouseRoot[_iType].getWidth()+SPACE;
		float fBottom=_fY+_act.bmpHouseRoot[_iType].getHeight()+SPACE;
		// The touch rectangle is padded by SPACE on each side and is built once, from the bitmap
		// of the initial state, so changing _iType later does not resize it.
		rect=new RectF(_fX-SPACE, _fY-SPACE, fRight, fBottom);
	}
	
	public Bitmap getSprite()
	{
		return _act.bmpHouseRoot[_iType];
	}
}
