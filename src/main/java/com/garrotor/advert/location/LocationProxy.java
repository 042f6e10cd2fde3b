/*
 * Public entry point that picks a location handler, passes its fixes to one app listener and keeps
 * the latest fix in shared preferences. The constructor reads the configuration and the battery
 * level and registers a battery receiver. init then creates the Play Services handler when that is
 * available and not forced off, or otherwise the alternative handler. Handlers call
 * onLocationUpdated, which corrects the time of each fix, stores it, fuzzes it and posts it to the
 * listener's looper. Interval options are rebuilt on reInit and when the battery crosses its
 * threshold, and alarms return through onLocationRequestCommand; clear ends the lifecycle.
 */
package com.garrotor.advert.location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.adattribution.VerveSupportService;
import com.garrotor.advert.configuration.LocationConfig;
import com.garrotor.advert.internal.Utils;
import com.garrotor.advert.internal.WakeLockManager;
import com.garrotor.advert.payload.BatteryPayloadHandler;

public final class LocationProxy implements LocationUpdateListener {

    /**
     * Source codes that the handlers match against the configured foreground and background
     * sources.
     */
    public static final int NETWORK_PROVIDER = 0;
    public static final int GPS_PROVIDER = 1;
    public static final int PASSIVE_PROVIDER = 3;

    /**
     * Each key is stored under PREFIX for the regular location and under DWELL_PREFIX for the
     * dwell point, so both records share one preferences file.
     */
    private static final String KEY_PROVIDER = "LocProvider";
    private static final String KEY_LAT = "locLat";
    private static final String KEY_LONG = "locLong";
    private static final String KEY_ACCURACY = "locAccuracy";
    private static final String KEY_TIME = "locTime";
    private static final String KEY_SPEED = "locSpeed";
    private static final String KEY_BEARING = "locBearing";
    private static final String KEY_ALTITUDE = "locAltitude";

    private static final String PREFIX = "LocationProxy_";
    private static final String DWELL_PREFIX = "LocationProxy_Dwell_";

    private final BatteryReceiver batteryReceiver;
    private final boolean gpsAvailable;

    private boolean backgroundMode = true;
    private Looper looper;
    private final Context context;
    private LocationListener locationListener;
    /**
     * volatile so that a handler replaced by init or reInit is seen by callers on other threads.
     */
    private volatile LocationHandler handler;
    private float batteryLevel;

    /**
     * The defaults below are overwritten by applyConfig in the constructor; forceAlternative is
     * set only by reInit.
     */
    private int foregroundIntervalMs = 5 * 60000;
    private int backgroundIntervalMs = 5 * 60000;
    private int foregroundLowBattIntervalMs = 30 * 60000;
    private int backgroundLowBattIntervalMs = 30 * 60000;
    private float lowBatteryThreshold;
    private int durationMs = 5 * 1000;
    private int foregroundDurationMs = 5 * 1000;
    private int backgroundDurationMs = 5 * 1000;
    private int foregroundSource = GPS_PROVIDER;
    private int backgroundSource = GPS_PROVIDER;
    private int dwellThresholdM = 50;
    private int fibonacciLimit = 10;
    private boolean forceAlternative;


    public LocationProxy(Context ctx, LocationConfig config, float threshold) {
        this.context = ctx;
        // Decided once per instance; later changes in availability do not affect which handler is
        // chosen.
        gpsAvailable = checkPlayServices(ctx);

        applyConfig(config, threshold);

        // A null receiver only returns the sticky battery intent, which gives the current level
        // without registering anything.
        Intent intent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryLevel = (float) BatteryPayloadHandler.getBatteryLevel(intent);

        batteryReceiver = new BatteryReceiver();
        // Stays registered for the life of this object and is unregistered in clear.
        ctx.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void applyConfig(LocationConfig config, float threshold) {
        // New values reach an existing handler only through buildOptions, which reInit and the
        // battery receiver call.
        foregroundIntervalMs = (int) config.getForegroundMs();
        backgroundIntervalMs = (int) config.getBackgroundMs();

        foregroundLowBattIntervalMs = (int) config.getForegroundLowBattMs();
        backgroundLowBattIntervalMs = (int) config.getBackgroundLowBattMs();
        lowBatteryThreshold = threshold;

        durationMs = (int) config.getDurationMs();
        foregroundDurationMs = (int) config.getForegroundDurationMs();
        backgroundDurationMs = (int) config.getBackgroundDurationMs();

        foregroundSource = config.getForegroundSource();
        backgroundSource = config.getBackgroundSource();

        dwellThresholdM = config.getDwellThresholdM();
        fibonacciLimit = config.getFibonacciLimit();
    }

    private boolean checkPlayServices(Context ctx) {
        boolean result = false;

        try {
            // Any status other than SUCCESS, or an exception, leaves Play Services unused and
            // leads to the alternative handler.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
            result = resultCode == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            AdSdkLogger.logWarning("GooglePlayServices not available" + e.getMessage());
        }

        return result;
    }

    /**
     * Creates the location handler in the given mode, stopping any previous one.
     */
    public void init(boolean isBackgroundMode) {
        backgroundMode = isBackgroundMode;
        // setBackgroundMode and onLocationRequestCommand skip the handler while it is still null.
        handler = createHandler();
    }

    private LocationHandler createHandler() {
        LocationHandler.Options options;

        if (handler != null) {
            // The old handler is stopped so that its thread, scheduled event and listeners do not
            // outlive it.
            handler.stop();
        }

        options = buildOptions();
        return gpsAvailable && !forceAlternative ?
                new GoogleLocationHandler(options, backgroundMode, this, context) :
                new AlternativeLocationHandler(options, backgroundMode, this, context);
    }

    private LocationHandler.Options buildOptions() {
        LocationHandler.Options options = new LocationHandler.Options();

        // Battery level picks the normal or the low-battery value for each mode. The foreground
        // value goes to intervalMs and the background value to lowBatteryIntervalMs, and the
        // handler chooses between them by mode. With a 0.2 threshold and a 0.15 battery level,
        // both fields get the low-battery intervals, 30 minutes by default.
        options.intervalMs = getForegroundIntervalMs();
        options.lowBatteryIntervalMs = getBackgroundIntervalMs();
        options.durationMs = durationMs;
        options.foregroundDurationMs = foregroundDurationMs;
        options.backgroundDurationMs = backgroundDurationMs;
        options.foregroundSource = foregroundSource;
        options.backgroundSource = backgroundSource;
        options.dwellThresholdM = dwellThresholdM;
        options.fibonacciLimit = fibonacciLimit;

        return options;
    }

    /**
     * Called by the Google or alternative location handler on Location broadcast.
     * @param locIn location to be processed
     * @param cached when false, the location time is corrected first
     */
    @Override
    public synchronized void onLocationUpdated(Location locIn, boolean cached, LocationHandler.LocationHandlerType type) {
        // Only fixes reported with cached=false are corrected; correctTime changes the given
        // Location in place.
        if (!cached) {
            locIn = correctTime(locIn);
        }
        // Stored before fuzzing, so the saved record keeps the coordinates as received;
        // saveLocation skips fixes without accuracy.
        saveRegularLocation(context, locIn);
        final Location loc = Utils.getFuzzedLocation(locIn);

        if (locationListener != null) {
            // Posted to the looper of the thread that set the listener, so the listener runs there
            // and not on the handler's thread.
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    // clear() may have run since the post.
                    LocationListener listener = locationListener;
                    if (listener != null) {
                        listener.onLocationUpdated(loc);
                    }
                }
            });
        }
    }

    @SuppressLint("NewApi")
    static Location correctTime(Location location) {
        if (location != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The wall-clock time of the fix is rebuilt from the monotonic clock: for a fix
            // 2,000,000,000 ns old, 2000 ms are subtracted from the current time. This applies
            // only from API 17; on earlier versions the time is left as it is.
            long elapsedTime = ((SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000);

            elapsedTime = System.currentTimeMillis() - elapsedTime;
            AdSdkLogger.logDebug("LocationProxy - time correction for " + location.getProvider() + " location: " + location.getTime() + " -> " + elapsedTime + " (~" + (location.getTime() - elapsedTime) + "ms)");

            // Changes the given Location and returns that same object.
            location.setTime(elapsedTime);
        }

        return location;
    }

    /**
     * Stops and removes the current location handler, if any
     */
    private void clearHandler() {
        AdSdkLogger.logDebug("LocationProxy - clearLocationHandler");
        if (handler != null) {
            handler.stop();
            handler = null;
        }
    }

    private static String prefKey(String key, boolean dwell) {
        // For example, KEY_LAT becomes LocationProxy_locLat for the regular record or
        // LocationProxy_Dwell_locLat for the dwell record.
        String prefix = (dwell) ? DWELL_PREFIX : PREFIX;
        return prefix + key;
    }

    private static void saveLocation(final Context context, final Location loc, boolean dwell) {
        // Null fixes and fixes without accuracy are not stored. SharedPreferences has no double
        // type, so coordinates go in as strings and altitude as raw long bits, which keeps full
        // precision.
        if (loc != null && loc.hasAccuracy()) {
            SharedPreferences.Editor edit = context.getSharedPreferences("verveapiloc", Context.MODE_PRIVATE).edit();

            edit.putString(prefKey(KEY_PROVIDER, dwell), String.valueOf(loc.getProvider()));
            edit.putString(prefKey(KEY_LAT, dwell), String.valueOf(loc.getLatitude()));
            edit.putString(prefKey(KEY_LONG, dwell), String.valueOf(loc.getLongitude()));
            edit.putFloat(prefKey(KEY_ACCURACY, dwell), loc.getAccuracy());
            edit.putLong(prefKey(KEY_TIME, dwell), loc.getTime());
            edit.putFloat(prefKey(KEY_SPEED, dwell), loc.getSpeed());
            edit.putFloat(prefKey(KEY_BEARING, dwell), loc.getBearing());
            edit.putLong(prefKey(KEY_ALTITUDE, dwell), Double.doubleToLongBits(loc.getAltitude()));
            edit.apply();
        }
    }

    private void saveRegularLocation(final Context context, final Location latestLocation) {
        saveLocation(context, latestLocation, false);
    }

    static void saveDwellLocation(final Context context, final Location latestLocation) {
        saveLocation(context, latestLocation, true);
    }

    static void clearDwellLocation(final Context context) {
        // Removes every dwell key, so loadDwellLocation returns null afterwards.
        SharedPreferences.Editor edit = context.getSharedPreferences("verveapiloc", Context.MODE_PRIVATE).edit();

        edit.remove(prefKey(KEY_PROVIDER, true));
        edit.remove(prefKey(KEY_LAT, true));
        edit.remove(prefKey(KEY_LONG, true));
        edit.remove(prefKey(KEY_ACCURACY, true));
        edit.remove(prefKey(KEY_TIME, true));
        edit.remove(prefKey(KEY_SPEED, true));
        edit.remove(prefKey(KEY_BEARING, true));
        edit.remove(prefKey(KEY_ALTITUDE, true));
        edit.apply();
    }

    private static synchronized Location loadLocation(final Context context, boolean dwell) {
        Location loc = null;
        SharedPreferences prefs = context.getSharedPreferences("verveapiloc", Context.MODE_PRIVATE);

        // The latitude key marks a stored record; without it, null is returned.
        if (prefs.contains(prefKey(KEY_LAT, dwell))) {
            String providerFromFile = prefs.getString(prefKey(KEY_PROVIDER, dwell), "Storage");

            // The provider gets a Storage suffix, or is just Storage when missing, which marks the
            // fix as loaded rather than live.
            if (!providerFromFile.contains("Storage")) {
                providerFromFile += " Storage";
            }
            loc = new Location(providerFromFile);
            loc.setLatitude(Double.parseDouble(prefs.getString(prefKey(KEY_LAT, dwell), "0")));
            loc.setLongitude(Double.parseDouble(prefs.getString(prefKey(KEY_LONG, dwell), "0")));
            loc.setAccuracy(prefs.getFloat(prefKey(KEY_ACCURACY, dwell), (float) 0.0));
            loc.setTime(prefs.getLong(prefKey(KEY_TIME, dwell), 0L));
            loc.setSpeed(prefs.getFloat(prefKey(KEY_SPEED, dwell), (float) 0.0));
            loc.setBearing(prefs.getFloat(prefKey(KEY_BEARING, dwell), (float) 0.0));
            double altitude = Double.longBitsToDouble(prefs.getLong(prefKey(KEY_ALTITUDE, dwell), 0L));
            loc.setAltitude(altitude);

            // Only the regular record is fuzzed on load, and only when the support service's
            // accuracy limit is above -1; the dwell point keeps its stored coordinates for
            // distance checks.
            if (!dwell && VerveSupportService.getLocationAccuracyLimit() > -1) {
                loc = Utils.getFuzzedLocation(loc);
            }
        }

        return loc;
    }

    private static synchronized Location loadRegularLocation(Context context) {
        return loadLocation(context, false);
    }

    static synchronized Location loadDwellLocation(Context context) {
        return loadLocation(context, true);
    }

    /**
     * Switches between background and foreground mode; the location handler
     * is only told when the mode actually changes.
     * @param background true for background mode, false for foreground mode
     */
    public void setBackgroundMode(boolean background) {
        // Repeated calls with the same mode do nothing, so the handler's request and back-off
        // logic runs only on a real switch.
        if (backgroundMode != background) {
            AdSdkLogger.logDebug("LocationProxy - startLocationUpdate");
            backgroundMode = background;

            if (handler != null) {
                handler.setBackgroundMode(backgroundMode);
            }
        }
    }

    /**
     * Get the regularly used location, from the last time LocationProxy was active
     */
    public static Location getLocation(Context context) {
        // Static read of the stored record that needs no instance; it returns null until a fix
        // with accuracy has been saved.
        return loadRegularLocation(context);
    }

    /**
     * used for triggering location requests at pre-set intervals
     */
    public void onLocationRequestCommand(final int alarmId) {
        // If a fix cached by the handler is newer than the stored location, it replaces it. A live
        // request then starts under the alarm's wake lock id; with location turned off, only the
        // next request is scheduled.
        if (handler != null) {
            if (Utils.isLocationsEnabled(context)) {
                Location newestLocation = correctTime((handler.getLastKnownLocation()));
                if (newestLocation != null) {
                    Location oldLocation = loadRegularLocation(context);

                    // Keeps the stored record from going back in time: a cached fix that is not
                    // newer than the stored one is dropped.
                    if (oldLocation == null || newestLocation.getTime() > oldLocation.getTime()) {
                        saveRegularLocation(context, newestLocation);
                    }
                }
                WakeLockManager.instance().addNewLockedTask(alarmId);
                handler.startRequest(alarmId);
            } else {
                handler.reschedule();
            }
        }

        // Runs on every path, including when no handler exists.
        WakeLockManager.instance().releaseLock(alarmId);
    }


    public void clear() {
        // Listener and looper are dropped first, so pending posts find no listener. Call this once
        // per instance, because unregistering the same receiver a second time throws
        // IllegalArgumentException.
        locationListener = null;
        looper = null;

        context.unregisterReceiver(batteryReceiver);
        clearHandler();
    }

    public void reInit(LocationConfig config, float threshold) {
        boolean hasLocation = false;
        boolean shouldCreate = false;

        AdSdkLogger.logDebug("LocationProxy - reinit");

        applyConfig(config, threshold);

        // A handler is created when forceAlternative changes and either no handler exists or the
        // current one's type disagrees with the new setting. Turning forceAlternative on while a
        // GOOGLE handler runs creates an alternative handler. If the handler is already
        // ALTERNATIVE, it only gets the rebuilt options.
        if (forceAlternative != config.isForceAlternative()) {
            shouldCreate = true;
            forceAlternative = config.isForceAlternative();

            if (handler == null) {
                handler = createHandler();
            } else if ((forceAlternative && handler.getHandlerType() != LocationHandler.LocationHandlerType.ALTERNATIVE)
                    || (!forceAlternative && handler.getHandlerType() != LocationHandler.LocationHandlerType.GOOGLE)) {
                handler = createHandler();
            } else {
                shouldCreate = false;
            }
        }

        if (!shouldCreate) {
            // A stored location lets the handler reschedule at the new interval; without one, it
            // requests at once.
            hasLocation = (getLocation(context) != null);
            handler.updateOptions(buildOptions(), hasLocation);
        }
    }

    private int getForegroundIntervalMs() {
        // Strictly above the threshold counts as normal battery, which matches the at-or-below
        // test in isBatteryLow.
        return (batteryLevel > lowBatteryThreshold) ? foregroundIntervalMs : foregroundLowBattIntervalMs;
    }

    private int getBackgroundIntervalMs() {
        return (batteryLevel > lowBatteryThreshold) ? backgroundIntervalMs : backgroundLowBattIntervalMs;
    }

    private boolean isBatteryLow(float batteryLevel) {
        return batteryLevel <= lowBatteryThreshold;
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
        // Captures the calling thread's looper, which is null if that thread has none.
        this.looper = Looper.myLooper();
    }

    private class BatteryReceiver extends BroadcastReceiver {

        private BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // For example, level 45 with scale 100 gives 0.45.
            float level = (float) rawlevel / (float) scale;
            AdSdkLogger.logDebug("Battery Level Changed: " + level);

            if (batteryLevel != level) {
                // The old mode comes from the field before it is updated, so options are rebuilt
                // only when the threshold is crossed. With threshold 0.2, a change from 0.21 to
                // 0.19 rebuilds them; a change from 0.19 to 0.18 does not.
                boolean lowBatteryMode = isBatteryLow(batteryLevel);
                boolean newBatteryMode = isBatteryLow(level);

                batteryLevel = level;

                if (lowBatteryMode != newBatteryMode) {
                    AdSdkLogger.logDebug("Battery Mode Changed reschedule. Threshold mode: " + newBatteryMode);
                    handler.updateOptions(buildOptions(), (getLocation(context) != null));
                }
            }
        }
    }
}
