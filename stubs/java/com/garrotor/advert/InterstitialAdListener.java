// Stand-in for the maker's ad SDK (com.garrotor.advert): interstitial events.
package com.garrotor.advert;

public interface InterstitialAdListener {

    void onAdReady();

    void onAdFailed(AdError error);

    void onNoAdReturned();

    void onAdClosed();
}
