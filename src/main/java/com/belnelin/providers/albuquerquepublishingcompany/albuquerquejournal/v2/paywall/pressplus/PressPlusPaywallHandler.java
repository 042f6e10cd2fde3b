package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.pressplus;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.ServicePaywallHandler;

import java.util.Map;

/**
 * Press+ paywall for the zone pressplus_zoneuuid: logins and authorizations go to the Press+
 * service at pressplus_service_url (a setting).
 */
public class PressPlusPaywallHandler extends ServicePaywallHandler {

    public PressPlusPaywallHandler() {
        super(PaywallUtils.Paywalls.PRESSPLUS.getPaywallId());
    }

    @Override
    protected String getLoginUrl() {
        return getSetting("pressplus_service_url");
    }

    @Override
    protected void addServiceParameters(Map<String, String> parameters) {
        parameters.put("zone", getSetting("pressplus_zoneuuid"));
    }
}
