// Stand-in for the maker's ad SDK (com.garrotor.advert.mediation): extra targeting a mediation
// adapter passes on to an ad request.
package com.garrotor.advert.mediation;

import com.garrotor.advert.AdRequest;

/**
 * A publisher may put one in MoPub's local extras under LOCAL_EXTRAS_KEY.
 */
public class VerveExtras {

    public static final String LOCAL_EXTRAS_KEY = "verve_extras";

    public AdRequest createAdRequest() {
        return new AdRequest();
    }
}
