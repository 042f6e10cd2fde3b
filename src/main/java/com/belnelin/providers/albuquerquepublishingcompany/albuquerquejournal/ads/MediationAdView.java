package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdView;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

/**
 * The banner of a screen: holds the ad SDK's banner and requests it with the targeting of the
 * screen's block and item (VerveAdUtils).
 * <p/>
 * The view shows itself when an ad arrives and hides (GONE) when none does, so an empty banner
 * leaves no gap. The host forwards its onResume, onPause and onDestroy.
 */
public class MediationAdView extends FrameLayout {

    private AdView adView;

    public MediationAdView(Context context) {
        super(context);
    }

    public MediationAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediationAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param block the screen's block
     * @param item the item shown, or null
     * @param touchView the view the user scrolls and touches on this screen, or null
     */
    public void loadBannerAd(DisplayBlock block, ContentItem item, View touchView) {
        AdView sdkAdView = getSdkAdView();
        sdkAdView.setAdKeyword(VerveAdUtils.getAdKeyword());
        sdkAdView.setTouchView(touchView);
        sdkAdView.requestAd(VerveAdUtils.createAdRequest(block, item));
    }

    /**
     * @param isListingScreen a section list rather than one item: the request carries no item
     * @param refreshAdBeforeBanner the ad shown now is cleared before the new request
     */
    public void loadBannerAd(DisplayBlock block, ContentItem item, boolean isListingScreen, boolean refreshAdBeforeBanner, View touchView) {
        if (refreshAdBeforeBanner) {
            clear(false);
        }
        loadBannerAd(block, isListingScreen ? null : item, touchView);
    }

    /**
     * Removes the ad shown now.
     *
     * @param cancelRequest also drop a request still waiting for its answer
     */
    public void clear(boolean cancelRequest) {
        if (adView != null) {
            if (cancelRequest) {
                adView.cancelRequest();
            }
            adView.removeAllViews();
            adView.setVisibility(View.GONE);
        }
    }

    public void closeExpandedAd() {
        if (adView != null) {
            adView.closeExpandedAd();
        }
    }

    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            removeView(adView);
            adView = null;
        }
    }

    /**
     * An ad arrived: show it.
     */
    protected void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * No ad: hide, so the banner takes no space.
     */
    protected void onNoAd() {
        adView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    private AdView getSdkAdView() {
        if (adView == null) {
            adView = new AdView(getContext());
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdReady() {
                    onAdLoaded();
                }

                @Override
                public void onAdFailed(AdError error) {
                    Logger.logDebug("Banner ad failed: " + error);
                    onNoAd();
                }

                @Override
                public void onNoAdReturned() {
                    onNoAd();
                }
            });
            addView(adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return adView;
    }
}
