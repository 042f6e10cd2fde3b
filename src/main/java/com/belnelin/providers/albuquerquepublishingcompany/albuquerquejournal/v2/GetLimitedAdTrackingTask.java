/*
 * Reads the device's limit-ad-tracking setting from Google Play services on a background thread
 * and passes it to a callback on the main thread. Any failure to obtain the advertising ID info
 * counts as tracking not limited.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.io.IOException;

public class GetLimitedAdTrackingTask extends AsyncTask<Void, Void, Boolean> {
    public interface LimitedAdTrackingCallback {
        void onSuccess(boolean isLimitedAdTracking);
    }

    private Activity activity;
    private LimitedAdTrackingCallback trackingCallback;

    public GetLimitedAdTrackingTask(Activity activity, LimitedAdTrackingCallback trackingCallback) {
        this.activity = activity;
        this.trackingCallback = trackingCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AdvertisingIdClient.Info idInfo = null;
        try {
            // Expected Play services and I/O failures are swallowed silently, and any other
            // exception is logged as a warning. Both leave idInfo null, giving false.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            //ignore, will return false
        } catch (Exception e) {
            Logger.logWarning("GooglePlayServices not available", e);
        }
        return idInfo != null ? idInfo.isLimitAdTrackingEnabled() : false;
    }

    @Override
    protected void onPostExecute(Boolean isLimitedAdTracking) {
        // Skips the callback once the activity is finishing, so the result does not reach a
        // closing screen.
        if (!activity.isFinishing() && trackingCallback != null) {
            trackingCallback.onSuccess(isLimitedAdTracking);
        }
    }
}
