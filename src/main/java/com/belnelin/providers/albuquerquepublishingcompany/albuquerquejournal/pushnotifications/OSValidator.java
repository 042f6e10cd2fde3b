package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveAppConfig;

/**
 * Validates resources and configuraton data are present for onesignal push messaging to be provided
 */
class OSValidator extends PushValidator {

    /** ids **/
    private static final String OS_APP_ID = "onesignal_push_app_id";
    /**
     * This key name must match the string resource that OSPushHandler.start reads.
     */
    private static final String OS_GPROJ_NUM = "onesignal_push_google_proj_num";

    /** string ids **/
    private static final String TYPE_ONESIGNAL = "OneSignal";

    /**
     * Are all required elements present?
     *
     * @return
     */
    @Override
    protected boolean isValid() {
        boolean isValid = false;
        // Only presence is checked. An empty string counts as configured; only a missing key makes
        // this invalid.
        String appId = VerveAppConfig.getString(OS_APP_ID, null);
        String gprojNum = VerveAppConfig.getString(OS_GPROJ_NUM, null);

        if ((appId != null) && (gprojNum != null)) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Override to provide class name to relfect into this class to instantiate push handler
     *
     * @return
     */
    @Override
    protected String getPushHandlerClassName() {
        // This must match OSPushHandler's fully qualified name, because the handler is created
        // from this string.
        return "com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.OSPushHandler";
    }

    /**
     * Returns the type of this pusher
     *
     * @return
     */
    @Override
    String getType() {
        return TYPE_ONESIGNAL;
    }

}
