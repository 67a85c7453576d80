/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), an ad service that is not served here.
 * It serves no ads; it only lets the game's own ad code run.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int iWidth;
	private final int iHeight;

	public AdSize(int width, int height) {
		iWidth = width;
		iHeight = height;
	}

	public int getWidth() {
		return iWidth;
	}

	public int getHeight() {
		return iHeight;
	}
}
