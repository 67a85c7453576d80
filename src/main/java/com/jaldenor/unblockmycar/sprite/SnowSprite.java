/*
 * Moves a white snowflake down from its start height as start + 4.9·t², with t growing by 0.1 per
 * getPaint call. x drifts left or right by up to one density unit each call. A front flake starts
 * anywhere on screen, the others at the top. Each flake removes itself from the canvas's arrSnow
 * once fY reaches the screen height.
 */
package com.jaldenor.unblockmycar.sprite;

import android.graphics.Color;
import android.graphics.Paint;

import com.jaldenor.unblockmycar.canvas.SceneCanvas;
import com.jaldenor.unblockmycar.util.Constant;

import java.util.Random;

/**
 * 游戏雪花精灵
 */
public class SnowSprite
{
	private Paint paint;
	public float fX, fY, r;
	private float fStartY;

	private Random random;
	private float fTime;
	private SceneCanvas canvas;

	public SnowSprite( SceneCanvas canvas, boolean isFront )
	{
		this.canvas = canvas;

		fTime = 0;

		random = new Random( );

		// nextInt(3) plus nextFloat gives a radius in [0, 3) density units.
		r = ( random.nextInt( 3 ) + random.nextFloat( ) ) * Constant.DENSITY_DEFAULT;

		fX = random.nextInt( Constant.SCREEN_WIDTH );
		if( isFront )
		{
			fY = random.nextInt( Constant.SCREEN_HEIGHT );
			fStartY = fY;
		}
		else
		{
			fY = 0;
			fStartY = 0;
		}

		paint = new Paint( );
		paint.setColor( Color.WHITE );
	}

	public Paint getPaint( )
	{
		fTime += 0.1;

		if( random.nextBoolean( ) )
		{
			fX += random.nextFloat( ) * Constant.DENSITY_DEFAULT;
		}
		else
		{
			fX -= random.nextFloat( ) * Constant.DENSITY_DEFAULT;
		}
		fY = ( float ) ( fStartY + 4.9 * ( fTime ) * ( fTime ) );
		
		if( fY >= Constant.SCREEN_HEIGHT )
		{
			canvas.arrSnow.remove( this );
		}

		return paint;
	}
}
