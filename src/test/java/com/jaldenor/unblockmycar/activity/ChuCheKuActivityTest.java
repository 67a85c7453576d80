/*
 * Robolectric tests for the main screen. Each test builds the activity through start(), which
 * waits until the main layout is in place, then taps buttons and checks three things: the intents
 * started, the fields on ChuCheKuApp, and the "chucheku.scr" preferences. Choreographer frames are
 * paused before every test. Within one test the application object is shared, so a second start()
 * sees whatever state the first one left, such as the help count and the day's help grant.
 */
package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChuCheKuActivityTest {

	@Before
	public void pauseFrames() {
		// Looping view animations would otherwise run frame after frame inside every idle().
		ShadowChoreographer.setPaused(true);
	}

	/** Starts the main screen as the host does, through its loading thread, until its layout is set. */
	static ChuCheKuActivity start() {
		// setup() drives the activity through its lifecycle, but the layout holding btnPlay
		// arrives later, so the lookup below is polled rather than done once.
		ActivityController<ChuCheKuActivity> controller = Robolectric.buildActivity(ChuCheKuActivity.class).setup();
		final ChuCheKuActivity activity = controller.get();
		// The condition is retried by TestUtil.idleUntil; finding btnPlay is taken as the sign
		// that the layout is set.
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean holds() {
				return activity.findViewById(R.id.btnPlay) != null;
			}
		});
		return activity;
	}

	/**
	 * Clicks the view and returns the next intent the shadow recorded, or null if none. Each call
	 * consumes one intent, so back-to-back clicks each read their own intent.
	 */
	private Intent click(ChuCheKuActivity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mainScreenStartsWithItsButtonsAndDailyHelp() {
		ChuCheKuApp app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		ChuCheKuActivity activity = start();
		// The array order matches the tags 0 to 5 the buttons must carry. The tag is compared as a
		// boxed Integer, so a tag stored as another type fails the check.
		int[] ids = { R.id.btnPlay, R.id.btnGarage, R.id.btnHelp, R.id.btnMore, R.id.btnMusic_main, R.id.btnScene };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(i, activity.findViewById(ids[i]).getTag());
		}
		// A fresh install has 5 helps; the first login of a day adds one.
		assertEquals(6, app.iHelp);
		// The grant is also persisted under the "help" key, not only held in the app field.
		assertEquals(6, app.getSharedPreferences("chucheku.scr", 0).getInt("help", 0));
		assertEquals(activity.getString(R.string.get_help1), ShadowToast.getTextOfLatestToast());

		// Clears the toast record, so the null check below proves that the second start shows no
		// toast.
		ShadowToast.reset();
		// A second start within the same test counts as the same day: the count stays at 6.
		start();
		assertEquals(6, app.iHelp);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		ChuCheKuApp app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		ChuCheKuActivity activity = start();
		assertEquals(GarageActivity.class.getName(), click(activity, R.id.btnGarage).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), click(activity, R.id.btnHelp).getComponent().getClassName());
		assertEquals(SceneListActivity.class.getName(), click(activity, R.id.btnScene).getComponent().getClassName());
		Intent more = click(activity, R.id.btnMore);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.app_url)), more.getData());

		// In the default state of a fresh test, Play opens the map with scene 99 rather than a
		// level list.
		Intent play = click(activity, R.id.btnPlay);
		assertEquals(SceneActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(99, play.getIntExtra("scene", -1));

		// With both flags cleared, Play goes to the level list of the current scene and theme,
		// here 2 and 3.
		app.gFirstPlay = false;
		app.gChristmas = false;
		app.gCurScene = 2;
		app.gCurTheme = 3;
		play = click(activity, R.id.btnPlay);
		assertEquals(LevelActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(2, play.getIntExtra("scene", -1));
		assertEquals(3, play.getIntExtra("theme", -1));
	}

	@Test
	public void musicButtonTurnsMusicOffAndOn() {
		ChuCheKuApp app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		ChuCheKuActivity activity = start();
		SharedPreferences pref = app.getSharedPreferences("chucheku.scr", 0);
		activity.findViewById(R.id.btnMusic_main).performClick();
		assertFalse(app.gMusicOn);
		assertFalse(pref.getBoolean("music", true));
		assertEquals(View.GONE, activity.findViewById(R.id.imgMusic1).getVisibility());
		// A second tap restores music, and the preference flips back with it.
		activity.findViewById(R.id.btnMusic_main).performClick();
		assertTrue(app.gMusicOn);
		assertTrue(pref.getBoolean("music", false));
	}
}
