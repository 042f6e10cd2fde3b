package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import android.text.TextUtils;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

/**
 * Service extender for onesignal allows us to cancel notifications
 */

public class OSPExtenderService extends NotificationExtenderService {
    /**
     * Returning true tells OneSignal not to display the notification; returning false lets it
     * show.
     */
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        boolean cancelNotification = true;

        // cancel the notification if the user has disabled push
        if (!SettingsManager.getInstance().isPushEnabled()) {
            // When push is disabled, the seid content sync below is skipped as well.
            return cancelNotification;
        } else {
            cancelNotification = false;
        }

        // check for type values and go sync content i.e. seid attribute present.
        OSPushHandler pushHandler = (OSPushHandler)VerveApplication.getInstance().getPushHandler();

        // shortEid stays empty when the payload or its additionalData is null, so handleShortUri
        // runs only for a non-empty seid value.
        String shortEid = "";
        if (null != notification.payload) {
            if (null != notification.payload.additionalData) {
                shortEid = pushHandler.getValueIgnoreCase(notification.payload.additionalData, "seid");
                if (!TextUtils.isEmpty(shortEid)) {
                    pushHandler.handleShortUri(shortEid);
                }
            }
        }

        return cancelNotification;
    }
}
