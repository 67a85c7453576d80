/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), an ad service that is not served here.
 * It serves no ads; it only lets the game's own ad code run.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd hands onReceiveAd to the listener later, on the main thread, as the service would;
 * show() only tells the listener that the (empty) ad was presented and dismissed.
 */
public class InterstitialAd implements Ad {
	private AdListener mListener;
	private boolean bReady;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				bReady = true;
				if (mListener != null) {
					mListener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public void show() {
		if (!bReady) {
			return;
		}
		bReady = false;
		if (mListener != null) {
			mListener.onPresentScreen(this);
			// Unlike AdMob, dismissal follows at once, not on user close.
			mListener.onDismissScreen(this);
		}
	}
}
