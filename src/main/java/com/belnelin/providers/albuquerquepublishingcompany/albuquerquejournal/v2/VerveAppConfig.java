package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's build-time configuration: resources looked up by name (string, bool and
 * string-array), unlike the server-side UserPreferences. A missing resource gives the default.
 */
public class VerveAppConfig {

    private static int getIdentifier(String name, String type) {
        Context context = VerveApplication.getInstance();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The string resource of that name, or def when there is none.
     */
    public static String getString(String key, String def) {
        int id = getIdentifier(key, "string");
        return id != 0 ? VerveApplication.getInstance().getResources().getString(id) : def;
    }

    /**
     * The bool resource of that name, or def when there is none.
     */
    public static boolean getBoolean(String key, boolean def) {
        int id = getIdentifier(key, "bool");
        return id != 0 ? VerveApplication.getInstance().getResources().getBoolean(id) : def;
    }

    /**
     * The string-array resource of that name, or null when there is none.
     */
    public static String[] getStringArray(String key) {
        int id = getIdentifier(key, "array");
        return id != 0 ? VerveApplication.getInstance().getResources().getStringArray(id) : null;
    }

    /**
     * The version name the app registers with, e.g. "3.2.1"; "" when it has none.
     */
    public static String getAppRegVersion() {
        Context context = VerveApplication.getInstance();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
