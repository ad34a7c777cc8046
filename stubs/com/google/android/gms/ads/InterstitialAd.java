package com.google.android.gms.ads;

/**
 * Plain stand-in for the ad SDK's interstitial, which isn't served here (the app shows none).
 */
public class InterstitialAd {
}
