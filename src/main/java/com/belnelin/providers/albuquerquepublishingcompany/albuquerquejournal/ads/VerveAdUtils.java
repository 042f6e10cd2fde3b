package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveAppConfig;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.SplashAd;
import com.garrotor.advert.SplashAdListener;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Ad targeting for the ad SDK, built from the block and the item a screen shows:
 * <ul>
 * <li>the app's partner keyword (the "ad_keyword" string of the app's configuration),</li>
 * <li>the block's ad category (when it has one) and its name as the content keyword,</li>
 * <li>the item's link as the content URL,</li>
 * <li>the location an admin set for ads, in place of the device's.</li>
 * </ul>
 */
public class VerveAdUtils {

    private static final String AD_KEYWORD_CONFIG_KEY = "ad_keyword";

    /**
     * The app's partner keyword for the ad SDK, or null when the app has none.
     */
    public static String getAdKeyword() {
        return VerveAppConfig.getString(AD_KEYWORD_CONFIG_KEY, null);
    }

    /**
     * @param block the screen's block, or null
     * @param item the item shown, or null on listing screens
     */
    public static AdRequest createAdRequest(DisplayBlock block, ContentItem item) {
        AdRequest request = new AdRequest();
        if (block != null) {
            if (block.getAdCategoryId() > 0) {
                request.setCategory(String.valueOf(block.getAdCategoryId()));
            }
            request.setKeywords(block.getName());
        }
        if (item != null) {
            request.setContentUrl(item.getLink());
        }
        request.setLocation(SettingsManager.getInstance().getAdminAdLocation());
        return request;
    }

    /**
     * Whether the bottom banner shows on a web item. The item's ad annotation decides when it is
     * a Boolean; without one the banner shows.
     */
    public static boolean showBannerOnWebItem(Object adCelAnnotateObject) {
        if (adCelAnnotateObject instanceof Boolean) {
            return (Boolean) adCelAnnotateObject;
        }
        return true;
    }

    /**
     * The block's targeting as a URL query for the in-article ad tag, e.g.
     * "keyword=partner&category=12&keywords=Local%20News". Empty values are left out.
     */
    public static String getInlineAdQuery(DisplayBlock block) {
        AdRequest request = createAdRequest(block, null);
        StringBuilder query = new StringBuilder();
        appendQueryParam(query, "keyword", getAdKeyword());
        appendQueryParam(query, "category", request.getCategory());
        appendQueryParam(query, "keywords", request.getKeywords());
        return query.toString();
    }

    private static void appendQueryParam(StringBuilder query, String name, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        try {
            query.append(name).append('=').append(URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /**
     * Requests the splash ad with the targeting of the whole hierarchy. The time an ad is shown is
     * kept, so the next one waits for the splash ad interval.
     */
    public static void requestSplashAd(SplashAd splashAd, DisplayBlock menuHierarchy) {
        splashAd.setAdKeyword(getAdKeyword());
        splashAd.setSplashAdListener(new SplashAdListener() {
            @Override
            public void onAdShown() {
                SettingsManager.getInstance().setSplashAdLast(System.currentTimeMillis());
            }

            @Override
            public void onAdFailed(AdError error) {
                Logger.logDebug("Splash ad failed: " + error);
            }

            @Override
            public void onNoAdReturned() {
                Logger.logDebug("Splash ad: no ad");
            }
        });
        splashAd.requestAd(createAdRequest(menuHierarchy, null));
    }
}
