/*
 * Draws a scrolling credits screen on a SurfaceView. The vertical offset fY starts at the display
 * height and AboutThread lowers it each frame. onDraw shifts the canvas by fY before drawing a
 * background sprite and two centered text blocks. A new AboutThread starts whenever the surface is
 * created and is told to stop when it is destroyed, and touches are handed to it so the user can
 * drag the text.
 */
package com.jaldenor.unblockmycar.canvas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.activity.AboutActivity;
import com.jaldenor.unblockmycar.sprite.AboutBgSprite;
import com.jaldenor.unblockmycar.util.Constant;

public class AboutCanvas extends SurfaceView implements SurfaceHolder.Callback{
	private AboutThread mThread;
	
	private SurfaceHolder holder;
	private Context context;
	private StaticLayout layout1, layout2;
	private TextPaint textPaint1, textPaint2;
	public float fY;
	
	private AboutBgSprite bg;
	
	public AboutCanvas(Context context) {
		super(context);
		this.context = context;
		holder = this.getHolder();
		holder.addCallback(this);
		this.initGame();
	}
	
	public void initGame() {
		textPaint1 = new TextPaint();
		textPaint2 = new TextPaint();
		int iScreenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		fY = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		textPaint1.setColor(0xFF9FD9F6);
		textPaint1.setTextSize(20*Constant.DENSITY_DEFAULT);
		textPaint2.setColor(0xFFFFFFFF);
		textPaint2.setTextSize(20*Constant.DENSITY_DEFAULT);
		// Both texts wrap at the full screen width, centered with 1.5 line spacing, and are laid
		// out once here and reused every frame.
		layout1 = new StaticLayout(context.getString(R.string.about1), textPaint1, iScreenWidth, Layout.Alignment.ALIGN_CENTER, 1.5f, 0f, false);
		layout2 = new StaticLayout(context.getString(R.string.about2), textPaint2, iScreenWidth, Layout.Alignment.ALIGN_CENTER, 1.5f, 0f, false);
		bg = new AboutBgSprite((AboutActivity)context);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new AboutThread(holder, this, Constant.DENSITY_DEFAULT);
		mThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mThread != null) {
			mThread.setFlag(false);
		}
	}
	
	protected void onDraw(Canvas canvas) {
		canvas.translate(0, fY);
		// The background gets the negated offset and draws with its own matrix after the
		// translate.
		canvas.drawBitmap(bg.getSprite(-fY), bg.matrix, null);
		layout1.draw(canvas);
		layout2.draw(canvas);
	}
	
	public boolean onTouchEvent(MotionEvent e) {
		if (mThread == null) {
			return true;
		} else {
			return mThread.doOnTouch(e);
		}
	}
}
