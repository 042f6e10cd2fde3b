/*
 * Handles each notification OneSignal delivers: logs the stringified notification, or a fixed
 * message when it is null, then broadcasts NavigationActivity's breaking-news-bar refresh action.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

/**
 * Handler for in-app push receipt from OneSignal push provider
 */
class OSPushReceivedHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        VerveApplication.getInstance().getEventLogger().logDebugPush("OSPushReceivedHandler-notificationReceived", (null != notification) ? notification.stringify() : "notification is null");
        // The broadcast is sent for every call, even when the notification is null.
        VerveApplication.getInstance().sendBroadcast(new Intent(NavigationActivity.ACTION_REFRESH_BREAKING_NEWS_BAR));
    }
}
