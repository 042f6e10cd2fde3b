// Stand-in for the maker's ad SDK (com.garrotor.advert.adattribution): its settings, kept in the
// SDK's own preference file.
package com.garrotor.advert.adattribution;

import android.content.Context;

public final class AdvAttributionSettings {

    private static final String PREFS_NAME = "AdvAttributionSettings";
    private static final String KEY_DIAGNOSTIC_MODE = "diagnosticMode";

    private AdvAttributionSettings() {
    }

    public static boolean isDiagnosticModeEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_DIAGNOSTIC_MODE, false);
    }

    public static void setDiagnosticModeEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_DIAGNOSTIC_MODE, enabled)
                .apply();
    }
}
