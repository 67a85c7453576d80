/*
 * Checks the scene list's paging on a 480x320 landscape screen. The ScrollLayout holds seven
 * pages: the Christmas scene, open scenes 0 to 2, locked scenes 3 and 4, and an empty page. A row
 * of seven dots marks the current page. Nothing is drawn, so the waits call computeScroll
 * themselves to advance the snap, and swipe feeds a four-event gesture into the layout.
 */
package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.solrelin.view.ScrollLayout;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class SceneListActivityTest {

	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	private static int art(View v) {
		// The resource id the view's background was created from, as the shadow records it.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The index of the one selected dot, checking that there are seven. */
	private static int selectedDot(SceneListActivity a) {
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.layoutDot);
		assertEquals(7, dots.getChildCount());
		int iSelected = -1;
		for (int i = 0; i < 7; i++) {
			if (art(dots.getChildAt(i)) == R.drawable.dot_selected) {
				iSelected = i;
			} else {
				assertEquals(R.drawable.dot, art(dots.getChildAt(i)));
			}
		}
		return iSelected;
	}

	private static void swipe(final ScrollLayout s, float fFromX, float fToX) {
		long t = SystemClock.uptimeMillis();
		// Down at the start, a 20 px move toward the target to begin the drag, a move to the
		// target, and up there. swipe(400, 50) gives 400, 380, 50, 50.
		float[] arrX = { fFromX, fFromX + Math.signum(fToX - fFromX) * 20, fToX, fToX };
		int[] arrAction = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			// Events are 300 ms apart at a fixed y of 150.
			s.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, arrAction[i], arrX[i], 150, 0));
		}
		// The page nearest the released scroll position. With a width of 480 and scrollX 1200,
		// (1200 + 240) / 480 = 3.
		final int iPage = (s.getScrollX() + s.getWidth() / 2) / s.getWidth();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean holds() {
				// The host draws nothing, so do the draw's step of the snap animation here.
				s.computeScroll();
				return s.getScrollX() == iPage * s.getWidth();
			}
		});
	}

	@Test
	public void pagesDotsSwipesAndClickOpenScene() {
		ChuCheKuApp app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		app.gScene = 2;
		app.gCurScene = 1;
		app.gChristmas = false;
		SceneListActivity a = Robolectric.buildActivity(SceneListActivity.class).setup().get();
		final ScrollLayout s = (ScrollLayout) a.findViewById(R.id.scrollLayout);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean holds() {
				// Page 2 is the current scene 1's page, because page 0 holds the Christmas scene.
				return s.getWidth() > 0 && s.getScrollX() == 2 * s.getWidth();
			}
		});

		// Open: Christmas, scenes 0-2; locked: scenes 3 and 4; then the empty page.
		assertEquals(7, s.getChildCount());
		int[] arrArt = { R.drawable.scene99, R.drawable.scene00, R.drawable.scene01, R.drawable.scene02 };
		for (int i = 0; i < 4; i++) {
			ViewGroup page = (ViewGroup) s.getChildAt(i);
			assertEquals(arrArt[i], art(page.getChildAt(0)));
			// Each open page's button is tagged with its scene: 99 on page 0, then i - 1 on page
			// i.
			assertEquals(i == 0 ? 99 : i - 1, page.getChildAt(1).getTag());
		}
		for (int i = 4; i < 6; i++) {
			assertEquals(i == 4 ? R.drawable.nopassscene_car03 : R.drawable.nopassscene_car04,
					art(s.getChildAt(i).findViewById(R.id.imgSceneCar)));
			assertEquals(i == 4 ? R.drawable.nopassscene_bound03 : R.drawable.nopassscene_bound04,
					art(s.getChildAt(i).findViewById(R.id.imgSceneBound)));
		}
		assertNotNull(s.getChildAt(6).findViewById(R.id.imgNoWheel1));


		// Starts on the current scene's page, dots following.
		assertEquals(2, selectedDot(a));
		// A leftward swipe moves from page 2 to page 3, and two rightward swipes bring it back to
		// page 1.
		swipe(s, 400, 50);
		assertEquals(3, selectedDot(a));
		swipe(s, 50, 400);
		swipe(s, 50, 400);
		assertEquals(1, selectedDot(a));
		assertEquals(s.getWidth(), s.getScrollX());

		((ViewGroup) s.getChildAt(3)).getChildAt(1).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(SceneActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("scene", -1));
		assertEquals("scenelist", intent.getStringExtra("flag"));
		assertTrue(a.isFinishing());
	}
}
