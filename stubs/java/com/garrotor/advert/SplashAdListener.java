// Stand-in for the maker's ad SDK (com.garrotor.advert): splash ad events.
package com.garrotor.advert;

public interface SplashAdListener {

    void onAdShown();

    void onAdFailed(AdError error);

    void onNoAdReturned();
}
