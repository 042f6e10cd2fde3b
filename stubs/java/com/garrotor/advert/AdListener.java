// Stand-in for the maker's ad SDK (com.garrotor.advert): banner ad events.
package com.garrotor.advert;

public interface AdListener {

    void onAdReady();

    void onAdFailed(AdError error);

    void onNoAdReturned();
}
