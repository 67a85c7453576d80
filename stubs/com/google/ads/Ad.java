/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), an ad service that is not served here.
 * It serves no ads; it only lets the game's own ad code run.
 */
package com.google.ads;

/**
 * Empty, unlike the SDK's Ad, which declares loadAd and isReady.
 */
public interface Ad {
}
