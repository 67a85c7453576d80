/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), an ad service that is not served here.
 * It serves no ads; it only lets the game's own ad code run.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** An empty banner: a View of the banner's size that loads nothing. */
public class AdView extends View implements Ad {
	private final AdSize mSize;

	/**
	 * adUnitId is ignored; the SDK's AdView uses it to request ads.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		mSize = size;
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float fDensity = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(mSize.getWidth() * fDensity), Math.round(mSize.getHeight() * fDensity));
	}
}
