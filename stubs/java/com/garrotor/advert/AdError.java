// Stand-in for the maker's ad SDK (com.garrotor.advert): the error an ad listener receives.
package com.garrotor.advert;

/**
 * Why an ad request failed. The stand-in SDK never fails a request: it answers "no ad" instead, so
 * it makes none.
 */
public class AdError {

    private AdError() {
    }
}
