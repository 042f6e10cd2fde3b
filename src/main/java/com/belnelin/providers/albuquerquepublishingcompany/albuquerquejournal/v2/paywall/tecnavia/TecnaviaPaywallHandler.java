package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.tecnavia;

import android.content.Context;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.ServicePaywallHandler;

import java.util.Map;

/**
 * Tecnavia paywall, set up once per process for the app id tecnavia_app_id. Logins and
 * authorizations go to the Tecnavia service at tecnavia_service_url (a setting).
 */
public class TecnaviaPaywallHandler extends ServicePaywallHandler {

    private static final String APP_ID = "tecnavia_app_id";
    private static final String SERVICE_URL = "tecnavia_service_url";

    private static boolean paywallInitialized = false;
    private static String appId;

    public TecnaviaPaywallHandler() {
        super(PaywallUtils.Paywalls.TECNAVIA.getPaywallId());
    }

    /**
     * True once initPaywall found the app id and the service.
     */
    public static boolean isPaywallInitialized() {
        return paywallInitialized;
    }

    /**
     * Reads the app id and the service URL; the paywall is set up when both are there.
     */
    public static void initPaywall() {
        appId = getSetting(APP_ID);
        paywallInitialized = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(getSetting(SERVICE_URL));
    }

    @Override
    public void init(Context context) {
        super.init(context);

        if (!paywallInitialized) {
            initPaywall();
        }
    }

    @Override
    protected String getLoginUrl() {
        return paywallInitialized ? getSetting(SERVICE_URL) : "";
    }

    @Override
    protected void addServiceParameters(Map<String, String> parameters) {
        parameters.put("app_id", appId);
    }
}
