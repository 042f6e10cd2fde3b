/*
 * Holds fully qualified class names for push-notification receivers, handlers and services, all
 * built on one shared package prefix.
 */
package com.other.helpers;

public class NotificationsHelper {
    /**
     * The prefix ends with a dot, so each constant below is this string followed directly by a
     * simple class name. Moving the package means editing only this line.
     */
    private static final String PREFIX = "com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.";
    public static final String UA_PUSH_RECEIVER_CLASS_NAME = PREFIX + "VerveUAIntentReceiver";
    public static final String UA_HANDLER_CLASS_NAME = PREFIX + "UAPushHandler";
    public static final String UA_NAVIGATION_HANDLER_CLASS_NAME = PREFIX + "UANavigationHandler";
    public static final String UA_SETTINGS_HANDLER_CLASS_NAME = PREFIX + "UASettingsHandler";
    public static final String OS_EXTENDER_SERVICE_CLASS_NAME = PREFIX + "OSPExtenderService";
    public static final String OS_HANDLER_CLASS_NAME = PREFIX + "OSPushHandler";
    public static final String OS_NAVIGATION_HANDLER_CLASS_NAME = PREFIX + "OSNavigationHandler";
    public static final String OS_SETTINGS_HANDLER_CLASS_NAME = PREFIX + "OSSettingsHandler";
}
