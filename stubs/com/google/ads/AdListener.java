/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), an ad service that is not served here.
 * It serves no ads; it only lets the game's own ad code run.
 */
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
