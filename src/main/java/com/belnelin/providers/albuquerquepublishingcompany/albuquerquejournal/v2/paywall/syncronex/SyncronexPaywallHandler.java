/*
 * Configures the shared service paywall handler for Syncronex with separate sign-in and
 * authorization endpoints, plus one password-help link for the login dialog. Each hook reads its
 * setting through getSetting when it is called instead of keeping it in a field. No service
 * parameters are added.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.syncronex;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallLoginDialog;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.ServicePaywallHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncronex paywall: logins are posted to syncronex_sign_in_url and articles authorized at
 * syncronex_authorize_url; the login form links to syncronex_password_url.
 */
public class SyncronexPaywallHandler extends ServicePaywallHandler {

    public SyncronexPaywallHandler() {
        super(PaywallUtils.Paywalls.SYNCRONEX.getPaywallId());
    }

    @Override
    protected String getLoginUrl() {
        return getSetting("syncronex_sign_in_url");
    }

    @Override
    protected String getAuthorizeUrl() {
        return getSetting("syncronex_authorize_url");
    }

    @Override
    protected List<PaywallLoginDialog.Link> getLoginLinks() {
        // Each call builds a new one-element list, and its link holds whatever getSetting returns
        // for syncronex_password_url.
        List<PaywallLoginDialog.Link> links = new ArrayList<>();
        links.add(new PaywallLoginDialog.Link(R.string.paywall_forgot_password, getSetting("syncronex_password_url")));
        return links;
    }
}
