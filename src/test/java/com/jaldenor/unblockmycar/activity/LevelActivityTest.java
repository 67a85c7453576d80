package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class LevelActivityTest {
	private ChuCheKuApp app;

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
	}

	private LevelActivity open(int iScene, int iTheme) {
		// The "flag" value "scene" marks the list as opened from a map; per the back test, Back
		// then returns to SceneActivity.
		Intent intent = new Intent(app, LevelActivity.class).putExtra("scene", iScene).putExtra("theme", iTheme).putExtra("flag", "scene");
		LevelActivity act = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
		// 50 ms of idling lets the posted work that fills the list run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return act;
	}

	/**
	 * Depth-first in child order, so list index i is level i.
	 */
	private static void collect(View view, List<Button> list) {
		if (view instanceof Button) {
			list.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), list);
			}
		}
	}

	private static List<Button> levels(LevelActivity act) {
		List<Button> list = new ArrayList<Button>();
		collect(act.findViewById(R.id.scrollLayout), list);
		return list;
	}

	/** Open levels show their number and take a click, locked ones are blank; each has its background. */
	private static void assertLevels(List<Button> list, int iTotal, int iOpen, int iCurrent, int open, int current, int locked) {
		assertEquals(iTotal, list.size());
		for (int i = 0; i < iTotal; i++) {
			Button btn = list.get(i);
			// Levels below iOpen are open. E.g. furthest level 5 opens indices 0 to 5, giving 6.
			boolean bOpen = i < iOpen;
			assertEquals(bOpen ? String.valueOf(i + 1) : "", btn.getText().toString());
			assertEquals(bOpen, btn.hasOnClickListeners());
			// The current level's art overrides the open art.
			assertEquals(i == iCurrent ? current : bOpen ? open : locked, shadowOf(btn.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void levelListShowsProgressAndAClickStartsTheGame() {
		app.gScene = app.gCurScene = 2;
		app.gTheme = app.gCurTheme = 3;
		app.gLevel = 5;
		app.gCurLevel = 4;
		app.gFirstPlay = false;
		LevelActivity act = open(2, 3);
		// The theme title is 1-based: theme 3 shows "4".
		assertEquals("4", ((TextView) act.findViewById(R.id.tvTheme)).getText().toString());
		List<Button> list = levels(act);
		assertLevels(list, 20, 6, 4, R.drawable.btn_level_bg, R.drawable.btn_level_passing_bg, R.drawable.btn_nopass);
		// Clicking index 2 sets and saves it as the current level, then opens the game.
		list.get(2).performClick();
		assertEquals(2, app.gCurLevel);
		assertEquals(2, app.getSharedPreferences("chucheku.scr", 0).getInt("curlevel", -1));
		assertEquals(GameActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		app.gThemeChr = app.gCurThemeChr = 1;
		app.gLevelChr = 7;
		app.gCurLevelChr = 3;
		act = open(99, 1);
		// The Christmas set hides the title and uses its own background.
		assertEquals(View.GONE, act.findViewById(R.id.layoutTitle).getVisibility());
		assertEquals(R.drawable.bg_level_chr, shadowOf(act.findViewById(R.id.layoutBgLevel).getBackground()).getCreatedFromResId());
		list = levels(act);
		// The Christmas list has 21 buttons. Furthest level 7 gives 8 open, with level 3 current.
		assertLevels(list, 21, 8, 3, R.drawable.btn_passed_chr_bg, R.drawable.btn_passing_chr_bg, R.drawable.btn_nopass_chr);
		list.get(6).performClick();
		// A Christmas click also turns the Christmas flag on before opening the game.
		assertTrue(app.gChristmas);
		assertEquals(6, app.gCurLevelChr);
		assertEquals(GameActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backReturnsToTheMapItWasOpenedFrom() {
		LevelActivity act = open(1, 0);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(SceneActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("scene", -1));
		assertTrue(act.isFinishing());
	}
}
