/*
 * Holds game-wide settings as static fields: fixed counts, grid layout sizes, and codes for game
 * status and animation. A few fields are not final and hold screen size and display density.
 */
package com.jaldenor.unblockmycar.util;

public class Constant {

	/**
	 * These are not final and start at 0, so any read before some code assigns them sees 0.
	 */
	public static int SCREEN_WIDTH=0;
	public static int SCREEN_HEIGHT=0;
	
	public static final int MAXV = 35;
	
	public static final int GAME_STATUS_RUNNING = 0;
	public static final int GAME_STATUS_PASS = 1;
	public static final int GAME_STATUS_HELP = 2;
	public static final int GAME_STATUS_HELP_PLAYING = 3;
	
	public static final int TOTAL_LEVEL = 21;
	public static final int TOTAL_SCENE = 5;
	public static final int TOTAL_THEME = 10;
	
	public static final int TOTAL_LEVEL_BMW = 20;
	public static final int TOTAL_THEME_BMW = 5;
	
	public static final int THREAD_SLEEP = 16;

	public static final int NUM_X = 7;
	public static final int NUM_Y = 7;

	public static final int LAYOUT_MARGIN_TOP = 50;
	public static final int LAYOUT_MARGIN_LEFT = 75;
	public static final int WIDTH_GRID = 36;

	public static final int LOADING_DELAYED = 2000;
	
	public static final int ANIM_NO = 0;
	public static final int ANIM_LEVEL = 1;
	public static final int ANIM_THEME = 2;
	public static final int ANIM_SCENE = 3;
	
	public static final int SNOW_NUMBER = 100;
	/**
	 * SoundManager.playScene maps this scene index to the Christmas background track. It sits
	 * apart from the regular scene indices 0 to 4.
	 */
	public static final int SCENE_CHRISTMAS = 99;
	
	public static final int PARTICLE_NUMBER = 200;
	
	/**
	 * Not final and never initialised here, so both read 0.0f until assigned.
	 */
	public static float DENSITY_DEFAULT;
	public static float DENSITY_LOCAL;

	public static final int REWARD_MAX_DAY = 5;
}
