package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jaldenor.unblockmycar.util.Constant;

import java.util.Random;

/**
 * 逐帧动画精灵
 */
public class FrameSprite
{
	/** 常量  无限次 */
	public static final int TIMES_INFINITE = -1;

	private Bitmap[] arrBmp;
	/** XY坐标 */
	private float fX,fY;
	/** 图片资源坐标 起始、结束、当前位置 */
	private int iStartBmp, iEndBmp, iCurBmp;

	/** 频率 */
	private int iFrequency;
	/** 间隔持续时间 */
	private int iDuration;

	/** 次数 */
	private int TIMES;

	/** 循环次数 */
	private int iTimes;

	/**循环时中间的间隔*/
	private Random random;

	/**
	 * 构造方法
	 * @param bmp 图片资源
	 * @param fX X坐标
	 * @param fY Y坐标
	 * @param iStartBmp 图片资源起始位置
	 * @param iEndBmp 图片资源结束位置
	 */
	public FrameSprite(Bitmap[] bmp, float fX, float fY, int iStartBmp, int iEndBmp, int iFrequency)
	{
		this.fX = fX;
		this.fY = fY;
		this.iStartBmp = iStartBmp;
		this.iEndBmp = iEndBmp;
		iCurBmp = iStartBmp;
		arrBmp = bmp;
		// This constructor never creates random, so it must keep TIMES at TIMES_INFINITE; the
		// finite branch of draw would otherwise throw on random.
		TIMES = TIMES_INFINITE;
		this.iFrequency = iFrequency;
	}

	/**
	 * 构造方法
	 * @param bmp 图片资源
	 * @param fY Y坐标
	 * @param iStartBmp 图片资源起始位置
	 * @param iEndBmp 图片资源结束位置
	 * @param TIMES 次数
	 */
	public FrameSprite(Bitmap[] bmp, float fY, int iStartBmp, int iEndBmp,int iFrequency, int TIMES)
	{

		this.fY = fY;
		this.iStartBmp = iStartBmp;
		this.iEndBmp = iEndBmp;
		iCurBmp = iStartBmp;
		arrBmp = bmp;
		// Right-aligns the sprite using the width of its first frame; bmp[iStartBmp] must exist.
		this.fX = Constant.SCREEN_WIDTH - bmp[iCurBmp].getWidth();//特殊处理
		this.iFrequency=iFrequency;
		this.TIMES = TIMES;
		iTimes=0;
		random=new Random();
	}

	public void draw(Canvas canvas)
	{
		// Each frame is held for iFrequency+1 draw calls: with iFrequency 2, the counter goes
		// 0,1,2 and then advances, so three draws per frame.
		if (TIMES == TIMES_INFINITE)
		{
			if (iDuration < iFrequency)
			{
				iDuration++;
			}
			else
			{
				iDuration = 0;
				if (iCurBmp < iEndBmp)
				{
					iCurBmp++;
				}
				else
				{
					iCurBmp = iStartBmp;
				}
			}
		}
		else
		{
			// The finite mode plays the frame range TIMES times, then rests on the start frame
			// until the 1-in-150 roll per draw restarts the cycle count.
			if (iTimes < TIMES)
			{
				if (iDuration < iFrequency)
				{
					iDuration++;
				}
				else
				{
					iDuration = 0;
					if (iCurBmp < iEndBmp)
					{
						iCurBmp++;
					}
					else
					{
						iCurBmp = iStartBmp;
						iTimes++;
					}
				}
			}
			else
			{
				if(random.nextInt(150)==0)
				{
					iTimes = 0;
				}
			}
		}

		// Frame indices run inclusively from iStartBmp to iEndBmp, so iEndBmp must be a valid
		// index of arrBmp.
		canvas.drawBitmap(arrBmp[iCurBmp], fX, fY, null);
	}
}
