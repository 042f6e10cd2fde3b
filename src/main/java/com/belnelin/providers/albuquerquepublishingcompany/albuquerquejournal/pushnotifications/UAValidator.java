/*
 * Validator for one push type: it accepts the configuration when a GCM id is present together with
 * at least one full key and secret pair, either production or development.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveAppConfig;

class UAValidator extends PushValidator {

    private static final String TYPE_URBANAIRSHIP = "UrbanAirship";
    static final String GCM_ID = "ua_gcm_id";
    static final String UA_PRODUCTION_KEY = "ua_key";
    static final String UA_PRODUCTION_SECRET = "ua_secret";
    static final String UA_DEVELOPMENT_KEY = "ua_key_dev";
    static final String UA_DEVELOPMENT_SECRET = "ua_secret_dev";

    @Override
    protected boolean isValid() {

        String gcmId = VerveAppConfig.getString(GCM_ID, null);
        String key = VerveAppConfig.getString(UA_PRODUCTION_KEY, null);
        String secret = VerveAppConfig.getString(UA_PRODUCTION_SECRET, null);
        String dev_key = VerveAppConfig.getString(UA_DEVELOPMENT_KEY, null);
        String dev_secret = VerveAppConfig.getString(UA_DEVELOPMENT_SECRET, null);
        // Example: dev key, dev secret and GCM id set with no production values gives true. A
        // production key without its secret and no dev pair gives false.
        boolean credentials = ((key != null && secret != null) || (dev_key != null && dev_secret != null));
        return credentials && gcmId != null;
    }

    @Override
    protected String getPushHandlerClassName() {
        // Loaded by name through reflection in PushValidator.
        return "com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.UAPushHandler";
    }

    @Override
    String getType() {
        return TYPE_URBANAIRSHIP;
    }
}
