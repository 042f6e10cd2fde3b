// Stand-in for the maker's ad SDK (com.garrotor.advert): a full-screen splash ad that never has
// an ad.
package com.garrotor.advert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Every request ends in onNoAdReturned on the main thread; nothing is shown over the activity.
 */
public class SplashAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long timeoutMs;
    private long durationMs;
    private String adKeyword;
    private SplashAdListener listener;

    public SplashAd(Activity activity, AdApi adApi) {
    }

    /**
     * How long to wait for an ad.
     */
    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * How long an ad stays on screen.
     */
    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void requestAd(AdRequest request) {
        AdSdkLogger.logDebug("SplashAd - request, keyword " + adKeyword + ", timeout " + timeoutMs
                + " ms, duration " + durationMs + " ms, " + request);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAdReturned();
                }
            }
        });
    }
}
