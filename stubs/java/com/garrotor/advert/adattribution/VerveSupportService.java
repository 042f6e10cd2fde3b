// Stand-in for the maker's ad SDK (com.garrotor.advert.adattribution): its service. There is no
// configuration server: a configuration request applies the default configuration again.
package com.garrotor.advert.adattribution;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.VerveAdSDK;

public class VerveSupportService extends Service {

    public static final String ACTION_REQUEST_CONFIGURATION = "request_configuration";

    /**
     * The accuracy, in metres, that stored locations are coarsened to; -1 means no limit. The
     * stand-in gets no configuration, so there is no limit.
     */
    public static int getLocationAccuracyLimit() {
        return -1;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The request must be signed with this app's package name.
        if (intent != null && ACTION_REQUEST_CONFIGURATION.equals(intent.getAction())
                && getPackageName().equals(intent.getStringExtra("sign"))) {
            AdSdkLogger.logDebug("VerveSupportService - configuration requested");
            VerveAdSDK.requestConfiguration();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
