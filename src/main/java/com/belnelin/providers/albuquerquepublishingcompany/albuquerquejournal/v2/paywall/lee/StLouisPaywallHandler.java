package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.lee;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.ServicePaywallHandler;

import java.util.Map;

/**
 * St. Louis paywall: users log in to the BLOX API at stl_paywall_blox_url (with its key and
 * secret), and the subscription is checked at the Syncronex account stl_paywall_syncronex_url for
 * the company and property configured.
 */
public class StLouisPaywallHandler extends ServicePaywallHandler {

    public StLouisPaywallHandler() {
        super(PaywallUtils.Paywalls.STL.getPaywallId());
    }

    @Override
    protected String getLoginUrl() {
        return getSetting("stl_paywall_blox_url");
    }

    @Override
    protected String getAuthorizeUrl() {
        return getSetting("stl_paywall_syncronex_url");
    }

    @Override
    protected String getApiKey() {
        return getSetting("stl_paywall_blox_key");
    }

    @Override
    protected String getApiSecret() {
        return getSetting("stl_paywall_blox_secret");
    }

    @Override
    protected void addServiceParameters(Map<String, String> parameters) {
        parameters.put("company", getSetting("stl_paywall_syncronex_company"));
        parameters.put("property", getSetting("stl_paywall_syncronex_property"));
    }
}
