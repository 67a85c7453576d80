/*
 * Draws one bitmap through a matrix set at construction: with isScale it is stretched to fill the
 * screen and x, y are ignored; otherwise it is drawn unscaled at x, y.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.jaldenor.unblockmycar.util.Constant;

/**
 * 静态图片精灵
 */
public class StaticSprite {
	private Bitmap bmp;
    private Matrix matrix;
    
	public StaticSprite(float x,float y,Bitmap bmp,boolean isScale)
	{
		this.bmp=bmp;
		if(isScale)
		{
			this.matrix=new Matrix();
			// Each axis is scaled separately, so the aspect ratio is not kept; a 480x800 bitmap on
			// a 720x1280 screen scales by 1.5 and 1.6.
			float scaleWidth = Constant.SCREEN_WIDTH/(float)bmp.getWidth();    
			float scaleHeight = Constant.SCREEN_HEIGHT/(float)bmp.getHeight();    
			this.matrix.setScale(scaleWidth,scaleHeight);  
		}else
		{
			this.matrix=new Matrix();
			this.matrix.setTranslate(x, y);
		}
	}
	
	public void draw(Canvas canvas)
	{
		canvas.drawBitmap(bmp, matrix, null);
	}
}
