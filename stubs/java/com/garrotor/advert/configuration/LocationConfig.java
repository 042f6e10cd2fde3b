// Stand-in for the maker's ad SDK (com.garrotor.advert.configuration): the location settings that
// the SDK's server configuration would carry; the stand-in has only the defaults, the same as
// LocationProxy's.
package com.garrotor.advert.configuration;

import com.garrotor.advert.location.LocationProxy;

/**
 * Intervals and durations in milliseconds, the dwell threshold in metres. Sources: 0 network,
 * 1 GPS, 3 passive (LocationProxy's constants).
 */
public class LocationConfig {

    private final long foregroundMs = 5 * 60000L;
    private final long backgroundMs = 5 * 60000L;
    private final long foregroundLowBattMs = 30 * 60000L;
    private final long backgroundLowBattMs = 30 * 60000L;
    private final long durationMs = 5 * 1000L;
    private final long foregroundDurationMs = 5 * 1000L;
    private final long backgroundDurationMs = 5 * 1000L;
    private final int foregroundSource = LocationProxy.GPS_PROVIDER;
    private final int backgroundSource = LocationProxy.GPS_PROVIDER;
    private final int dwellThresholdM = 50;
    private final int fibonacciLimit = 10;
    private final boolean forceAlternative = false;

    public long getForegroundMs() {
        return foregroundMs;
    }

    public long getBackgroundMs() {
        return backgroundMs;
    }

    public long getForegroundLowBattMs() {
        return foregroundLowBattMs;
    }

    public long getBackgroundLowBattMs() {
        return backgroundLowBattMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getForegroundDurationMs() {
        return foregroundDurationMs;
    }

    public long getBackgroundDurationMs() {
        return backgroundDurationMs;
    }

    public int getForegroundSource() {
        return foregroundSource;
    }

    public int getBackgroundSource() {
        return backgroundSource;
    }

    public int getDwellThresholdM() {
        return dwellThresholdM;
    }

    public int getFibonacciLimit() {
        return fibonacciLimit;
    }

    public boolean isForceAlternative() {
        return forceAlternative;
    }
}
