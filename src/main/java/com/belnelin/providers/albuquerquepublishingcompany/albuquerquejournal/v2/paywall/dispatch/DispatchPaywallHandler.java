/*
 * Configures the shared service paywall handler for Dispatch by overriding three of its hooks: the
 * login URL, one extra request parameter and the login dialog links. No value is kept in a field,
 * so each hook reads its setting through getSetting when it is called. The authorize URL is not
 * overridden here, so authorization uses whatever the superclass provides.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.dispatch;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallLoginDialog;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.ServicePaywallHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dispatch paywall: logins and authorizations go to dispatch_pw_base_url for the product
 * dispatch_pw_product_name; the login form links to registration, password help, support, the
 * privacy policy and the subscription offer.
 */
public class DispatchPaywallHandler extends ServicePaywallHandler {

    public DispatchPaywallHandler() {
        super(PaywallUtils.Paywalls.DISPATCH.getPaywallId());
    }

    @Override
    protected String getLoginUrl() {
        return getSetting("dispatch_pw_base_url");
    }

    @Override
    protected void addServiceParameters(Map<String, String> parameters) {
        // Map.put replaces any earlier product entry in the map with this setting.
        parameters.put("product", getSetting("dispatch_pw_product_name"));
    }

    @Override
    protected List<PaywallLoginDialog.Link> getLoginLinks() {
        // A new list is built on each call, with five links in this order: subscribe, register,
        // forgot password, support and privacy policy.
        List<PaywallLoginDialog.Link> links = new ArrayList<>();
        links.add(new PaywallLoginDialog.Link(R.string.paywall_subscribe, getSetting("dispatch_pw_subscribe_url")));
        links.add(new PaywallLoginDialog.Link(R.string.paywall_register, getSetting("dispatch_pw_register_url")));
        links.add(new PaywallLoginDialog.Link(R.string.paywall_forgot_password, getSetting("dispatch_pw_forgot_password_url")));
        links.add(new PaywallLoginDialog.Link(R.string.contact_support, getSetting("dispatch_pw_contact_support_url")));
        links.add(new PaywallLoginDialog.Link(R.string.privacy_policy, getSetting("dispatch_pw_privacy_policy_url")));
        return links;
    }
}
