// Stand-in for the maker's ad SDK (com.garrotor.advert): a banner view that never has an ad.
package com.garrotor.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Every request ends in onNoAdReturned on the main thread, so the view stays empty.
 */
public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adKeyword;
    private AdListener adListener;
    private View touchView;

    public AdView(Context context) {
        super(context);
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The view the user touches and scrolls while the ad is shown; an ad may only leave the app
     * after a touch there.
     */
    public void setTouchView(View touchView) {
        this.touchView = touchView;
    }

    public void requestAd(AdRequest request) {
        AdSdkLogger.logDebug("AdView - request, keyword " + adKeyword + ", " + request);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onNoAdReturned();
                }
            }
        });
    }

    /**
     * Drops a request whose answer has not arrived yet.
     */
    public void cancelRequest() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Closes an ad expanded over the screen; the stand-in never expands one.
     */
    public void closeExpandedAd() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        adListener = null;
        touchView = null;
        removeAllViews();
    }
}
