package com.garrotor.advert.location;

import android.location.Location;

/**
 * Receives each location LocationProxy reports, already fuzzed, on the looper of the thread that
 * set it.
 */
public interface LocationListener {

    void onLocationUpdated(Location location);
}
