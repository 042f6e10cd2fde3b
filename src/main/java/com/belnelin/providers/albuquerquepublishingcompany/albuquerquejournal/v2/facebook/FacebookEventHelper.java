/*
 * Forwards Facebook SDK setup and app activate/deactivate events only when
 * VerveUtils.isFacebookLoggingActive returns true for the given context; otherwise each method
 * returns without touching the SDK.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.facebook;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

public class FacebookEventHelper {

    public static void initializeSdk(Context context) {
        // The isInitialized check keeps repeated calls from initializing the SDK a second time.
        if (VerveUtils.isFacebookLoggingActive(context) && !FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(context);
    }

    public static void sendActivateEvent(Context context) {
        if (VerveUtils.isFacebookLoggingActive(context))
            AppEventsLogger.activateApp(context);
    }

    public static void sendDeactivateEvent(Context context) {
        if (VerveUtils.isFacebookLoggingActive(context))
            AppEventsLogger.deactivateApp(context);
    }

}
