package com.facebook.ads;

/**
 * Stand-in for the Audience Network ad listener: told on the main looper how a load ended.
 */
public interface AdListener {
    void onAdLoaded(NativeAd ad);

    void onError(NativeAd ad, String error);
}
