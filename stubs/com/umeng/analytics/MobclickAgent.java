/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the served 6.x lacks
 * updateOnlineConfig(Context), so this plain stand-in records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
