package com.garrotor.advert.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.garrotor.advert.AdSdkLogger;

/**
 * Retrieves the current location of the device from the fused provider, which Google Play
 * services backs on devices that have them.
 */
class GoogleLocationHandler extends LocationHandler {

    private static final String FUSED_PROVIDER = "fused";

    /**
     * These fields have no initializers. setupProvider assigns locationManager while the super
     * constructor runs, and an initializer would reset it afterwards.
     */
    private LocationManager locationManager;
    private FusedUpdateHandler fusedListener;

    GoogleLocationHandler(@NonNull Options options, boolean backgroundMode, LocationUpdateListener listener, Context context) {
        super(options, backgroundMode, listener, context);
    }

    @Override
    protected void setupProvider() {
        // Runs inside the super constructor: the cached fix is reported first, then a live request
        // starts at once.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        loadLastKnownLocation();
        requestNow();
    }

    @Override
    void loadLastKnownLocation() {
        try {
            Location loc = locationManager.getLastKnownLocation(getProvider());

            if (loc != null) {
                notifyLocation(loc, false);
            }
        } catch (Exception e) { //SecurityException
            AdSdkLogger.logWarning("Please add/enable Location Permission");
        }
    }

    /**
     * The passive source only takes fixes other apps asked for; the other sources ask the fused
     * provider.
     */
    private String getProvider() {
        int source = backgroundMode ? options.backgroundSource : options.foregroundSource;
        return source == LocationProxy.PASSIVE_PROVIDER ? LocationManager.PASSIVE_PROVIDER : FUSED_PROVIDER;
    }

    @Override
    protected LocationHandlerType getHandlerType() {
        return LocationHandlerType.GOOGLE;
    }

    @Override
    protected int getProviderId() {
        return 20000;
    }

    /**
     * Stop listening to location updates and release any data referenced
     */
    @Override
    protected synchronized void removeUpdates() {
        try {
            if (fusedListener != null) {
                locationManager.removeUpdates(fusedListener);
                fusedListener = null;
            }
        } catch (Exception e) {
            AdSdkLogger.logWarning("Please add/enable Location Permission");
        }
    }

    @Override
    protected synchronized Location getLastKnownLocation() {
        Location loc = null;

        try {
            loc = LocationProxy.correctTime(locationManager.getLastKnownLocation(getProvider()));
        } catch (Exception e) { //SecurityException
            AdSdkLogger.logWarning("Please add/enable Location Permission");
        }

        return loc;
    }

    /**
     * Registers for every update on the handler thread's looper until the timeout. A failure is
     * thrown on, and LocationHandler treats it as a missing permission.
     */
    @Override
    protected void requestUpdates() throws Exception {
        String provider = getProvider();

        fusedListener = new FusedUpdateHandler();
        locationManager.requestLocationUpdates(provider, 0, 0, fusedListener, handlerThread.getLooper());
        AdSdkLogger.logDebug("GoogleLocationHandler - Listening for " + provider + " location updates");
    }

    private class FusedUpdateHandler implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            // The fix joins the list that finishLocation ranks.
            handlerThread.locations.add(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
            AdSdkLogger.logDebug("GoogleLocationHandler - Provider disabled, " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            AdSdkLogger.logDebug("GoogleLocationHandler - Provider enabled, " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int providerStatus, Bundle b) {
        }
    }
}
