// Stand-in for the maker's ad SDK (com.garrotor.advert): the error an ad listener receives.
package com.garrotor.advert;

/**
 * Why an ad request failed. The stand-in SDK never fails a request: it answers "no ad" instead.
 */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
