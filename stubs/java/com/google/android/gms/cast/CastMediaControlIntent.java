// Stand-in for Google Cast's media route categories (com.google.android.gms.cast; no support-era
// cast library is served).
package com.google.android.gms.cast;

import java.util.Locale;

public final class CastMediaControlIntent {

    private CastMediaControlIntent() {
    }

    /**
     * The media route category of cast devices that can run the receiver application.
     */
    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId.toUpperCase(Locale.US);
    }
}
