/*
 * Robolectric tests for the garage on a 480x320 dp landscape screen. setUp sets the progress:
 * scene 2 reached, current scene 1 and theme 3, first play done. start() launches the garage with
 * the "garage" extra, which says whether it was opened from the end-of-scene dialog. Swipes are
 * sent as a down and up pair on a view, and drawables are told apart by the resource id they were
 * created from. The single test covers swiping between the three cars, choosing one, cycling the
 * lights and where Go leads.
 */
package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.time.Duration;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;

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
public class GarageActivityTest {
	private ChuCheKuApp app;

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		// Scene and theme are set apart, so the two routes of Go can be told apart.
		app.gScene = 2;
		app.gCurScene = 1;
		app.gCurTheme = 3;
		app.gFirstPlay = false;
	}

	private static int art(View v) {
		// Compares art by source resource id, not by pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private GarageActivity start(boolean bFromDialog) {
		Intent intent = new Intent(app, GarageActivity.class).putExtra("garage", bFromDialog);
		return Robolectric.buildActivity(GarageActivity.class, intent).setup().get();
	}

	private static void touch(View v, float fFromX, float fToX) {
		long t = SystemClock.uptimeMillis();
		// Both events sit at y 160, 200 ms apart. x going from 300 to 100 is a leftward swipe,
		// which shows the next car, and 100 to 300 shows the previous one.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fFromX, 160, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, fToX, 160, 0));
		// Moving the clock lets the layout pass run, which else holds back the light message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Checks which car shows, the dot under it, and the use button's state. */
	private void assertCar(GarageActivity a, int iCar) {
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.flipper);
		assertEquals(iCar, flipper.getDisplayedChild());
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.layoutDot);
		assertEquals(3, dots.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(i == iCar ? R.drawable.dot_selected : R.drawable.dot, art(dots.getChildAt(i)));
		}
		// The use button shows the "using" art only for the car already chosen in gCurCar.
		assertEquals(iCar == app.gCurCar ? R.drawable.using : R.drawable.btn_use_bg, art(a.findViewById(R.id.imgUse)));
	}

	@Test
	public void swipeUseLightsAndGo() {
		GarageActivity a = start(false);
		View window = a.getWindow().getDecorView();
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.flipper);
		assertEquals(3, flipper.getChildCount());
		int[] arrArt = { R.drawable.caringarage0, R.drawable.caringarage1, R.drawable.caringarage2 };
		for (int i = 0; i < 3; i++) {
			assertEquals(arrArt[i], art(flipper.getChildAt(i)));
		}
		assertCar(a, 0);
		touch(window, 300, 100);
		assertCar(a, 1);
		a.findViewById(R.id.imgUse).performClick();
		assertEquals(1, app.gCurCar);
		assertEquals(1, app.getSharedPreferences("chucheku.scr", 0).getInt("curcar", -1));
		assertCar(a, 1);
		// Two more left swipes from car 1 end on car 2: the flipper stops at the last car rather
		// than wrapping.
		touch(window, 300, 100);
		touch(window, 300, 100);
		assertCar(a, 2);
		// Three right swipes from car 2 stop at car 0, so the first car does not wrap either.
		touch(window, 100, 300);
		touch(window, 100, 300);
		touch(window, 100, 300);
		assertCar(a, 0);

		// Off, top, bottom, both, off.
		int[][] arrLights = { { 0, 1, 0, 1, 0 }, { 0, 0, 1, 1, 0 } };
		for (int i = 1; i <= 4; i++) {
			// Down and up at the same point make a tap, not a swipe.
			touch(a.findViewById(R.id.btnSwitch), 20, 20);
			assertEquals(i % 4, app.gLightFlag);
			assertEquals(i % 4, app.getSharedPreferences("chucheku.scr", 0).getInt("lightflag", -1));
			assertEquals(arrLights[0][i] == 1, a.findViewById(R.id.imgLightTop).getVisibility() == View.VISIBLE);
			assertEquals(arrLights[1][i] == 1, a.findViewById(R.id.imgLightBottom).getVisibility() == View.VISIBLE);
		}

		// Opened from the end-of-scene dialog: the next scene's first theme.
		Intent intent = go(start(true));
		assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("scene", -1));
		assertEquals(0, intent.getIntExtra("theme", -1));
		intent = go(a);
		assertEquals(1, intent.getIntExtra("scene", -1));
		assertEquals(3, intent.getIntExtra("theme", -1));
		// On first play, Go opens the map instead of a level list.
		app.gFirstPlay = true;
		assertEquals(SceneActivity.class.getName(), go(start(false)).getComponent().getClassName());
	}

	private static Intent go(GarageActivity a) {
		a.findViewById(R.id.btnGo).performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
