/*
 * Robolectric tests for the game screen on a 480x320 dp landscape screen. start() sets the app's
 * current and furthest progress to one level and launches GameActivity. It then takes the
 * GameCanvas, which is the content's first child, and wraps it in a new GameThread so touches can
 * go straight to doOnTouch. level() reads the level's piece types and positions from string
 * resources. pass() replays the level's help string as drags and then draws frames until the exit
 * animation ends. The tests read the static GameCanvas.iGameStatus as the game's state: 0 while
 * playing, 1 after a pass, 2 in the hint view and 3 while a hint plays.
 */
package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.R;
import com.jaldenor.unblockmycar.TestUtil;
import com.jaldenor.unblockmycar.canvas.GameCanvas;
import com.jaldenor.unblockmycar.canvas.GameThread;
import com.jaldenor.unblockmycar.sprite.CarSprite;
import com.jaldenor.unblockmycar.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class GameActivityTest {
	/**
	 * Shared app object; these tests set its progress fields directly before each start().
	 */
	private ChuCheKuApp app;
	private GameActivity act;
	/**
	 * The board view taken from the content root; it holds arrCar, arrUndo, iStep and iTargetCar.
	 */
	private GameCanvas view;
	/**
	 * Built only to feed touches to doOnTouch; it is not started here.
	 */
	private GameThread thread;
	/**
	 * Resource suffix of the level on the board, as "SS_TT_LL", e.g. "03_04_19". string() appends
	 * it to a name prefix.
	 */
	private String sLevel;
	/**
	 * Piece types and 1-based positions, index for index, cars and barriers alike.
	 */
	private String[] arrType;
	private String[] arrPosition;
	/**
	 * Step count captured at the pass, before the next level resets view.iStep.
	 */
	private int iPassSteps;

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		// Ordinary levels are the default; only start(99, ...) turns the Christmas flag on.
		app.gChristmas = false;
	}

	/** Opens a level that is also the furthest reached, as the level list would. */
	private void start(int iScene, int iTheme, int iLevel) {
		// Scene 99 is the Christmas set, which keeps its own theme and level fields. Current and
		// furthest are set equal in both branches.
		if (iScene == 99) {
			app.gChristmas = true;
			app.gCurThemeChr = app.gThemeChr = iTheme;
			app.gCurLevelChr = app.gLevelChr = iLevel;
		} else {
			app.gCurScene = app.gScene = iScene;
			app.gCurTheme = app.gTheme = iTheme;
			app.gCurLevel = app.gLevel = iLevel;
		}
		act = Robolectric.buildActivity(GameActivity.class).setup().get();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean holds() {
				return act.findViewById(R.id.tvTip) != null;
			}
		});
		// Taken after the tip view exists, so the content root is already populated.
		view = (GameCanvas) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		thread = new GameThread(view.getHolder(), view);
		// E.g. start(0, 0, 20) reads the level data named with suffix "00_00_20".
		level(String.format("%02d_%02d_%02d", iScene, iTheme, iLevel));
	}

	/** Reads the pieces of the level now on the board. */
	private void level(String sName) {
		sLevel = sName;
		// The data string is "types|positions", and each half is comma separated.
		String[] arrMap = string("data_theme_").split("\\|");
		arrType = arrMap[0].split(",");
		arrPosition = arrMap[1].split(",");
	}

	private String string(String sPrefix) {
		// Looks up the string by name, e.g. "help_00_00_01". An unknown name makes getIdentifier
		// return 0, and getString then throws Resources.NotFoundException.
		return act.getString(act.getResources().getIdentifier(sPrefix + sLevel, "string", act.getPackageName()));
	}

	/** The level's own cells: each piece's cells from its type and position (shared/NOTES.md). */
	private boolean occupied(int iCell) {
		// Uses the level's starting layout, not the cars' current positions, so the answer holds
		// only before any move.
		for (int i = 0; i < arrType.length; i++) {
			int iType = Integer.parseInt(arrType[i]);
			// Positions are 1-based, so subtracting 1 gives a 0-based cell on the 7-wide grid.
			int iPos = Integer.parseInt(arrPosition[i]) - 1;
			// Types 2 and 4 span three cells, the other types below 5 span two, and types 5 and
			// above span one.
			int iLength = iType == 2 || iType == 4 ? 3 : iType < 5 ? 2 : 1;
			for (int j = 0; j < iLength; j++) {
				// Types below 3 run left from iPos and the others run down in steps of 7. E.g.
				// type 1 at position 10 covers cells 9 and 8, while type 3 at position 10 covers 9
				// and 16.
				if (iCell == (iType < 3 ? iPos - j : iPos + 7 * j)) {
					return true;
				}
			}
		}
		return false;
	}

	private void touch(int iAction, float fX, float fY) {
		// downTime, eventTime and metaState are all 0; the event is recycled once the thread has
		// handled it.
		MotionEvent event = MotionEvent.obtain(0, 0, iAction, fX, fY, 0);
		thread.doOnTouch(event);
		event.recycle();
	}

	private void drag(CarSprite car, int iCells) {
		// Grabs the car at its centre.
		float fX = car._fX + car._fWidth / 2, fY = car._fY + car._fHeight / 2;
		// One cell counts as 36 times Constant.DENSITY_DEFAULT pixels. A negative iCells drags
		// left or up.
		float fD = iCells * 36 * Constant.DENSITY_DEFAULT;
		// A car with _iDirection 0 moves along x; any other moves along y.
		float fToX = car._iDirection == 0 ? fX + fD : fX, fToY = car._iDirection == 0 ? fY : fY + fD;
		// A single move between down and up. The idle afterwards runs the UI updates the move
		// posted, such as the step text.
		touch(MotionEvent.ACTION_DOWN, fX, fY);
		touch(MotionEvent.ACTION_MOVE, fToX, fToY);
		touch(MotionEvent.ACTION_UP, fToX, fToY);
		idle();
	}

	/** Runs the posted messages; a layout pass pending after a text change holds them until the clock moves. */
	private void idle() {
		// 100 ms is enough to release messages held behind a layout pass.
		idle(Duration.ofMillis(100));
	}

	private void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Index in arrCar of the help line's piece id (an index among all pieces, barriers too). */
	private int carOf(int iId) {
		// Counts the cars that come before iId, skipping barriers. E.g. types "1,5,3" with iId 2:
		// index 0 counts and the type-5 barrier does not, giving car 1.
		int iCar = 0;
		for (int j = 0; j < iId; j++) {
			if (Integer.parseInt(arrType[j]) < 5) {
				iCar++;
			}
		}
		return iCar;
	}

	/** Drags the cars along the level's help line, then draws until the exit animation has ended. */
	private void pass() {
		// The help string is "ids|cells": for each step, a piece id and the cell it must reach.
		String[] arrHelp = string("help_").split("\\|");
		String[] arrId = arrHelp[0].split(","), arrIndex = arrHelp[1].split(",");
		// Stops early once the status leaves 0, that is once the target car has driven out.
		for (int i = 0; i < arrId.length && GameCanvas.iGameStatus == 0; i++) {
			int iId = Integer.parseInt(arrId[i]), iIndex = Integer.parseInt(arrIndex[i]);
			CarSprite car = view.arrCar.get(carOf(iId));
			int iType = Integer.parseInt(arrType[iId]);
			// For horizontal types, the help cell is the car's right end, so the left column is
			// that column minus length-1. E.g. type 2 at cell 12 has column 5, less 2, giving 3.
			// For vertical types, cell/7 is the top row.
			int iTo = iType < 3 ? iIndex % 7 - (iType == 2 ? 2 : 1) : iIndex / 7;
			drag(car, iTo - (iType < 3 ? car._iX : car._iY));
		}
		// Every help line must solve its level.
		assertEquals(1, GameCanvas.iGameStatus);
		// Read before the next level's load clears iStep.
		iPassSteps = view.iStep;
		// Plays the exit animation of the player's car to its end.
		draw(view.arrCar.get(view.iTargetCar));
	}

	/** Draws frames while the car animates (the exit or a hint's moves), then runs the posted messages. */
	private void draw(CarSprite car) {
		// An off-screen bitmap of the full screen size, used only to drive the canvas's drawing.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888));
		// Draws while the car animates or a hint plays (status 3). The 3000-frame cap bounds the
		// loop if neither ends.
		for (int i = 0; i < 3000 && (car._iAnimation != 0 || GameCanvas.iGameStatus == 3); i++) {
			view.draw(canvas);
		}
		idle();
	}

	/**
	 * The next intent recorded for the activity, or null when none has been started.
	 */
	private Intent started() {
		return shadowOf(act).getNextStartedActivity();
	}

	private void click(int iId) {
		act.findViewById(iId).performClick();
		// Frame by frame, so that the wheel panel's 800 ms slide ends.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private String text(int iId) {
		return ((TextView) act.findViewById(iId)).getText().toString();
	}

	/** A car (index, direction, free cells) that can slide and then meets another piece. */
	private int[] slidableCar() {
		// Scans each car in both directions, back (-1) and then front (+1).
		for (int c = 0; c < view.arrCar.size(); c++) {
			CarSprite car = view.arrCar.get(c);
			for (int iDir = -1; iDir <= 1; iDir += 2) {
				// pos() is the car's left or top cell, so the first cell past its front is pos
				// plus its length.
				int iHead = iDir < 0 ? pos(car) - 1 : pos(car) + car._iLength;
				int iFree = 0;
				// Counts free cells from the level's starting data until the board edge or an
				// occupied cell.
				while (iHead >= 0 && iHead < 7 && !occupied(car._iDirection == 0 ? car._iY * 7 + iHead : iHead * 7 + car._iX)) {
					iFree++;
					iHead += iDir;
				}
				// Needs at least one free cell and a stop caused by a piece, not by the edge. E.g.
				// {2, 1, 3}: car 2 moves forward 3 cells, then meets a piece.
				if (iFree > 0 && iHead >= 0 && iHead < 7) {
					return new int[] { c, iDir, iFree };
				}
			}
		}
		throw new AssertionError("no car slides up to another in " + sLevel);
	}

	private int pos(CarSprite car) {
		return car._iDirection == 0 ? car._iX : car._iY;
	}

	@Test
	public void dragMovesACarUntilAnotherStopsIt() {
		start(0, 0, 0);
		int[] arrMove = slidableCar();
		CarSprite car = view.arrCar.get(arrMove[0]);
		int iStart = pos(car);
		// Asks for 6 cells, more than any car can travel on a 7-cell line, so only the blocking
		// piece stops it.
		drag(car, arrMove[1] * 6);
		assertEquals(iStart + arrMove[1] * arrMove[2], pos(car));
		assertEquals(1, view.iStep);
		assertEquals(1, view.arrUndo.size());
		assertEquals(act.getString(R.string.step) + 1, text(R.id.tbStep));
		// The level label is 1-based: scene 0, theme 0, level 0 shows "1-1-1".
		assertEquals("1-1-1", text(R.id.tbLevel));
		// Now right against that piece: a drag toward it moves nothing and counts nothing.
		drag(car, arrMove[1] * 3);
		assertEquals(iStart + arrMove[1] * arrMove[2], pos(car));
		assertEquals(1, view.iStep);
		assertEquals(1, view.arrUndo.size());
	}

	@Test
	public void passStoresTheBestAndLoadsTheNextLevel() {
		// No best yet for level 1; level 2 has a best of 1, which no solution can beat.
		app.gBest01 = "0,1,";
		start(0, 0, 0);
		pass();
		assertEquals(1, app.gCurLevel);
		assertEquals(1, app.gLevel);
		assertEquals(0, GameCanvas.iGameStatus);
		assertEquals(0, view.iStep);
		assertEquals("1-1-2", text(R.id.tbLevel));
		assertEquals(act.getString(R.string.best) + 1, text(R.id.tbBest));
		// The passing step count becomes the first entry, and the second level's best of 1 is kept
		// behind it.
		assertTrue(prefs().getString("best01", "").startsWith(iPassSteps + ",1,"));
		// The next level loads in the same activity, so only the test's own level data is
		// switched.
		level("00_00_01");
		pass();
		assertEquals("1", prefs().getString("best01", "").split(",")[1]);
		assertEquals(2, app.gCurLevel);
		// Passing an ordinary level inside a theme starts no new activity.
		assertNull(started());
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("chucheku.scr", 0);
	}

	@Test
	public void lastLevelsOpenTheMapTheEndOfSceneDialogAndAbout() {
		// End of a theme: the map with its unlock animation.
		start(0, 0, 20);
		pass();
		// A theme's end sets the unlock animation flag and moves the furthest progress to the next
		// theme's first level.
		assertEquals(1, app.gAnimation);
		assertEquals(1, app.gTheme);
		assertEquals(0, app.gLevel);
		Intent intent = started();
		assertEquals(SceneActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("scene", -1));
		// The game screen finishes itself after opening the map.
		assertTrue(act.isFinishing());

		// End of a scene: the dialog, per next scene, to the garage or that scene's map.
		start(3, 4, 19);
		pass();
		assertEquals(4, app.gScene);
		assertEquals(0, app.gTheme);
		assertEquals(0, app.gAnimation);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.bgDialog).getBackground());
		// Yes opens the garage with the "garage" extra, which tells it that it came from this
		// dialog.
		dialog.findViewById(R.id.btnYse).performClick();
		intent = started();
		assertEquals(GarageActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("garage", false));
		assertTrue(act.isFinishing());
		// No, on the same dialog, opens the map of the next scene, 4.
		dialog.findViewById(R.id.btnNo).performClick();
		intent = started();
		assertEquals(SceneActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("scene", -1));

		// End of the last scene: About.
		start(4, 4, 20);
		pass();
		assertEquals(5, app.gScene);
		assertEquals(0, app.gAnimation);
		assertEquals(AboutActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void christmasLoadsAnInterstitialEveryFifthLevelAndEndsOnItsScreen() throws Exception {
		// interstitial is private, so it is read by reflection.
		java.lang.reflect.Field interstitial = GameActivity.class.getDeclaredField("interstitial");
		interstitial.setAccessible(true);
		// The ad counter starts at 3 before the first of three passes.
		ChuCheKuApp.iAdTimes = 3;
		start(99, 4, 18);
		pass();
		assertEquals(19, app.gCurLevelChr);
		// The info text is 1-based: theme 4, level 19 reads "5-20".
		assertTrue(text(R.id.tvGameInfo).endsWith("lv: 5-20"));
		assertNull(interstitial.get(act));
		level("99_04_19");
		pass();
		assertEquals(20, app.gCurLevelChr);
		// After the second pass the counter reads 5 and an interstitial exists.
		assertEquals(5, ChuCheKuApp.iAdTimes);
		assertNotNull(interstitial.get(act));
		level("99_04_20");
		pass();
		// The last Christmas level moves to the next theme and opens ChristmasActivity.
		assertEquals(5, app.gThemeChr);
		assertEquals(ChristmasActivity.class.getName(), started().getComponent().getClassName());
	}

	/** The window's views drawn as a device draws them, view animations included, without the window's background. */
	private Bitmap screen() {
		// Sized to the screen. The window background is removed, so only the views are drawn.
		Bitmap bmp = Bitmap.createBitmap(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		act.getWindow().setBackgroundDrawable(null);
		act.getWindow().getDecorView().draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * The view's bounds in window coordinates, for overlap checks.
	 */
	private static Rect rect(View v) {
		int[] arrXY = new int[2];
		v.getLocationInWindow(arrXY);
		return new Rect(arrXY[0], arrXY[1], arrXY[0] + v.getWidth(), arrXY[1] + v.getHeight());
	}

	@Test
	public void undoResetWheelPanelAndMusic() {
		app.gMusicOn = true;
		start(0, 0, 0);
		View layoutBtn = act.findViewById(R.id.layoutBtn);
		int[] arrPanel = { R.id.btnUndo, R.id.btnReset, R.id.btnMusic };
		// The panel starts hidden, with its buttons disabled.
		assertEquals(View.INVISIBLE, layoutBtn.getVisibility());
		for (int id : arrPanel) {
			assertFalse(act.findViewById(id).isEnabled());
		}
		// performClick alone, with no idling, so the following tap lands while the panel is still
		// sliding.
		act.findViewById(R.id.btnAll).performClick();
		// A second tap while the panel slides is ignored.
		click(R.id.btnAll);
		assertEquals(View.VISIBLE, layoutBtn.getVisibility());
		for (int id : arrPanel) {
			assertTrue(act.findViewById(id).isEnabled());
		}

		int[] arrMove = slidableCar();
		CarSprite car = view.arrCar.get(arrMove[0]);
		int iStart = pos(car);
		// Moves one cell in the free direction, giving exactly one undo entry.
		drag(car, arrMove[1]);
		click(R.id.btnUndo);
		assertEquals(iStart, pos(car));
		assertEquals(0, view.iStep);
		assertTrue(view.arrUndo.isEmpty());
		assertEquals(act.getString(R.string.step) + 0, text(R.id.tbStep));
		drag(car, arrMove[1]);
		// Reset after a move returns the car to its start and clears the step count.
		click(R.id.btnReset);
		assertEquals(iStart, pos(view.arrCar.get(arrMove[0])));
		assertEquals(0, view.iStep);

		click(R.id.btnMusic);
		assertFalse(app.gMusicOn);
		assertFalse(prefs().getBoolean("music", true));
		click(R.id.btnMusic);
		assertTrue(app.gMusicOn);
		assertTrue(((ToggleButton) act.findViewById(R.id.btnMusic)).isChecked());

		// Closing the panel disables its buttons again.
		click(R.id.btnAll);
		for (int id : arrPanel) {
			assertFalse(act.findViewById(id).isEnabled());
		}
	}

	/** Taps Menu and draws the window at the slide's start and after its 800 ms, as a device's frames would. */
	private void slidePanel() {
		act.findViewById(R.id.btnAll).performClick();
		// The first drawing starts the real view animation at a frame time, as a device's first
		// frame would.
		screen();
		// 900 ms is past the 800 ms slide.
		idle(Duration.ofMillis(900));
		screen();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wheelPanelShownCoversNoMenuAndHiddenLeavesTheScreen() {
		// Real view animations and draw traversals are needed for animated positions to show in
		// drawings. Both are static switches, restored in finally for other tests.
		ShadowView.setUseRealViewAnimations(true);
		ShadowView.setUseRealDrawTraversals(true);
		try {
			start(0, 0, 0);
			View layoutBtn = act.findViewById(R.id.layoutBtn);
			slidePanel();
			// The open panel must overlap neither the Menu button nor the wheel image.
			assertFalse(Rect.intersects(rect(layoutBtn), rect(act.findViewById(R.id.btnAll))));
			assertFalse(Rect.intersects(rect(layoutBtn), rect(act.findViewById(R.id.imgWheel))));
			// A second tap slides the panel out and disables its buttons.
			slidePanel();
			assertFalse(act.findViewById(R.id.btnUndo).isEnabled());
			Bitmap bmpHidden = screen();
			// An invisible view with an animation is still drawn.
			layoutBtn.clearAnimation();
			layoutBtn.setVisibility(View.INVISIBLE);
			// The screen drawn after the hide animation must equal the screen with the panel truly
			// invisible, so nothing of it shows.
			assertTrue(bmpHidden.sameAs(screen()));
		} finally {
			ShadowView.setUseRealViewAnimations(false);
			ShadowView.setUseRealDrawTraversals(false);
		}
	}

	/** First and last rows where two drawings of a size differ, as {first, last}; {MAX_VALUE, -1} when none do. */
	private static int[] rowsApart(Bitmap bmpA, Bitmap bmpB) {
		// The seeds stay as they are when no row differs.
		int[] arrRows = { Integer.MAX_VALUE, -1 };
		for (int y = 0; y < bmpA.getHeight(); y++) {
			for (int x = 0; x < bmpA.getWidth(); x++) {
				if (bmpA.getPixel(x, y) != bmpB.getPixel(x, y)) {
					arrRows[0] = Math.min(arrRows[0], y);
					arrRows[1] = y;
				}
			}
		}
		return arrRows;
	}

	/** Draws the toggle, and its background and bar apart, and checks the whole word stands above the bar. */
	private static void assertWordClearOfBar(ToggleButton tb) {
		// All four bitmaps match the toggle's size. The blank one stays empty as a baseline.
		Bitmap bmpBlank = Bitmap.createBitmap(tb.getWidth(), tb.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap bmpAll = bmpBlank.copy(Bitmap.Config.ARGB_8888, true), bmpBg = bmpBlank.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap bmpBar = bmpBlank.copy(Bitmap.Config.ARGB_8888, true);
		tb.draw(new Canvas(bmpAll));
		// The background alone and the bar alone (the layer with id android.R.id.toggle) are drawn
		// apart, so the word can be isolated.
		tb.getBackground().draw(new Canvas(bmpBg));
		((LayerDrawable) tb.getBackground()).findDrawableByLayerId(android.R.id.toggle).draw(new Canvas(bmpBar));
		// The word is what the whole button draws over its background.
		int[] arrWord = rowsApart(bmpAll, bmpBg), arrBar = rowsApart(bmpBar, bmpBlank);
		// The text's ink height is the least number of rows the word must span; fewer rows means
		// it is clipped.
		Rect ink = new Rect();
		tb.getPaint().getTextBounds(tb.getText().toString(), 0, tb.getText().length(), ink);
		String sWhat = tb.getText() + (tb.isChecked() ? " on" : " off");
		assertTrue(sWhat + " is cut", arrWord[1] - arrWord[0] + 1 >= ink.height());
		// The word's last row must lie above the bar's first row. A bar that draws nothing leaves
		// MAX_VALUE there, so the check passes.
		assertTrue(sWhat + " meets its bar", arrWord[1] < arrBar[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void toggleWordsReadClearOfTheirOnOffBars() {
		// One help available, so the tip view opens instead of the coin screen.
		app.iHelp = 1;
		for (int iScene : new int[] { 0, 99 }) {
			start(iScene, 0, 0);
			// In scene 0 the wheel panel, whose buttons include the music toggle, is opened first.
			if (iScene == 0) {
				click(R.id.btnAll);
			}
			click(R.id.btnTip);
			for (int id : new int[] { R.id.btnMusic, R.id.btnPlay }) {
				ToggleButton tb = (ToggleButton) act.findViewById(id);
				// Each toggle is checked in both states; two flips leave it as it started.
				for (int i = 0; i < 2; i++) {
					tb.setChecked(!tb.isChecked());
					assertWordClearOfBar(tb);
				}
			}
		}
	}

	/** WCAG's relative luminance of an sRGB colour. */
	private static double luminance(int iColor) {
		// Weights for red, green and blue, in that order.
		double[] arrWeight = { 0.2126, 0.7152, 0.0722 };
		double fL = 0;
		for (int i = 0; i < 3; i++) {
			// Shifts of 16, 8 and 0 take the red, green and blue bytes; alpha is ignored.
			double c = ((iColor >> (16 - 8 * i)) & 0xFF) / 255.0;
			// Linearises each channel before weighting: small values are divided by 12.92, the
			// rest raised to the power 2.4.
			fL += arrWeight[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
		}
		return fL;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void christmasLevelTextReadsOnItsBackground() {
		start(99, 0, 0);
		TextView tvGameInfo = (TextView) act.findViewById(R.id.tvGameInfo);
		Bitmap bmp = Bitmap.createBitmap(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		Rect r = rect(tvGameInfo);
		// The background is sampled at the text view's centre from the canvas drawing alone,
		// without the window's views.
		double fText = luminance(tvGameInfo.getCurrentTextColor()), fBg = luminance(bmp.getPixel(r.centerX(), r.centerY()));
		// A contrast ratio of at least 4.5. Black on white, for example, gives (1+0.05)/(0+0.05) =
		// 21.
		assertTrue((Math.max(fText, fBg) + 0.05) / (Math.min(fText, fBg) + 0.05) >= 4.5);
	}

	/** True when no car or barrier lies right of the player's car in its row. */
	private boolean rowFree() {
		// Checks from the column after the target's two cells to the board edge.
		CarSprite target = view.arrCar.get(view.iTargetCar);
		for (int iCol = target._iX + 2; iCol < 7; iCol++) {
			int iCell = target._iY * 7 + iCol;
			for (int i = 0; i < arrType.length; i++) {
				// Barriers come from the level data (types above 4); cars come from their current
				// positions.
				if (Integer.parseInt(arrType[i]) > 4 && Integer.parseInt(arrPosition[i]) - 1 == iCell) {
					return false;
				}
			}
			for (CarSprite car : view.arrCar) {
				for (int j = 0; j < car._iLength; j++) {
					if (iCell == car._iY * 7 + car._iX + (car._iDirection == 0 ? j : 7 * j)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Test
	public void hintChargesOnceAndPlaysTheSolution() {
		app.iHelp = 2;
		start(0, 0, 0);
		click(R.id.btnTip);
		assertEquals(View.VISIBLE, act.findViewById(R.id.layoutHelp).getVisibility());
		// Opening the tip view alone enters status 2 and costs nothing.
		assertEquals(2, GameCanvas.iGameStatus);
		// The first step charges one help, saves it, and shows step 1.
		click(R.id.btnNext);
		assertEquals(1, app.iHelp);
		assertEquals(1, prefs().getInt("help", 0));
		assertEquals("1", text(R.id.tvTip));
		assertEquals(1, view.iStep);
		assertEquals(act.getString(R.string.step) + 1, text(R.id.tvStepHelp));
		// Stepping back undoes the shown move.
		click(R.id.btnLast);
		assertEquals(0, view.iStep);
		// Play runs the whole solution; draw() then runs its animation to the end.
		click(R.id.btnPlay);
		draw(view.arrCar.get(view.iTargetCar));
		assertEquals(2, GameCanvas.iGameStatus);
		// Play leaves the board solved, with as many steps as the help line.
		assertEquals(string("help_").split("\\|")[0].split(",").length, view.iStep);
		assertTrue(rowFree());
		// Playing the solution charges nothing beyond the first step.
		assertEquals(1, app.iHelp);
		click(R.id.btnBack);
		assertEquals(View.GONE, act.findViewById(R.id.layoutHelp).getVisibility());
		// Back closes the tip view and restores the board, so the row is blocked again.
		assertEquals(0, GameCanvas.iGameStatus);
		assertFalse(rowFree());

		// With no helps left, the tip opens the coin screen and finishes the game.
		app.iHelp = 0;
		start(0, 0, 0);
		click(R.id.btnTip);
		assertEquals(GetCoinActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	/** Positions of the cars now on the board. */
	private String board() {
		// One "x,y " entry per car, for comparing whole boards.
		StringBuilder sb = new StringBuilder();
		for (CarSprite car : view.arrCar) {
			sb.append(car._iX).append(',').append(car._iY).append(' ');
		}
		return sb.toString();
	}

	@Test
	public void playToggleNamesTheActionItTakes() {
		app.iHelp = 2;
		for (int iScene : new int[] { 0, 99 }) {
			start(iScene, 0, 0);
			click(R.id.btnTip);
			String sStart = board();
			assertEquals("Play", text(R.id.btnPlay));
			// performClick without idling, so status 3 and the "Pause" label are read while the
			// hint plays.
			act.findViewById(R.id.btnPlay).performClick();
			assertEquals(3, GameCanvas.iGameStatus);
			assertEquals("Pause", text(R.id.btnPlay));
			// The step count is already above 0 right after the click.
			assertTrue(view.iStep > 0);
			// Pausing returns to status 2 and puts every car back, so the board matches the one
			// before Play.
			click(R.id.btnPlay);
			assertEquals("Play", text(R.id.btnPlay));
			assertEquals(2, GameCanvas.iGameStatus);
			assertEquals(0, view.iStep);
			assertEquals(sStart, board());
		}
	}

	@Test
	public void backReturnsToTheLevelList() {
		start(1, 2, 3);
		// onKeyDown is called directly with a Back press.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent intent = started();
		assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("scene", -1));
		assertEquals(2, intent.getIntExtra("theme", -1));
		assertTrue(act.isFinishing());
	}
}
