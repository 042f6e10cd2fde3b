package com.garrotor.advert.location;

import android.location.Location;

/**
 * Receives the fixes a LocationHandler finds.
 */
interface LocationUpdateListener {

    /**
     * @param location the fix
     * @param cached true when the time of the fix is already corrected
     * @param type the handler that found it
     */
    void onLocationUpdated(Location location, boolean cached, LocationHandler.LocationHandlerType type);
}
