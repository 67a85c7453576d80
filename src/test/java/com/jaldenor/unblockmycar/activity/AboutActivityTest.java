/*
 * Robolectric tests of AboutActivity's scrolling credits screen: one moves the text by touch and
 * checks that it wraps, the other draws every line and checks its colours. The Choreographer is
 * paused and the clock is moved with TestUtil.idleUntil. BitmapHolder gives the canvas's draw
 * thread a real bitmap and records that thread, so each test can join it after surfaceDestroyed.
 */
package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jaldenor.unblockmycar.TestUtil;
import com.jaldenor.unblockmycar.canvas.AboutCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class AboutActivityTest {

	/** A surface the draw loops can really draw on (the host's gives no canvas); also used by ChristmasActivityTest. */
	static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Volatile because the draw thread writes these fields and the test thread reads them.
		 */
		volatile Thread thread;
		volatile Bitmap bmp;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			thread = Thread.currentThread();
			// A fresh bitmap for each lock, so bmp holds the latest frame; its size matches the
			// configured screen.
			bmp = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
			return new Canvas(bmp);
		}
	}

	private static void touch(AboutCanvas c, int iAction, float fY) {
		long t = SystemClock.uptimeMillis();
		// One pointer, always at x 100, with equal down and event times.
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, iAction, 100, fY, 0));
	}

	@Test
	public void creditsScrollUpFollowADragAndWrap() throws InterruptedException {
		ShadowChoreographer.setPaused(true);
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		final AboutCanvas c = (AboutCanvas) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// The text starts at the bottom edge of the 320-high screen.
		assertEquals(320f, c.fY, 0f);
		BitmapHolder holder = new BitmapHolder();
		c.surfaceCreated(holder);
		try {
			// Waits until the loop has moved the text at least two pixels, which proves that
			// scrolling runs.
			TestUtil.idleUntil(() -> c.fY < 318f);
			// Held: the text stops and follows the finger's move.
			touch(c, MotionEvent.ACTION_DOWN, 100);
			Thread.sleep(100);
			touch(c, MotionEvent.ACTION_MOVE, 100);
			float fHeld = c.fY;
			touch(c, MotionEvent.ACTION_MOVE, 40);
			Thread.sleep(200);
			// The finger went from y 100 to 40, which is 60 up, so the text sits exactly 60
			// higher; with no tolerance, this also proves the automatic scroll stayed stopped
			// while the finger was held.
			assertEquals(fHeld - 60f, c.fY, 0f);
			// Dragged below the screen it wraps to above the text's end...
			touch(c, MotionEvent.ACTION_MOVE, 500);
			TestUtil.idleUntil(() -> c.fY == -625f);
			// ...and, let go, scrolls up past that end and wraps to the bottom.
			touch(c, MotionEvent.ACTION_UP, 500);
			TestUtil.idleUntil(() -> c.fY > 0f);
		} finally {
			c.surfaceDestroyed(holder);
			// thread was set by the first lockCanvas; joining it makes sure the draw loop has
			// stopped before the test ends.
			holder.thread.join();
		}
	}

	/**
	 * Native graphics mode, so the text is really rasterised and its pixels can be checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void creditLinesInTheirTwoColoursNeverShareARow() {
		ShadowChoreographer.setPaused(true);
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		AboutCanvas c = (AboutCanvas) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// All the credits at once: they are taller than the screen.
		c.fY = 0;
		Bitmap bmp = Bitmap.createBitmap(480, 700, Bitmap.Config.ARGB_8888);
		c.draw(new Canvas(bmp));
		int[] arrRows = new int[2];
		for (int y = 0; y < bmp.getHeight(); y++) {
			boolean[] arrColour = new boolean[2];
			for (int x = 0; x < bmp.getWidth(); x++) {
				int iPixel = bmp.getPixel(x, y);
				// Whole ARGB values, alpha included, are compared.
				arrColour[0] |= iPixel == 0xFF9FD9F6;
				arrColour[1] |= iPixel == 0xFFFFFFFF;
			}
			assertFalse("row " + y, arrColour[0] && arrColour[1]);
			arrRows[0] += arrColour[0] ? 1 : 0;
			arrRows[1] += arrColour[1] ? 1 : 0;
		}
		// Both colours must appear somewhere, so a blank bitmap cannot pass.
		assertTrue(arrRows[0] > 0 && arrRows[1] > 0);
	}
}
