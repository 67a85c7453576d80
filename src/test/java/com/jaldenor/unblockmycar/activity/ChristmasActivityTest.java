package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.canvas.ChristmasCanvas;
import com.jaldenor.unblockmycar.sprite.ParticleSprite;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class ChristmasActivityTest {

	/** A surface the draw loop can really draw on; the host's gives no canvas. */
	static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		volatile Thread thread;
		volatile Bitmap bmp;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			thread = Thread.currentThread();
			bmp = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
			return new Canvas(bmp);
		}
	}

	@Test
	public void dotsRiseAndBurstIntoParticleColours() throws InterruptedException {
		ShadowChoreographer.setPaused(true);
		ChristmasActivity a = Robolectric.buildActivity(ChristmasActivity.class).setup().get();
		ChristmasCanvas c = (ChristmasCanvas) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		BitmapHolder holder = new BitmapHolder();
		c.surfaceCreated(holder);
		long lEnd = System.currentTimeMillis() + 10000;
		while (c.arrParticle.isEmpty()) {
			assertTrue("no burst in time", System.currentTimeMillis() < lEnd);
			Thread.sleep(5);
		}
		c.surfaceDestroyed(holder);
		holder.thread.join();

		// One burst, all in one of the particle colours.
		List<Integer> arrColor = new ArrayList<Integer>();
		for (int iRes : new int[] { R.color.particle0, R.color.particle1, R.color.particle2, R.color.particle3, R.color.particle4 }) {
			arrColor.add(a.getResources().getColor(iRes) & 0xFFFFFF);
		}
		assertEquals(200, c.arrParticle.size());
		int iColor = c.arrParticle.get(0).getPaint().getColor() & 0xFFFFFF;
		assertTrue(arrColor.contains(iColor));
		for (ParticleSprite p : c.arrParticle) {
			assertEquals(iColor, p.getPaint().getColor() & 0xFFFFFF);
		}
		// The word, 400 dp wide, drawn centred at y 100 dp over everything.
		List<Integer> arrWord = new ArrayList<Integer>();
		for (Bitmap bmp : a.bmpWord) {
			arrWord.add(bmp.getPixel(0, 0));
		}
		assertTrue(arrWord.contains(holder.bmp.getPixel(40, 100)));
		assertTrue(arrWord.contains(holder.bmp.getPixel(439, 159)));
	}
}
