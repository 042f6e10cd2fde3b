package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.DetailsScrollView;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

/**
 * The native (MRAID) ad shown in the middle of an article, over the page's ad placeholder. Its
 * parent starts hidden; the load callback shows it, and the resize callback lets the page size
 * the placeholder to the ad.
 */
public class MiddleMediationAdView extends MediationAdView {

    public interface MiddleAdLoadCallback {
        void onAdLoaded();
    }

    public interface ResizeMiddleAdPlaceCallback {
        void onResizePlace();
    }

    private MiddleAdLoadCallback loadCallback;
    private ResizeMiddleAdPlaceCallback resizeCallback;

    public MiddleMediationAdView(Context context) {
        super(context);
    }

    public MiddleMediationAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleMediationAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadBannerAdWithCallback(DisplayBlock block, ContentItem item, MiddleAdLoadCallback loadCallback,
                                         ResizeMiddleAdPlaceCallback resizeCallback, DetailsScrollView touchView) {
        this.loadCallback = loadCallback;
        this.resizeCallback = resizeCallback;
        loadBannerAd(block, item, touchView);
    }

    /**
     * Shown, then the placeholder is resized once the ad has its size.
     */
    @Override
    protected void onAdLoaded() {
        super.onAdLoaded();
        if (loadCallback != null) {
            loadCallback.onAdLoaded();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (resizeCallback != null) {
                    resizeCallback.onResizePlace();
                }
            }
        });
    }
}
