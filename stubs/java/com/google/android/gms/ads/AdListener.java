/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks that the app overrides. No ad service
 * can be had here; see InterstitialAd.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
