/*
 * A Robolectric test of ChristmasActivity's fireworks. It runs the canvas's draw loop on
 * AboutActivityTest's bitmap surface until a burst appears. It then checks that the particles
 * share one colour, that the word bitmaps are drawn on top, and that a second surface restarts the
 * loop.
 */
package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.TestUtil;
import com.jaldenor.unblockmycar.canvas.ChristmasCanvas;
import com.jaldenor.unblockmycar.sprite.DotSprite;
import com.jaldenor.unblockmycar.sprite.ParticleSprite;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class ChristmasActivityTest {

	@Test
	public void dotsRiseAndBurstIntoParticleColours() throws InterruptedException {
		ShadowChoreographer.setPaused(true);
		ChristmasActivity a = Robolectric.buildActivity(ChristmasActivity.class).setup().get();
		final ChristmasCanvas c = (ChristmasCanvas) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		AboutActivityTest.BitmapHolder holder = new AboutActivityTest.BitmapHolder();
		c.surfaceCreated(holder);
		try {
			// Particles exist only once a dot has burst, so waiting for them waits for the first
			// burst.
			TestUtil.idleUntil(() -> !c.arrParticle.isEmpty());
		} finally {
			c.surfaceDestroyed(holder);
			holder.thread.join();
		}

		// One burst, all in one of the particle colours.
		List<Integer> arrColor = new ArrayList<Integer>();
		for (int iRes : new int[] { R.color.particle0, R.color.particle1, R.color.particle2, R.color.particle3, R.color.particle4 }) {
			// Masked to RGB so that a particle's alpha, which may differ, does not affect the
			// comparison.
			arrColor.add(a.getResources().getColor(iRes) & 0xFFFFFF);
		}
		// Exactly one burst's worth of particles.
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
		// A word 400 wide centred on a 480-wide screen spans x 40 to 439, so these points sit at
		// its two edges.
		assertTrue(arrWord.contains(holder.bmp.getPixel(40, 100)));
		assertTrue(arrWord.contains(holder.bmp.getPixel(439, 159)));

		// Back on the screen, its surface made again: the fireworks go on.
		final DotSprite first = c.dot;
		c.surfaceCreated(holder);
		try {
			TestUtil.idleUntil(() -> c.dot != first);
		} finally {
			c.surfaceDestroyed(holder);
			holder.thread.join();
		}
	}
}
