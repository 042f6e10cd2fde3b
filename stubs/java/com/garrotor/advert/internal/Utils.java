// Stand-in for the maker's ad SDK (com.garrotor.advert.internal): its helpers for mediation,
// device and location.
package com.garrotor.advert.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.mediation.VerveExtras;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Utils {

    /**
     * The server extra that carries the partner keyword; keys are lowercased first.
     */
    private static final String SERVER_EXTRA_KEYWORD = "keyword";

    private Utils() {
    }

    public static Map<String, String> makeServerExtrasKeysLowercase(Map<String, String> serverExtras) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : serverExtras.entrySet()) {
            result.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
        }
        return result;
    }

    /**
     * The VerveExtras the publisher put in the local extras, or empty ones.
     */
    public static VerveExtras getMoPubExtras(String tag, Map<String, Object> localExtras) {
        if (localExtras != null && localExtras.get(VerveExtras.LOCAL_EXTRAS_KEY) instanceof VerveExtras) {
            return (VerveExtras) localExtras.get(VerveExtras.LOCAL_EXTRAS_KEY);
        }
        AdSdkLogger.logDebug(tag + " - no VerveExtras in the local extras");
        return new VerveExtras();
    }

    /**
     * The partner keyword from the (lowercased) server extras, or null.
     */
    public static String getMopubPartnerKeyword(Context context, String tag, Map<String, String> serverExtras, VerveExtras verveExtras) {
        String keyword = serverExtras.get(SERVER_EXTRA_KEYWORD);
        if (keyword == null) {
            AdSdkLogger.logError(tag + " - no '" + SERVER_EXTRA_KEYWORD + "' in the server extras");
        }
        return keyword;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationProviderEnabled(Context context, LocationManager locationManager, String provider) {
        return locationManager.isProviderEnabled(provider);
    }

    /**
     * Whether location is switched on in the device settings.
     */
    public static boolean isLocationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isLocationEnabled();
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * The location coarsened to the configured accuracy limit. The stand-in gets no configuration and
     * so no limit (VerveSupportService.getLocationAccuracyLimit): the location is returned as it is.
     */
    public static Location getFuzzedLocation(Location location) {
        return location;
    }
}
