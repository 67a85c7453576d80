/*
 * Returns a road bitmap, either whole or revealed a little more on each call from one edge. With
 * isCut set, each getSprite call crops a new bitmap two density units larger. For UP and LEFT the
 * draw origin starts at the far edge and moves back, so the road grows toward the top or left. For
 * DOWN and RIGHT the origin stays put and the crop lengthens. Once the whole image shows, cutting
 * stops, MSG_HOUSE_OUT is sent once, and later calls return the source bitmap.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;
import android.os.Handler;

import com.jaldenor.unblockmycar.activity.SceneActivity;
import com.jaldenor.unblockmycar.util.Constant;

/**
 * 区域路图精灵（包括入口和出口）
 */
public class RoadSprite
{
	/** 向上延伸 */
	public static final int DIRECTION_UP = 0;
	/** 向下延伸 */
	public static final int DIRECTION_DOWN = 1;
	/** 向左延伸 */
	public static final int DIRECTION_LEFT = 2;
	/** 向右延伸 */
	public static final int DIRECTION_RIGHT = 3;
	
	private Handler _mHandler;
	
	/** XY坐标 */
	public float _fX, _fY;
	private float _fTempX, _fTempY;
	/** 裁剪方向 */
	private int _iDirection;
	/** 是否剪裁 */
	private boolean _bCut;
	/** 图片源 */
	private Bitmap bmpRes;
	/** 资源总宽高 */
	private int iWidth, iHeight;
	/** 当前裁剪的像素 **/
	private int _iCurPx;

	private SceneActivity _act;

	/**
	 * 构造方法
	 * @param fX X坐标
	 * @param fY Y坐标
	 * @param index 图片索引
	 * @param iDirection 方向
	 * @param isCut 是否剪裁
	 * @param handler 消息接口
	 * @param act 地图活动
	 */
	public RoadSprite( float fX, float fY, int index, int iDirection, boolean isCut, Handler handler, SceneActivity act )
	{
		_fX = fX * Constant.DENSITY_DEFAULT;
		_fY = fY * Constant.DENSITY_DEFAULT;

		_fTempX = fX * Constant.DENSITY_DEFAULT;
		_fTempY = fY * Constant.DENSITY_DEFAULT;
		
		_mHandler = handler;
		_act = act;

		_bCut = isCut;
		_iDirection = iDirection;

		bmpRes = _act.bmpRoad[index];
		
		iWidth = bmpRes.getWidth();
		iHeight = bmpRes.getHeight();

		if( _bCut )
		{
			switch( iDirection )
			{
				case DIRECTION_UP:
					// _iCurPx is the first visible row, and the origin moves to the bottom edge,
					// so the slice's bottom stays fixed as it grows upward.
					_iCurPx = iHeight;
					_fY += iHeight;
					break;
				case DIRECTION_DOWN:
					_iCurPx = 0;
					break;
				case DIRECTION_LEFT:
					_iCurPx = iWidth;
					_fX += iWidth;
					break;
				case DIRECTION_RIGHT:
					_iCurPx = 0;
					break;
				default:
					break;
			}
		}
	}

	private Bitmap bmp;
	public Bitmap getSprite()
	{
		if( _bCut )
		{
			// The previous frame's crop is recycled before a new one is made, so the caller must
			// have finished drawing it by the next call.
			if(bmp != null)
				bmp.recycle();//重要
			
			switch( _iDirection )
			{
				case DIRECTION_UP:
					_iCurPx -= 2 * Constant.DENSITY_DEFAULT;
					_fY -= 2 * Constant.DENSITY_DEFAULT;
					// The float step is truncated when stored in the int _iCurPx but not in _fY,
					// so the clamp restores the original _fY to line the final full slice up
					// exactly.
					if( _iCurPx < 0 )
					{
						_iCurPx = 0;
						_fY = _fTempY;
					}


					bmp = Bitmap.createBitmap( bmpRes, 0, _iCurPx, iWidth, iHeight - _iCurPx );

					if( _iCurPx == 0 )
					{
						_bCut = false;
					}
					break;

				case DIRECTION_DOWN:
					_iCurPx += 2 * Constant.DENSITY_DEFAULT;
					// DOWN and RIGHT start from zero and grow the crop toward the full size,
					// clamping any overshoot.
					if( _iCurPx > iHeight )
					{
						_iCurPx = iHeight;
					}

					bmp = Bitmap.createBitmap( bmpRes, 0, 0, iWidth, _iCurPx );

					if( _iCurPx == iHeight )
					{
						_bCut = false;
					}
					break;

				case DIRECTION_LEFT:
					_iCurPx -= 2 * Constant.DENSITY_DEFAULT;
					_fX -= 2 * Constant.DENSITY_DEFAULT;
					if( _iCurPx < 0 )
					{
						_iCurPx = 0;
						_fX = _fTempX;
					}
					bmp = Bitmap.createBitmap( bmpRes, _iCurPx, 0, iWidth - _iCurPx, iHeight );

					if( _iCurPx == 0 )
					{
						_bCut = false;
					}
					break;

				case DIRECTION_RIGHT:
					_iCurPx += 2 * Constant.DENSITY_DEFAULT;
					if( _iCurPx > iWidth )
					{
						_iCurPx = iWidth;
					}
					bmp = Bitmap.createBitmap( bmpRes, 0, 0, _iCurPx, iHeight );

					if( _iCurPx == iWidth )
					{
						_bCut = false;
					}
					break;

				default:
					break;
			}
			
			// Sent on the same call that finishes the reveal; later calls skip this whole block.
			if( !_bCut )
			{
				_mHandler.sendEmptyMessage( SceneActivity.MSG_HOUSE_OUT );
			}
			
			return bmp;
		}
		return bmpRes;
	}
}
