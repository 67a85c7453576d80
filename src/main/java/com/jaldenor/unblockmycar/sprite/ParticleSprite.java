/*
 * Moves a coloured particle along a thrown path that fades as it goes. Each getPaint call adds 0.1
 * to its time, recomputes its position and lowers its alpha by 3. It removes itself from the
 * shared list on its 69th call, when alpha reaches 48.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Paint;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 游戏粒子精灵
 */
public class ParticleSprite
{
	private Paint paint;
	public float fX, fY, r;
	float fStartX, fStartY;
	/**透明度*/
	private int iAlpha;
	/**时间*/
	private float fTime, horizontal_v, vertical_v;
	
	private CopyOnWriteArrayList<ParticleSprite> arrParticle;
	
	public ParticleSprite( CopyOnWriteArrayList<ParticleSprite> arrParticle, final float r, float fStartX, float fStartY, final float vertical_v, final float horizontal_v, int color )
	{
		this.arrParticle = arrParticle;
		this.r = r;
		this.vertical_v = vertical_v;
		this.horizontal_v = horizontal_v;

		fX = fStartX;
		fY = fStartY;

		this.fStartX = fStartX;
		this.fStartY = fStartY;

		fTime = 0;
		iAlpha = 255;
		
		paint = new Paint();
		paint.setColor( color );
	}
	
	public Paint getPaint()
	{
		paint.setAlpha( iAlpha );
		iAlpha -= 3;
		
		if( iAlpha < 50 )
		{
			arrParticle.remove( this );
		}
		
		fTime += 0.1;
		fX = fStartX + horizontal_v * fTime;
		// Screen y grows downward, so the 4.9·t² term pulls the particle down, and a negative
		// vertical_v starts it moving up.
		fY = ( float ) ( fStartY + 4.9 * ( fTime ) * ( fTime ) + vertical_v * fTime );
		
		return paint;
	}
}
