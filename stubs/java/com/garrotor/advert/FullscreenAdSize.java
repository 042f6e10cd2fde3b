// Stand-in for the maker's ad SDK (com.garrotor.advert): interstitial sizes.
package com.garrotor.advert;

public enum FullscreenAdSize {
    PHONE, TABLET
}
