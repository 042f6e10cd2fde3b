// Stand-in for the maker's ad SDK (com.garrotor.advert.payload): the battery level sent with ad
// requests.
package com.garrotor.advert.payload;

import android.content.Intent;
import android.os.BatteryManager;

public final class BatteryPayloadHandler {

    private BatteryPayloadHandler() {
    }

    /**
     * The level from a battery broadcast as a fraction, e.g. 45 of 100 gives 0.45. Like
     * LocationProxy's receiver, missing extras give -1 / -1 = 1.0; so does a missing intent.
     */
    public static float getBatteryLevel(Intent batteryIntent) {
        int level = -1;
        int scale = -1;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        return (float) level / (float) scale;
    }
}
