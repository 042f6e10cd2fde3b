/*
 * Finds the device location through the platform LocationManager. The base constructor calls
 * setupProvider, which gets the system service, reports a cached fix and starts a request.
 * requestUpdates creates one listener per usable provider, and each fix those listeners receive is
 * appended to the base class's handler thread list. When the fix timeout fires, the base class
 * picks the best fix from that list, and removeUpdates unregisters the listeners.
 * getLastKnownLocation supplies the fallback when no live fix arrived.
 */
package com.garrotor.advert.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.internal.Utils;

/**
 * Retrieves the current location of the device using one of the providers available.
 */
class AlternativeLocationHandler extends LocationHandler {

    /**
     * Assigned in setupProvider, which the base constructor calls before this class's own
     * initialization; the field has no initializer, so that assignment is not overwritten
     * afterwards.
     */
    private LocationManager locationManager;
    /**
     * A null listener means nothing is registered for that provider; gpsListener is registered
     * against the passive provider instead of GPS when the passive source is selected.
     */
    private LocationUpdateHandler gpsListener;
    private LocationUpdateHandler networkListener;

    AlternativeLocationHandler(@NonNull Options options, boolean backgroundMode, LocationUpdateListener listener, Context context) {
        super(options, backgroundMode, listener, context);
    }

    @Override
    protected void setupProvider() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The cached fix is reported before a live request starts, so the listener gets a location
        // without waiting for the fix timeout.
        loadLastKnownLocation();
        requestNow();
    }

    @Override
    void loadLastKnownLocation() {
        android.location.Location loc;

        try {
            // With GPS usable, the fallback order is GPS, then network, then passive; without GPS
            // only the network provider is asked.
            if (isGpsEnabled()) {
                loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (loc == null) {
                    loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (loc == null) {
                    loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            } else {
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (loc != null) {
                // cached=false makes LocationProxy correct the fix time before storing it.
                notifyLocation(loc, false);
            }
        } catch (Exception e) { //SecurityException
            // getLastKnownLocation throws SecurityException when location permission is missing;
            // the failure is only logged and nothing is reported.
            AdSdkLogger.logWarning("Please add/enable Location Permission");
        }
    }

    private boolean isGpsEnabled() {
        // GPS needs the fine-location permission checked in the base constructor as well as an
        // enabled provider.
        return hasPermission && Utils.isLocationProviderEnabled(context, locationManager, LocationManager.GPS_PROVIDER);
    }

    private int getSource() {
        // Returns one of LocationProxy's source codes for the current mode, which chooses the
        // GPS-side provider that is queried and listened to.
        return backgroundMode ? options.backgroundSource : options.foregroundSource;
    }

    private boolean isAnyProviderEnabled() {
        // GPS counts only with the permission; the network provider counts on its enablement
        // alone.
        boolean result = hasPermission && Utils.isLocationProviderEnabled(context, locationManager, LocationManager.GPS_PROVIDER);
        result |= Utils.isLocationProviderEnabled(context, locationManager, LocationManager.NETWORK_PROVIDER);

        return result;
    }

    @Override
    protected LocationHandlerType getHandlerType() {
        return LocationHandlerType.ALTERNATIVE;
    }

    @Override
    protected int getProviderId() {
        // Passed by the base class to ScheduleHelper as the id of its scheduled request event.
        return 20001;
    }

    /**
     * Stop listening to location updates and release any data referenced
     */
    @Override
    protected synchronized void removeUpdates() {
        // The network listener is removed first; if either removal throws, the exception is logged
        // and any later field is left as it was.
        try {
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
                networkListener = null;
            }

            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
                gpsListener = null;
            }

        } catch (Exception e) {
            AdSdkLogger.logWarning("Please add/enable Location Permission");
        }
    }

    @Override
    protected synchronized android.location.Location getLastKnownLocation() {
        android.location.Location loc = null, gpsOrPassiveLoc;

        try {
            int source = getSource();

            // With GPS usable, the configured source picks the GPS or the passive cached fix;
            // otherwise only the network fix is considered.
            if (isGpsEnabled()) {
                if (LocationProxy.GPS_PROVIDER == source) {
                    gpsOrPassiveLoc = LocationProxy.correctTime(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                } else {
                    gpsOrPassiveLoc = LocationProxy.correctTime(locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
                }
            } else {
                gpsOrPassiveLoc = null;
            }

            android.location.Location networkLoc = LocationProxy.correctTime(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

            // The newer fix wins and ties go to network: GPS at time 1000 and network at 1500
            // return the network fix. With one fix missing the other is returned, and with both
            // missing the result is null.
            if (gpsOrPassiveLoc == null || networkLoc == null) {
                loc = (gpsOrPassiveLoc == null) ? networkLoc : gpsOrPassiveLoc;
            } else {
                loc = (gpsOrPassiveLoc.getTime() > networkLoc.getTime()) ? gpsOrPassiveLoc : networkLoc;
            }
        } catch (Exception e) { //SecurityException
            AdSdkLogger.logWarning("Please add/enable Location Permission");
        }

        // Null when neither provider had a fix or a provider call threw.
        return loc;
    }

    /**
     * Registers listeners for the enabled providers on the handler thread's looper.
     */
    @Override
    protected void requestUpdates() throws Exception {
        boolean gpsEnabled, newtorkEnabled, usePassive = false;

        if (!isAnyProviderEnabled()) {
            AdSdkLogger.logDebug("LocationProxy - Providers not enabled");
        } else {
            gpsEnabled = isGpsEnabled();
            newtorkEnabled = Utils.isLocationProviderEnabled(context, locationManager, LocationManager.NETWORK_PROVIDER);
            // Passive mode also needs GPS to be usable; the passive provider then takes the GPS
            // listener's place, and no network listener is created.
            usePassive = (isGpsEnabled()) && (getSource() == LocationProxy.PASSIVE_PROVIDER);

            if (gpsEnabled) {
                gpsListener = new LocationUpdateHandler();
            }

            // with the passive source, the passive listener replaces the network one
            if (newtorkEnabled && !usePassive) {
                networkListener = new LocationUpdateHandler();
            }

            // Each registration has its own try, so a failing GPS request does not stop the
            // network one.
            if (gpsListener != null) {
                try {
                    // Zero minimum time and distance ask for every update, so fixes pile up in the
                    // thread's list until the fix timeout.
                    locationManager.requestLocationUpdates(
                            usePassive ? LocationManager.PASSIVE_PROVIDER : LocationManager.GPS_PROVIDER,
                            0,
                            0,
                            gpsListener,
                            handlerThread.getLooper()
                    );

                    AdSdkLogger.logDebug("AlternativeLocationHandler - " +
                            "Listening for " +
                            (usePassive ? LocationManager.PASSIVE_PROVIDER : LocationManager.GPS_PROVIDER) +
                            " location updates");
                } catch (Exception e) {
                    AdSdkLogger.logDebug("AlternativeLocationHandler - Could not get location from GPS");
                }
            }

            if (networkListener != null) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener, handlerThread.getLooper());
                    AdSdkLogger.logDebug("AlternativeLocationHandler - Listening for network location updates");
                } catch (Exception e) {
                    AdSdkLogger.logDebug("AlternativeLocationHandler - Could not get location from Network");
                }
            }
        }
    }

    /**
     * Collects fixes into the current handler thread's list; the other callbacks only log.
     */
    private class LocationUpdateHandler implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            // Runs on the handler thread's looper; finishLocation in the base class reads and then
            // clears this list.
            handlerThread.locations.add(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
            AdSdkLogger.logDebug("LocationProxy - LocationUpdateHandler: Provider disabled, " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            AdSdkLogger.logDebug("LocationProxy - LocationUpdateHandler: Provider enabled, " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int providerStatus, Bundle b) {
            AdSdkLogger.logDebug("LocationProxy - LocationUpdateHandler: Status changed on " + provider + ", new status is :" + providerStatus);
        }
    }
}
