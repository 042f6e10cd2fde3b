package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.gristmill;

import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.ServicePaywallHandler;

import java.util.Map;

/**
 * Gristmill paywall: logins and authorizations go to the service on gristmill_paywall_host (https
 * unless the setting names a scheme) for the app id gristmill_paywall_app_id.
 */
public class GristmillPaywallHandler extends ServicePaywallHandler {

    public GristmillPaywallHandler() {
        super(PaywallUtils.Paywalls.GRISTMILL.getPaywallId());
    }

    @Override
    protected String getLoginUrl() {
        String host = getSetting("gristmill_paywall_host");

        if (TextUtils.isEmpty(host) || host.contains("://")) {
            return host;
        }

        return "https://" + host;
    }

    @Override
    protected void addServiceParameters(Map<String, String> parameters) {
        parameters.put("app_id", getSetting("gristmill_paywall_app_id"));
    }
}
