package com.garrotor.advert.location;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.garrotor.advert.AdSdkLogger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.TimeUnit;

/**
 * Retrieves the current location of the device from Google Play services' fused location
 * provider.
 */
class GoogleLocationHandler extends LocationHandler {

    /**
     * These fields have no initializers. setupProvider assigns fusedClient while the super
     * constructor runs, and an initializer would reset it afterwards.
     */
    private FusedLocationProviderClient fusedClient;
    private FusedUpdateHandler fusedListener;
    /**
     * The newest fix the fused provider handed over; Play services answer asynchronously, and
     * getLastKnownLocation must answer at once.
     */
    private volatile Location lastKnownLocation;

    GoogleLocationHandler(@NonNull Options options, boolean backgroundMode, LocationUpdateListener listener, Context context) {
        super(options, backgroundMode, listener, context);
    }

    @Override
    protected void setupProvider() {
        // Runs inside the super constructor: the cached fix is reported when Play services hand it
        // over, and a live request starts at once.
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        loadLastKnownLocation();
        requestNow();
    }

    @Override
    void loadLastKnownLocation() {
        try {
            fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location loc) {
                    if (loc != null) {
                        lastKnownLocation = loc;
                        notifyLocation(loc, false);
                    }
                }
            });
        } catch (Exception e) { //SecurityException
            AdSdkLogger.logWarning("Please add/enable Location Permission");
        }
    }

    /**
     * The passive source only takes fixes other apps asked for, the network source a fix of
     * balanced power and accuracy, the GPS source the most accurate fix.
     */
    private int getPriority() {
        int source = backgroundMode ? options.backgroundSource : options.foregroundSource;

        switch (source) {
            case LocationProxy.PASSIVE_PROVIDER:
                return LocationRequest.PRIORITY_NO_POWER;
            case LocationProxy.NETWORK_PROVIDER:
                return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            default:
                return LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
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
                fusedClient.removeLocationUpdates(fusedListener);
                fusedListener = null;
            }
        } catch (Exception e) {
            AdSdkLogger.logWarning("Please add/enable Location Permission");
        }
    }

    @Override
    protected synchronized Location getLastKnownLocation() {
        return LocationProxy.correctTime(lastKnownLocation);
    }

    /**
     * Registers for every update on the handler thread's looper until the timeout, and waits
     * (on the handler thread) for Play services to take the request. A failure is thrown on, and
     * LocationHandler treats it as a missing permission.
     */
    @Override
    protected void requestUpdates() throws Exception {
        LocationRequest request = LocationRequest.create().setPriority(getPriority()).setInterval(0);

        fusedListener = new FusedUpdateHandler();
        Tasks.await(fusedClient.requestLocationUpdates(request, fusedListener, handlerThread.getLooper()),
                getFixTimeoutMs(), TimeUnit.MILLISECONDS);
        AdSdkLogger.logDebug("GoogleLocationHandler - Listening for fused location updates, priority " + request.getPriority());
    }

    private class FusedUpdateHandler extends LocationCallback {

        @Override
        public void onLocationResult(LocationResult result) {
            // The fixes join the list that finishLocation ranks.
            for (Location loc : result.getLocations()) {
                handlerThread.locations.add(loc);
                lastKnownLocation = loc;
            }
        }
    }
}
