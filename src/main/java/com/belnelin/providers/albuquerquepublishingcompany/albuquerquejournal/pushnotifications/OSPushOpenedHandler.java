/*
 * When a notification is opened from the tray, reads vdo, eid, seid and cat from its additional
 * data, ignoring key case, and passes all four to handlePushExtras. If the notification, its
 * payload or the additional data is null, nothing is passed on.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

/**
 * Notification opened from status bar handler
 */
class OSPushOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult oSNotificationOpenResult) {

        // A key absent from the data is passed on as "", not null.
        String vdo = "";
        String eid = "";
        String seid = "";
        String cat = "";
        OSNotification notification;
        if (null != (notification = oSNotificationOpenResult.notification)) {
            OSNotificationPayload payload;
            if (null != (payload = notification.payload)) {
                if (null != payload.additionalData) {
                    // The cast throws if the application's push handler is not an OSPushHandler.
                    OSPushHandler pushHandler = (OSPushHandler) VerveApplication.getInstance().getPushHandler();
                    vdo = pushHandler.getValueIgnoreCase(payload.additionalData, "vdo");
                    eid = pushHandler.getValueIgnoreCase(payload.additionalData, "eid");
                    seid = pushHandler.getValueIgnoreCase(payload.additionalData, "seid");
                    cat = pushHandler.getValueIgnoreCase(payload.additionalData, "cat");
                    VerveApplication.getInstance().getPushHandler().handlePushExtras( vdo, eid, seid, cat);
                }
            }
        }
    }
}
