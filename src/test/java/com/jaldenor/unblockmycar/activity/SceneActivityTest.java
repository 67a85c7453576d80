/*
 * Opens the scene map at a 480x320 landscape size and drives its SceneCanvas by hand. open gives
 * the map a SceneThread that is never started, and frames calls draw on an off-screen bitmap and
 * advances the main looper 16 ms. Progress comes from the app's gScene, gTheme and gCur fields,
 * set before open. visible reads which houses and Go buttons show as bit masks. carAtDock finds
 * the car by mapping a fixed point through its matrix and comparing it with the scene's dock
 * arrays.
 */
package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.TestUtil;
import com.jaldenor.unblockmycar.canvas.SceneCanvas;
import com.jaldenor.unblockmycar.canvas.SceneThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class SceneActivityTest {
	/**
	 * Index i in these arrays is bit i in the masks visible returns.
	 */
	private static final int[] HOUSES = { R.id.imgHouse_01, R.id.imgHouse_02, R.id.imgHouse_03, R.id.imgHouse_04, R.id.imgHouse_05 };
	private static final int[] GOS = { R.id.btnGo_01, R.id.btnGo_02, R.id.btnGo_03, R.id.btnGo_04, R.id.btnGo_05 };
	private ChuCheKuApp app;
	private SceneActivity act;
	private SceneCanvas map;
	/**
	 * Off-screen canvas of the same 480x320 size as the configured screen.
	 */
	private final Canvas screen = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
	}

	/** Opens a scene's map and gives it the thread that its surface would start (not run). */
	private void open(int iScene, String sFlag) {
		Intent intent = new Intent(app, SceneActivity.class).putExtra("scene", iScene).putExtra("flag", sFlag);
		act = Robolectric.buildActivity(SceneActivity.class, intent).setup().get();
		// The house views exist only after the main looper has run, so the test waits for them.
		TestUtil.idleUntil(() -> act.findViewById(R.id.imgHouse_01) != null);
		map = (SceneCanvas) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		// The thread is never started, so only frames and doOnTouch move the scene.
		map.mThread = new SceneThread(map.getHolder(), map);
	}

	/** Draws frames as the scene thread would, letting the main looper run between them. */
	private void frames(int iCount) {
		for (int i = 0; i < iCount; i++) {
			map.draw(screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private boolean carAtDock(int iDoc) {
		// (7, 11) is a point in the car's own coordinates. Mapped through its matrix, it must land
		// within 0.5 px of the dock plus (7, 11); for a dock at (100, 40) that is (107, 51).
		float[] pt = { 7, 11 };
		map.littleCar.matrix.mapPoints(pt);
		// The arrays are looked up by name per scene, so scene 1 reads docx_1 and docy_1.
		int[] docX = act.getResources().getIntArray(act.getResources().getIdentifier("docx_" + act.iCurScene, "array", act.getPackageName()));
		int[] docY = act.getResources().getIntArray(act.getResources().getIdentifier("docy_" + act.iCurScene, "array", act.getPackageName()));
		return Math.abs(pt[0] - docX[iDoc] - 7) < 0.5 && Math.abs(pt[1] - docY[iDoc] - 11) < 0.5;
	}

	private void driveTo(int iDoc) {
		// At most 300 frames before the assertion fails.
		for (int i = 0; i < 300 && !carAtDock(iDoc); i++) {
			frames(1);
		}
		assertTrue(carAtDock(iDoc));
	}

	private int visible(int[] ids) {
		int iMask = 0;
		for (int i = 0; i < ids.length; i++) {
			if (act.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
				// With houses 1 to 3 showing the mask is 0b111, which is 7.
				iMask |= 1 << i;
			}
		}
		return iMask;
	}

	private void tapHouse(int iHouse) {
		// The tap goes straight to the idle thread at the centre of the house's rectangle.
		float fX = map.arrHouseRoot.get(iHouse).rect.centerX(), fY = map.arrHouseRoot.get(iHouse).rect.centerY();
		map.mThread.doOnTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fX, fY, 0));
		frames(1);
	}

	private Intent next() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void eachMapShowsProgressDrivesToATappedHouseAndOpensItsLevels() {
		// For scene 99, gScene is 0 while gCurScene is 99. In every scene, theme 2 with current
		// theme 1 shows three houses, Go on house 1 and the car at dock 6.
		for (int iScene : new int[] { 0, 1, 2, 3, 4, 99 }) {
			app.gScene = iScene == 99 ? 0 : iScene;
			app.gCurScene = iScene;
			app.gTheme = app.gThemeChr = 2;
			app.gCurTheme = app.gCurThemeChr = 1;
			open(iScene, null);
			assertEquals(0b111, visible(HOUSES));
			assertEquals(0b10, visible(GOS));
			assertEquals(3, map.arrHouseRoot.size());
			assertTrue(carAtDock(6));

			// Tapping house 2 moves Go to bit 2 and sends the car to dock 9.
			tapHouse(2);
			assertEquals(0b100, visible(GOS));
			driveTo(9);
			act.findViewById(R.id.btnGo_03).performClick();
			Intent intent = next();
			assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(iScene, intent.getIntExtra("scene", -1));
			assertEquals(2, intent.getIntExtra("theme", -1));
			// The level screen gets the map's scene, the tapped theme and the flag "scene".
			assertEquals("scene", intent.getStringExtra("flag"));
		}
	}

	@Test
	public void lastAndNextDriveToTheEndsAndOpenTheNeighbourScenes() {
		app.gScene = 2;
		open(1, "scenelist");
		act.findViewById(R.id.btnNext).performClick();
		// After five frames the car is still between dock 3 and dock 33 and nothing has opened. A
		// second Next click then opens scene 2 at once, keeping the "scenelist" flag.
		frames(5);
		assertTrue(!carAtDock(3) && !carAtDock(33));
		assertNull(shadowOf(act).getNextStartedActivity());
		act.findViewById(R.id.btnNext).performClick();
		Intent intent = next();
		assertEquals(SceneActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("scene", -1));
		assertEquals("scenelist", intent.getStringExtra("flag"));

		open(1, null);
		act.findViewById(R.id.btnLast).performClick();
		// Last drives to dock 0 before scene 0 opens.
		driveTo(0);
		intent = next();
		assertEquals(SceneActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("scene", -1));
	}

	@Test
	public void unlockingRevealsTheNewestHouseAndDrivesToIt() {
		for (int iScene : new int[] { 0, 2 }) {
			// gTheme one above gCurTheme with gAnimation 1 plays the unlock. The saved "animation"
			// preference is already 0 at open, so it is not replayed.
			app.gScene = app.gCurScene = iScene;
			app.gTheme = 3;
			app.gCurTheme = 2;
			app.gAnimation = 1;
			open(iScene, null);
			// scene 0 first grows the road to the new house; scene 2 has no roads and shows it at once
			assertEquals(iScene == 0 ? 0b111 : 0b1111, visible(HOUSES));
			assertEquals(0, visible(GOS));
			assertEquals(0, app.getSharedPreferences("chucheku.scr", 0).getInt("animation", -1));
			// Frames run until any Go button shows, at most 300.
			for (int i = 0; i < 300 && visible(GOS) == 0; i++) {
				frames(1);
			}
			assertEquals(0b1111, visible(HOUSES));
			assertEquals(0b1000, visible(GOS));
			assertEquals(4, map.arrHouseRoot.size());
			driveTo(12);
		}
	}

	@Test
	public void lastDuringTheUnlockTurnsTheCarAndTheRevealStillDrivesToTheNewHouse() {
		// Theme 9 over current theme 8 reveals the tenth house, btnGo_10. Last pressed during the
		// reveal turns the car, but it still ends at dock 30 and no scene opens.
		app.gScene = app.gCurScene = 1;
		app.gTheme = 9;
		app.gCurTheme = 8;
		app.gAnimation = 1;
		open(1, null);
		act.findViewById(R.id.btnLast).performClick();
		frames(5);
		assertTrue(!carAtDock(27) && !carAtDock(0));
		for (int i = 0; i < 300 && act.findViewById(R.id.btnGo_10).getVisibility() != View.VISIBLE; i++) {
			frames(1);
		}
		assertEquals(View.VISIBLE, act.findViewById(R.id.btnGo_10).getVisibility());
		assertEquals(10, map.arrHouseRoot.size());
		driveTo(30);
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void backFromAMapOpenedFromTheListReturnsToTheList() {
		open(0, "scenelist");
		// Back from a map opened with the flag "scenelist" starts the list and finishes the map.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SceneListActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
