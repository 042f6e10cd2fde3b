// Stand-in for the maker's ad SDK (com.garrotor.advert): an interstitial that never has an ad.
package com.garrotor.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Every request ends in onNoAdReturned on the main thread, so an ad is never ready and display
 * does nothing.
 */
public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adKeyword;
    private FullscreenAdSize adSize;
    private InterstitialAdListener listener;
    private OnLeaveApplicationListener onLeaveAppListener;

    public InterstitialAd(Context context) {
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setInterstitialAdSize(FullscreenAdSize adSize) {
        this.adSize = adSize;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setOnLeaveAppListener(OnLeaveApplicationListener onLeaveAppListener) {
        this.onLeaveAppListener = onLeaveAppListener;
    }

    public void requestAd(AdRequest request) {
        AdSdkLogger.logDebug("InterstitialAd - request " + adSize + ", keyword " + adKeyword + ", " + request);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAdReturned();
                }
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void display() {
    }

    public void cleanUp() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        onLeaveAppListener = null;
    }
}
